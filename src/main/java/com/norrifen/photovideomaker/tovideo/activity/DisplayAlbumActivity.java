/*
 * Shows one album's photos and tracks how many are picked. On entry it copies the album group's
 * stored count into the static PhotoListAdapter.selectedCount, which the adapter changes on each
 * toggle and which updateSelectionCount shows in the title. It then configures the shared
 * ImageLoader and adds AlbumPhotosFragment for the album. Back copies the count back into the
 * group and returns the index and count.
 */
package com.norrifen.photovideomaker.tovideo.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;

import com.nostra13.universalimageloader.cache.memory.impl.WeakMemoryCache;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.norrifen.photovideomaker.R;
import com.norrifen.photovideomaker.tovideo.adapter.PhotoListAdapter;
import com.norrifen.photovideomaker.tovideo.fragment.AlbumPhotosFragment;
import com.norrifen.photovideomaker.tovideo.utils.MediaSelection;
import com.norrifen.photovideomaker.tovideo.view.CustomTextView;

/**
 * One album's photos (extra "bucketid" = its position in MediaSelection.albumGroups) in a grid.
 * PhotoListAdapter.selectedCount holds the album's pick count while it is shown; Back stores it in
 * the album's group and returns to the album list (request 11).
 */
public class DisplayAlbumActivity extends AppCompatActivity {
    /**
     * Must be set in onCreate before updateSelectionCount runs; it always points at the most
     * recently created screen's title.
     */
    static CustomTextView titleView;
    int albumIndex;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_display_album);
        albumIndex = getIntent().getIntExtra("bucketid", 0);
        // The counter is shared by all albums, so it is reloaded from this album's group each time
        // an album opens.
        PhotoListAdapter.selectedCount = MediaSelection.albumGroups.get(albumIndex).selectedCount;
        titleView = (CustomTextView) findViewById(R.id.toolbar_title);
        updateSelectionCount();
        findViewById(R.id.ivBtnBack).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        // RGB_565 uses 2 bytes per pixel instead of 4, and weak references let cached bitmaps be
        // reclaimed under memory pressure.
        ImageLoaderConfiguration configuration = new ImageLoaderConfiguration.Builder(getApplicationContext()).memoryCache(new WeakMemoryCache())
                .defaultDisplayImageOptions(new DisplayImageOptions.Builder().cacheInMemory(true).cacheOnDisk(true).bitmapConfig(Bitmap.Config.RGB_565).build()).build();
        ImageLoader imageLoader = ImageLoader.getInstance();
        // ImageLoader is a process-wide singleton; once it is initialised, later init calls keep
        // the first configuration.
        imageLoader.init(configuration);
        getSupportFragmentManager().add(R.id.flAlbumPhotos, new AlbumPhotosFragment(this, imageLoader, albumIndex));
    }

    /** Static so PhotoListAdapter can refresh the title after each toggle. */
    public static void updateSelectionCount() {
        titleView.setText("Photos (" + PhotoListAdapter.selectedCount + ")");
    }

    @Override
    public void onBackPressed() {
        // The count is stored in the group before finishing, so the album list reads the updated
        // value when it resumes.
        MediaSelection.albumGroups.get(albumIndex).selectedCount = PhotoListAdapter.selectedCount;
        setResult(RESULT_OK, new Intent().putExtra("bucketid", albumIndex).putExtra("count", PhotoListAdapter.selectedCount));
        finish();
    }
}
