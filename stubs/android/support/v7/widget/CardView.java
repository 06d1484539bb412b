// Stand-in for the Android support library's CardView under the name the app calls.
package android.support.v7.widget;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.widget.FrameLayout;

/** A frame on a white card unless the layout gives it another background. */
public class CardView extends FrameLayout {
    public CardView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // A flat white fill, without the library's rounded corners and shadow.
        if (getBackground() == null) setBackgroundColor(Color.WHITE);
    }
}
