package com.norrifen.photovideomaker.tovideo.activity;

import android.os.Bundle;
import android.view.View;

import com.b.a.b.d_2;
import com.b.a.b.e_2;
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
        d_2 imageLoader = d_2.a();
        imageLoader.a(new e_2.a_2(getApplicationContext()).a());
        e().add(R.id.flDrafts, new FolderFragment(this, imageLoader));
        findViewById(R.id.ivBtnBack).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
    }
}
