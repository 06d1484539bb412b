/*
 * Supplies the theme tabs to a pager: position 0 is the square fragment, 1 is the portrait one,
 * and any higher position a LandscapeThemesFragment, each built with the same context and image
 * loader. The caller's count decides how many of these positions exist.
 */
package com.norrifen.photovideomaker.tovideo.theme;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import com.nostra13.universalimageloader.core.ImageLoader;

public class ThemePagerAdapter extends FragmentPagerAdapter {
	int count;
	Context context;
	ImageLoader imageLoader;
	FragmentManager fragmentManager;
	public ThemePagerAdapter(FragmentManager fm, int count, Context context, ImageLoader imageLoader) {
		super(fm);
		this.fragmentManager = fm;
		this.context = context;
		this.count = count;
		this.imageLoader = imageLoader;
	}

	@Override
	public Fragment getItem(int position) {
		// A new fragment is built on each call.
		return position == 0 ? new SquareThemesFragment(context, imageLoader) : (position == 1 ? new PortraitThemesFragment(context, imageLoader): new LandscapeThemesFragment(context, imageLoader));
	}

	// Always recreate pages when the data set changes
	@Override
	public int getItemPosition(Object object) {
		return POSITION_NONE;
	}

	@Override
	public int getCount() {
		// Any count above 3 would give extra landscape pages, since every position past 1 maps
		// there.
		return count;
	}
}
