/*
 * Shows the themes in ThemeActivity.themeList whose name starts with "l" and keeps them current.
 * When ThemeActivity broadcasts "lrefreshadapter" after a download, the receiver marks the item at
 * "pos" as local, stores its new path and rebinds the list. This list holds the same objects as
 * themeList, so those updates show there too. Each newly made view clears the activity's choice,
 * so Next applies no theme until a card is tapped again.
 */
package com.norrifen.photovideomaker.tovideo.theme;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.norrifen.photovideomaker.R;
import com.norrifen.photovideomaker.tovideo.model.ThemeItem2;

import java.util.ArrayList;

/**
 * Lists the themes whose name starts with "l". The context must be a ThemeActivity.
 */
@SuppressLint("ValidFragment")
public class LandscapeThemesFragment extends Fragment {

	RecyclerView recyclerView;
	Context context;
	ThemeAdapter themeAdapter;
	ArrayList<ThemeItem2> themes;
	ImageLoader imageLoader;
	public LandscapeThemesFragment(Context context, ImageLoader imageLoader) {
		this.context = context;
		this.imageLoader = imageLoader;
	}
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.view_album_photos, container, false);
		recyclerView = (RecyclerView) v.findViewById(R.id.rvAlubmPhotos);
		recyclerView.setLayoutManager(new LinearLayoutManager(context));
		ThemeActivity.selectedPosition = -1;
		((ThemeActivity)context).onThemeSelected(null);
		themes = new ArrayList<>();
		// themeList is null until ThemeActivity.onCreate has run, and the list then stays empty.
		if (ThemeActivity.themeList != null) {
			for (ThemeItem2 theme : ThemeActivity.themeList) {
				if (theme.name.startsWith("l")) {
					themes.add(theme);
				}
			}
		}
		themeAdapter = new ThemeAdapter(context, themes, imageLoader, "landscape");
		recyclerView.setAdapter(themeAdapter);
		// A view made again replaces the earlier registration instead of adding a second one.
		LocalBroadcastManager.getInstance(context).unregisterReceiver(themeReceiver);
		LocalBroadcastManager.getInstance(context).registerReceiver(themeReceiver, new IntentFilter("lrefreshadapter"));
		return v;
	}
	@Override
	public void onDestroy() {
		super.onDestroy();
		// The receiver is unregistered in onDestroy rather than with the view, so it stays
		// registered until the fragment itself goes.
		LocalBroadcastManager.getInstance(context).unregisterReceiver(themeReceiver);
	}

	private BroadcastReceiver themeReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			// "pos" indexes this fragment's filtered list.
			int position = intent.getIntExtra("pos", 0);
			// A missing "pos" reads as 0; an index past the end of the list, or a broadcast that
			// arrives before the view exists, is ignored.
			if (themes != null && position < themes.size()) {
				themes.get(position).isOnline = false;
				themes.get(position).themeUrl = intent.getStringExtra("themeurl");
				// Passes the same list back so the adapter rebinds with the changed items.
				themeAdapter.setThemes(themes);
			}
		}
	};
}
