// Stand-in for the Android support library's FragmentManager under the shrunk name the app calls.
package android.support.v4.b;

import android.support.v7.app.b_2;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

/**
 * Hosts the fragments of one activity: makes their views and passes on the activity's
 * created/resume/destroy steps.
 */
public class p {
    private final b_2 activity;
    private final List<k> fragments = new ArrayList<>();
    private boolean created;
    private boolean resumed;

    public p(b_2 activity) {
        this.activity = activity;
    }

    /** Adds the fragment's view into the activity's container view with that id (add + commit). */
    public void add(int containerViewId, k fragment) {
        ViewGroup container = (ViewGroup) activity.findViewById(containerViewId);
        View v = attach(fragment, container);
        if (v != null) container.addView(v);
    }

    /** Makes the fragment's view for the container (not added to it) and brings it to the activity's state. */
    View attach(k fragment, ViewGroup container) {
        fragment.activity = activity;
        if (!fragments.contains(fragment)) fragments.add(fragment);
        fragment.activityCreated = false;
        fragment.view = fragment.a(LayoutInflater.from(activity), container, null);
        if (created) {
            fragment.activityCreated = true;
            fragment.c((android.os.Bundle) null);
        }
        if (resumed) fragment.j();
        return fragment.view;
    }

    /** Takes the fragment's view away; the fragment stays until the activity is destroyed. */
    void detach(k fragment) {
        if (fragment.view != null && fragment.view.getParent() instanceof ViewGroup) {
            ((ViewGroup) fragment.view.getParent()).removeView(fragment.view);
        }
        fragment.view = null;
    }

    public void dispatchActivityCreated() {
        if (created) return;
        created = true;
        for (k f : new ArrayList<>(fragments)) {
            if (f.view != null && !f.activityCreated) {
                f.activityCreated = true;
                f.c((android.os.Bundle) null);
            }
        }
    }

    public void dispatchResume() {
        resumed = true;
        for (k f : new ArrayList<>(fragments)) {
            if (f.view != null) f.j();
        }
    }

    public void dispatchPause() {
        resumed = false;
    }

    public void dispatchDestroy() {
        for (k f : new ArrayList<>(fragments)) f.n();
        fragments.clear();
    }
}
