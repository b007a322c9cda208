package com.obtatec.gamesdk.utils;

import android.content.Context;
import android.content.Intent;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;
import android.os.Environment;
import android.util.DisplayMetrics;
import android.view.View;

import com.obtatec.gsp.floatingwindow.FloatingWindowService;

import java.io.File;

public class Util {
    public static final String ACTION_EVENT_LIST = "amigoplay.intent.action.EVENT_LIST";
    public static final String ACTION_MY_CENTER = "amigoplay.intent.action.MY_CENTER";
    public static final String ACTION_HELP = "amigoplay.intent.action.HELP";

    /** An image from the SDK's assets, or null if it can't be read. */
    public static Drawable getDrawable(String fileName) {
        Context context = FloatingWindowService.getAppContext();
        return NinePatchUtils.decodeDrawableFromAsset(context, fileName);
    }

    /** Background from two asset images: the pressed one while pressed or focused. */
    public static void setBackground(View view, String normalName, String pressedName) {
        Drawable pressed = getDrawable(pressedName);
        view.setBackgroundDrawable(getStateListDrawable(getDrawable(normalName), pressed, pressed));
    }

    public static StateListDrawable getStateListDrawable(Drawable normal, Drawable pressed,
            Drawable focused) {
        StateListDrawable drawable = new StateListDrawable();
        drawable.addState(new int[] {android.R.attr.state_pressed}, pressed);
        drawable.addState(new int[] {android.R.attr.state_focused}, focused);
        drawable.addState(new int[] {}, normal);
        return drawable;
    }

    public static void startEventListActivity(String source) {
        startActivity(new Intent(ACTION_EVENT_LIST).putExtra("source", source));
    }

    public static void startMyCenterActivity() {
        startActivity(new Intent(ACTION_MY_CENTER));
    }

    public static void startHelpActivity(String source) {
        startActivity(new Intent(ACTION_HELP).putExtra("source", source));
    }

    private static void startActivity(Intent intent) {
        // Started from the application context, so the activity needs a task of its own.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        FloatingWindowService.getAppContext().startActivity(intent);
    }

    /** The screen in pixels, in the current orientation. */
    public static Rect getScreenRect() {
        Context context = FloatingWindowService.getAppContext();
        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        return new Rect(0, 0, dm.widthPixels, dm.heightPixels);
    }

    /** Whether a file of that name is at the top of the external storage. */
    public static boolean isFileExisting(String fileName) {
        return new File(Environment.getExternalStorageDirectory(), fileName).exists();
    }
}
