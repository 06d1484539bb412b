package com.norrifen.photovideomaker.tovideo.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v7.app.b_2;
import android.view.View;

import com.b.a.b.d_2;
import com.b.a.b.e_2;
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
public class DisplayAlbumActivity extends b_2 {
    static CustomTextView titleView;
    int albumIndex;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_display_album);
        albumIndex = getIntent().getIntExtra("bucketid", 0);
        PhotoListAdapter.selectedCount = MediaSelection.albumGroups.get(albumIndex).selectedCount;
        titleView = (CustomTextView) findViewById(R.id.toolbar_title);
        updateSelectionCount();
        findViewById(R.id.ivBtnBack).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        e_2 configuration = new e_2.a_2(getApplicationContext()).a(new com.b.a.a.b.a.c())
                .a(new com.b.a.b.c_2.a_2().b(true).c(true).a(Bitmap.Config.RGB_565).a()).a();
        d_2 imageLoader = d_2.a();
        imageLoader.a(configuration);
        e().add(R.id.flAlbumPhotos, new AlbumPhotosFragment(this, imageLoader, albumIndex));
    }

    /** Static so PhotoListAdapter can refresh the title after each toggle. */
    public static void updateSelectionCount() {
        titleView.setText("Photos (" + PhotoListAdapter.selectedCount + ")");
    }

    @Override
    public void onBackPressed() {
        MediaSelection.albumGroups.get(albumIndex).selectedCount = PhotoListAdapter.selectedCount;
        setResult(RESULT_OK, new Intent().putExtra("bucketid", albumIndex).putExtra("count", PhotoListAdapter.selectedCount));
        finish();
    }
}
