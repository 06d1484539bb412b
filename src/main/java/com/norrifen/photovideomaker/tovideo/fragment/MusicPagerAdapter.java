/*
 * Supplies the two pages of the music picker: page 0 is the app's songs and any other position is
 * the device's audio, with the page count fixed at two.
 */
package com.norrifen.photovideomaker.tovideo.fragment;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

/**
 * The two music pages: the app's songs (MusicFragment) and the device's audio (AudioListFragment).
 */
public class MusicPagerAdapter extends FragmentPagerAdapter {

    Context context;

    public MusicPagerAdapter(FragmentManager fragmentManager, int defaultTab, Context context, int mindex) {
        super(fragmentManager);
        this.context = context;
    }

    @Override
    public Fragment getItem(int position) {
        // FragmentPagerAdapter calls this only when no fragment is already attached for the
        // position.
        if (position == 0)
            return new MusicFragment(context);
        return new AudioListFragment(context);
    }

    @Override
    public int getCount() {
        return 2;
    }
}
