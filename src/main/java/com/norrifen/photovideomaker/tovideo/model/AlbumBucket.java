/*
 * Plain data row for the album list: the album's id and name, its cover image's uri and id, and
 * its pick count.
 */
package com.norrifen.photovideomaker.tovideo.model;

import android.net.Uri;

/** One row of the album list: the album with its newest image as cover. */
public class AlbumBucket {
    public String bucketId;
    public String bucketName;
    public Uri coverUri;
    public int coverImageId;
    public int selectedCount;
}
