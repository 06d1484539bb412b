/*
 * Inflatable TextView subclass: its constructor passes context and XML attributes to TextView and
 * adds nothing else.
 */
package com.norrifen.photovideomaker.tovideo.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

/** The app's text view. */
public class CustomTextView extends TextView {

    public CustomTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
