package com.bridania.util;

import android.app.Activity;
import android.util.DisplayMetrics;

/**
 * Width and height of the display in pixels, read once when it is made.
 */
public class ScreenSize {

    private int width;
    private int height;

    @SuppressWarnings("deprecation")
    public ScreenSize(Activity activity) {
        DisplayMetrics metrics = new DisplayMetrics();
        activity.getWindowManager().getDefaultDisplay().getMetrics(metrics);
        width = metrics.widthPixels;
        height = metrics.heightPixels;
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }
}
