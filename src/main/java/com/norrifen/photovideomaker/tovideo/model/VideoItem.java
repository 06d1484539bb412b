/*
 * Plain record of one video: its title, file path and uri, all set once.
 */
package com.norrifen.photovideomaker.tovideo.model;

import android.net.Uri;

public class VideoItem {
    public String title;
    public String path;
    public Uri uri;

    public VideoItem(String title, String path, Uri uri) {
        this.title = title;
        this.path = path;
        this.uri = uri;
    }
}
