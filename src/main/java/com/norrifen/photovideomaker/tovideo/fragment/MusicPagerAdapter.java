package com.norrifen.photovideomaker.tovideo.fragment;

import android.content.Context;
import android.support.v4.b.k;
import android.support.v4.b.p;
import android.support.v4.b.u;

/**
 * The two music pages: the app's songs (MusicFragment) and the device's audio (AudioListFragment).
 */
public class MusicPagerAdapter extends u {

    Context context;

    public MusicPagerAdapter(p fragmentManager, int defaultTab, Context context, int mindex) {
        super(fragmentManager);
        this.context = context;
    }

    @Override
    public k a(int position) {
        if (position == 0)
            return new MusicFragment(context);
        return new AudioListFragment(context);
    }

    @Override
    public int b() {
        return 2;
    }
}
