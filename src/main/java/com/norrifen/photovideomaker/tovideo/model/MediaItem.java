/*
 * Plain record of one album image, with its uri, id, pixel size and pick state.
 */
package com.norrifen.photovideomaker.tovideo.model;

import android.net.Uri;

/** One image of an album; selectedIndex is its pick order, -1 when not picked. */
public class MediaItem {
    public Uri uri;
    public int imageId;
    public int selectedIndex = -1;
    public int width;
    public int height;
    public boolean checked;
}
