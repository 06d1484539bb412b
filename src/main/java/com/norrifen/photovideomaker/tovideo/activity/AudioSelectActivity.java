/*
 * Hosts the music pages in a ViewPager, with a search box above them. Each text change is sent as
 * a local broadcast named "searchmusic", with the current text under "message". The pager adapter
 * receives defaultTab and the "mindex" extra (0 if missing), and the first page is shown. Back,
 * from the button or the system key, returns RESULT_CANCELED and closes the screen.
 */
package com.norrifen.photovideomaker.tovideo.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageButton;

import com.norrifen.photovideomaker.R;
import com.norrifen.photovideomaker.tovideo.fragment.MusicPagerAdapter;

public class AudioSelectActivity extends AppCompatActivity {

    MusicPagerAdapter pagerAdapter;
    ViewPager viewPager;
    Toolbar toolbar;
    ImageButton backButton;
    Context context;
    /**
     * Handed to MusicPagerAdapter and not changed in this class.
     */
    int defaultTab = 1;


    private void initBackButton() {
        backButton = (ImageButton) findViewById(R.id.ivBtnBack);
        backButton.setOnClickListener(backClickListener);
    }

    /**
     * Needs context, so it must run after onCreate assigns it.
     */
    private void setupViewPager(int mindex) {
        viewPager = (ViewPager) findViewById(R.id.viewpager);
        pagerAdapter = new MusicPagerAdapter(getSupportFragmentManager(), defaultTab, context, mindex);
        viewPager.setAdapter(pagerAdapter);
        viewPager.setCurrentItem(0);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        setContentView(R.layout.activity_music_list);
        context = this;
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        initBackButton();
        ((EditText) findViewById(R.id.etSearchMusic)).addTextChangedListener(searchWatcher);
        // Without a "mindex" extra, the adapter receives 0.
        setupViewPager(getIntent().getIntExtra("mindex", 0));
    }

    @Override
    protected void onDestroy() {
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        super.onDestroy();
    }

    View.OnClickListener backClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            onBackPressed();
        }
    };

    // The device audio list (AudioListFragment) narrows to the typed text.
    TextWatcher searchWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            // Fires on every edit, including an empty string when the box is cleared.
            // LocalBroadcastManager delivers only within this process.
            android.support.v4.content.LocalBroadcastManager.getInstance(context).sendBroadcast(new Intent("searchmusic").putExtra("message", s.toString()));
        }

        @Override
        public void afterTextChanged(Editable s) {
        }
    };

    @Override
    public void onBackPressed() {
        // Replaces the default back behaviour, so this screen always ends as cancelled when left
        // this way.
        setResult(RESULT_CANCELED);
        finish();
    }

}
