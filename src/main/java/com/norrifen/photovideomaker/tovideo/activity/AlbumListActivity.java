/*
 * Shows the photo albums as a list with a reveal animation, then turns every marked image into a
 * numbered frame for the next screen. onResume starts LoadAlbumsTask while the list is empty. Its
 * background pass fills albumBuckets, one row per bucket for the adapter, and appends per-bucket
 * groups to the static MediaSelection lists, which outlive this activity. Results from the album,
 * Dropbox and other child screens update row badges in onActivityResult. Next runs
 * CollectSelectionTask and then SortSelectionTask, which opens SelectImageActivity. When an
 * interstitial is loaded, that chain waits until the ad is closed.
 */
package com.norrifen.photovideomaker.tovideo.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.MediaStore;
import android.provider.MediaStore.Images.ImageColumns;
import android.provider.MediaStore.MediaColumns;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.nostra13.universalimageloader.cache.memory.impl.WeakMemoryCache;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.norrifen.photovideomaker.R;
import com.norrifen.photovideomaker.images.tovideo.database.ImageDatabase;
import com.norrifen.photovideomaker.tovideo.adapter.AlbumListAdapter;
import com.norrifen.photovideomaker.tovideo.dropbox.DropBoxMainActivity;
import com.norrifen.photovideomaker.tovideo.model.AlbumBucket;
import com.norrifen.photovideomaker.tovideo.model.AlbumGroup;
import com.norrifen.photovideomaker.tovideo.model.FrameItem;
import com.norrifen.photovideomaker.tovideo.model.MediaItem;
import com.norrifen.photovideomaker.tovideo.utils.MediaSelection;
import com.norrifen.photovideomaker.tovideo.utils.PreferenceManager;
import com.norrifen.photovideomaker.tovideo.view.CustomTextView;
import com.norrifen.photovideomaker.tovideo.view.RevealBackgroundView;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

/**
 * Lists the device's image albums, leaving out the bucket named by app_folder_name, and builds
 * MediaSelection.albumGroups from them. On Next it gathers every selected item from four static
 * sources into MediaSelection.selectedImages, stores each one in ImageDatabase, sorts the frames
 * and opens SelectImageActivity.
 */
public class AlbumListActivity extends AppCompatActivity implements RevealBackgroundView.RevealStateListener {

    /**
     * Items of the bucket that loadAlbums is building. They are copied into currentAlbum when the
     * bucket id changes or the cursor ends.
     */
    ArrayList<MediaItem> currentItems = null;
    /**
     * One adapter row per bucket that has at least one file still on disk. onPreExecute replaces
     * the list before each load.
     */
    ArrayList<AlbumBucket> albumBuckets = null;
    /**
     * Bucket id of the group being built, compared with each row's bucket id to detect a bucket
     * change.
     */
    String currentBucketId = "";
    RecyclerView albumRecyclerView;
    RelativeLayout rootLayout;
    RevealBackgroundView revealView;
    CustomTextView toolbarTitle;
    LinearLayout contentLayout;
    Toolbar actionToolbar;
    /**
     * Opened and closed within loadAlbums on the background thread.
     */
    Cursor mediaCursor;

    AlbumListAdapter albumAdapter;
    ImageButton backButton, nextButton;
    Context context;

    /**
     * Stays null when offline, because it is looked up only after a connected check. Every
     * lifecycle call guards on null for that reason.
     */
    AdView adView;
    LinearLayout nativeAdContainer;
    private LayoutInflater layoutInflater;

    /**
     * A new instance is built and loaded after each close, so a later Next press can show an ad
     * again.
     */
    InterstitialAd interstitialAd;

    /**
     * Loading is asynchronous. isLoaded() stays false until it completes, so an early Next press
     * skips the ad.
     */
    private void initInterstitialAd() {
        interstitialAd = new InterstitialAd(this);
        interstitialAd.setAdUnitId(getString(R.string.interstitial_full_screen4));

        AdRequest adRequest = new AdRequest.Builder().build();
        interstitialAd.loadAd(adRequest);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_album_list);
        initInterstitialAd();
        LinearLayout linearLayout = (LinearLayout) findViewById(R.id.linerdata);
        // Offline, the whole ad row is hidden instead of requesting an ad.
        if (isNetworkConnected()) {
            adView = (AdView) findViewById(R.id.adView);
            AdRequest adRequest = new AdRequest.Builder()
                    .build();

            adView.loadAd(adRequest);
        } else {
            linearLayout.setVisibility(View.GONE);
        }

        // Cleared again in onDestroy.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        context = this;
        initImageLoader();
        // instaIndex is static. With extras present but no "instaidx", it becomes 0. With no
        // extras, the previous value is kept. It is forwarded unchanged to the Dropbox, album and
        // SelectImage screens.
        if (getIntent() != null && getIntent().getExtras() != null) {
            instaIndex = getIntent().getIntExtra("instaidx", 0);
        }

        rootLayout = (RelativeLayout) findViewById(R.id.rlParentView);
        actionToolbar = (Toolbar) findViewById(R.id.toolbar);

        // Order matters: initViews sets revealView, which setupReveal uses. setupRecyclerView
        // creates albumBuckets, which onResume reads.
        initViews();
        setupRecyclerView();
        setupReveal(savedInstanceState);
        layoutInflater = (LayoutInflater) this
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        nativeAdContainer = (LinearLayout) findViewById(R.id.native_ad_container);

    }

    /**
     * Also counts a network that is still connecting as connected.
     */
    public boolean isNetworkConnected() {
        ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);

        NetworkInfo ni = cm.getActiveNetworkInfo();
        if (ni == null) {
            // There are no active networks.
            return false;
        } else
            return ni.isConnectedOrConnecting();
    }


    @Override
    public void onPause() {
        if (adView != null)
            adView.pause();
        super.onPause();
    }

    /**
     * startLocation is the screen point the reveal grows from. setupReveal reads it only on a
     * fresh start, not after recreation.
     */
    public static void startWithReveal(int[] startLocation, Activity startingActivity, int index) {
        Intent intent = new Intent(startingActivity, AlbumListActivity.class);
        intent.putExtra("reveal_start_location", startLocation);
        intent.putExtra("instaidx", index);
        startingActivity.startActivity(intent);
    }

    /**
     * Same as startWithReveal, but the caller receives this screen's result under requestCode.
     */
    public static void startWithRevealForResult(int[] startLocation, Activity startingActivity, int requestCode, int index) {
        Intent intent = new Intent(startingActivity, AlbumListActivity.class);
        intent.putExtra("reveal_start_location", startLocation);
        intent.putExtra("instaidx", index);
        startingActivity.startActivityForResult(intent, requestCode);
    }

    /**
     * Kept so onResume can tell whether a load is still running before starting another.
     */
    LoadAlbumsTask loadAlbumsTask = null;

    /**
     * Queries albums off the UI thread and attaches the adapter on the UI thread once the list is
     * complete.
     */
    class LoadAlbumsTask extends AsyncTask<Void, String, String> {

        @Override
        protected void onPreExecute() {
            // Runs on the UI thread before doInBackground, so the background pass always fills a
            // new, empty list.
            albumBuckets = new ArrayList<AlbumBucket>();
        }

        @Override
        protected String doInBackground(Void... voids) {
            loadAlbums();
            return null;
        }

        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);
            // On an empty result, no adapter is set and only a toast is shown. The next onResume
            // tries the load again.
            if (albumBuckets.size() > 0) {
                albumAdapter = new AlbumListAdapter(AlbumListActivity.this, imageLoader, albumBuckets);
                albumRecyclerView.setAdapter(albumAdapter);
            } else
                Toast.makeText(AlbumListActivity.this, "No Media Record Found", Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    protected void onResume() {
        if (adView != null) {
            adView.resume();

        }
        super.onResume();
        // Rebuilds the loader if onDestroy has released it.
        if (imageLoader == null) {
            initImageLoader();
        }
        // Albums load only while the list is empty and no load is running, so coming back from a
        // child screen does not query again. albumBuckets is created in setupRecyclerView, so it is
        // never null here.
        if (albumBuckets.size() <= 0 && (loadAlbumsTask == null || loadAlbumsTask.getStatus() == AsyncTask.Status.FINISHED)) {
            try {
                // Any exception from starting the task is swallowed. The list then stays empty
                // until a later onResume retries.
                loadAlbumsTask = (LoadAlbumsTask) new LoadAlbumsTask().execute(new Void[0]);
            } catch (Exception e) {
            }
        }
    }

    private void initViews() {
        revealView = (RevealBackgroundView) findViewById(R.id.vRevealBackground);
        toolbarTitle = (CustomTextView) findViewById(R.id.toolbar_title);
        toolbarTitle.setText(getResources().getString(R.string.selectalbum_title));
        backButton = (ImageButton) findViewById(R.id.ivBtnBack);
        backButton.setOnClickListener(backClickListener);
        nextButton = (ImageButton) findViewById(R.id.ivBtnNext);
        nextButton.setOnClickListener(nextClickListener);
        // Shown only here: DropBoxMainActivity shares this layout.
        findViewById(R.id.btnDropbox).setVisibility(View.VISIBLE);
        // Request code 13. The Dropbox result is read back in onActivityResult.
        findViewById(R.id.btnDropbox).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(context, DropBoxMainActivity.class);
                intent.putExtra("instaidx", instaIndex);
                startActivityForResult(intent, 13);
            }
        });
        contentLayout = (LinearLayout) findViewById(R.id.ll_layout);
    }

    /**
     * Zeroes the list's side margins. The extra layout space of 300 pixels lets rows just past the
     * visible edge be laid out early, so their thumbnails start loading before they scroll in.
     */
    private void setupRecyclerView() {
        albumRecyclerView = (RecyclerView) findViewById(R.id.rvAlbumList);
        LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) albumRecyclerView.getLayoutParams();
        layoutParams.leftMargin = 0;
        layoutParams.rightMargin = 0;
        albumRecyclerView.setLayoutParams(layoutParams);
        albumRecyclerView.setLayoutManager(new LinearLayoutManager(context) {
            @Override
            protected int getExtraLayoutSpace(RecyclerView.State state) {
                return 300;
            }
        });
        // Created here so that onResume's size check never meets null.
        albumBuckets = new ArrayList<AlbumBucket>();
    }

    /**
     * Runs on the background thread. The query leaves out the app's own output folder and sorts by
     * bucket name ascending, then _ID descending, so rows of one bucket arrive together with the
     * newest first. Example: rows A1, A2, B1 give bucket A a row with A1 as cover. Group A gets
     * [A1, A2] when B1 arrives, and group B gets [B1] after the loop.
     */
    private void loadAlbums() {
        final String[] projection = {
                MediaColumns._ID, MediaColumns.DATA,
                ImageColumns.BUCKET_ID, ImageColumns.BUCKET_DISPLAY_NAME, "width", "height"};
        Uri images = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
        ArrayList<String> albumIds = new ArrayList<String>();
        mediaCursor = getContentResolver().query(images,
                projection,
                ImageColumns.BUCKET_DISPLAY_NAME + " != ?",
                new String[]{getResources().getString(R.string.app_folder_name)},
                ImageColumns.BUCKET_DISPLAY_NAME + " ASC," + MediaColumns._ID + " DESC");

        if (mediaCursor.getCount() >= 0) {
            // moveToFirst is false for an empty result. Then no bucket or group is added, and the
            // cursor is only closed.
            if (mediaCursor.moveToFirst()) {
                int bucketNameIndex = mediaCursor.getColumnIndex(ImageColumns.BUCKET_DISPLAY_NAME);
                int bucketIndex = mediaCursor.getColumnIndex(ImageColumns.BUCKET_ID);
                int idIndex = mediaCursor.getColumnIndex(MediaColumns._ID);
                // Seeded with the first row's bucket, so the first bucket does not flush an empty
                // group on its first item.
                currentBucketId = mediaCursor.getString(bucketIndex);
                currentAlbum = new AlbumGroup();
                currentItems = new ArrayList<MediaItem>();
                currentAlbum.bucketId = currentBucketId;
                do {
                    // Width falls back to 0 and height to 1 when they cannot be read
                    int width = 0, height = 1;
                    AlbumBucket albumBucket = new AlbumBucket();
                    albumBucket.bucketName = (mediaCursor.getString(bucketNameIndex));
                    albumBucket.bucketId = (mediaCursor.getString(bucketIndex));
                    int imageId = mediaCursor.getInt(idIndex);
                    // A content URI built from _ID. It serves both as the album cover and as the
                    // item's URI.
                    Uri imageUri = Uri.withAppendedPath(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, Integer.toString(imageId));
                    // Rows whose file no longer exists on disk are skipped completely: no row, no
                    // item, no cover.
                    File file = new File(mediaCursor.getString(mediaCursor.getColumnIndex(MediaColumns.DATA)));
                    if (file.exists()) {
                        try {
                            // Width and height are read as strings. A null or non-numeric value
                            // leaves the defaults of 0 and 1.
                            width = Integer.parseInt(mediaCursor.getString(mediaCursor.getColumnIndex("width")));
                            height = Integer.parseInt(mediaCursor.getString(mediaCursor.getColumnIndex("height")));
                        } catch (Exception ignored) {

                        }
                        // The first existing file seen for a bucket becomes its cover. Because of
                        // the _ID DESC order, that is the newest surviving image in that bucket.
                        if (!albumIds.contains(albumBucket.bucketId)) {
                            albumIds.add(albumBucket.bucketId);
                            albumBucket.coverUri = imageUri;
                            albumBucket.coverImageId = imageId;
                            albumBuckets.add(albumBucket);
                            // A bucket id seen for the first time ends the previous bucket. Its
                            // items are copied into its group, and fresh holders are started for
                            // the new bucket.
                            if (!currentBucketId.equals(albumBucket.bucketId)) {
                                currentAlbum.bucketId = currentBucketId;
                                currentAlbum.items = new ArrayList<MediaItem>();
                                currentAlbum.items.addAll(currentItems);
                                // A bucket whose files are all gone has no album entry, so it gets no group either.
                                if (currentItems.size() > 0)
                                    MediaSelection.albumGroups.add(currentAlbum);
                                currentBucketId = albumBucket.bucketId;
                                currentAlbum = new AlbumGroup();
                                currentItems = new ArrayList<MediaItem>();
                            }
                        }
                        MediaItem mediaItem = new MediaItem();
                        mediaItem.uri = imageUri;
                        mediaItem.imageId = imageId;
                        // -1 means not selected. CollectSelectionTask treats any value of 0 or
                        // more as a pick and uses it as the frame's position.
                        mediaItem.selectedIndex = -1;
                        mediaItem.width = width;
                        mediaItem.height = height;
                        mediaItem.checked = false;
                        currentItems.add(mediaItem);
                    }
                } while (mediaCursor.moveToNext());
                // Flushes the group still open when the cursor runs out.
                currentAlbum.bucketId = currentBucketId;
                currentAlbum.items = new ArrayList<MediaItem>();
                currentAlbum.items.addAll(currentItems);
                MediaSelection.albumGroups.add(currentAlbum);
            }
            mediaCursor.close();
        }
    }

    AlbumGroup currentAlbum = null;

    /**
     * Paints the reveal white. On a fresh start with a start location, it waits for the first
     * pre-draw so the view has a size before animating. It removes the listener so the animation
     * starts once, and returns true so the frame still draws. After recreation it jumps straight
     * to finished, so the list shows at once.
     */
    private void setupReveal(Bundle savedInstanceState) {
        revealView.setFillPaintColor(Color.parseColor("#ffffff"));
        revealView.setOnStateChangeListener(this);
        if (savedInstanceState == null) {
            final int[] startingLocation = getIntent().getIntArrayExtra("reveal_start_location");
            if (startingLocation != null) {
                revealView.getViewTreeObserver().addOnPreDrawListener(
                        new ViewTreeObserver.OnPreDrawListener() {
                            @Override
                            public boolean onPreDraw() {
                                revealView.getViewTreeObserver().removeOnPreDrawListener(this);
                                revealView.startFromLocation(startingLocation);
                                return true;
                            }
                        }
                );
            }
        } else {
            revealView.setToFinished();
        }
    }

    /**
     * Drives the album list's visibility from the reveal animation's state.
     */
    @Override
    public void onRevealStateChanged(int state) {
        if (state == RevealBackgroundView.STATE_FINISHED) {
            albumRecyclerView.setVisibility(View.VISIBLE);
        } else {
            // The album list stays hidden until the reveal has finished.
            albumRecyclerView.setVisibility(View.INVISIBLE);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 11) {
            // The first two rows' badges read the row's own count (see AlbumListAdapter).
            if (albumAdapter != null && data != null)
                albumAdapter.setCount(data.getIntExtra("bucketid", 0), data.getIntExtra("count", 0));
            if (albumAdapter != null)
                albumAdapter.notifyDataSetChanged();
            animateContentIn();
        }
        if (resultCode == RESULT_OK && requestCode == 13) {
            int total_count = 0;
            // Example: picked images with selectedIndex -1, 0 and 3 give total_count 2. The badge
            // changes only when the adapter has at least two rows.
            for (int index = 0; index < MediaSelection.pickedImages.size(); index++)
                if (MediaSelection.pickedImages.get(index).selectedIndex >= 0) total_count++;
            if (total_count > 0 && albumAdapter != null && albumAdapter.getItemCount() > 1)
                albumAdapter.setCount(1, total_count);
            animateContentIn();
        }
        if (resultCode == RESULT_OK && requestCode == 14) {
            int count = data.getIntExtra("count", 0);
            if (count > 0 && albumAdapter != null)
                albumAdapter.setCount(2, count);
            animateContentIn();
        }
    }

    View.OnClickListener backClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // Goes through onBackPressed, so the button and the system back key behave the same.
            onBackPressed();
        }
    };

    View.OnClickListener nextClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {

            // When interstitialAd.isLoaded() returns true, the dialog and CollectSelectionTask are
            // deferred to the onAdClosed() callback of the listener passed in. Otherwise they start at
            // once.
            if (interstitialAd.isLoaded()) {

                interstitialAd.setAdListener(new AdListener() {
                    @Override
                    public void onAdClosed() {
                        super.onAdClosed();

                        // Starts loading the next ad, so a later Next press can show one.
                        initInterstitialAd();

                        // Not cancelable, so the user cannot leave it while the tasks run. It is
                        // dismissed in launchSelectImage, or in CollectSelectionTask when nothing
                        // is selected.
                        progressDialog = new ProgressDialog(AlbumListActivity.this.context, R.style.AppDialogTheme);
                        progressDialog.setMessage("Preparing...");
                        progressDialog.setCancelable(false);
                        progressDialog.show();
                        new CollectSelectionTask().execute(new Void[0]);


                    }
                });

                interstitialAd.show();

            } else {
                progressDialog = new ProgressDialog(AlbumListActivity.this.context, R.style.AppDialogTheme);
                progressDialog.setMessage("Preparing...");
                progressDialog.setCancelable(false);
                progressDialog.show();
                new CollectSelectionTask().execute(new Void[0]);
            }
        }
    };

    @Override
    protected void onDestroy() {

        // Null when offline, because the ad view is only set up when connected.
        if (adView != null)
            adView.destroy();
        super.onDestroy();
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        if (imageLoader != null) {
            imageLoader.clearMemoryCache();
            // ImageLoader.getInstance() is a process-wide singleton, so destroy affects every user
            // of it. initImageLoader runs init again on the next start.
            imageLoader.destroy();
            imageLoader = null;
        }


    }

    /**
     * Shared by the Next listener and both tasks, which dismiss it.
     */
    ProgressDialog progressDialog = null;

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    /**
     * Starts the root layout shifted by MediaSelection.getSlideOffset(). After a 300 ms delay, it
     * slides it to 0 over 300 ms.
     */
    private void animateContentIn() {
        rootLayout.setTranslationX(MediaSelection.getSlideOffset());
        rootLayout.animate().translationX(0.0F).setDuration(300L).setStartDelay(300L);
    }

    /**
     * Turns every selection into a FrameItem, saves it through ImageDatabase and appends it to
     * selectedImages. Sources are read in a fixed order: album groups, folder groups, picked
     * images, extra images. The database is opened on the UI thread in onPreExecute and closed in
     * onPostExecute.
     */
    private class CollectSelectionTask extends AsyncTask<Void, String, String> {
        ImageDatabase imageDatabase = null;

        @Override
        protected void onPreExecute() {
            try {
                imageDatabase = new ImageDatabase(getApplicationContext());
                imageDatabase.openDatabase();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        @Override
        protected String doInBackground(Void... voids) {
            try {

                // Album picks keep their MediaStore imageId and are stored as not external.
                for (int index = 0; index < MediaSelection.albumGroups.size(); index++)
                    for (int count = 0; count < MediaSelection.albumGroups.get(index).items.size(); count++) {
                        int position = MediaSelection.albumGroups.get(index).items.get(count).selectedIndex;
                        if (position >= 0) {
                            FrameItem frameItem = new FrameItem();
                            // Each frame takes the stored next id and writes back id + 1, so ids
                            // keep rising across runs. Example: a stored 40 gives this frame id 40
                            // and leaves 41 for the next.
                            frameItem.id = PreferenceManager.getNextImageId();
                            PreferenceManager.setNextImageId(frameItem.id + 1);
                            frameItem.imageId = MediaSelection.albumGroups.get(index).items.get(count).imageId;
                            frameItem.uri = MediaSelection.albumGroups.get(index).items.get(count).uri.toString();
                            frameItem.rowId = -1;
                            frameItem.isExternal = false;
                            frameItem.position = position;
                            frameItem.isExtra = false;
                            imageDatabase.insertFrame(frameItem);
                            MediaSelection.selectedImages.add(frameItem);
                        }
                    }

                // Folder picks are external with imageId -1. Each collected image is reset to -1,
                // and its group's selectedCount to 0, so the folder reopens unselected.
                for (int index = 0; index < MediaSelection.folderGroups.size(); index++)
                    for (int count = 0; count < MediaSelection.folderGroups.get(index).images.size(); count++) {
                        int position = MediaSelection.folderGroups.get(index).images.get(count).selectedIndex;
                        if (position >= 0) {
                            FrameItem frameItem = new FrameItem();
                            frameItem.id = PreferenceManager.getNextImageId();
                            PreferenceManager.setNextImageId(frameItem.id + 1);
                            frameItem.imageId = -1;
                            frameItem.uri = MediaSelection.folderGroups.get(index).images.get(count).uri.toString();
                            frameItem.rowId = -1;
                            frameItem.isExternal = true;
                            frameItem.position = position;
                            frameItem.isExtra = false;
                            imageDatabase.insertFrame(frameItem);
                            MediaSelection.selectedImages.add(frameItem);
                            MediaSelection.folderGroups.get(index).images.get(count).selectedIndex = -1;
                            MediaSelection.folderGroups.get(index).selectedCount = 0;
                        }
                    }

                // Picked images use their path string as the URI, are external, and are reset to
                // unselected once collected.
                for (int index = 0; index < MediaSelection.pickedImages.size(); index++) {
                    int position = MediaSelection.pickedImages.get(index).selectedIndex;
                    if (position >= 0) {
                        FrameItem frameItem = new FrameItem();
                        frameItem.id = PreferenceManager.getNextImageId();
                        PreferenceManager.setNextImageId(frameItem.id + 1);
                        frameItem.imageId = -1;
                        frameItem.uri = MediaSelection.pickedImages.get(index).path;
                        frameItem.rowId = -1;
                        frameItem.isExternal = true;
                        frameItem.position = position;
                        frameItem.isExtra = false;
                        MediaSelection.pickedImages.get(index).selectedIndex = -1;
                        imageDatabase.insertFrame(frameItem);
                        MediaSelection.selectedImages.add(frameItem);
                    }
                }

                // Extra images are flagged isExtra and are not reset one by one. Their list is
                // cleared in onPostExecute once anything was collected.
                for (int index = 0; index < MediaSelection.extraImages.size(); index++) {
                    int position = MediaSelection.extraImages.get(index).selectedIndex;
                    if (position >= 0) {
                        FrameItem frameItem = new FrameItem();
                        frameItem.id = PreferenceManager.getNextImageId();
                        PreferenceManager.setNextImageId(frameItem.id + 1);
                        frameItem.imageId = -1;
                        frameItem.uri = MediaSelection.extraImages.get(index).path;
                        frameItem.rowId = -1;
                        frameItem.isExternal = false;
                        frameItem.position = position;
                        frameItem.isExtra = true;
                        imageDatabase.insertFrame(frameItem);
                        MediaSelection.selectedImages.add(frameItem);
                    }
                }

            } catch (ArrayIndexOutOfBoundsException ex) {
            }
            // An ArrayIndexOutOfBoundsException ends the collection early. Frames added before it
            // stay in selectedImages and in the database.
            return null;
        }

        @Override
        protected void onPostExecute(String s) {
            imageDatabase.close();
            // Only after a non-empty collection are albumGroups, extraImages, selectedPaths and
            // downloadEntries cleared and the sort started. With nothing collected, the selections
            // are kept and a toast asks for at least one image.
            if (MediaSelection.selectedImages.size() > 0) {

                if (MediaSelection.albumGroups.size() > 0)
                    MediaSelection.albumGroups.clear();
                if (MediaSelection.extraImages.size() > 0)
                    MediaSelection.extraImages.clear();
                if (MediaSelection.selectedPaths.size() > 0)
                    MediaSelection.selectedPaths.clear();
                if (MediaSelection.downloadEntries.size() > 0)
                    MediaSelection.downloadEntries.clear();
                (new SortSelectionTask()).execute(new Void[0]);
            } else {
                if (progressDialog != null && progressDialog.isShowing())
                    progressDialog.dismiss();
                Toast.makeText(context, "Select At Least One Image", Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * Sorts selectedImages by getOrder() ascending off the UI thread. Collections.sort is stable,
     * so frames with equal order keep their collection order.
     */
    class SortSelectionTask extends AsyncTask<Void, String, String> {

        /**
         * Runs on a background thread. The dialog stays up until onPostExecute.
         */
        @Override
        protected String doInBackground(Void... voids) {
            Collections.sort(MediaSelection.selectedImages, new Comparator() {
                @Override
                public int compare(Object object1, Object object2) {
                    FrameItem p1 = (FrameItem) object1;
                    FrameItem p2 = (FrameItem) object2;
                    return compareItems(p1, p2);
                }

                public int compareItems(FrameItem p1, FrameItem p2) {
                    // Uses Integer.compareTo, so large order values cannot overflow the way
                    // subtracting them could.
                    return Integer.valueOf(p1.getOrder()).compareTo(Integer.valueOf(p2.getOrder()));
                }
            });
            return null;
        }

        @Override
        protected void onPostExecute(String s) {
            launchSelectImage(s);
        }

        /**
         * Dismisses the dialog before leaving. CLEAR_TOP brings an existing SelectImageActivity in
         * the task forward and finishes the activities above it. This activity is not finished
         * here.
         */
        protected void launchSelectImage(String s) {
            super.onPostExecute(s);
            if (progressDialog != null && progressDialog.isShowing())
                progressDialog.dismiss();
            Intent intent = new Intent(AlbumListActivity.this, SelectImageActivity.class);
            intent.putExtra("instaidx", instaIndex);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(intent);
        }
    }

    /**
     * Uses a weak memory cache, memory and disk caching, and RGB_565 bitmaps (2 bytes per pixel
     * instead of 4 for ARGB_8888), with a 400 ms fade-in. On an already initialized singleton,
     * init leaves the existing configuration in place.
     */
    private void initImageLoader() {
        ImageLoaderConfiguration configuration;
        configuration = new ImageLoaderConfiguration.Builder(getApplicationContext()).memoryCache(new WeakMemoryCache())
                .defaultDisplayImageOptions(new DisplayImageOptions.Builder().cacheInMemory(true).cacheOnDisk(true).bitmapConfig(Bitmap.Config.RGB_565).displayer(new FadeInBitmapDisplayer(400))
                        .build()).build();
        imageLoader = ImageLoader.getInstance();
        imageLoader.init(configuration);
    }

    /**
     * Sends the row position under the key "bucketid". Example: tapping row 3 sends 3, and request
     * 11's result carries the id whose badge setCount updates.
     */
    public void openAlbum(int position) {
        Intent intent = new Intent(context, DisplayAlbumActivity.class);
        intent.putExtra("bucketid", position);
        intent.putExtra("instaidx", instaIndex);
        startActivityForResult(intent, 11);
    }

    /**
     * Passed to AlbumListAdapter for thumbnails. It is null after onDestroy until initImageLoader
     * runs again.
     */
    ImageLoader imageLoader;

    /**
     * Static, so it survives across instances of this activity. It is forwarded unchanged to every
     * screen started from here.
     */
    static int instaIndex = 0;


}
