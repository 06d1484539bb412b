/*
 * Plain record of one picked image. MediaSelection.selectedImages holds these in the order
 * getOrder gives, and isExternal decides whether uri is read as a file path or a content uri.
 */
package com.norrifen.photovideomaker.tovideo.model;

/** One picked image on its way to the editor. */
public class FrameItem {
    public int id;
    /** MediaStore id, -1 when the image is not from an album. */
    public int imageId;
    /** A content:// uri, or a file path when isExternal. */
    public String uri;
    public int rowId;
    public boolean isExternal;
    /** Pick order. */
    public int position;
    public boolean isExtra;
    public boolean isEdited;

    /** The frame's place in the slideshow: its pick order. */
    public int getOrder() {
        return position;
    }
}
