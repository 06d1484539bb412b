/*
 * Keeps one Context in a static field; it is null until set, and each set replaces the previous
 * one.
 */
package com.norrifen.photovideomaker.tovideo.imagealbumselection;

import android.content.Context;

/** The screen in front, published by MainActivity. */
public class AppContextHolder {
    private static Context context;

    public static void setContext(Context c) {
        context = c;
    }

    public static Context getContext() {
        return context;
    }
}
