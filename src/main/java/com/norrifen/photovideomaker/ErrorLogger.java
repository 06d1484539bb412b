/*
 * Sends an exception and its stack trace to the Android error log under one fixed tag.
 */
package com.norrifen.photovideomaker;

import android.util.Log;

public class ErrorLogger {

    public static void logError(Exception e) {
        Log.e("PhotoVideoMaker", "error", e);
    }
}
