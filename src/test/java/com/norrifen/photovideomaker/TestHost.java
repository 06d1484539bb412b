/*
 * Helpers that tests call to prepare the runtime. install registers the provider and resets the
 * image loader; storage and appFolder resolve folders under the emulated external storage; jpeg
 * writes solid-colour fixtures; views and waitUntil help inspect screens and wait for background
 * work. storage creates whatever Environment returns, so the test must have set the external
 * storage directory before calling it.
 */
package com.norrifen.photovideomaker;

import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

import com.nostra13.universalimageloader.core.ImageLoader;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

/** Host stand-ins for tests: MediaStore provider, emulated storage, JPEG files, media.example server. */
public class TestHost {
    /**
     * Registers the MediaStore stand-in for authority "media". Each test is a new process to the
     * app, so the image loader, a singleton of the JVM, starts uninitialised.
     */
    public static void install() {
        Robolectric.setupContentProvider(host.MediaStoreProvider.class, "media");
        if (ImageLoader.getInstance().isInited()) ImageLoader.getInstance().destroy();
    }

    public static File storage() {
        File dir = Environment.getExternalStorageDirectory();
        // Created on every call, since a freshly set storage folder may not exist yet.
        dir.mkdirs();
        return dir;
    }

    public static File appFolder() {
        return new File(storage(), RuntimeEnvironment.getApplication().getString(R.string.app_folder_name));
    }

    /** Writes a w x h JPEG of one colour to file (parent folders made) and returns it. */
    public static File jpeg(File file, int w, int h, int color) throws IOException {
        file.getParentFile().mkdirs();
        Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        // eraseColor fills every pixel; JPEG at quality 90 drops alpha and can shift the colour
        // slightly, so readers should compare channels with margins.
        bitmap.eraseColor(color);
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        return file;
    }

    /** Serves root as http://media.example/... (JVM proxy setting) and returns the port. */
    public static int startMediaServer(File root) throws IOException {
        return host.MediaServer.start(root);
    }

    /** Every view below root (root included) with that id. */
    public static List<View> views(View root, int id) {
        List<View> found = new ArrayList<>();
        // Pre-order: the root first, then each child's matches in child order, with hidden views
        // included.
        if (root.getId() == id) found.add(root);
        if (root instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++)
                found.addAll(views(((ViewGroup) root).getChildAt(i), id));
        return found;
    }

    /** Runs the main looper while background tasks work, until done or about five seconds pass. */
    public static void waitUntil(BooleanSupplier done) throws InterruptedException {
        // Up to 250 rounds with a 20 ms sleep each; idle() runs only tasks already due and doesn't
        // advance the clock, so delayed posts stay pending.
        for (int i = 0; i < 250 && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        // A last idle delivers callbacks posted just as done turned true; running out of time
        // doesn't throw, so the caller has to assert the outcome.
        shadowOf(Looper.getMainLooper()).idle();
    }
}
