package com.norrifen.photovideomaker.tovideo.utils;

import static org.junit.Assert.assertEquals;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.norrifen.photovideomaker.images.tovideo.database.ImageDatabase;
import com.norrifen.photovideomaker.tovideo.imagealbumselection.AppContextHolder;
import com.norrifen.photovideomaker.tovideo.model.FrameItem;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class SharedSelectionTest {

    @Before
    public void reset() {
        AppContextHolder.setContext(null);
        MediaSelection.selectedImages.clear();
    }

    private static FrameItem frame(int position, String uri) {
        FrameItem f = new FrameItem();
        f.position = position;
        f.uri = uri;
        f.imageId = -1;
        f.rowId = -1;
        return f;
    }

    /**
     * With no MainActivity run, the counter still hands out fresh ids that the database stores;
     * insertFrame works unopened (the Dropbox import never opens it) and takes any text as a value.
     */
    @Test
    public void freshIdsAreStoredInTheFramesTable() throws Exception {
        ImageDatabase db = new ImageDatabase(RuntimeEnvironment.getApplication());
        for (String uri : new String[]{"content://media/external/images/media/7", "/sdcard/it's.jpg"}) {
            FrameItem f = frame(PreferenceManager.getSelectionIndex(), uri);
            PreferenceManager.setSelectionIndex(f.position + 1);
            f.id = PreferenceManager.getNextImageId();
            PreferenceManager.setNextImageId(f.id + 1);
            f.isExternal = uri.startsWith("/");
            db.insertFrame(f);
        }
        db.close();
        assertEquals(2, PreferenceManager.getNextImageId());
        SQLiteDatabase read = SQLiteDatabase.openDatabase(
                RuntimeEnvironment.getApplication().getDatabasePath("frames.db").getPath(), null, SQLiteDatabase.OPEN_READONLY);
        Cursor c = read.rawQuery("SELECT id, uri, isExternal, position FROM frames ORDER BY rowid", null);
        String rows = "";
        while (c.moveToNext())
            rows += c.getInt(0) + "|" + c.getString(1) + "|" + c.getInt(2) + "|" + c.getInt(3) + "\n";
        c.close();
        read.close();
        assertEquals("0|content://media/external/images/media/7|0|0\n1|/sdcard/it's.jpg|1|1\n", rows);
        assertEquals(MediaSelection.getScreenWidth(), PreferenceManager.getPreviewSize());
        assertEquals("portrait", PreferenceManager.getOrientation());
    }
}
