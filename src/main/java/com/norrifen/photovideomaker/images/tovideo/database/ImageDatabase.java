/*
 * Keeps the frames chosen for a video in one SQLite table, created on the first open. insertFrame
 * opens a writable database on demand and maps each FrameItem field to a column, storing booleans
 * as 0 or 1. close() also forgets the handle, so the next insert reopens the database.
 */
package com.norrifen.photovideomaker.images.tovideo.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.norrifen.photovideomaker.tovideo.model.FrameItem;

import java.io.IOException;

/** The frames picked for a video, one row each. */
public class ImageDatabase extends SQLiteOpenHelper {
    public static final String TABLE = "frames";
    private SQLiteDatabase db;

    public ImageDatabase(Context context) throws IOException {
        // The database file is frames.db, at schema version 1.
        super(context, "frames.db", null, 1);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // The table has no key or unique constraint, so inserting the same frame twice stores two
        // rows.
        db.execSQL("CREATE TABLE " + TABLE + " (id INTEGER, imageId INTEGER, uri TEXT, rowId INTEGER,"
                + " isExternal INTEGER, position INTEGER, isExtra INTEGER)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    public void openDatabase() {
        db = getWritableDatabase();
    }

    public long insertFrame(FrameItem item) {
        if (db == null)
            openDatabase();
        ContentValues values = new ContentValues();
        values.put("id", item.id);
        values.put("imageId", item.imageId);
        values.put("uri", item.uri);
        values.put("rowId", item.rowId);
        values.put("isExternal", item.isExternal ? 1 : 0);
        values.put("position", item.position);
        values.put("isExtra", item.isExtra ? 1 : 0);
        // SQLiteDatabase.insert returns the new row id, or -1 if the insert fails.
        return db.insert(TABLE, null, values);
    }

    @Override
    public synchronized void close() {
        super.close();
        // Clearing the handle makes the next insertFrame call openDatabase again instead of using
        // a closed database.
        db = null;
    }
}
