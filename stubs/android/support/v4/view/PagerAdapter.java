// Stand-in for the Android support library's PagerAdapter.
package android.support.v4.view;

import android.view.View;
import android.view.ViewGroup;

public abstract class PagerAdapter {
    /** The page keeps its place. */
    public static final int POSITION_UNCHANGED = -1;
    /** The page is gone and is made again. */
    public static final int POSITION_NONE = -2;

    ViewPager pager;

    public abstract int getCount();

    /** Adds the page's view to the container and returns the page's key object. */
    public abstract Object instantiateItem(ViewGroup container, int position);

    /** Removes the page's view from the container. */
    public abstract void destroyItem(ViewGroup container, int position, Object object);

    public abstract boolean isViewFromObject(View view, Object object);

    /** The page's new position, {@link #POSITION_UNCHANGED} or {@link #POSITION_NONE}. */
    public int getItemPosition(Object object) {
        return POSITION_UNCHANGED;
    }

    public void notifyDataSetChanged() {
        // Only the ViewPager that holds this adapter is told; this stub keeps no data set
        // observers, unlike the library.
        if (pager != null) pager.dataSetChanged();
    }
}
