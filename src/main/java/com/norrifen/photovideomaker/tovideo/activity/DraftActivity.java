/*
 * Opens the saved drafts: it initialises the shared ImageLoader with default settings, adds
 * FolderFragment to list the draft folders, and wires the toolbar's back icon to the normal Back
 * behaviour.
 */
package com.norrifen.photovideomaker.tovideo.activity;

import android.os.Bundle;
import android.view.View;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.norrifen.photovideomaker.R;
import com.norrifen.photovideomaker.tovideo.fragment.FolderFragment;
import com.norrifen.photovideomaker.ui.base.BaseActivity;

/**
 * Home's Drafts: the saved draft folders (FolderFragment) under a toolbar with Back.
 */
public class DraftActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_draft);
        ImageLoader imageLoader = ImageLoader.getInstance();
        // A default configuration, with no memory or disk caching options set.
        imageLoader.init(new ImageLoaderConfiguration.Builder(getApplicationContext()).build());
        // The fragment receives this activity and the loader it should use for thumbnails.
        getSupportFragmentManager().add(R.id.flDrafts, new FolderFragment(this, imageLoader));
        findViewById(R.id.ivBtnBack).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
    }
}
