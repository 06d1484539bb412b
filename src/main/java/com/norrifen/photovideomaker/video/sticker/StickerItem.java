/*
 * Pairs a sticker view with an index; both fields are public and set by the constructor.
 */
package com.norrifen.photovideomaker.video.sticker;

/** A sticker on the editor's preview and its index in the editor's sticker list. */
public class StickerItem {
    public SingleFingerView view;
    public int index;

    public StickerItem(SingleFingerView view, int index) {
        this.view = view;
        this.index = index;
    }
}
