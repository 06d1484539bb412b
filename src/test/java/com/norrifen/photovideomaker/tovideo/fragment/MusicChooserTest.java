/*
 * Exercises the audio chooser, AudioSelectActivity, whose pager holds app songs on its first page
 * and device audio on its second; each page finishes the screen with the chosen file's path and
 * name. setUp copies the bundled music assets into the app folder's music folder, so those songs
 * count as local. Every start leads to the fragment's list-error toast. One test serves a song
 * file with TestHost.startMediaServer to drive a download. The first page's fragment is reached by
 * reflection, which lets the tests inject a server entry and call downloadSong directly.
 */
package com.norrifen.photovideomaker.tovideo.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.AssetManager;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.util.SparseArray;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.norrifen.photovideomaker.R;
import com.norrifen.photovideomaker.TestHost;
import com.norrifen.photovideomaker.tovideo.activity.AudioSelectActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/** The music chooser's two lists, the song download and the offline path. */
@RunWith(RobolectricTestRunner.class)
public class MusicChooserTest {
    /**
     * The toast that the first page shows when the server list call fails; tests wait for it so
     * that loading has ended before they read rows.
     */
    private static final String LIST_ERROR = "Error in Downloading File...";
    private File music;

    @Before
    public void setUp() throws Exception {
        TestHost.install();
        music = new File(TestHost.appFolder(), "music");
        music.mkdirs();
        AssetManager assets = RuntimeEnvironment.getApplication().getAssets();
        for (String name : assets.list("music")) {
            try (InputStream in = assets.open("music/" + name)) {
                // REPLACE_EXISTING keeps the copy from failing when a file of that name is already
                // there.
                Files.copy(in, new File(music, name).toPath(), StandardCopyOption.REPLACE_EXISTING);
            }
        }
    }

    private static AudioSelectActivity start() {
        return Robolectric.buildActivity(AudioSelectActivity.class, new Intent().putExtra("mindex", 0)).setup().get();
    }

    /** The MusicFragment that the activity's own pager made for its first page. */
    private static MusicFragment firstPage(AudioSelectActivity a) throws Exception {
        // Both fields are private and found by name, so renaming either one breaks this helper;
        // index 0 is the app songs page.
        Field adapter = AudioSelectActivity.class.getDeclaredField("pagerAdapter");
        Field pages = FragmentPagerAdapter.class.getDeclaredField("fragments");
        adapter.setAccessible(true);
        pages.setAccessible(true);
        return (MusicFragment) ((SparseArray<?>) pages.get(adapter.get(a))).get(0);
    }

    /** The rows' titles of a list, whose text view is the row's view with that id. */
    private static List<String> titles(RecyclerView list, int textId) {
        List<String> titles = new ArrayList<>();
        // Only rows currently laid out are children, so rows scrolled out of view are left out.
        for (int i = 0; i < list.getChildCount(); i++)
            titles.add(((TextView) list.getChildAt(i).findViewById(textId)).getText().toString());
        return titles;
    }

    private static View row(RecyclerView list, int textId, String title) {
        return list.getChildAt(titles(list, textId).indexOf(title));
    }

    private static void assertResult(Activity a, int code, String path, String name) {
        assertTrue(a.isFinishing());
        assertEquals(code, shadowOf(a).getResultCode());
        Intent data = shadowOf(a).getResultIntent();
        assertEquals(path, data.getStringExtra("audiopath"));
        assertEquals(name, data.getStringExtra("audioname"));
    }

    @Test
    public void appSongsListBundledSongsAndTapReturnsOne() throws Exception {
        AudioSelectActivity a = start();
        // The server list's endpoint is hidden: its call fails with the code's toast, local songs stay.
        TestHost.waitUntil(() -> ShadowToast.showedToast(LIST_ERROR));
        assertTrue(ShadowToast.showedToast(LIST_ERROR));
        RecyclerView songs = (RecyclerView) ((ViewPager) a.findViewById(R.id.viewpager)).getChildAt(0);
        List<String> shown = titles(songs, R.id.tvMusicName);
        Collections.sort(shown);
        // Titles drop the file extension.
        assertEquals(Arrays.asList("birthday1", "love1", "newyear1"), shown);

        row(songs, R.id.tvMusicName, "love1").performClick();
        // The result is the local copy's path and the bare name.
        assertResult(a, Activity.RESULT_OK, new File(music, "love1.mp3").getPath(), "love1");
    }

    @Test
    public void deviceAudioListsStorageFilesSearchNarrowsAndTapReturnsOne() throws Exception {
        File dir = new File(TestHost.storage(), "Music");
        dir.mkdirs();
        for (String name : new String[]{"Sunrise.mp3", "Rainy Night.wav", "notes.txt"})
            Files.write(new File(dir, name).toPath(), new byte[]{1, 2, 3});
        AudioSelectActivity a = start();
        RecyclerView audio = (RecyclerView) ((ViewPager) a.findViewById(R.id.viewpager)).getChildAt(1);
        List<String> shown = titles(audio, R.id.tvDisplayName);
        // The device list also shows love1 from the copied songs and leaves out the text file.
        assertTrue(shown.toString(), shown.containsAll(Arrays.asList("Sunrise", "Rainy Night", "love1")));
        assertTrue(!shown.contains("notes"));

        ((EditText) a.findViewById(R.id.etSearchMusic)).setText("rain");
        // The search filter runs through posted work, so the looper is idled before rows are read;
        // "rain" matches "Rainy Night" regardless of case.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Arrays.asList("Rainy Night"), titles(audio, R.id.tvDisplayName));

        audio.getChildAt(0).findViewById(R.id.rlGridCell).performClick();
        assertResult(a, Activity.RESULT_OK, new File(dir, "Rainy Night.wav").getPath(), "Rainy Night");
    }

    @Test
    public void serverSongDownloadsIntoMusicFolderAndShowsLocal() throws Exception {
        File root = Files.createTempDirectory("server").toFile();
        // The served file is 5000 zero bytes, so the size check below proves that the whole body
        // was saved.
        File served = new File(root, "vm/lovesongs/romance.mp3");
        served.getParentFile().mkdirs();
        Files.write(served.toPath(), new byte[5000]);
        TestHost.startMediaServer(root);
        AudioSelectActivity a = start();
        MusicFragment f = firstPage(a);
        TestHost.waitUntil(() -> ShadowToast.showedToast(LIST_ERROR));
        // A song of the server's list that is not local yet.
        f.musicNames.add("romance.mp3");
        f.musicAdapter.refresh();
        RecyclerView songs = f.recyclerView;
        View download = row(songs, R.id.tvMusicName, "romance").findViewById(R.id.btnDownload);
        assertEquals(View.VISIBLE, download.getVisibility());

        download.performClick();
        File local = new File(music, "romance.mp3");
        // localMusicNames is static and gains the name once the file is saved; after that the
        // row's button is hidden.
        TestHost.waitUntil(() -> MusicFragment.localMusicNames.contains("romance.mp3"));
        assertEquals(5000, local.length());
        assertEquals(View.GONE, row(songs, R.id.tvMusicName, "romance").findViewById(R.id.btnDownload).getVisibility());
    }

    @Test
    public void offlineShowsTheCodesToastsAndBackCancels() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        // With no active network the chooser toasts at start, and downloadSong shows its own
        // connect toast.
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        AudioSelectActivity a = start();
        assertTrue(ShadowToast.showedToast("Please connect to Internet..."));
        MusicFragment f = firstPage(a);
        f.downloadSong("romance.mp3");
        assertTrue(ShadowToast.showedToast("Please Connect to Internet For Load More Music..."));

        // The back button finishes the screen with RESULT_CANCELED.
        a.findViewById(R.id.ivBtnBack).performClick();
        assertTrue(a.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(a).getResultCode());
    }
}
