package com.obtatec.gamesdk.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.NinePatch;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.NinePatchDrawable;
import android.util.Log;

import java.io.IOException;
import java.io.InputStream;

public class NinePatchUtils {
    private static final String TAG = "NinePatchUtils";

    /**
     * Loads an image from assets. A compiled nine-patch (one that carries its chunk) stretches as
     * a nine-patch, any other image as a plain bitmap. Null if the asset can't be read.
     */
    public static Drawable decodeDrawableFromAsset(Context context, String fileName) {
        try (InputStream in = context.getAssets().open(fileName)) {
            Bitmap bitmap = BitmapFactory.decodeStream(in);
            byte[] chunk = bitmap.getNinePatchChunk();
            if (chunk != null && NinePatch.isNinePatchChunk(chunk)) {
                return new NinePatchDrawable(context.getResources(), bitmap, chunk, new Rect(),
                        fileName);
            }
            return new BitmapDrawable(context.getResources(), bitmap);
        } catch (IOException e) {
            Log.w(TAG, "no asset " + fileName, e);
            return null;
        }
    }
}
