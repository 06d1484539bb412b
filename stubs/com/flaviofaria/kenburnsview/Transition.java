// Stands in for KenBurnsView's Transition (com.flaviofaria:kenburnsview): one pan/zoom from one crop of the image to another.
package com.flaviofaria.kenburnsview;

import android.graphics.RectF;

public class Transition {
    final RectF src;
    final RectF dst;
    final long duration;

    Transition(RectF src, RectF dst, long duration) {
        this.src = src;
        this.dst = dst;
        this.duration = duration;
    }

    /** The crop shown after elapsed milliseconds. */
    RectF at(long elapsed) {
        // Moves at an even pace from src to dst; the library's Transition eases the move with an
        // interpolator it is given.
        float t = Math.min(1f, elapsed / (float) duration);
        return new RectF(src.left + t * (dst.left - src.left), src.top + t * (dst.top - src.top),
                src.right + t * (dst.right - src.right), src.bottom + t * (dst.bottom - src.bottom));
    }
}
