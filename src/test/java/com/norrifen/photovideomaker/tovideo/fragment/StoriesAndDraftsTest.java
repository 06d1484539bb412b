/*
 * Drives the My stories screen (Mystory) and the drafts screen (DraftActivity) under Robolectric
 * over files written into the TestHost app folder. Each test writes videos with chosen
 * modification times or JPEG frames in subfolders, then builds the activity and reads row titles
 * from the list's child views. It then taps a row button, accepts the dialog with confirm(), and
 * checks files, toasts, the media store and the intents started. Thumbnails load through the
 * shared ImageLoader apart from the test thread, so tests poll with sleeps and idle the main
 * looper before reading results.
 */
package com.norrifen.photovideomaker.tovideo.fragment;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.cache.memory.MemoryCache;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.norrifen.photovideomaker.R;
import com.norrifen.photovideomaker.TestHost;
import com.norrifen.photovideomaker.tovideo.activity.DraftActivity;
import com.norrifen.photovideomaker.tovideo.activity.SelectImageActivity;
import com.norrifen.photovideomaker.tovideo.activity.VideoViewActivity;
import com.norrifen.photovideomaker.tovideo.imagealbumselection.Mystory;
import com.norrifen.photovideomaker.tovideo.model.FrameItem;
import com.norrifen.photovideomaker.tovideo.utils.MediaSelection;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** My stories and Drafts through the real screens. */
@RunWith(RobolectricTestRunner.class)
public class StoriesAndDraftsTest {
    File app;

    @Before
    public void setUp() {
        TestHost.install();
        // selectedImages is static, so it is cleared here, or the drafts test's expected size of 1
        // would also count items from an earlier test.
        MediaSelection.selectedImages.clear();
        app = TestHost.appFolder();
        app.mkdirs();
    }

    @Test
    public void myStoriesListsNewestFirstPlaysSharesDeletesAndShowsDrafts() throws Exception {
        File older = video(new File(app, "older.mp4"), 1_600_000_000_000L);
        File newer = video(new File(app, "newer.mp4"), 1_700_000_000_000L);
        // Newest of all but outside the app folder: the list must still leave it out, while the
        // media store query further down still finds it.
        File elsewhere = video(new File(TestHost.storage(), "Movies/other.mp4"), 1_800_000_000_000L);
        TestHost.jpeg(new File(app, "trip/frame_00001.jpg"), 32, 24, Color.RED);
        Mystory story = Robolectric.buildActivity(Mystory.class).setup().get();
        View empty = story.findViewById(R.id.noVideo);
        // Reached through the empty view's parent because the pager's pages also hold views with
        // the id rvAlubmPhotos.
        ViewGroup list = ((View) empty.getParent()).findViewById(R.id.rvAlubmPhotos);
        // Titles are file names without .mp4, newest modification time first: 1_700_000_000_000
        // comes before 1_600_000_000_000.
        assertEquals(Arrays.asList("newer", "older"), titles(list));
        assertEquals(View.GONE, empty.getVisibility());
        ViewPager pager = story.findViewById(R.id.viewpager);
        assertEquals(Arrays.asList("trip"), titles((ViewGroup) pager.getChildAt(1)));

        list.getChildAt(0).findViewById(R.id.ivVideoThumb).performClick();
        Intent play = shadowOf(story).getNextStartedActivity();
        assertEquals(VideoViewActivity.class.getName(), play.getComponent().getClassName());
        assertEquals(newer.getAbsolutePath(), play.getStringExtra("videourl"));

        list.getChildAt(0).findViewById(R.id.ivBtnShare).performClick();
        Intent chooser = shadowOf(story).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Uri.fromFile(newer), send.getParcelableExtra(Intent.EXTRA_STREAM));

        // After confirming, the file, its row and its media store entry must all be gone, and a
        // toast must report it.
        list.getChildAt(0).findViewById(R.id.ivBtnDelete).performClick();
        confirm();
        assertFalse(newer.exists());
        assertEquals(Arrays.asList("older"), titles(list));
        assertEquals("Video Deleted Successfully", ShadowToast.getTextOfLatestToast());
        List<String> rows = new ArrayList<>();
        // Rows come back in _data order, so the expected list is sorted by path, not by date.
        try (Cursor c = story.getContentResolver().query(MediaStore.Video.Media.EXTERNAL_CONTENT_URI,
                new String[]{"_data"}, null, null, "_data")) {
            while (c.moveToNext()) rows.add(c.getString(0));
        }
        assertEquals(Arrays.asList(elsewhere.getAbsolutePath(), older.getAbsolutePath()), rows);

        // A fresh adapter on the same pager, set twice in a row; the first page must still be
        // rebuilt with only the remaining video listed.
        StoryPagerAdapter pages = new StoryPagerAdapter(story.getSupportFragmentManager(), 1, story, ImageLoader.getInstance());
        pager.setAdapter(pages);
        pager.setAdapter(pages);
        assertEquals(Arrays.asList("older"), titles(pager.getChildAt(0).findViewById(R.id.rvAlubmPhotos)));
    }

    @Test
    public void myStoriesWithoutVideosShowsEmptyView() {
        Mystory story = Robolectric.buildActivity(Mystory.class).setup().get();
        assertEquals(View.VISIBLE, story.findViewById(R.id.noVideo).getVisibility());
    }

    @Test
    public void draftsOpenIntoArrangeAndDelete() throws Exception {
        File first = TestHost.jpeg(new File(app, "trip/frame_00000.jpg"), 40, 30, Color.BLUE);
        TestHost.jpeg(new File(app, "trip/frame_00001.jpg"), 40, 30, Color.GREEN);
        TestHost.jpeg(new File(app, "old/frame_00001.jpg"), 40, 30, Color.RED);
        // A draft folder with no frame file, only a subfolder; opening the screen must remove it
        // and leave two rows, trip and old.
        File unfinished = new File(app, "unfinished");
        assertTrue(new File(unfinished, "x").mkdirs());
        byte[] firstBytes = Files.readAllBytes(first.toPath());
        DraftActivity drafts = Robolectric.buildActivity(DraftActivity.class).setup().get();
        ViewGroup list = drafts.findViewById(R.id.rvAlubmPhotos);
        assertEquals(2, titles(list).size());
        assertFalse(unfinished.exists());

        row(list, "old").findViewById(R.id.ivBtnDelete).performClick();
        confirm();
        assertFalse(new File(app, "old").exists());
        assertEquals(Arrays.asList("trip"), titles(list));

        row(list, "trip").findViewById(R.id.ivVideoThumb).performClick();
        Intent next = null;
        // The next screen starts only after work off the main thread, so this polls up to 250 × 20
        // ms, about 5 s, idling the main looper each time so posted results run.
        for (int i = 0; i < 250 && next == null; i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
            next = shadowOf(drafts).getNextStartedActivity();
        }
        assertEquals(SelectImageActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("trip", next.getStringExtra("foldername"));
        // One item is expected even though trip holds two frames, and it points at a copy in tmp
        // rather than at the draft's own file.
        assertEquals(1, MediaSelection.selectedImages.size());
        FrameItem item = MediaSelection.selectedImages.get(0);
        File copy = new File(app, "tmp/frame_00000.jpg");
        assertEquals(copy.getAbsolutePath(), item.uri);
        assertTrue(item.isExternal);
        assertArrayEquals(firstBytes, Files.readAllBytes(copy.toPath()));
    }

    @Test
    public void rowRefilledWhileItsThumbnailLoadsShowsItsOwnItem() throws Exception {
        long taken = 1_600_000_000_000L;
        // Each colour gets a JPEG saved as name.mp4, so its thumbnail decodes to that colour, with
        // times ending 001_000, 002_000 and 003_000, so the videos read blue, green, red; each
        // also gets a draft folder, so both pages hold three rows.
        for (String name : new String[]{"red", "green", "blue"}) {
            TestHost.jpeg(new File(app, name + ".mp4"), 8, 8, Color.parseColor(name)).setLastModified(taken += 1000);
            TestHost.jpeg(new File(app, name + "/frame_00001.jpg"), 8, 8, Color.parseColor(name));
        }
        ViewPager pager = Robolectric.buildActivity(Mystory.class).setup().get().findViewById(R.id.viewpager);
        MemoryCache cache = ImageLoader.getInstance().getMemoryCache();
        loaded(6);
        for (int page = 0; page < 2; page++) {
            ViewGroup list = pager.getChildAt(page).findViewById(R.id.rvAlubmPhotos);
            // Deleting the last row rebinds the first, whose thumbnail (out of the cache) stays
            // loading until deleting the first row has put the next item there.
            int cached = cache.keys().size();
            // Drops the cached bitmap that row 0 shows, so rebinding that row must load it again.
            for (String key : new ArrayList<>(cache.keys()))
                if (cache.get(key) == thumb(list.getChildAt(0))) cache.remove(key);
            // While paused, the loader holds its requests, so both deletes happen before row 0's
            // reload finishes.
            ImageLoader.getInstance().pause();
            list.getChildAt(2).findViewById(R.id.ivBtnDelete).performClick();
            confirm();
            list.getChildAt(0).findViewById(R.id.ivBtnDelete).performClick();
            confirm();
            ImageLoader.getInstance().resume();
            loaded(cached);
            // The pixel is checked against the colour named by row 0's title, whichever row that
            // now is. Masking with 0x808080 keeps only each channel's top bit, so JPEG rounding
            // does not matter: green is 0xFF008000 and masks to 0x008000.
            assertEquals(Color.parseColor(titles(list).get(0)) & 0x808080, thumb(list.getChildAt(0)).getPixel(0, 0) & 0x808080);
        }
    }

    /**
     * Writes 64 zero bytes, since only name, folder and modification time matter to these checks;
     * the assert makes sure the time was really set.
     */
    private static File video(File file, long modified) throws Exception {
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(new byte[64]);
        }
        assertTrue(file.setLastModified(modified));
        return file;
    }

    /** Waits until n thumbnails are in the memory cache, then shows what has loaded. */
    private static void loaded(int n) throws InterruptedException {
        // Gives up after 250 × 20 ms, about 5 s, without failing; the extra 100 ms and the idle
        // let loaded bitmaps reach their views.
        for (int i = 0; i < 250 && ImageLoader.getInstance().getMemoryCache().keys().size() < n; i++) Thread.sleep(20);
        Thread.sleep(100);
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static Bitmap thumb(View row) {
        return ((BitmapDrawable) ((ImageView) row.findViewById(R.id.ivVideoThumb)).getDrawable()).getBitmap();
    }

    private static void confirm() {
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static List<String> titles(ViewGroup list) {
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++)
            titles.add(((TextView) list.getChildAt(i).findViewById(R.id.tvVideoTitle)).getText().toString());
        return titles;
    }

    private static View row(ViewGroup list, String title) {
        // An unknown title gives index -1, getChildAt then returns null, and the caller fails on
        // it.
        return list.getChildAt(titles(list).indexOf(title));
    }
}
