/*
 * Holds an int index and a string label; DropboxDownloadTask reads the index.
 */
package com.norrifen.photovideomaker.tovideo.dropbox;

public class DownloadEntry {
    int index;
    String label;
}
