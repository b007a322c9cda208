package com.obtatec.gamesdk;

import android.app.Activity;

/**
 * Stand-in for the game platform's entry class (host side of the game SDK): only the game
 * activity it keeps. The host sets it when the game starts; here the example or a test does.
 */
public class GamePlatform {
    public static Activity sActivity;
}
