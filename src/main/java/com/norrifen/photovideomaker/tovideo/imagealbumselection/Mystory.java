/*
 * Lists the user's saved stories as pages in a ViewPager. onCreate stores this activity as
 * activityContext and, when the action bar state is 0, records the theme's action bar height. It
 * then sets up the shared ImageLoader before building the StoryPagerAdapter, which receives
 * startIndex, this context and the loader. shareVideo sends a video file through a chooser with
 * request code 98, and onActivityResult shows a toast when that request returns RESULT_OK.
 */
package com.norrifen.photovideomaker.tovideo.imagealbumselection;

import android.content.Context;
import android.content.Intent;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.View;
import android.widget.Toast;

import com.nostra13.universalimageloader.cache.memory.impl.WeakMemoryCache;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.norrifen.photovideomaker.ErrorLogger;
import com.norrifen.photovideomaker.R;
import com.norrifen.photovideomaker.ui.base.BaseActivity;
import com.norrifen.photovideomaker.ui.base.NavigationDrawer;
import com.norrifen.photovideomaker.tovideo.fragment.StoryPagerAdapter;
import com.norrifen.photovideomaker.tovideo.utils.ActionBarHelper;
import com.norrifen.photovideomaker.tovideo.utils.PreferenceManager;

public class Mystory extends BaseActivity implements NavigationDrawer.NavigationDrawerListener
{
    ViewPager viewPager;
    StoryPagerAdapter adapter;
    Toolbar toolbar;
    /**
     * Handed to StoryPagerAdapter as its starting value; the pager itself always opens at page 0.
     */
    int startIndex = 1;
    ImageLoader imageLoader;
    private String videoPath;
    /**
     * This instance, as StoryPagerAdapter and the toast in onActivityResult use it.
     */
    Context activityContext;
    String outputFolder = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Any exception during setup is logged and shown as a toast, and the remaining steps are
        // skipped.
        try {
            setContentView(R.layout.mystory);

            activityContext = this;

            toolbar = (Toolbar) findViewById(R.id.maintoolbar);
            if (PreferenceManager.getActionBarState() == 0) {
                TypedArray styledAttributes = obtainStyledAttributes(new int[]{android.R.attr.actionBarSize});
                final int actionBarSize = styledAttributes.getDimensionPixelSize(0, -1);
                ActionBarHelper.setActionBarSize(actionBarSize);

            }
            // The loader must be initialized first, because setupViewPager passes it into the
            // adapter.
            initImageLoader();
            setupViewPager();
        } catch (Exception e) {
            ErrorLogger.logError(e);
            Toast.makeText(this, "" + e.toString(), Toast.LENGTH_LONG).show();
        }
    }
    private void setupViewPager() {
        viewPager = (ViewPager) findViewById(R.id.viewpager);
        adapter = new StoryPagerAdapter(getSupportFragmentManager(), startIndex, activityContext, imageLoader);
        viewPager.setAdapter(adapter);
        viewPager.setCurrentItem(0);
    }

    @Override
    public void onGlobalMenuHeaderClick(View v) {

    }
    /**
     * Configures the global ImageLoader with a weak-reference memory cache and default options
     * that cache in memory and on disk, decode to RGB_565 (2 bytes per pixel), and fade images in
     * over 400 ms.
     */
    private void initImageLoader() {
        ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(getApplicationContext())
                .memoryCache(new WeakMemoryCache())
                .defaultDisplayImageOptions(new DisplayImageOptions.Builder()
                        .cacheInMemory(true)
                        .cacheOnDisk(true)
                        .bitmapConfig(Bitmap.Config.RGB_565)
                        .displayer(new FadeInBitmapDisplayer(400))
                        .build())
                .build();
        imageLoader = ImageLoader.getInstance();
        imageLoader.init(config);
    }
    public void shareVideo(String path) {
        videoPath = path;
        Intent intent = new Intent(Intent.ACTION_SEND);
        Uri uri = Uri.parse("file://" + videoPath);
        intent.setType("video/*");
        intent.putExtra(Intent.EXTRA_STREAM, uri);
        startActivityForResult(Intent.createChooser(intent, "Share Video"), 98);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 98 is the request code used by shareVideo; any other result is ignored here.
        if (requestCode == 98) {
            if (resultCode == RESULT_OK) {
                Toast.makeText(activityContext, "Share Successfully", Toast.LENGTH_SHORT).show();
            } else {
                Log.i("Share", "Unsccessfully ");
            }
        }
    }
}
