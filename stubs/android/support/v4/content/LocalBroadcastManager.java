// Stand-in for the Android support library's LocalBroadcastManager.
package android.support.v4.content;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

/** Broadcasts within the app's process, delivered on the main thread. */
public final class LocalBroadcastManager {
    private static LocalBroadcastManager instance;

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

    private LocalBroadcastManager(Context context) {
        this.context = context;
    }

    /** One per application. */
    public static synchronized LocalBroadcastManager getInstance(Context context) {
        Context app = context.getApplicationContext();
        // A new manager replaces the old one when the application context changes, dropping its
        // receivers, unlike the support library, which keeps one manager for the whole process.
        if (instance == null || instance.context != app) instance = new LocalBroadcastManager(app);
        return instance;
    }

    public synchronized void registerReceiver(BroadcastReceiver receiver, IntentFilter filter) {
        registrations.add(new Registration(receiver, filter));
    }

    /** The receiver gets nothing more, not even broadcasts already sent. */
    public synchronized void unregisterReceiver(BroadcastReceiver receiver) {
        for (int i = registrations.size() - 1; i >= 0; i--) {
            if (registrations.get(i).receiver == receiver) registrations.remove(i).removed = true;
        }
    }

    /** True when some receiver's filter matches; they get it on the main thread. */
    public synchronized boolean sendBroadcast(final Intent intent) {
        final List<Registration> targets = new ArrayList<>();
        for (Registration r : registrations) {
            if (r.filter.match(context.getContentResolver(), intent, false, "LocalBroadcastManager") >= 0) targets.add(r);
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
