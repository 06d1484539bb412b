/*
 * Shows the portrait themes, meaning the entries of ThemeActivity.themeList whose name starts with
 * "p", in a vertical list through a ThemeAdapter in "portrait" mode. Each time its view is created
 * it clears the activity's selection, rebuilds the filtered list and registers a local receiver
 * for "prefreshadapter". When that broadcast arrives, the receiver marks the theme at the sent
 * index as no longer online, stores its new path and hands the list back to the adapter. The
 * receiver stays registered until onDestroy.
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
 * Lint's check against fragments with constructor arguments is silenced, because this fragment
 * gets its context and image loader through its constructor.
 */
@SuppressLint("ValidFragment")
public class PortraitThemesFragment extends Fragment {

	RecyclerView recyclerView;
	/**
	 * Must be a ThemeActivity, since onCreateView casts it to call onThemeSelected.
	 */
	Context context;
	ThemeAdapter themeAdapter;
	/**
	 * Holds the same item objects as ThemeActivity.themeList, not copies, so the receiver's
	 * changes also show in the activity's list.
	 */
	ArrayList<ThemeItem2> themes;
	ImageLoader imageLoader;
	public PortraitThemesFragment(Context context, ImageLoader imageLoader) {
		this.context = context;
		this.imageLoader = imageLoader;
	}
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
	}
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.view_album_photos, container, false);
		initRecyclerView(v);
		// Clearing the shared index to -1 hides every selection icon, and passing null tells the
		// activity that nothing is chosen in this tab.
		ThemeActivity.selectedPosition = -1;
		((ThemeActivity)context).onThemeSelected(null);
		// Must run after initRecyclerView, because it sets the adapter on recyclerView.
		loadThemes();
		// A view made again replaces the earlier registration instead of adding a second one.
		LocalBroadcastManager.getInstance(context).unregisterReceiver(themeReceiver);
		// Only this action reaches the receiver, while the square tab listens on
		// "nrefreshadapter", so each tab updates only its own list.
		LocalBroadcastManager.getInstance(context).registerReceiver(themeReceiver, new IntentFilter("prefreshadapter"));
		return v;
	}
	@Override
	public void onResume() {
		super.onResume();
	}
	@Override
	public void onDestroy() {
		super.onDestroy();
		LocalBroadcastManager.getInstance(context).unregisterReceiver(themeReceiver);
	}

	private void initRecyclerView(View v) {
		recyclerView = (RecyclerView) v.findViewById(R.id.rvAlubmPhotos);
		recyclerView.setLayoutManager(new LinearLayoutManager(context) {
			@Override
			protected int getExtraLayoutSpace(RecyclerView.State state) {
				// Lays out 300 extra pixels beyond the visible area, so cards just off screen are
				// bound and their thumbnails requested before they scroll in.
				return 300;
			}
		});
	}

	private void loadThemes() {
		// A fresh list on each call, so a recreated view never keeps entries from before.
		themes = new ArrayList<>();
		// With no theme list yet, the adapter gets an empty list and shows zero rows.
		if (ThemeActivity.themeList != null) {
			int iTotal = ThemeActivity.themeList.size();
			// Portrait themes are the ones whose name starts with "p"
			for (int i = 0; i < iTotal; i++) {
				if (ThemeActivity.themeList.get(i).name.startsWith("p")) {
					themes.add(ThemeActivity.themeList.get(i));
				}
			}
		}

		themeAdapter = new ThemeAdapter(context, themes, imageLoader, "portrait");
		recyclerView.setAdapter(themeAdapter);
	}

	private BroadcastReceiver themeReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			// The index falls back to 0 when the extra is missing, and it counts within this
			// fragment's filtered list.
			int position = intent.getIntExtra("pos", 0);

			// Ignores indices at or past the end, for example position 5 when only 3 portrait
			// themes were loaded.
			if (themes != null && themes.size() > position) {
				themes.get(position).isOnline = false;
				themes.get(position).themeUrl = intent.getStringExtra("themeurl");
				if (themeAdapter != null)
					themeAdapter.setThemes(themes);
			}
		}
	};
}
