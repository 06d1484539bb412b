// Stand-in for the Android support library's Fragment under the shrunk name the app calls.
package android.support.v4.b;

import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.support.v7.app.b_2;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

/** A fragment hosted by a {@link p}: its view is made by {@link #a(LayoutInflater, ViewGroup, Bundle)}. */
public class k {
    b_2 activity;
    View view;
    boolean activityCreated;
    boolean hasOptionsMenu;

    /** onCreateView: makes the fragment's view. */
    public View a(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return null;
    }

    /** onActivityCreated: runs after the view is made, once the host activity has been created. */
    public void c(Bundle savedInstanceState) {
    }

    /** onResume. */
    public void j() {
    }

    /** onDestroy. */
    public void n() {
    }

    /** getResources. */
    public final Resources c() {
        return activity.getResources();
    }

    /** getActivity. */
    public final b_2 b() {
        return activity;
    }

    /** startActivity. */
    public void a(Intent intent) {
        activity.startActivity(intent);
    }

    /** setHasOptionsMenu. */
    public void b(boolean hasMenu) {
        hasOptionsMenu = hasMenu;
    }
}
