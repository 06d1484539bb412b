/*
 * Wraps one private preferences file, "photovideomaker", behind typed getters and setters for
 * counters, selection state, orientation, preview size and Dropbox link data. Every call reads the
 * file again through load. Every write goes through an editor's apply, which updates the in-memory
 * values at once and saves them to disk in the background.
 */
package com.norrifen.photovideomaker.tovideo.utils;

import android.content.Context;
import android.content.SharedPreferences;

import com.norrifen.photovideomaker.tovideo.imagealbumselection.AppContextHolder;

/**
 * The app's stored values. The preferences come from the running application, so any screen can
 * use them, whether or not MainActivity ran first.
 */
public class PreferenceManager {

    public static SharedPreferences load() {
        Context context = null;
        try {
            // Asks ActivityThread for the current application by reflection; any failure is
            // swallowed and leaves context null.
            context = (Context) Class.forName("android.app.ActivityThread")
                    .getMethod("currentApplication").invoke(null);
        } catch (Exception ignored) {
        }
        // Falls back to the Context that AppContextHolder last held.
        if (context == null)
            context = AppContextHolder.getContext();
        // Any context gives the same preferences file for the same name and mode.
        return context.getSharedPreferences("photovideomaker", Context.MODE_PRIVATE);
    }

    private static int getInt(String key, int def) {
        return load().getInt(key, def);
    }

    private static void putInt(String key, int value) {
        load().edit().putInt(key, value).apply();
    }

    private static void putBoolean(String key, boolean value) {
        load().edit().putBoolean(key, value).apply();
    }

    /** The id that the next stored frame takes. */
    public static int getNextImageId() {
        // Returns 0 while nothing has been stored yet.
        return getInt("nextImageId", 0);
    }

    public static void setNextImageId(int id) {
        putInt("nextImageId", id);
    }

    /** The pick order that the next picked photo takes; it only grows. */
    public static int getSelectionIndex() {
        return getInt("selectionIndex", 0);
    }

    public static void setSelectionIndex(int index) {
        putInt("selectionIndex", index);
    }

    public static int getDownloadIndex() {
        return getInt("downloadIndex", 0);
    }

    public static void setDownloadIndex(int index) {
        putInt("downloadIndex", index);
    }

    /** 0 until the action bar size has been stored. */
    public static int getActionBarState() {
        return getInt("actionBarState", 0);
    }

    public static void setActionBarSize(int size) {
        // Writes the size and the stored flag in one edit, so getActionBarState becomes 1 only
        // together with the size.
        load().edit().putInt("actionBarSize", size).putInt("actionBarState", 1).apply();
    }

    public static void setSelectedCount(int count) {
        putInt("selectedCount", count);
    }

    public static void setImageCount(int count) {
        putInt("imageCount", count);
    }

    public static void setVideoCount(int count) {
        putInt("videoCount", count);
    }

    public static void setDraftSaved(boolean saved) {
        putBoolean("draftSaved", saved);
    }

    public static void setVideoState(int state) {
        putInt("videoState", state);
    }

    public static boolean isMusicSelected() {
        return load().getBoolean("musicSelected", false);
    }

    public static void setMusicSelected(boolean selected) {
        putBoolean("musicSelected", selected);
    }

    /** "portrait" or "landscape". */
    public static String getOrientation() {
        // The default applies while no orientation has been stored.
        return load().getString("orientation", "portrait");
    }

    /** Side of the square preview and output frames in px; the screen width by default. */
    public static int getPreviewSize() {
        // The default is worked out on each call, so until a size is stored it follows the
        // display: 1080 on a screen 1080 px wide.
        return getInt("previewSize", MediaSelection.getScreenWidth());
    }

    public static boolean isDropboxLinked() {
        return load().getBoolean("dropboxLinked", false);
    }

    public static void setDropboxLinked(boolean linked) {
        putBoolean("dropboxLinked", linked);
    }

    public static String getDropboxToken() {
        // Returns null when no token has been stored.
        return load().getString("dropboxToken", null);
    }

    public static void setDropboxToken(String token) {
        load().edit().putString("dropboxToken", token).apply();
    }

    public static void setDropboxAccountName(String name) {
        load().edit().putString("dropboxAccountName", name).apply();
    }
}
