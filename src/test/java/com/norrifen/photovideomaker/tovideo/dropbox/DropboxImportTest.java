/*
 * Runs the cloud import screen, DropBoxMainActivity, against a local account folder named by the
 * dropbox.folder system property, and follows picks through to the downloaded files and the
 * selection passed on. setUp resets the static lists and count in MediaSelection and
 * DropBoxMainActivity.currentPath, all of which are shared between visits. It then builds a tree
 * with a.jpg at the root, b.jpg and c.jpg in Holiday, d.jpg in Holiday/Beach, and a text file.
 * Folders load in the background, so helpers poll with TestHost.waitUntil until the grid holds the
 * expected number of cells. Downloads land in the storage temp folder under names made from their
 * folder path joined with an underscore, as in Holiday_c.jpg.
 */
package com.norrifen.photovideomaker.tovideo.dropbox;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.norrifen.photovideomaker.R;
import com.norrifen.photovideomaker.TestHost;
import com.norrifen.photovideomaker.images.tovideo.database.ImageDatabase;
import com.norrifen.photovideomaker.tovideo.activity.AlbumListActivity;
import com.norrifen.photovideomaker.tovideo.activity.SelectImageActivity;
import com.norrifen.photovideomaker.tovideo.model.FrameItem;
import com.norrifen.photovideomaker.tovideo.utils.MediaSelection;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/** Dropbox import through DropBoxMainActivity on an account folder of the stand-in. */
@RunWith(RobolectricTestRunner.class)
public class DropboxImportTest {
    /**
     * A fresh folder for each test, removed afterwards, so every test starts with an untouched
     * account tree.
     */
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();
    File account;

    @Before
    public void setUp() throws Exception {
        MediaSelection.selectedImages.clear();
        MediaSelection.albumGroups.clear();
        MediaSelection.folderGroups.clear();
        MediaSelection.pickedImages.clear();
        MediaSelection.extraImages.clear();
        MediaSelection.selectedPaths.clear();
        MediaSelection.downloadEntries.clear();
        MediaSelection.selectedCount = 0;
        // currentPath is static, so without this reset the screen would open in whatever folder
        // the previous test left.
        DropBoxMainActivity.currentPath = "/";
        account = tmp.newFolder("account");
        TestHost.jpeg(new File(account, "a.jpg"), 40, 30, Color.RED);
        TestHost.jpeg(new File(account, "Holiday/b.jpg"), 40, 30, Color.GREEN);
        TestHost.jpeg(new File(account, "Holiday/c.jpg"), 40, 30, Color.BLUE);
        TestHost.jpeg(new File(account, "Holiday/Beach/d.jpg"), 40, 30, Color.BLACK);
        // notes.txt is not an image, and the root's expected cells are only Holiday and a.jpg, so
        // it must not be shown.
        Files.write(new File(account, "notes.txt").toPath(), "not an image".getBytes());
        // The screen takes this property as its account root, and clearing it produces the
        // authentication error tested at the end.
        System.setProperty("dropbox.folder", account.getPath());
    }

    @Test
    public void browsesFoldersDownAndUp() throws Exception {
        DropBoxMainActivity box = open(new Intent());
        // Thumbnails show as 128 wide even though the sources are 40x30, which is how image cells
        // are told apart from folders here.
        assertEquals(Arrays.asList("Holiday", "photo 128"), cells(box));
        assertEquals("Photos (0)", title(box));
        // Checked after every folder load, since each load writes thumbnails into the cache
        // folder.
        thumbnailsClosed(box);

        cell(box, "Holiday").performClick();
        TestHost.waitUntil(() -> cells(box).size() == 3);
        assertEquals(Arrays.asList("Beach", "photo 128", "photo 128"), cells(box));
        thumbnailsClosed(box);
        cell(box, "Beach").performClick();
        TestHost.waitUntil(() -> cells(box).size() == 1);
        assertEquals(Arrays.asList("photo 128"), cells(box));
        thumbnailsClosed(box);

        // Back inside a folder goes up one level instead of closing: from Beach to Holiday (three
        // cells), then to the root (two cells).
        box.onBackPressed();
        TestHost.waitUntil(() -> cells(box).size() == 3);
        box.onBackPressed();
        TestHost.waitUntil(() -> cells(box).size() == 2);
        assertEquals(Arrays.asList("Holiday", "photo 128"), cells(box));
        // At the root with no pick it returns 0 at once.
        box.findViewById(R.id.ivBtnBack).performClick();
        assertTrue(box.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(box).getResultCode());
        // The count extra carries the number of picks, which is 0 here.
        assertEquals(0, shadowOf(box).getResultIntent().getIntExtra("count", -1));
    }

    @Test
    public void nextDownloadsPicksInPickOrderAndOpensArrange() throws Exception {
        DropBoxMainActivity box = open(new Intent());
        cell(box, "Holiday").performClick();
        TestHost.waitUntil(() -> cells(box).size() == 3);
        // Holiday shows b then c in the grid, so this taps c, taps b, taps b again to drop it,
        // then picks b once more; the count is 1 after the drop and 2 after the re-pick.
        photos(box).get(1).performClick();
        photos(box).get(0).performClick();
        photos(box).get(0).performClick();
        assertEquals("Photos (1)", title(box));
        photos(box).get(0).performClick();
        assertEquals("Photos (2)", title(box));

        // Next downloads the picks and then opens the arrange screen, so once the start appears
        // the downloads have finished.
        box.findViewById(R.id.ivBtnNext).performClick();
        TestHost.waitUntil(() -> shadowOf(box).peekNextStartedActivity() != null);
        assertEquals(SelectImageActivity.class.getName(), shadowOf(box).getNextStartedActivity().getComponent().getClassName());
        File temp = new File(TestHost.storage(), "temp");
        List<String> uris = new ArrayList<>();
        for (FrameItem frame : MediaSelection.selectedImages) {
            uris.add(frame.uri);
            // Each downloaded frame is flagged external, because its uri is a file path.
            assertTrue(frame.isExternal);
        }
        // c was picked before b (b was dropped once and picked again).
        assertEquals(Arrays.asList(new File(temp, "Holiday_c.jpg").getPath(), new File(temp, "Holiday_b.jpg").getPath()), uris);
        assertArrayEquals(Files.readAllBytes(new File(account, "Holiday/c.jpg").toPath()),
                Files.readAllBytes(new File(temp, "Holiday_c.jpg").toPath()));
        // The picked paths are cleared once they have been turned into frames.
        assertTrue(MediaSelection.selectedPaths.isEmpty());
    }

    @Test
    public void sameNamesInTwoFoldersStayApartAndAnExtraImageIsStoredAsExtra() throws Exception {
        // A second c.jpg, in Beach, gives two picks the same file name; Beach now holds c and d,
        // which is why two cells are expected there.
        TestHost.jpeg(new File(account, "Holiday/Beach/c.jpg"), 40, 30, Color.YELLOW);
        SelectedFile extra = new SelectedFile();
        // The extra image passes through unchanged and becomes the third frame, after the two
        // downloads.
        extra.path = "extra.jpg";
        extra.selectedIndex = 99;
        MediaSelection.extraImages.add(extra);
        DropBoxMainActivity box = open(new Intent());
        cell(box, "Holiday").performClick();
        TestHost.waitUntil(() -> cells(box).size() == 3);
        photos(box).get(1).performClick();
        cell(box, "Beach").performClick();
        TestHost.waitUntil(() -> cells(box).size() == 2);
        photos(box).get(0).performClick();
        box.findViewById(R.id.ivBtnNext).performClick();
        TestHost.waitUntil(() -> shadowOf(box).peekNextStartedActivity() != null);
        assertEquals(3, MediaSelection.selectedImages.size());
        // Each download keeps its own source's bytes, so the two c.jpg files did not overwrite
        // each other.
        for (int i = 0; i < 2; i++)
            assertArrayEquals(Files.readAllBytes(new File(account, i == 0 ? "Holiday/c.jpg" : "Holiday/Beach/c.jpg").toPath()),
                    Files.readAllBytes(new File(MediaSelection.selectedImages.get(i).uri).toPath()));
        try (Cursor c = new ImageDatabase(box).getReadableDatabase().rawQuery("SELECT isExtra FROM frames WHERE uri = 'extra.jpg'", null)) {
            assertTrue(c.moveToFirst());
            assertEquals(1, c.getInt(0));
        }
    }

    @Test
    public void aPickThatFailsToDownloadIsDropped() throws Exception {
        DropBoxMainActivity box = open(new Intent());
        photos(box).get(0).performClick();
        // The source is deleted after the pick but before going back, so the download started by
        // going back fails; the pick is then removed and no file is left in temp.
        assertTrue(new File(account, "a.jpg").delete());
        box.onBackPressed();
        TestHost.waitUntil(box::isFinishing);
        assertTrue(MediaSelection.pickedImages.isEmpty());
        assertFalse(new File(TestHost.storage(), "temp/a.jpg").exists());
    }

    @Test
    public void backAtRootReturnsCountAndAlbumListNextCollectsTheFile() throws Exception {
        // Only this test opens the album list, so only it needs install and an album in storage.
        TestHost.install();
        // One album, so the list has no row 1 for the Dropbox count badge.
        TestHost.jpeg(new File(TestHost.storage(), "Pictures/p.jpg"), 40, 30, Color.GRAY);
        AlbumListActivity list = Robolectric.buildActivity(AlbumListActivity.class).setup().get();
        list.findViewById(R.id.btnDropbox).performClick();
        ShadowActivity.IntentForResult request = shadowOf(list).getNextStartedActivityForResult();
        // Request code 13 marks the import request from the album list.
        assertEquals(13, request.requestCode);
        assertEquals(DropBoxMainActivity.class.getName(), request.intent.getComponent().getClassName());
        // Clears the copy of the for-result start from the plain queue, so the later wait finds
        // only the arrange screen's start.
        shadowOf(list).clearNextStartedActivities();

        // Robolectric does not launch the target, so the screen is built from the captured intent.
        DropBoxMainActivity box = open(request.intent);
        photos(box).get(0).performClick();
        box.onBackPressed();
        TestHost.waitUntil(box::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(box).getResultCode());
        assertEquals(1, shadowOf(box).getResultIntent().getIntExtra("count", -1));
        // Delivering the result lets the list take in the count; pressing Next there then collects
        // the downloaded file into the selection.
        shadowOf(list).receiveResult(request.intent, Activity.RESULT_OK, shadowOf(box).getResultIntent());

        list.findViewById(R.id.ivBtnNext).performClick();
        TestHost.waitUntil(() -> shadowOf(list).peekNextStartedActivity() != null);
        assertEquals(SelectImageActivity.class.getName(), shadowOf(list).getNextStartedActivity().getComponent().getClassName());
        assertEquals(1, MediaSelection.selectedImages.size());
        // A root file keeps its plain name, with no folder prefix.
        assertEquals(new File(TestHost.storage(), "temp/a.jpg").getPath(), MediaSelection.selectedImages.get(0).uri);
        assertTrue(new File(MediaSelection.selectedImages.get(0).uri).length() > 0);
    }

    @Test
    public void secondVisitAddsOnlyItsNewPick() throws Exception {
        DropBoxMainActivity first = open(new Intent());
        photos(first).get(0).performClick();
        first.onBackPressed();
        // The first visit's download stays in pickedImages, which is static, so the second visit's
        // count includes it.
        TestHost.waitUntil(first::isFinishing);
        DropBoxMainActivity second = open(new Intent());
        cell(second, "Holiday").performClick();
        TestHost.waitUntil(() -> cells(second).size() == 3);
        photos(second).get(0).performClick();
        // The first back goes up from Holiday to the root, and the second back finishes the
        // screen.
        second.onBackPressed();
        TestHost.waitUntil(() -> cells(second).size() == 2);
        second.onBackPressed();
        TestHost.waitUntil(second::isFinishing);
        assertEquals(2, shadowOf(second).getResultIntent().getIntExtra("count", -1));
        List<String> names = new ArrayList<>();
        for (SelectedFile file : MediaSelection.pickedImages) names.add(new File(file.path).getName());
        // Only b is added on the second visit, and a appears once.
        assertEquals(Arrays.asList("a.jpg", "Holiday_b.jpg"), names);
    }

    @Test
    public void missingAccountShowsAuthenticationErrorAndCloses() throws Exception {
        System.clearProperty("dropbox.folder");
        // With no account folder the screen shows a toast and finishes by itself, so the test
        // waits on isFinishing instead of on cells.
        DropBoxMainActivity box = Robolectric.buildActivity(DropBoxMainActivity.class).setup().get();
        TestHost.waitUntil(box::isFinishing);
        assertTrue(box.isFinishing());
        assertEquals("Authentication Error", ShadowToast.getTextOfLatestToast());
    }

    private static DropBoxMainActivity open(Intent intent) throws InterruptedException {
        // A bare Intent has no component and must be pointed at the screen; the request intent
        // from the album list already names it, so setClass leaves it the same.
        intent.setClass(org.robolectric.RuntimeEnvironment.getApplication(), DropBoxMainActivity.class);
        DropBoxMainActivity box = Robolectric.buildActivity(DropBoxMainActivity.class, intent).setup().get();
        TestHost.waitUntil(() -> !cells(box).isEmpty());
        return box;
    }

    /** No thumbnail file in the screen's cache folder is still open. */
    private static void thumbnailsClosed(Activity a) throws IOException {
        // Lists the process's open file descriptors through /proc, which exists on Linux, and
        // resolves each one; any that points inside the cache folder is a thumbnail stream left
        // open.
        for (File fd : new File("/proc/self/fd").listFiles())
            assertFalse(fd.getCanonicalPath().startsWith(a.getCacheDir().getCanonicalPath()));
    }

    private static String title(Activity a) {
        return ((TextView) a.findViewById(R.id.toolbar_title)).getText().toString();
    }

    /** Each cell as its folder name, or "photo <thumbnail width>", sorted. */
    private static List<String> cells(DropBoxMainActivity box) {
        List<String> cells = new ArrayList<>();
        for (View cell : TestHost.views(box.findViewById(R.id.rvAlbumList), R.id.flGridCell)) {
            TextView name = cell.findViewById(R.id.tvFolderName);
            BitmapDrawable photo = (BitmapDrawable) ((ImageView) cell.findViewById(R.id.ivPhoto)).getDrawable();
            // A visible name marks a folder cell, while image cells hide it and show only a
            // thumbnail.
            cells.add(name.getVisibility() == View.VISIBLE ? name.getText().toString() : "photo " + photo.getBitmap().getWidth());
        }
        // Sorting makes the comparison independent of grid order.
        Collections.sort(cells);
        return cells;
    }

    private static View cell(DropBoxMainActivity box, String folder) {
        for (View cell : TestHost.views(box.findViewById(R.id.rvAlbumList), R.id.flGridCell))
            if (((TextView) cell.findViewById(R.id.tvFolderName)).getText().toString().equals(folder))
                return cell.findViewById(R.id.ivSelection);
        // Fails the test with the folder's name when no cell matches.
        throw new AssertionError(folder);
    }

    /** The selection overlays of the image cells, in grid order. */
    private static List<View> photos(DropBoxMainActivity box) {
        List<View> found = new ArrayList<>();
        for (View cell : TestHost.views(box.findViewById(R.id.rvAlbumList), R.id.flGridCell))
            if (cell.findViewById(R.id.tvFolderName).getVisibility() != View.VISIBLE)
                found.add(cell.findViewById(R.id.ivSelection));
        return found;
    }
}
