/*
 * A plain mutable holder; PhotoEditorActivity adds its rotation modulo 360 and XORs its flip bit
 * into these fields on each save.
 */
package com.norrifen.photovideomaker.images.editpack;

/** The edits made to one frame in the photo editor. */
public class ImageEditInfo {
    public String cropData;
    public String filterData;
    /** Degrees. */
    public int rotation;
    public int flipMode;
    public int adjustValue;
}
