/*
 * Holds a file's path, its name and a pick index that starts at -1.
 */
package com.norrifen.photovideomaker.tovideo.dropbox;

public class SelectedFile
{
	public String path;
	public String name;
	public int selectedIndex = -1;
}
