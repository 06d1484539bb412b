/*
 * Holds one grid cell's data for the Dropbox listing: a title, a thumbnail bitmap, the entry path
 * and whether it is a folder.
 */
package com.norrifen.photovideomaker.tovideo.dropbox;

import android.graphics.Bitmap;

public class AlbumItem
{
	public AlbumItem(String searchedTitle, Bitmap searchedThumbnail, String searchedPath, boolean searchedFolder)
	{
		title = searchedTitle;
		thumbnail = searchedThumbnail;
		path = searchedPath;
		isFolder = searchedFolder;
	}

	String title, path;
	Bitmap thumbnail;
	int position = -1;
	boolean isFolder;
}
