package com.obtatec.gsp.common;

/**
 * Stand-in for the game platform's shared settings (host side): whether the platform finished
 * its init, and the game's app id. The host sets them; here the example or a test does.
 */
public class GnCommonConfig {
    public static boolean sIsInitSuccess;
    public static String sAppId;
}
