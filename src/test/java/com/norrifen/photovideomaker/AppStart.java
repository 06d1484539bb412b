/*
 * start() empties the storage folder, installs the test host and builds the first activity from
 * system properties. It then replays each click step against the top of an activity stack it keeps
 * itself. After each step it runs the main looper, then either pops a finishing activity and gives
 * its result to the one below, using the intent that started it, or builds the activity an
 * explicit start asked for; show renders and prints the top screen every time. find and collect
 * walk only shown views, dialogs first, and duration lets the media player shadow report real file
 * lengths through ffprobe.
 */
package com.norrifen.photovideomaker;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.time.Duration;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.Deque;
import java.util.List;
import java.util.stream.Stream;

/**
 * The start: creates an activity in Robolectric the way Android would, with the host stand-ins in
 * place and target/storage as the external storage, saves a PNG of its screen as target/screen.png
 * and prints the texts that it shows.
 * System properties: out (the folder for both, target unless set), activity (full class name or one relative to com.norrifen.photovideomaker;
 * default: the manifest's launcher), extras (k=v,k2=v2; whole numbers go as int), storage (a folder
 * copied onto the emulated external storage first), media (a folder served as media.example),
 * dropbox.folder (the folder that plays the Dropbox account), click (steps taken one by one, as
 * a person would: a shown text or description, "#id" or "#id:n", "back", "type:text" into the
 * first field; a screen that a step starts is created, and one that finishes hands its result back).
 */
@RunWith(RobolectricTestRunner.class)
public class AppStart {
    /**
     * Folder for the screenshot and the emulated storage; the out property overrides it.
     */
    static final String OUT = System.getProperty("out", "target");

    @Test
    public void start() throws Exception {
        // The emulated storage is target/storage, so what the app writes stays there after it ends.
        Path device = new File(OUT, "storage").getAbsoluteFile().toPath();
        // Deleting in reverse sorted order removes children before their folders, so the previous
        // run's files are gone before the app starts.
        if (Files.exists(device))
            try (Stream<Path> old = Files.walk(device)) {
                old.sorted(Comparator.reverseOrder()).forEach(p -> p.toFile().delete());
            }
        Files.createDirectories(device);
        // Set before copying and before any activity exists, so every path the app builds lands in
        // this folder.
        ShadowEnvironment.setExternalStorageDirectory(device);
        TestHost.install();
        // Every media source reports its ffprobe length and a zero preparation delay, so players
        // that ask for a duration get real values.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(duration(source), 0));
        String storage = System.getProperty("storage", "");
        // The storage property's tree is copied onto the freshly emptied emulated storage.
        if (!storage.isEmpty()) copy(new File(storage).toPath(), TestHost.storage().toPath());
        String media = System.getProperty("media", "");
        if (!media.isEmpty()) TestHost.startMediaServer(new File(media));
        Intent intent = new Intent(Intent.ACTION_MAIN);
        String name = System.getProperty("activity", "");
        if (name.isEmpty()) {
            intent.addCategory(Intent.CATEGORY_LAUNCHER).setPackage(RuntimeEnvironment.getApplication().getPackageName());
            ResolveInfo info = RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(intent, 0);
            name = info.activityInfo.name;
        } else if (!name.startsWith("com.")) {
            name = "com.norrifen.photovideomaker." + name;
        }
        // Pairs without '=' are skipped, and only the first '=' splits; e.g.
        // extras=position=3,name=a=b puts int 3 and string a=b. Digits beyond the int range make
        // parseInt throw.
        for (String pair : System.getProperty("extras", "").split(",")) {
            if (!pair.contains("=")) continue;
            String key = pair.substring(0, pair.indexOf('=')), value = pair.substring(pair.indexOf('=') + 1);
            if (value.matches("-?\\d+")) intent.putExtra(key, Integer.parseInt(value));
            else intent.putExtra(key, value);
        }
        // setup() takes the activity through create, start, post-create, resume and visible before
        // the first screen is shown.
        Activity activity = Robolectric.buildActivity(Class.forName(name).asSubclass(Activity.class), intent).setup().get();
        // stack mirrors the back stack, and starts holds, in step with it, the intent that started
        // each activity; the result handoff needs both pushed and popped together.
        Deque<Activity> stack = new ArrayDeque<>();
        Deque<Intent> starts = new ArrayDeque<>();
        stack.push(activity);
        starts.push(intent);
        show(activity, "Started " + name);
        // Steps are split on commas, so a step text can't contain one; empty entries, including
        // the single one from an unset property, are skipped.
        for (String step : System.getProperty("click", "").split(",")) {
            if (step.isEmpty()) continue;
            Activity top = stack.peek();
            // back and type: act on the top activity directly; type: fills the first shown
            // EditText, with a showing dialog searched first.
            if (step.equals("back")) top.onBackPressed();
            else if (step.startsWith("type:")) ((EditText) find(top, EditText.class, null)).setText(step.substring(5));
            else {
                View v = find(top, View.class, step);
                // A view inside an AdapterView is clicked as an item so item listeners fire; when
                // performItemClick reports no listener, the view's own click runs instead.
                if (!(v.getParent() instanceof AdapterView && ((AdapterView<?>) v.getParent()).performItemClick(v, ((AdapterView<?>) v.getParent()).getPositionForView(v), 0))) v.performClick();
            }
            // The looper runs before the outcome is checked, so posted work such as finishing or
            // starting a screen has happened; reading the next started activity also consumes it.
            settle();
            IntentForResult next = shadowOf(top).getNextStartedActivityForResult();
            // The pop is checked first, so a screen that starts another and finishes in the same
            // step returns its result and the new one is not built. The first activity is never
            // popped, so if it finishes it is simply shown again.
            if (top.isFinishing() && stack.size() > 1) {
                stack.pop();
                // The result goes to the activity now on top, keyed by the intent that started the
                // popped one, which is how receiveResult finds the request.
                shadowOf(stack.peek()).receiveResult(starts.pop(), shadowOf(top).getResultCode(), shadowOf(top).getResultIntent());
            } else if (next != null && next.intent.getComponent() != null) {
                stack.push(Robolectric.buildActivity(Class.forName(next.intent.getComponent().getClassName()).asSubclass(Activity.class), next.intent).setup().get());
                starts.push(next.intent);
            } else if (next != null) {
                System.out.println("Asked Android for " + next.intent);
            }
            show(stack.peek(), "After \"" + step + "\": " + stack.peek().getClass().getName());
        }
    }

    /** A media file's length in ms as ffprobe reads it (0 when it can't). */
    private static int duration(DataSource source) {
        try {
            // The path sits in DataSource's private dataSource field, so it is read by reflection;
            // any failure, such as a missing tool or unparsable output, gives 0.
            Field path = DataSource.class.getDeclaredField("dataSource");
            path.setAccessible(true);
            Process probe = new ProcessBuilder("ffprobe", "-v", "error", "-show_entries", "format=duration", "-of", "csv=p=0",
                    ((String) path.get(source)).replace("file://", "")).start();
            // ffprobe prints seconds; e.g. 12.48 becomes 12480 ms.
            return (int) (Double.parseDouble(new String(probe.getInputStream().readAllBytes()).trim()) * 1000);
        } catch (Exception e) {
            return 0;
        }
    }

    private static void settle() throws InterruptedException {
        // Twenty rounds of advancing the looper clock by 200 ms with a 100 ms real pause: 4 s of
        // scheduled time and about 2 s for background threads to post back.
        for (int i = 0; i < 20; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
            Thread.sleep(100);
        }
    }

    /** Saves the screen (and a dialog over it) as target/screen.png and prints what it shows. */
    private static void show(Activity activity, String title) throws Exception {
        settle();
        View root = activity.getWindow().getDecorView();
        // Math.max(1, …) keeps createBitmap from failing on a window that hasn't been laid out
        // yet.
        Bitmap bitmap = Bitmap.createBitmap(Math.max(1, root.getWidth()), Math.max(1, root.getHeight()), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        root.draw(canvas);
        Dialog dialog = ShadowDialog.getLatestDialog();
        // A showing dialog's window is drawn onto the same canvas, starting at its origin.
        if (dialog != null && dialog.isShowing()) dialog.getWindow().getDecorView().draw(canvas);
        // Every call overwrites the same file, so after a run it holds the last screen shown.
        File png = new File(OUT, "screen.png");
        png.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println(title + "; screen saved as " + png.getAbsolutePath());
        printTexts(root);
        if (dialog != null && dialog.isShowing()) printTexts(dialog.getWindow().getDecorView());
    }

    /**
     * The shown view to act on: "#id" or "#id:n" (the n-th with that id name), else a clickable view
     * whose text or description is the step, else the clickable parent of a text that is. A dialog
     * in front is searched first.
     */
    private static View find(Activity activity, Class<? extends View> type, String step) {
        List<View> views = new ArrayList<>();
        // A showing dialog's views go into the list first, so a match there wins over the activity
        // behind it.
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog != null && dialog.isShowing()) collect(dialog.getWindow().getDecorView(), views);
        collect(activity.getWindow().getDecorView(), views);
        if (step != null && step.startsWith("#")) {
            String[] parts = step.substring(1).split(":");
            // getIdentifier gives 0 for an unknown id name, and n counts down over views with that
            // id; e.g. #btnPageEdit:1 is the second shown one. When nothing matches, the text
            // searches below still run with the whole step.
            int id = activity.getResources().getIdentifier(parts[0], "id", activity.getPackageName()), n = parts.length > 1 ? Integer.parseInt(parts[1]) : 0;
            for (View v : views) if (v.getId() == id && n-- == 0) return v;
        }
        // The view must have the type and, when a step is given, be clickable or an AdapterView
        // item whose description or text equals the step; with a null step, the first shown view
        // of the type is taken.
        for (View v : views)
            if (type.isInstance(v) && (step == null || (v.isClickable() || v.getParent() instanceof AdapterView) && (step.equals(v.getContentDescription() + "")
                    || v instanceof TextView && step.equals(((TextView) v).getText().toString())))) return v;
        // Last resort: any text equal to the step, climbing to its nearest clickable ancestor, or
        // to the window's root view if none is clickable.
        for (View v : views)
            if (v instanceof TextView && step.equals(((TextView) v).getText().toString())) {
                while (!v.isClickable() && v.getParent() instanceof View) v = (View) v.getParent();
                return v;
            }
        throw new AssertionError("Nothing shown matches " + step);
    }

    private static void collect(View view, List<View> views) {
        // Hidden views are dropped with their subtrees; the list is in pre-order, parents before
        // children.
        if (!view.isShown()) return;
        views.add(view);
        if (view instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) collect(((ViewGroup) view).getChildAt(i), views);
    }

    private static void printTexts(View view) {
        // Prints shown texts in tree order; a view without text falls back to its content
        // description.
        if (!view.isShown()) return;
        if (view instanceof TextView && ((TextView) view).getText().length() > 0)
            System.out.println("  text: " + ((TextView) view).getText());
        else if (view.getContentDescription() != null)
            System.out.println("  control: " + view.getContentDescription());
        if (view instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) printTexts(((ViewGroup) view).getChildAt(i));
    }

    private static void copy(Path from, Path to) throws Exception {
        try (Stream<Path> paths = Files.walk(from)) {
            for (Path p : (Iterable<Path>) paths::iterator) {
                // Each path is resolved under to by its relative part; Files.walk lists a folder
                // before its contents, so target folders exist before their files are copied, and
                // existing files are replaced.
                Path target = to.resolve(from.relativize(p).toString());
                if (Files.isDirectory(p)) Files.createDirectories(target);
                else Files.copy(p, target, StandardCopyOption.REPLACE_EXISTING);
            }
        }
    }
}
