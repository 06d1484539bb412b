// Stand-in for the Android support library's AppCompatActivity under the shrunk name the app calls.
package android.support.v7.app;

import android.app.Activity;
import android.support.v4.b.p;

public class b_2 extends Activity {
    private final p fragmentManager = new p(this);

    /** The fragment manager of this activity. */
    public p e() {
        return fragmentManager;
    }

    @Override
    protected void onStart() {
        super.onStart();
        fragmentManager.dispatchActivityCreated();
    }

    @Override
    protected void onResume() {
        super.onResume();
        fragmentManager.dispatchResume();
    }

    @Override
    protected void onPause() {
        fragmentManager.dispatchPause();
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        fragmentManager.dispatchDestroy();
        super.onDestroy();
    }
}
