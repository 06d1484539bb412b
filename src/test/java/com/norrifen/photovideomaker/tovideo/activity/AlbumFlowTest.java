/*
 * Drives the album path of the app through its real screens under Robolectric: the home screen,
 * the album list, one album's photos and the arrange screen. Each test checks the files, static
 * selection lists and database rows that a step leaves behind. setUp clears the static lists in
 * MediaSelection, because every screen in the flow reads and writes them and an earlier test's
 * picks would leak in. It then writes three coloured JPEGs into two storage folders and one into
 * the app folder. Picks go through pick, which replays by hand the result round trip between the
 * album list and the photo screen, and waitForStart polls for a start that background work
 * triggers.
 */
package com.norrifen.photovideomaker.tovideo.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;
import android.widget.TextView;

import com.norrifen.photovideomaker.R;
import com.norrifen.photovideomaker.TestHost;
import com.norrifen.photovideomaker.images.tovideo.database.ImageDatabase;
import com.norrifen.photovideomaker.tovideo.dropbox.SelectedFile;
import com.norrifen.photovideomaker.tovideo.imagealbumselection.MainActivity;
import com.norrifen.photovideomaker.tovideo.model.FrameItem;
import com.norrifen.photovideomaker.tovideo.utils.MediaSelection;
import com.norrifen.photovideomaker.tovideo.utils.PreferenceManager;
import com.veltefen.maker.VideoMakerActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** Home, album list, album photos and arranging through the real screens. */
@RunWith(RobolectricTestRunner.class)
public class AlbumFlowTest {
    /**
     * The two image folders written by setUp; one test adds further images to them.
     */
    File camera, trip;

    @Before
    public void setUp() throws Exception {
        TestHost.install();
        MediaSelection.selectedImages.clear();
        MediaSelection.albumGroups.clear();
        MediaSelection.pickedImages.clear();
        MediaSelection.folderGroups.clear();
        MediaSelection.extraImages.clear();
        // Camera and Trip sit under storage, while saved.jpg sits in the app folder, which the
        // album list must not show and which the home screen is expected to empty.
        camera = new File(TestHost.storage(), "DCIM/Camera");
        trip = new File(TestHost.storage(), "Pictures/Trip");
        TestHost.jpeg(new File(camera, "c1.jpg"), 64, 48, Color.RED);
        TestHost.jpeg(new File(camera, "c2.jpg"), 64, 48, Color.GREEN);
        TestHost.jpeg(new File(trip, "t1.jpg"), 64, 48, Color.BLUE);
        TestHost.jpeg(new File(TestHost.appFolder(), "saved.jpg"), 64, 48, Color.BLACK);
    }

    @Test
    public void homeCleansAppFolderCopiesAssetsAndCreateOpensAlbumList() throws Exception {
        // A frame left in the app folder's frames subfolder, which the home screen must delete
        // along with saved.jpg.
        File oldFrame = TestHost.jpeg(new File(TestHost.appFolder(), "QyzxcTmp/0.jpg"), 8, 8, Color.RED);
        MainActivity home = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertFalse(new File(TestHost.appFolder(), "saved.jpg").exists());
        assertFalse(oldFrame.exists());
        // Every bundled asset under music and themes must be copied into the app folder, with
        // themes going to a folder spelt "Themes".
        for (String song : home.getAssets().list("music"))
            assertTrue(song, new File(TestHost.appFolder(), "music/" + song).exists());
        for (String theme : home.getAssets().list("themes"))
            assertTrue(theme, new File(TestHost.appFolder(), "Themes/" + theme).exists());
        // Tapping create starts the album list and passes an int array under
        // reveal_start_location.
        home.findViewById(R.id.ivBtnCreate).performClick();
        Intent started = shadowOf(home).getNextStartedActivity();
        assertEquals(AlbumListActivity.class.getName(), started.getComponent().getClassName());
        assertNotNull(started.getIntArrayExtra("reveal_start_location"));
        // "createmore" opens the album list once.
        MainActivity more = Robolectric.buildActivity(MainActivity.class, new Intent().putExtra("createmore", 1)).setup().get();
        assertEquals(AlbumListActivity.class.getName(), shadowOf(more).getNextStartedActivity().getComponent().getClassName());
        // The second poll returning null proves that only one start was queued for createmore.
        assertNull(shadowOf(more).getNextStartedActivity());
    }

    @Test
    public void albumListShowsImageFoldersButNotTheAppFolder() throws Exception {
        // A first album whose only file is gone (a media row left behind).
        new File(TestHost.storage(), "Album").mkdirs();
        // The link's target is never created, so Album holds an entry that cannot be read as an
        // image; the expected names show that this album is left out, and saved.jpg in the app
        // folder gives no album either.
        Files.createSymbolicLink(new File(TestHost.storage(), "Album/gone.jpg").toPath(), new File(TestHost.storage(), "gone/gone.jpg").toPath());
        AlbumListActivity list = openAlbumList();
        assertEquals(Arrays.asList("Camera", "Trip"), texts(list, R.id.tvAlbumName));
        // Group 0 is Camera with c1 and c2 and group 1 is Trip with t1, the same order as the
        // names on screen.
        assertEquals(2, MediaSelection.albumGroups.get(0).items.size());
        assertEquals(1, MediaSelection.albumGroups.get(1).items.size());
    }

    @Test
    public void picksAcrossAlbumsGoToSelectionAndDatabaseInPickOrder() throws Exception {
        AlbumListActivity list = openAlbumList();
        List<String> expected = new ArrayList<>();
        // The picks go Camera's second photo, then Trip's first, then Camera's first; the title
        // counts only the picks within the open album, so the third pick reads 2, not 3, and the
        // badges read 2 for Camera and 1 for Trip.
        expected.add(pick(list, 0, 1, "Photos (1)"));
        expected.add(pick(list, 1, 0, "Photos (1)"));
        expected.add(pick(list, 0, 0, "Photos (2)"));
        assertEquals(Arrays.asList("2", "1"), texts(list, R.id.tvCount));

        // Next builds both the selection list and the frames table from the picks, and both must
        // keep pick order rather than album or file order.
        list.findViewById(R.id.ivBtnNext).performClick();
        Intent started = waitForStart(list);
        assertEquals(SelectImageActivity.class.getName(), started.getComponent().getClassName());
        List<String> selected = new ArrayList<>();
        for (FrameItem frame : MediaSelection.selectedImages) selected.add(frame.uri);
        assertEquals(expected, selected);
        List<String> stored = new ArrayList<>();
        try (Cursor c = new ImageDatabase(list).getReadableDatabase()
                .rawQuery("SELECT uri FROM frames ORDER BY position", null)) {
            while (c.moveToNext()) stored.add(c.getString(0));
        }
        assertEquals(expected, stored);
    }

    @Test
    public void nextStoresAnExtraImageAsExtra() throws Exception {
        // An image placed only in extraImages, with nothing picked, is enough for Next to go ahead
        // instead of showing the no-image toast.
        SelectedFile extra = new SelectedFile();
        extra.path = new File(camera, "c1.jpg").getPath();
        extra.selectedIndex = 0;
        MediaSelection.extraImages.add(extra);
        AlbumListActivity list = openAlbumList();
        list.findViewById(R.id.ivBtnNext).performClick();
        waitForStart(list);
        try (Cursor c = new ImageDatabase(list).getReadableDatabase().rawQuery("SELECT isExtra FROM frames", null)) {
            assertTrue(c.moveToFirst());
            assertEquals(1, c.getInt(0));
        }
    }

    @Test
    public void nextWithNothingPickedAsksForAnImage() throws Exception {
        AlbumListActivity list = openAlbumList();
        list.findViewById(R.id.ivBtnNext).performClick();
        // The toast can be posted from background work, so the test waits for it before comparing
        // text and before checking that nothing was started.
        TestHost.waitUntil(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals("Select At Least One Image", ShadowToast.getTextOfLatestToast());
        assertEquals(null, shadowOf(list).getNextStartedActivity());
    }

    @Test
    public void nextWritesCentreCroppedSquaresAndOpensEditor() throws Exception {
        // Both sources are green with a centred coloured square: 600x200 gives a 200-pixel blue
        // square and 100x300 gives a 100-pixel red one.
        File wide = squareInMiddle(new File(camera, "wide.png"), 600, 200, Color.BLUE);
        File tall = squareInMiddle(new File(trip, "tall.png"), 100, 300, Color.RED);
        String wideUri;
        // The wide image goes in as a content uri built from its media row's _id, looked up by its
        // _data path, and the tall one goes in as a plain file path flagged external, so both
        // kinds of input are covered.
        try (Cursor c = RuntimeEnvironment.getApplication().getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                new String[]{"_id"}, "_data = ?", new String[]{wide.getPath()}, null)) {
            c.moveToFirst();
            wideUri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI + "/" + c.getLong(0);
        }
        MediaSelection.selectedImages.add(frame(wideUri, false));
        MediaSelection.selectedImages.add(frame(tall.getPath(), true));
        SelectImageActivity arrange = Robolectric.buildActivity(SelectImageActivity.class).setup().get();
        arrange.findViewById(R.id.ivBtnNext).performClick();
        Intent started = waitForStart(arrange);
        assertEquals(VideoMakerActivity.class.getName(), started.getComponent().getClassName());
        // Each output must be a square of the preview size, and both its centre and the pixel at
        // (2, 2) must match the square's colour; that holds only if the source was cut to its
        // centred square before scaling, since any green margin would reach the corner. The
        // 40-per-channel slack allows for JPEG error.
        int size = PreferenceManager.getPreviewSize();
        int[] colors = {Color.BLUE, Color.RED};
        for (int i = 0; i < 2; i++) {
            Bitmap out = BitmapFactory.decodeFile(new File(TestHost.appFolder(), "QyzxcTmp/" + i + ".jpg").getPath());
            assertEquals(size, out.getWidth());
            assertEquals(size, out.getHeight());
            for (int p : new int[]{out.getPixel(size / 2, size / 2), out.getPixel(2, 2)})
                assertTrue(i + ": " + Integer.toHexString(p), Math.abs(Color.red(p) - Color.red(colors[i])) < 40
                        && Math.abs(Color.green(p) - Color.green(colors[i])) < 40 && Math.abs(Color.blue(p) - Color.blue(colors[i])) < 40);
        }
        // One frame file is written per selected image, numbered from 0, so there is no third
        // file.
        assertFalse(new File(TestHost.appFolder(), "QyzxcTmp/2.jpg").exists());
    }

    /** A green w x h PNG whose centred square (side min(w, h)) has the given colour. */
    private static File squareInMiddle(File file, int w, int h, int color) throws Exception {
        Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.GREEN);
        int side = Math.min(w, h);
        Paint paint = new Paint();
        paint.setColor(color);
        // For 600x200 the side is 200 and the rectangle runs from (200, 0) to (400, 200); for
        // 100x300 it runs from (0, 100) to (100, 200).
        new Canvas(bitmap).drawRect((w - side) / 2, (h - side) / 2, (w + side) / 2, (h + side) / 2, paint);
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file;
    }

    /** Opens album `album`, taps photo `photo`, checks the title and goes back; returns its uri. */
    private String pick(AlbumListActivity list, int album, int photo, String title) {
        TestHost.views(list.findViewById(R.id.rvAlbumList), R.id.llGridCell).get(album).performClick();
        // Request code 11 marks the album photo request.
        ShadowActivity.IntentForResult request = shadowOf(list).getNextStartedActivityForResult();
        assertEquals(11, request.requestCode);
        // Robolectric also records a for-result start in the plain started list; that copy is
        // drained here, or waitForStart would later find this intent instead of the one from Next.
        shadowOf(list).getNextStartedActivity();
        // Robolectric does not launch the target, so the photo screen is built from the captured
        // intent, and its posted work is run before the tap.
        DisplayAlbumActivity display = Robolectric.buildActivity(DisplayAlbumActivity.class, request.intent).setup().get();
        idle();
        TestHost.views(display.getWindow().getDecorView(), R.id.ivSelection).get(photo).performClick();
        assertEquals(title, ((TextView) display.findViewById(R.id.toolbar_title)).getText().toString());
        // Going back sets the screen's result, and receiveResult delivers it to the list's
        // onActivityResult; the returned uri is read from albumGroups after that.
        display.onBackPressed();
        shadowOf(list).receiveResult(request.intent, shadowOf(display).getResultCode(), shadowOf(display).getResultIntent());
        idle();
        return MediaSelection.albumGroups.get(album).items.get(photo).uri.toString();
    }

    private static FrameItem frame(String uri, boolean external) {
        FrameItem frame = new FrameItem();
        frame.uri = uri;
        frame.isExternal = external;
        return frame;
    }

    private AlbumListActivity openAlbumList() throws InterruptedException {
        AlbumListActivity list = Robolectric.buildActivity(AlbumListActivity.class).setup().get();
        // Albums load off the main thread, so the list is ready only once a name view appears.
        TestHost.waitUntil(() -> !TestHost.views(list.findViewById(R.id.rvAlbumList), R.id.tvAlbumName).isEmpty());
        return list;
    }

    private static Intent waitForStart(Activity activity) throws InterruptedException {
        // The check peeks so that polling does not use up the intent, and the intent is taken only
        // after it appears.
        TestHost.waitUntil(() -> shadowOf(activity).peekNextStartedActivity() != null);
        return shadowOf(activity).getNextStartedActivity();
    }

    private static List<String> texts(Activity activity, int id) {
        List<String> texts = new ArrayList<>();
        // Collects the text of every view with the id under the decor view, in the order that
        // views returns them.
        for (View v : TestHost.views(activity.getWindow().getDecorView(), id)) texts.add(((TextView) v).getText().toString());
        return texts;
    }

    private static void idle() {
        // Runs everything queued on the main looper, such as adapter updates posted after a result
        // arrives.
        shadowOf(Looper.getMainLooper()).idle();
    }
}
