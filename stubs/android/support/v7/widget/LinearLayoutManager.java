// Stand-in for the Android support library's LinearLayoutManager.
package android.support.v7.widget;

import android.content.Context;

/** Tells a {@link RecyclerView} to lay out its items in one vertical or horizontal line. */
public class LinearLayoutManager {
    public static final int VERTICAL = 1;

    final int orientation;
    int spanCount = 1;

    public LinearLayoutManager(Context context) {
        this(context, VERTICAL, false);
    }

    public LinearLayoutManager(Context context, int orientation, boolean reverseLayout) {
        // reverseLayout is ignored, so items never run from the end as they can in the library.
        this.orientation = orientation;
    }

    /** The RecyclerView lays out every item, so the extra space is not used. */
    protected int getExtraLayoutSpace(RecyclerView.State state) {
        return 0;
    }
}
