// Host stand-in: the system MediaStore provider (authority "media") over the files found on external storage.
package host;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.res.AssetFileDescriptor;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.ParcelFileDescriptor;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * Answers content://media/{external,internal}/{images,audio,video}/media[/id] from one in-memory
 * SQLite table per kind, refreshed from the files under external storage at each query (internal
 * audio is empty). Ids stay the same for a file; a deleted row stays away while its file exists.
 */
public class MediaStoreProvider extends ContentProvider {
    private static final String COMMON = "_id INTEGER PRIMARY KEY, _data TEXT, _display_name TEXT, _size INTEGER,"
            + " mime_type TEXT, title TEXT, date_added INTEGER, date_modified INTEGER, datetaken INTEGER,"
            + " bucket_id TEXT, bucket_display_name TEXT";
    private static final String[] KINDS = {"images", "audio", "video"};
    private static final String[][] EXTENSIONS = {
            {"jpg", "jpeg", "png", "gif", "bmp", "webp"},
            {"mp3", "wav", "m4a", "aac", "ogg", "flac", "amr", "mid", "wma", "3ga"},
            {"mp4", "3gp", "mkv", "webm", "avi", "mov"}};
    private static final String[] MIME = {"image/", "audio/", "video/"};

    /** The newest provider's database; a new provider (a new host run) closes the one before. */
    private static SQLiteDatabase current;
    private SQLiteDatabase db;
    private final Map<String, Long> ids = new HashMap<>();
    private final Map<String, Long> deleted = new HashMap<>();
    private long nextId = 1;

    @Override
    public boolean onCreate() {
        if (current != null) {
            current.close();
        }
        db = current = SQLiteDatabase.create(null);
        db.execSQL("CREATE TABLE images (" + COMMON + ", width INTEGER, height INTEGER, orientation INTEGER)");
        db.execSQL("CREATE TABLE audio (" + COMMON + ", title_key TEXT, artist TEXT, album TEXT, duration INTEGER,"
                + " is_ringtone INTEGER, is_alarm INTEGER, is_notification INTEGER, is_music INTEGER)");
        db.execSQL("CREATE TABLE video (" + COMMON + ", width INTEGER, height INTEGER, duration INTEGER)");
        db.execSQL("CREATE TABLE internal_audio AS SELECT * FROM audio");
        return true;
    }

    /** Table name for a uri, or null when the uri is not one of ours. */
    private static String table(Uri uri) {
        List<String> s = uri.getPathSegments();
        if (s.size() < 3 || !"media".equals(s.get(2))) {
            return null;
        }
        if ("internal".equals(s.get(0))) {
            return "audio".equals(s.get(1)) ? "internal_audio" : null;
        }
        for (String kind : KINDS) {
            if (kind.equals(s.get(1))) {
                return kind;
            }
        }
        return null;
    }

    private static int kindOf(File file) {
        String name = file.getName().toLowerCase(Locale.ROOT);
        String ext = name.substring(name.lastIndexOf('.') + 1);
        for (int k = 0; k < EXTENSIONS.length; k++) {
            for (String e : EXTENSIONS[k]) {
                if (e.equals(ext)) {
                    return k;
                }
            }
        }
        return -1;
    }

    private synchronized void scan() {
        HashSet<String> seen = new HashSet<>();
        db.beginTransaction();
        try {
            walk(Environment.getExternalStorageDirectory(), seen);
            for (String kind : KINDS) {
                try (Cursor c = db.query(kind, new String[]{"_data"}, null, null, null, null, null)) {
                    while (c.moveToNext()) {
                        if (!seen.contains(c.getString(0))) {
                            db.delete(kind, "_data = ?", new String[]{c.getString(0)});
                        }
                    }
                }
            }
            deleted.keySet().retainAll(seen);
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
    }

    private void walk(File dir, HashSet<String> seen) {
        File[] files = dir == null ? null : dir.listFiles();
        // Like the media scanner, a folder with a .nomedia file is left out with all below it.
        if (files == null || new File(dir, ".nomedia").exists()) {
            return;
        }
        for (File f : files) {
            if (f.isDirectory()) {
                walk(f, seen);
                continue;
            }
            int kind = kindOf(f);
            if (kind < 0) {
                continue;
            }
            String path = f.getAbsolutePath();
            seen.add(path);
            Long gone = deleted.get(path);
            if (gone != null && gone == f.lastModified()) {
                continue;
            }
            deleted.remove(path);
            Long id = ids.get(path);
            if (id == null) {
                id = nextId++;
                ids.put(path, id);
            }
            ContentValues v = rowFor(f, kind);
            v.put("_id", id);
            db.insertWithOnConflict(KINDS[kind], null, v, SQLiteDatabase.CONFLICT_REPLACE);
        }
    }

    private static ContentValues rowFor(File f, int kind) {
        String name = f.getName();
        int dot = name.lastIndexOf('.');
        String title = dot > 0 ? name.substring(0, dot) : name;
        String ext = name.substring(dot + 1).toLowerCase(Locale.ROOT);
        File parent = f.getParentFile();
        ContentValues v = new ContentValues();
        v.put("_data", f.getAbsolutePath());
        v.put("_display_name", name);
        v.put("_size", f.length());
        // Only jpg and mp3 are mapped, so mov gives video/mov and mkv gives video/mkv, where
        // Android uses video/quicktime and video/x-matroska.
        v.put("mime_type", MIME[kind] + ("jpg".equals(ext) ? "jpeg" : "mp3".equals(ext) ? "mpeg" : ext));
        v.put("title", title);
        v.put("date_added", f.lastModified() / 1000);
        v.put("date_modified", f.lastModified() / 1000);
        v.put("datetaken", f.lastModified());
        v.put("bucket_id", String.valueOf(parent.getAbsolutePath().toLowerCase(Locale.ROOT).hashCode()));
        v.put("bucket_display_name", parent.getName());
        if (kind == 0) {
            BitmapFactory.Options o = new BitmapFactory.Options();
            o.inJustDecodeBounds = true;
            BitmapFactory.decodeFile(f.getAbsolutePath(), o);
            v.put("width", o.outWidth);
            v.put("height", o.outHeight);
            // Orientation is always 0 here; Android's MediaStore fills it from the image's EXIF
            // data.
            v.put("orientation", 0);
        } else {
            // Audio and video durations are always 0, and video width and height stay null; the
            // real MediaStore reads them from the media.
            v.put("duration", 0);
        }
        if (kind == 1) {
            v.put("title_key", title.toLowerCase(Locale.ROOT));
            // The artist is always <unknown>, and title and album come from the file and folder
            // names; the real MediaStore reads the file's tags first.
            v.put("artist", "<unknown>");
            v.put("album", parent.getName());
            v.put("is_ringtone", 0);
            v.put("is_alarm", 0);
            v.put("is_notification", 0);
            // Every audio file counts as music here, ringtones and alarms included; the real
            // scanner sets these flags from the file's folder.
            v.put("is_music", 1);
        }
        return v;
    }

    private static String withId(Uri uri, String selection) {
        if (uri.getPathSegments().size() < 4) {
            return selection;
        }
        return selection == null || selection.isEmpty() ? "_id = ?" : "(" + selection + ") AND _id = ?";
    }

    /** The selection's arguments, then the uri's id for the "_id = ?" that {@link #withId} adds. */
    private static String[] withIdArgs(Uri uri, String[] selectionArgs) {
        List<String> s = uri.getPathSegments();
        if (s.size() < 4) {
            return selectionArgs;
        }
        String[] args = selectionArgs == null ? new String[1] : Arrays.copyOf(selectionArgs, selectionArgs.length + 1);
        args[args.length - 1] = String.valueOf(Long.parseLong(s.get(3)));
        return args;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        String table = table(uri);
        if (table == null) {
            return null;
        }
        // Rescans on every query, so files show up at once; Android's MediaStore relies on its
        // background media scanner.
        scan();
        return db.query(table, projection, withId(uri, selection), withIdArgs(uri, selectionArgs), null, null, sortOrder);
    }

    @Override
    public String getType(Uri uri) {
        try (Cursor c = query(uri, new String[]{"mime_type"}, null, null, null)) {
            // Collection uris give null here; Android's MediaStore returns a directory type for
            // them.
            return c != null && uri.getPathSegments().size() > 3 && c.moveToFirst() ? c.getString(0) : null;
        }
    }

    @Override
    public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
        try (Cursor c = query(uri, new String[]{"_data"}, null, null, null)) {
            if (c == null || uri.getPathSegments().size() < 4 || !c.moveToFirst()) {
                throw new FileNotFoundException(uri.toString());
            }
            return ParcelFileDescriptor.open(new File(c.getString(0)), ParcelFileDescriptor.parseMode(mode));
        }
    }

    /** A video opened as an image (its thumbnail): its first frame as a JPEG, made by ffmpeg. */
    @Override
    public AssetFileDescriptor openTypedAssetFile(Uri uri, String mimeTypeFilter, Bundle opts) throws FileNotFoundException {
        if (!"video".equals(table(uri)) || !mimeTypeFilter.startsWith("image/")) {
            return super.openTypedAssetFile(uri, mimeTypeFilter, opts);
        }
        try (Cursor c = query(uri, new String[]{"_data"}, null, null, null)) {
            if (c == null || uri.getPathSegments().size() < 4 || !c.moveToFirst()) {
                throw new FileNotFoundException(uri.toString());
            }
            File thumb = File.createTempFile("thumb", ".jpg");
            thumb.deleteOnExit();
            Process p = new ProcessBuilder("ffmpeg", "-loglevel", "error", "-y", "-i", c.getString(0), "-frames:v", "1", thumb.getPath())
                    .redirectErrorStream(true).redirectOutput(ProcessBuilder.Redirect.DISCARD).start();
            if (p.waitFor() != 0 || thumb.length() == 0) {
                throw new FileNotFoundException("no frame in " + c.getString(0));
            }
            return new AssetFileDescriptor(ParcelFileDescriptor.open(thumb, ParcelFileDescriptor.MODE_READ_ONLY), 0, thumb.length());
        } catch (IOException | InterruptedException e) {
            throw new FileNotFoundException(e.toString());
        }
    }

    @Override
    public synchronized int delete(Uri uri, String selection, String[] selectionArgs) {
        String table = table(uri);
        if (table == null) {
            return 0;
        }
        scan();
        String where = withId(uri, selection);
        String[] args = withIdArgs(uri, selectionArgs);
        try (Cursor c = db.query(table, new String[]{"_data"}, where, args, null, null, null)) {
            while (c.moveToNext()) {
                deleted.put(c.getString(0), new File(c.getString(0)).lastModified());
            }
        }
        // Only the rows go: the files stay on disk and their rows stay hidden until a file
        // changes, whereas the real MediaStore deletes the files too.
        return db.delete(table, where, args);
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        // Inserting always gives null here, where MediaStore adds a row.
        return null;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        // Updates change nothing and return 0, unlike MediaStore.
        return 0;
    }
}
