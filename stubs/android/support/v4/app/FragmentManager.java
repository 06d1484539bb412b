// Stand-in for the Android support library's FragmentManager.
package android.support.v4.app;

import android.support.v7.app.AppCompatActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

/**
 * Hosts the fragments of one activity: makes their views and passes on the activity's
 * created/resume/destroy steps.
 */
public class FragmentManager {
    private final AppCompatActivity activity;
    private final List<Fragment> fragments = new ArrayList<>();
    private boolean created;
    private boolean resumed;

    public FragmentManager(AppCompatActivity activity) {
        this.activity = activity;
    }

    /** Adds the fragment's view into the activity's container view with that id (add + commit). */
    public void add(int containerViewId, Fragment fragment) {
        // Runs at once, unlike the support library, whose commit is carried out later on the main
        // thread.
        ViewGroup container = (ViewGroup) activity.findViewById(containerViewId);
        View v = attach(fragment, container);
        if (v != null) container.addView(v);
    }

    /** Makes the fragment's view for the container (not added to it) and brings it to the activity's state. */
    View attach(Fragment fragment, ViewGroup container) {
        fragment.activity = activity;
        if (!fragments.contains(fragment)) fragments.add(fragment);
        fragment.activityCreated = false;
        fragment.view = fragment.onCreateView(LayoutInflater.from(activity), container, null);
        if (created) {
            fragment.activityCreated = true;
            fragment.onActivityCreated(null);
        }
        if (resumed) fragment.onResume();
        return fragment.view;
    }

    /** Takes the fragment's view away; the fragment stays until the activity is destroyed. */
    void detach(Fragment fragment) {
        if (fragment.view != null && fragment.view.getParent() instanceof ViewGroup) {
            ((ViewGroup) fragment.view.getParent()).removeView(fragment.view);
        }
        fragment.view = null;
    }

    public void dispatchActivityCreated() {
        if (created) return;
        created = true;
        for (Fragment f : new ArrayList<>(fragments)) {
            if (f.view != null && !f.activityCreated) {
                f.activityCreated = true;
                f.onActivityCreated(null);
            }
        }
    }

    public void dispatchResume() {
        resumed = true;
        for (Fragment f : new ArrayList<>(fragments)) {
            if (f.view != null) f.onResume();
        }
    }

    public void dispatchPause() {
        // Only clears the flag: fragments get no onPause here, unlike the support library.
        resumed = false;
    }

    public void dispatchDestroy() {
        // Only onDestroy runs here, while the support library also calls onDestroyView and
        // onDetach.
        for (Fragment f : new ArrayList<>(fragments)) f.onDestroy();
        fragments.clear();
    }
}
