package com.obtatec.gamesdk.utils;

/**
 * The signed-in player, as the game SDK last learned it; read at use time.
 */
public class Constant {
    public static String sAccount;
    public static String sPlayerId;
}
