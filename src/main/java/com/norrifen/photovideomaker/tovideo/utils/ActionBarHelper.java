/*
 * Hands the action bar size to PreferenceManager, which also marks it as stored.
 */
package com.norrifen.photovideomaker.tovideo.utils;

public class ActionBarHelper {

    /** Stores the theme's action bar height, so it is read only once. */
    public static void setActionBarSize(int size) {
        PreferenceManager.setActionBarSize(size);
    }
}
