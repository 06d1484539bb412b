// Stand-in for the Android support library's FragmentPagerAdapter under the shrunk name the app calls.
package android.support.v4.b;

import android.support.v4.view.PagerAdapter;
import android.util.SparseArray;
import android.view.View;
import android.view.ViewGroup;

/** Pages are fragments, made once per position and kept; their views come and go with the pager. */
public abstract class u extends PagerAdapter {
    private final p fragmentManager;
    private final SparseArray<k> fragments = new SparseArray<>();

    public u(p fragmentManager) {
        this.fragmentManager = fragmentManager;
    }

    /** getItem: the fragment of that page. */
    public abstract k a(int position);

    @Override
    public Object a(ViewGroup container, int position) {
        k fragment = fragments.get(position);
        if (fragment == null) {
            fragment = a(position);
            fragments.put(position, fragment);
        }
        View v = fragmentManager.attach(fragment, container);
        if (v != null) container.addView(v);
        return fragment;
    }

    @Override
    public void a(ViewGroup container, int position, Object object) {
        fragmentManager.detach((k) object);
    }

    @Override
    public boolean a(View view, Object object) {
        return ((k) object).view == view;
    }
}
