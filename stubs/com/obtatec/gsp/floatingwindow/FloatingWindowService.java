package com.obtatec.gsp.floatingwindow;

import android.content.Context;

/**
 * Stand-in for the game platform's floating-window service (host side): only the application
 * context it hands to the game SDK. The host sets it when the service starts; here the example or
 * a test calls setAppContext.
 */
public class FloatingWindowService {
    private static Context sAppContext;

    public static Context getAppContext() {
        return sAppContext;
    }

    public static void setAppContext(Context context) {
        sAppContext = context.getApplicationContext();
    }
}
