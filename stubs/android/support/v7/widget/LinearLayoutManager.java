// Stand-in for the Android support library's LinearLayoutManager under the names the app calls.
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
        this.orientation = orientation;
    }

    /** getExtraLayoutSpace: the RecyclerView lays out every item, so the extra space is not used. */
    protected int b(RecyclerView.t state) {
        return 0;
    }
}
