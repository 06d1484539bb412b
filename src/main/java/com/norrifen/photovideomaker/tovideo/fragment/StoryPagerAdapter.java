/*
 * Supplies the two pages of the stories screen and gives both the same image loader: page 0 lists
 * the saved videos and any other position shows the drafts folder.
 */
package com.norrifen.photovideomaker.tovideo.fragment;

import android.content.Context;

import com.nostra13.universalimageloader.core.ImageLoader;

/**
 * My stories pages: the saved videos, then the drafts.
 */
public class StoryPagerAdapter extends android.support.v4.app.FragmentPagerAdapter {
    Context context;
    ImageLoader imageLoader;

    public StoryPagerAdapter(android.support.v4.app.FragmentManager fragmentManager, int startIndex, Context context, ImageLoader imageLoader) {
        super(fragmentManager);
        this.context = context;
        this.imageLoader = imageLoader;
    }

    @Override
    public android.support.v4.app.Fragment getItem(int position) {
        // Only positions 0 and 1 occur, because getCount is two.
        if (position == 0)
            return new VideoListFragment(context, imageLoader);
        return new FolderFragment(context, imageLoader);
    }

    @Override
    public int getCount() {
        return 2;
    }
}
