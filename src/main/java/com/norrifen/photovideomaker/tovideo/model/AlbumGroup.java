/*
 * Plain holder that groups one album's images under its bucketId; the item list starts empty.
 */
package com.norrifen.photovideomaker.tovideo.model;

import java.util.ArrayList;

/** The images of one album; selectedCount is how many of them are picked. */
public class AlbumGroup {
    public String bucketId;
    public ArrayList<MediaItem> items = new ArrayList<MediaItem>();
    public int selectedCount;
}
