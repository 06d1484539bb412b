/*
 * Plain record of one bundled theme row for the theme card list.
 */
package com.norrifen.photovideomaker.tovideo.model;

/** A bundled theme; downloadStatus 99 = in the Themes folder, 1 = not yet. */
public class ThemeItem {
    public String name;
    public boolean isAd;
    public int downloadStatus;
}
