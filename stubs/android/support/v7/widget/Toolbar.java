// Stand-in for the Android support library's Toolbar under the name the app calls.
package android.support.v7.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

/** A bar that shows the views the layout puts in it. */
public class Toolbar extends FrameLayout {
    /**
     * No title, navigation or menu here, unlike the library's Toolbar.
     */
    public Toolbar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
