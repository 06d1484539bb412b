// Stands in for the Dropbox Core API v1 SDK's DropboxAPI: the account is a local folder (system property "dropbox.folder").
package com.dropbox.client2;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.dropbox.client2.exception.DropboxException;
import com.dropbox.client2.session.Session;

import java.io.File;
import java.io.FileInputStream;
import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

/** Paths are Dropbox paths ("/", "/a/", "/a/b.jpg") inside the account folder. */
public class DropboxAPI<SESS_T extends Session> {
    private final SESS_T session;

    public DropboxAPI(SESS_T session) {
        this.session = session;
    }

    public SESS_T getSession() {
        return session;
    }

    /** The account's folder, or null when the system property "dropbox.folder" is not set. */
    public static File accountFolder() {
        String folder = System.getProperty("dropbox.folder");
        return folder == null ? null : new File(folder);
    }

    private static File file(String path) throws DropboxException {
        File root = accountFolder();
        if (root == null) {
            throw new DropboxException("no Dropbox account (system property dropbox.folder)");
        }
        File file = new File(root, path);
        if (!file.exists()) {
            throw new DropboxException("not found: " + path);
        }
        return file;
    }

    public Account accountInfo() throws DropboxException {
        Account account = new Account();
        file("/");
        account.displayName = accountFolder().getName();
        return account;
    }

    /** The entry at path; with list, a folder's children (at most fileLimit, by name) in contents. */
    public Entry metadata(String path, int fileLimit, String hash, boolean list, String rev) throws DropboxException {
        // hash and rev are ignored, so the call never reports an unchanged folder or reads an
        // older revision as the Dropbox API can.
        Entry entry = new Entry(file(path), path);
        File[] children = entry.isDir && list ? entry.file.listFiles() : null;
        if (children != null) {
            Arrays.sort(children, (a, b) -> a.getName().compareToIgnoreCase(b.getName()));
            entry.contents = new ArrayList<Entry>();
            String parent = path.endsWith("/") ? path : path + "/";
            for (File child : children) {
                // Entries past fileLimit are dropped quietly, while the Dropbox Core API fails the
                // call when a folder holds more than the limit.
                if (entry.contents.size() < fileLimit) {
                    entry.contents.add(new Entry(child, parent + child.getName()));
                }
            }
        }
        return entry;
    }

    /** Writes the image at path as a size-by-size JPEG to out. */
    public void getThumbnail(String path, OutputStream out, ThumbSize size, ThumbFormat format, Object listener) throws DropboxException {
        Bitmap image = BitmapFactory.decodeFile(file(path).getPath());
        if (image == null) {
            throw new DropboxException("no thumbnail for " + path);
        }
        // Always a square JPEG at quality 90, stretched to size by size whatever the format, and
        // the listener gets no progress.
        Bitmap.createScaledBitmap(image, size.size, size.size, true).compress(Bitmap.CompressFormat.JPEG, 90, out);
    }

    public DropboxInputStream getFileStream(String path, String rev) throws DropboxException {
        try {
            return new DropboxInputStream(new FileInputStream(file(path)));
        } catch (IOException e) {
            throw new DropboxException(e.toString());
        }
    }

    public static class Account {
        public String displayName;
    }

    public static class Entry {
        private static final List<String> IMAGES = Arrays.asList("jpg", "jpeg", "png", "gif", "bmp", "webp");
        final File file;
        public final String path;
        public final boolean isDir;
        public final boolean thumbExists;
        public List<Entry> contents;

        Entry(File file, String path) {
            this.file = file;
            this.path = path.length() > 1 && path.endsWith("/") ? path.substring(0, path.length() - 1) : path;
            isDir = file.isDirectory();
            String name = file.getName().toLowerCase(Locale.ROOT);
            thumbExists = !isDir && IMAGES.contains(name.substring(name.lastIndexOf('.') + 1));
        }

        public String fileName() {
            return file.getName();
        }
    }

    public enum ThumbSize {
        ICON_128x128(128);

        final int size;

        ThumbSize(int size) {
            this.size = size;
        }
    }

    public enum ThumbFormat {
        JPEG
    }

    public static class DropboxInputStream extends FilterInputStream {
        DropboxInputStream(InputStream in) {
            super(in);
        }
    }
}
