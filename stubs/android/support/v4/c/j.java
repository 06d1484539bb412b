// Stand-in for the Android support library's LocalBroadcastManager under the shrunk name the app calls.
package android.support.v4.c;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

/** Broadcasts within the app's process, delivered on the main thread. */
public final class j {
    private static j instance;

    private static class Registration {
        final BroadcastReceiver receiver;
        final IntentFilter filter;
        boolean removed;

        Registration(BroadcastReceiver receiver, IntentFilter filter) {
            this.receiver = receiver;
            this.filter = filter;
        }
    }

    private final Context context;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final List<Registration> registrations = new ArrayList<>();

    private j(Context context) {
        this.context = context;
    }

    /** getInstance: one per application. */
    public static synchronized j a(Context context) {
        Context app = context.getApplicationContext();
        if (instance == null || instance.context != app) instance = new j(app);
        return instance;
    }

    /** registerReceiver. */
    public synchronized void a(BroadcastReceiver receiver, IntentFilter filter) {
        registrations.add(new Registration(receiver, filter));
    }

    /** unregisterReceiver: the receiver gets nothing more, not even broadcasts already sent. */
    public synchronized void a(BroadcastReceiver receiver) {
        for (int i = registrations.size() - 1; i >= 0; i--) {
            if (registrations.get(i).receiver == receiver) registrations.remove(i).removed = true;
        }
    }

    /** sendBroadcast: true when some receiver's filter matches; they get it on the main thread. */
    public synchronized boolean a(final Intent intent) {
        final List<Registration> targets = new ArrayList<>();
        for (Registration r : registrations) {
            if (r.filter.match(context.getContentResolver(), intent, false, "j") >= 0) targets.add(r);
        }
        if (targets.isEmpty()) return false;
        handler.post(new Runnable() {
            @Override
            public void run() {
                for (Registration r : targets) {
                    if (!r.removed) r.receiver.onReceive(context, intent);
                }
            }
        });
        return true;
    }
}
