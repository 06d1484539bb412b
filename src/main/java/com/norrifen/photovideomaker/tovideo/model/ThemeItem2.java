/*
 * Plain record of one theme card, naming the thumbnail file shown for it.
 */
package com.norrifen.photovideomaker.tovideo.model;

/** A theme card: isOnline = still to download from themeUrl, else themeUrl is the local file. */
public class ThemeItem2 {
    public String name;
    public String thumbPath;
    public boolean isOnline;
    public String themeUrl;
}
