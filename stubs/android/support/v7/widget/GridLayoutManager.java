// Stand-in for the Android support library's GridLayoutManager under the names the app calls.
package android.support.v7.widget;

import android.content.Context;

/** Tells a {@link RecyclerView} to lay out its items in rows of {@code spanCount} columns. */
public class GridLayoutManager extends LinearLayoutManager {
    public GridLayoutManager(Context context, int spanCount) {
        super(context);
        // Every item takes one span, since this stub has no span size lookup.
        this.spanCount = spanCount;
    }
}
