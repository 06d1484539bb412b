/*
 * setUp resets the shared static selection state and writes two frame files of the preview size;
 * each test then builds VideoMakerActivity with start() and drives it through clicks, shadow
 * results and reflection. Other screens' results are delivered with receiveResult on the intent
 * the editor started, and a screen is built from that intent when its own behaviour matters. Pages
 * are checked by reading pixels from the first page's bitmap, and saved videos by running ffprobe
 * and ffmpeg, which must be on the PATH.
 */
package com.norrifen.photovideomaker.editor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.VideoView;

import com.norrifen.photovideomaker.R;
import com.norrifen.photovideomaker.TestHost;
import com.norrifen.photovideomaker.images.editpack.PhotoEditorActivity;
import com.norrifen.photovideomaker.tovideo.activity.AudioSelectActivity;
import com.norrifen.photovideomaker.tovideo.activity.StickerActivity;
import com.norrifen.photovideomaker.tovideo.activity.ThemeTabActivity;
import com.norrifen.photovideomaker.tovideo.activity.VideoViewActivity;
import com.norrifen.photovideomaker.tovideo.model.FrameItem;
import com.norrifen.photovideomaker.tovideo.utils.MediaSelection;
import com.norrifen.photovideomaker.tovideo.utils.PreferenceManager;
import com.norrifen.photovideomaker.video.sticker.SingleFingerView;
import com.veltefen.maker.VideoMakerActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowVideoView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.Arrays;

/** The editor and the video player: panels, stickers, photo editor and saving, through the real screens. */
@RunWith(RobolectricTestRunner.class)
public class EditorTest {
    /**
     * app is the app folder on emulated storage; tmp is its QyzxcTmp folder, where the editor
     * reads frames i.jpg and which saving deletes when it ends.
     */
    File app, tmp;
    VideoMakerActivity editor;

    @Before
    public void setUp() throws Exception {
        TestHost.install();
        // Static state outlives each test in the same JVM, so it is reset before anything is
        // built; filterIndex -1 and a null themePath mean no filter and no theme.
        MediaSelection.selectedImages.clear();
        MediaSelection.editList.clear();
        MediaSelection.filterIndex = -1;
        MediaSelection.themePath = null;
        VideoMakerActivity.stickers.clear();
        PreferenceManager.setMusicSelected(false);
        app = TestHost.appFolder();
        tmp = new File(app, "QyzxcTmp");
        int size = PreferenceManager.getPreviewSize();
        // frame 0: left half red, right half black; frame 1: green (as SelectImageActivity writes them)
        Bitmap halves = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
        halves.eraseColor(Color.BLACK);
        for (int y = 0; y < size; y++)
            for (int x = 0; x < size / 2; x++)
                halves.setPixel(x, y, Color.RED);
        tmp.mkdirs();
        try (FileOutputStream out = new FileOutputStream(new File(tmp, "0.jpg"))) {
            // Quality 95 keeps the red and black halves distinct enough for checks that read
            // pixels well inside each half.
            halves.compress(Bitmap.CompressFormat.JPEG, 95, out);
        }
        TestHost.jpeg(new File(tmp, "1.jpg"), size, size, Color.GREEN);
        // Each frame is listed by its file path, and the pager's page count follows this list,
        // giving two pages.
        for (int i = 0; i < 2; i++) {
            FrameItem frame = new FrameItem();
            frame.uri = new File(tmp, i + ".jpg").getPath();
            frame.isExternal = true;
            MediaSelection.selectedImages.add(frame);
        }
    }

    void start() {
        // Builds a new editor from the state set so far, so a test changes MediaSelection or the
        // media info provider before calling this.
        editor = Robolectric.buildActivity(VideoMakerActivity.class).setup().get();
    }

    @Test
    public void durationAndFilterPanelsChangeTimeAndRedrawPages() throws Exception {
        start();
        editor.findViewById(R.id.ivbtn_preview_time).performClick();
        ((SeekBar) editor.findViewById(R.id.sbDuration)).setProgress(5);
        // Progress 5 gives 3.5 s per frame, and the shown total 00:07 is the two frames of 3.5 s.
        assertEquals(3.5f, (Float) field(editor, "frameDuration"), 0f);
        assertEquals("00:07", text(editor.findViewById(R.id.tv_seek_player)));

        ViewPager pager = editor.findViewById(R.id.pager);
        // before is the page built earlier; assertNotSame below proves that the filter made the
        // pager build a new page rather than reuse this one.
        View before = pager.getChildAt(0);
        // (40, 160) lies in frame 0's red left half whenever the preview side exceeds 160.
        assertTrue(Color.red(pagePixel(pager, 40, 160)) > 200);
        editor.findViewById(R.id.ivbtn_preview_filter).performClick();
        click(editor.findViewById(R.id.ll_sub_menu), "Grayscale");
        assertEquals(0, MediaSelection.filterIndex);
        assertNotSame(before, pager.getChildAt(0));
        int grey = pagePixel(pager, 40, 160);
        // Grey means red and green within 8 of each other, and red under 120 shows the red half
        // was darkened rather than kept.
        assertTrue(Math.abs(Color.red(grey) - Color.green(grey)) < 8 && Color.red(grey) < 120);
    }

    @Test
    public void musicPanelChoosesOffsetsAndRemovesMusic_themePanelSetsTheme() throws Exception {
        // Every media source reports 30000 ms, which becomes the offset bar's maximum.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(30000, 0));
        start();
        editor.findViewById(R.id.ivbtn_preview_music).performClick();
        editor.findViewById(R.id.btnMusicChoose).performClick();
        IntentForResult choose = shadowOf(editor).getNextStartedActivityForResult();
        // 97 is the editor's request code for music; the result is delivered by hand with
        // audiopath and audioname extras.
        assertEquals(97, choose.requestCode);
        assertEquals(AudioSelectActivity.class.getName(), choose.intent.getComponent().getClassName());
        shadowOf(editor).receiveResult(choose.intent, Activity.RESULT_OK,
                new Intent().putExtra("audiopath", "/sdcard/song.mp3").putExtra("audioname", "Song"));
        // Runs what the editor posted after the result before the panel's name is read.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Song", text(editor.findViewById(R.id.tvMusicPanelName)));
        SeekBar offset = editor.findViewById(R.id.sbMusicOffset);
        assertEquals(30000, offset.getMax());
        offset.setProgress(12000);
        // field reads a private VideoMakerActivity member by reflection; the bar's progress is the
        // offset in ms.
        assertEquals(12000, field(editor, "musicOffset"));
        editor.findViewById(R.id.btnMusicRemove).performClick();
        assertFalse(PreferenceManager.isMusicSelected());
        assertNull(field(editor, "musicPath"));
        assertEquals("No music", text(editor.findViewById(R.id.tvMusicPanelName)));

        // The theme image and its thumbnail are copied from assets into the Themes folder before
        // the panel opens, so the panel can offer love 1.
        for (String name : new String[] { "n_love_1.png", "n_thumb_love_1.png" })
            copyAsset("themes/" + name, new File(app, "Themes/" + name));
        editor.findViewById(R.id.ivbtn_preview_theme).performClick();
        ViewPager pager = editor.findViewById(R.id.pager);
        View before = pager.getChildAt(0);
        click(editor.findViewById(R.id.ll_sub_menu), "love 1");
        // themePath keeps the file scheme, which PreviewPagerAdapter strips before decoding.
        assertEquals("file://" + new File(app, "Themes/n_love_1.png").getPath(), MediaSelection.themePath);
        assertNotSame(before, pager.getChildAt(0));
        click(editor.findViewById(R.id.ll_sub_menu), "None");
        assertNull(MediaSelection.themePath);
        click(editor.findViewById(R.id.ll_sub_menu), "Theme list");
        IntentForResult themes = shadowOf(editor).getNextStartedActivityForResult();
        assertEquals(98, themes.requestCode);
        assertEquals(ThemeTabActivity.class.getName(), themes.intent.getComponent().getClassName());
        // The theme screen sets themePath; request 98 redraws the pages with its overlay (love: #E0245E frame).
        MediaSelection.themePath = "file://" + new File(app, "Themes/n_love_1.png").getPath();
        shadowOf(editor).receiveResult(themes.intent, Activity.RESULT_OK, new Intent());
        // (size - 4, size / 2) samples the right edge, where frame 0 is black, so the colour read
        // there comes from the overlay's border.
        int size = PreferenceManager.getPreviewSize(), border = pagePixel(editor.findViewById(R.id.pager), size - 4, size / 2);
        assertTrue(Color.red(border) > 190 && Color.green(border) < 80 && Color.blue(border) > 60);
    }

    @Test
    public void photoEditorRotatesAndSavesFrame_backStillReturnsPosition() throws Exception {
        start();
        ViewPager pager = editor.findViewById(R.id.pager);
        // Clicks the first Edit button in the pager's tree; the asserts below show that it belongs
        // to position 0.
        pager.findViewById(R.id.btnPageEdit).performClick();
        IntentForResult edit = shadowOf(editor).getNextStartedActivityForResult();
        assertEquals(99, edit.requestCode);
        // Built from the intent the editor started, so the photo editor gets the same extras.
        PhotoEditorActivity photo = Robolectric.buildActivity(PhotoEditorActivity.class, edit.intent).setup().get();
        photo.findViewById(R.id.btnEditRotate).performClick();
        photo.findViewById(R.id.btnEditSave).performClick();
        Bitmap saved = BitmapFactory.decodeFile(new File(tmp, "0.jpg").getPath());
        // After the 90° rotation, (160, 40) near the top is red and (160, 280) near the bottom is
        // dark, so the frame file itself was rewritten.
        assertTrue(Color.red(saved.getPixel(160, 40)) > 200);   // the red left half is on top now
        assertTrue(Color.red(saved.getPixel(160, 280)) < 60);
        assertEquals(90, MediaSelection.editList.get(0).rotation);
        assertEquals(Activity.RESULT_OK, shadowOf(photo).getResultCode());
        shadowOf(editor).receiveResult(edit.intent, Activity.RESULT_OK, shadowOf(photo).getResultIntent());
        // The page shows the rewritten file because the adapter decodes frames from disk when it
        // builds the page.
        assertTrue(Color.red(pagePixel(pager, 160, 40)) > 200);

        // A second photo editor built from the same intent and left with back must still report
        // the position.
        PhotoEditorActivity back = Robolectric.buildActivity(PhotoEditorActivity.class, edit.intent).setup().get();
        back.onBackPressed();
        assertEquals(0, shadowOf(back).getResultIntent().getIntExtra("position", -1));
    }

    @Test
    public void stickerIsDrawnIntoSavedVideoWithMusic() throws Exception {
        // The song is copied into the app's music folder; the audio stream in the saved video
        // shows it was mixed in.
        copyAsset("music/love1.mp3", new File(app, "music/love1.mp3"));
        // The host's player prepares the song as a device does (the editor drops music that fails to).
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(30000, 0));
        start();
        editor.findViewById(R.id.ivbtn_preview_sticker).performClick();
        IntentForResult pick = shadowOf(editor).getNextStartedActivityForResult();
        assertEquals(96, pick.requestCode);
        StickerActivity stickers = Robolectric.buildActivity(StickerActivity.class, pick.intent).setup().get();
        GridView grid = stickers.findViewById(R.id.gvStickers);
        // The position is the index of balloon.png in the stickers asset listing; the next assert
        // confirms that this item was the one picked.
        int balloon = Arrays.asList(stickers.getAssets().list("stickers")).indexOf("balloon.png");
        grid.performItemClick(null, balloon, balloon);
        assertEquals("assets://stickers/balloon.png", shadowOf(stickers).getResultIntent().getStringExtra("sticker"));
        shadowOf(editor).receiveResult(pick.intent, Activity.RESULT_OK, shadowOf(stickers).getResultIntent());
        ViewGroup layer = editor.findViewById(R.id.fl_sticker);
        // The result adds one SingleFingerView to the sticker layer and one entry to the static
        // stickers list.
        assertEquals(1, layer.getChildCount());
        SingleFingerView sticker = (SingleFingerView) layer.getChildAt(0);
        assertEquals(1, VideoMakerActivity.stickers.size());

        File video = save("clip");
        assertEquals("video\naudio", streams(video));
        File first = new File(app, "first.png");
        // -frames:v 1 writes only the first video frame, as a PNG.
        run("ffmpeg", "-v", "error", "-y", "-i", video.getPath(), "-frames:v", "1", first.getPath());
        Bitmap frame = BitmapFactory.decodeFile(first.getPath());
        // Reading at the sticker's own layer coordinates checks that preview and video line up:
        // (40, 48) inside the box must be blue, while (20, 20) is frame 0's red left half.
        int inSticker = frame.getPixel((int) sticker.getImageX() + 40, (int) sticker.getImageY() + 48);
        assertTrue(Color.blue(inSticker) > 180 && Color.red(inSticker) < 120);
        assertTrue(Color.red(frame.getPixel(20, 20)) > 180);
    }

    @Test
    public void saveRefusesEmptyAndTakenNames_savesWithoutMusicAsVideoOnly_playerPlaysIt() throws Exception {
        start();
        // An empty taken.mp4 makes that name already exist for the duplicate check.
        new File(app, "taken.mp4").createNewFile();
        editor.findViewById(R.id.ivBtnNext).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.edStoryName)).setText("");
        dialog.findViewById(R.id.tvSave).performClick();
        assertEquals("Please Enter Story Name.", ShadowToast.getTextOfLatestToast());
        ((EditText) dialog.findViewById(R.id.edStoryName)).setText("taken");
        dialog.findViewById(R.id.tvSave).performClick();
        assertEquals("Story Name Already Exist.", ShadowToast.getTextOfLatestToast());
        // Both refusals leave the dialog open and are read from the latest toast.
        assertTrue(dialog.isShowing());
        dialog.dismiss();

        File video = save("plain");
        // Without music, the file holds only a video stream.
        assertEquals("video", streams(video));
        VideoViewActivity player = Robolectric.buildActivity(VideoViewActivity.class,
                new Intent().putExtra("videourl", video.getPath())).setup().get();
        ShadowVideoView shown = shadowOf((VideoView) player.findViewById(R.id.videoView));
        assertEquals(video.getPath(), shown.getVideoPath());
        // The player's VideoView received the path and was started.
        assertEquals(ShadowVideoView.START, shown.getCurrentVideoState());
        player.onBackPressed();
        assertTrue(player.isFinishing());
    }

    /**
     * Saves through the dialog and waits for the encoding's end (the frames deleted). The main
     * looper's clock is never advanced, so the editor's delayed finish (process exit) never runs.
     */
    File save(String name) throws Exception {
        // Each call opens a new save dialog, and getLatestDialog returns the one just shown.
        editor.findViewById(R.id.ivBtnNext).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.edStoryName)).setText(name);
        dialog.findViewById(R.id.tvSave).performClick();
        File video = new File(app, name + ".mp4");
        // Up to 1200 rounds of 50 ms, about a minute, while the encoder works in the background;
        // tmp disappearing marks the end.
        for (int i = 0; i < 1200 && tmp.exists(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
        assertFalse(tmp.exists());
        assertTrue(video.length() > 0);
        // No .jpg may be left behind in the app folder after encoding.
        assertEquals(0, app.list((dir, n) -> n.endsWith(".jpg")).length);
        return video;
    }

    static String streams(File video) throws Exception {
        // Prints one codec type per line, e.g. video followed by audio on the next line.
        return run("ffprobe", "-v", "error", "-show_entries", "stream=codec_type", "-of", "csv=p=0", video.getPath());
    }

    static String run(String... command) throws Exception {
        // stderr is merged into the output, so a tool's error text becomes the returned string and
        // fails comparisons; the output is read before waitFor, so a full pipe can't stall the
        // process.
        Process p = new ProcessBuilder(command).redirectErrorStream(true).start();
        String out = new String(p.getInputStream().readAllBytes()).trim();
        p.waitFor();
        return out;
    }

    void copyAsset(String asset, File to) throws Exception {
        to.getParentFile().mkdirs();
        try (InputStream in = org.robolectric.RuntimeEnvironment.getApplication().getAssets().open(asset)) {
            // Files.copy fails if the target already exists.
            Files.copy(in, to.toPath());
        }
    }

    static int pagePixel(ViewPager pager, int x, int y) {
        ImageView page = pager.findViewById(R.id.ivPage);
        // The first ivPage in the pager's tree must hold a BitmapDrawable, as setImageBitmap gives
        // it.
        return ((BitmapDrawable) page.getDrawable()).getBitmap().getPixel(x, y);
    }

    static String text(View view) {
        return ((TextView) view).getText().toString();
    }

    /** Clicks the clickable view that shows text (or holds a view that does). */
    static void click(View root, String text) {
        // A text that isn't found leaves hit null and fails the test; otherwise the walk stops at
        // the nearest clickable ancestor.
        View hit = find(root, text);
        while (!hit.isClickable())
            hit = (View) hit.getParent();
        hit.performClick();
    }

    static View find(View view, String text) {
        // Depth-first with children in order, so the first matching text in tree order wins,
        // hidden views included.
        if (view instanceof TextView && text.equals(text(view)))
            return view;
        if (view instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View hit = find(((ViewGroup) view).getChildAt(i), text);
                if (hit != null)
                    return hit;
            }
        return null;
    }

    static Object field(Object owner, String name) throws Exception {
        // The field is always looked up on VideoMakerActivity, so owner must be an instance of it.
        Field f = VideoMakerActivity.class.getDeclaredField(name);
        f.setAccessible(true);
        return f.get(owner);
    }
}
