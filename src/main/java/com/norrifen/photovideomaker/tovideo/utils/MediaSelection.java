/*
 * Holds, in static fields, the state that several screens share: album and folder picks, Dropbox
 * picks and downloads, the ordered frames for the editor, and the chosen filter and theme. The
 * values last as long as the process, and nothing here resets them. filterIndex's default of -1
 * lies outside ImageFilter.NAMES, and ImageFilter.apply turns such an index into a plain copy.
 * Helpers give the screen size in pixels, convert dp to px and check the network.
 */
package com.norrifen.photovideomaker.tovideo.utils;

import android.content.Context;
import android.content.res.Resources;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.norrifen.photovideomaker.images.editpack.ImageEditInfo;
import com.norrifen.photovideomaker.tovideo.dropbox.DownloadEntry;
import com.norrifen.photovideomaker.tovideo.dropbox.SelectedFile;
import com.norrifen.photovideomaker.tovideo.model.AlbumGroup;
import com.norrifen.photovideomaker.tovideo.model.FrameItem;
import com.norrifen.photovideomaker.tovideo.model.MediaItem;

import java.util.ArrayList;

/**
 * The selection shared by the screens: album picks in, the ordered frames out to the editor, and
 * the editor's filter and theme.
 */
public class MediaSelection {

    /** A folder of images picked outside the albums; selectedCount is the folder's pick count. */
    public static class FolderGroup {
        public ArrayList<MediaItem> images = new ArrayList<MediaItem>();
        public int selectedCount;
    }

    /** The frames that the editor shows, sorted by FrameItem.getOrder(). */
    public static ArrayList<FrameItem> selectedImages = new ArrayList<FrameItem>();
    public static ArrayList<AlbumGroup> albumGroups = new ArrayList<AlbumGroup>();
    public static ArrayList<FolderGroup> folderGroups = new ArrayList<FolderGroup>();
    /** The downloaded Dropbox files. */
    public static ArrayList<SelectedFile> pickedImages = new ArrayList<SelectedFile>();
    public static ArrayList<SelectedFile> extraImages = new ArrayList<SelectedFile>();
    /** Dropbox picks: their paths and download entries. */
    public static ArrayList<String> selectedPaths = new ArrayList<String>();
    public static ArrayList<DownloadEntry> downloadEntries = new ArrayList<DownloadEntry>();
    public static ArrayList<String> pendingPaths = new ArrayList<String>();
    public static ArrayList<String> thumbPaths = new ArrayList<String>();
    public static ArrayList<String> imagePaths = new ArrayList<String>();
    public static ArrayList<String> videoPaths = new ArrayList<String>();
    public static ArrayList<ImageEditInfo> editList = new ArrayList<ImageEditInfo>();
    public static ArrayList<Integer> itemPositions = new ArrayList<Integer>();
    public static ArrayList<Integer> offsets = new ArrayList<Integer>();
    public static ArrayList<Integer> adPositions = new ArrayList<Integer>();

    /** -1 = no filter. */
    public static int filterIndex = -1;
    /** "file://.../Themes/n_x.png", or null for no theme. */
    public static String themePath;
    public static String selectedThumbPath;
    public static String selectedThemeTitle;
    public static int selectedThemeIndex = -1;
    public static int selectedPhotoCount;
    public static int selectedCount;

    public static int getScreenWidth() {
        // Resources.getSystem() reports the whole display in pixels, not the app's window.
        return Resources.getSystem().getDisplayMetrics().widthPixels;
    }

    public static int getScreenHeight() {
        return Resources.getSystem().getDisplayMetrics().heightPixels;
    }

    public static int dpToPx(int dp) {
        // Rounds to the nearest pixel: 8 dp at density 2.625 is 21 px, and 16 dp at density 1.5 is
        // 24 px.
        return Math.round(dp * Resources.getSystem().getDisplayMetrics().density);
    }

    /** Where content starts when it slides back in: one screen width to the left. */
    public static int getSlideOffset() {
        // On a screen 1080 px wide this is -1080.
        return -getScreenWidth();
    }

    public static boolean isOnline(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
        // A missing connectivity service, or no active network, counts as offline.
        return info != null && info.isConnected();
    }
}
