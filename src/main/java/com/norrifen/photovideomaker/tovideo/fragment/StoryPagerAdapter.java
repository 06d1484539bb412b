package com.norrifen.photovideomaker.tovideo.fragment;

import android.content.Context;

import com.nostra13.universalimageloader.core.ImageLoader;

/**
 * My stories pages: the saved videos, then the drafts.
 */
public class StoryPagerAdapter extends android.support.v4.b.u {
    Context context;
    ImageLoader imageLoader;

    public StoryPagerAdapter(android.support.v4.b.p fragmentManager, int startIndex, Context context, ImageLoader imageLoader) {
        super(fragmentManager);
        this.context = context;
        this.imageLoader = imageLoader;
    }

    @Override
    public android.support.v4.b.k a(int position) {
        if (position == 0)
            return new VideoListFragment(context, imageLoader);
        return new FolderFragment(context, imageLoader);
    }

    @Override
    public int b() {
        return 2;
    }
}
