// Stand-in for the Android support library's Fragment.
package android.support.v4.app;

import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

/** A fragment hosted by a {@link FragmentManager}: its view is made by {@link #onCreateView}. */
public class Fragment {
    AppCompatActivity activity;
    View view;
    boolean activityCreated;
    boolean hasOptionsMenu;

    /** Makes the fragment's view. */
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return null;
    }

    /** Runs after the view is made, once the host activity has been created. */
    public void onActivityCreated(Bundle savedInstanceState) {
    }

    public void onResume() {
    }

    public void onDestroy() {
    }

    public final Resources getResources() {
        // Before attach, activity is null, so this throws NullPointerException in this stub,
        // unlike the support library, which throws IllegalStateException.
        return activity.getResources();
    }

    public final AppCompatActivity getActivity() {
        return activity;
    }

    public void startActivity(Intent intent) {
        activity.startActivity(intent);
    }

    public void setHasOptionsMenu(boolean hasMenu) {
        hasOptionsMenu = hasMenu;
    }
}
