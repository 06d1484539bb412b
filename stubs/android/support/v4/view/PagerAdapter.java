// Stand-in for the Android support library's PagerAdapter under the shrunk names the app calls.
package android.support.v4.view;

import android.view.View;
import android.view.ViewGroup;

public abstract class PagerAdapter {
    /** getItemPosition: the page keeps its place. */
    public static final int POSITION_UNCHANGED = -1;
    /** getItemPosition: the page is gone and is made again. */
    public static final int POSITION_NONE = -2;

    ViewPager pager;

    /** getCount. */
    public abstract int b();

    /** instantiateItem: adds the page's view to the container and returns the page's key object. */
    public abstract Object a(ViewGroup container, int position);

    /** destroyItem: removes the page's view from the container. */
    public abstract void a(ViewGroup container, int position, Object object);

    /** isViewFromObject. */
    public abstract boolean a(View view, Object object);

    /** getItemPosition: the page's new position, {@link #POSITION_UNCHANGED} or {@link #POSITION_NONE}. */
    public int a(Object object) {
        return POSITION_UNCHANGED;
    }

    /** notifyDataSetChanged. */
    public void c() {
        if (pager != null) pager.dataSetChanged();
    }
}
