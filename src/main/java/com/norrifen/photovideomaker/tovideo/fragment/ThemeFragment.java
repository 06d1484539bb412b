/*
 * Lists theme thumbnails found in the app folder's Themes directory and returns the chosen theme
 * to the hosting ThemeTabActivity. onCreateView wires the back button and pull-to-refresh, sets
 * the static themePrefix and appFolder, then posts loadThemes, and each pull runs the scan again.
 * loadThemes rebuilds the static themes list and adapter from the file names. selectTheme stores
 * the pick in MediaSelection.themePath and finishes the activity with RESULT_OK. The context must
 * be a ThemeTabActivity, since the back and select actions cast to it.
 */
package com.norrifen.photovideomaker.tovideo.fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Environment;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.norrifen.photovideomaker.R;
import com.norrifen.photovideomaker.tovideo.activity.ThemeTabActivity;
import com.norrifen.photovideomaker.tovideo.adapter.ThemeListAdapter;
import com.norrifen.photovideomaker.tovideo.model.ThemeItem2;
import com.norrifen.photovideomaker.tovideo.utils.MediaSelection;
import com.norrifen.photovideomaker.tovideo.utils.PreferenceManager;

import java.io.File;
import java.util.ArrayList;

@SuppressLint("ValidFragment")
public class ThemeFragment extends Fragment {
	RecyclerView recyclerView;
	public static ArrayList<ThemeItem2> themes;
	public static ThemeListAdapter themeAdapter;
	SwipeRefreshLayout swipeRefresh;
	Context context;
	ImageLoader imageLoader;
	ArrayList<String> categories;
	/**
	 * Static and lazily rebuilt wherever a path is built, so it survives across instances.
	 */
	private static String appFolder = null;
	ArrayList<String> themeFileNames;
	int themeCount = 0;
	int downloadCount = 0;
	static String themePrefix = "";

	@SuppressLint("ValidFragment")
	public ThemeFragment(Context context, ImageLoader imageLoader) {
		if (context == null) {
			Log.d("context", "cNull");
		}
		this.context = context;
		if (context == null) {
			Log.d("context", "cNull");
		}
		this.imageLoader = imageLoader;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		setHasOptionsMenu(true);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.activity_theme_list, container,
				false);
		setupViews(v);
		PreferenceManager.load();
		// Must be set before loadThemes runs, because only files starting with this prefix plus
		// _thumb are listed.
		themePrefix = "n";
		appFolder = Environment.getExternalStorageDirectory().getPath() + "/"
				+ getResources().getString(R.string.app_folder_name);

			if (context == null) {
				Log.d("context", "mNull");
			}

			recyclerView = (RecyclerView) v.findViewById(R.id.recyclerView);
			setupRecyclerView();

			// The post runs the scan after the view is attached, so the refresh spinner can show
			// first.
			swipeRefresh.post(new Runnable() {
				@Override
				public void run() {
					swipeRefresh.setRefreshing(true);
					loadThemes();
				}
			});


			return v;

	}


	@Override
	public void onResume() {
		super.onResume();
		// Restores the static folder path if it was never set in this process.
		if (appFolder == null) {
			appFolder = Environment.getExternalStorageDirectory().getPath()
					+ "/"
					+ getResources().getString(R.string.app_folder_name);
		}
	}


	View.OnClickListener backClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View view) {
			((ThemeTabActivity) context).setResult(Activity.RESULT_CANCELED);
			((ThemeTabActivity) context).finish();
		}
	};

	private void setupViews(View view) {
		ImageButton btnBack = (ImageButton) view.findViewById(R.id.ivBtnBack);
		btnBack.setOnClickListener(backClickListener);
		swipeRefresh = (SwipeRefreshLayout) view
				.findViewById(R.id.swipe_refresh_layout);
		swipeRefresh
				.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
					@Override
					public void onRefresh() {
						loadThemes();
					}
				});
		int primaryColor = context.getResources().getColor(
				R.color.primary_color);
		// The refresh spinner cycles through four colors, all of them the primary color.
		swipeRefresh.setColorSchemeColors(primaryColor, primaryColor,
				primaryColor, primaryColor);
	}

	private void setupRecyclerView() {
		LinearLayoutManager layoutManager = new LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false) {
			@Override
			protected int getExtraLayoutSpace(RecyclerView.State state) {
				// Lays out 300 extra pixels of rows beyond the visible area.
				return 300;
			}
		};
		recyclerView.setLayoutManager(layoutManager);
	}



	private void loadThemes() {
		swipeRefresh.setRefreshing(true);
		themeFileNames = new ArrayList<String>();
		categories = new ArrayList<String>();
		categories.add("Select Theme");
		themes = new ArrayList<ThemeItem2>();
		String themesPath;
		if (appFolder == null || appFolder.equals(""))
			appFolder = Environment.getExternalStorageDirectory().getPath()
					+ "/"
					+ getResources().getString(R.string.app_folder_name);
		themesPath = appFolder + "/Themes";
		File themesDir = new File(themesPath);
		// The loop adds 0, 10, 20, 30, 40, 50 and 60, then stops because 60 > 50. So offsets
		// always ends with seven entries, and the 40-step bound is never reached.
		MediaSelection.offsets.clear();
		int offset = 0;
		for (int i = 0; i < 40; i++) {
			MediaSelection.offsets.add(offset);
			if (offset > 50)
				break;
			offset += 10;
		}
		if (themesDir.exists()) {
			String details[] = themesDir.list();
			if (details.length > 0) {
				for (String imgPath : details) {
					String filename = new File(imgPath).getName();
					// Example: n_thumb_love_red.png adds n_thumb_love_red to themeFileNames and
					// gives a category of love. Its display name is Love_red.png, which keeps the
					// extension.
					if (!filename.equals(".nomedia")
							&& filename.startsWith(themePrefix + "_thumb")) {
						themeFileNames.add(filename.replace(".png", ""));

						ThemeItem2 theme = new ThemeItem2();
						String tName = filename
								.replace(themePrefix + "_thumb_", "");
						// The category is the text before the first underscore left after the
						// prefix is removed. Categories are deduplicated behind the fixed first
						// entry, Select Theme.
						String category = tName.substring(0, tName.indexOf("_"));
						if (!categories.contains(category))
							categories.add(category);
						tName = tName.substring(0, 1).toUpperCase()
								+ tName.substring(1);
						theme.name = tName;
						theme.thumbPath = "file://" + themesPath + "/" + filename;
						theme.isOnline = false;
						themes.add(theme);
						themeCount++;

					}

				}
			}
		}
		swipeRefresh.setRefreshing(false);
		// A new adapter replaces the static one on every scan, including one that finds no themes.
		themeAdapter = new ThemeListAdapter(this, context, themes,
				imageLoader);
		recyclerView.setAdapter(themeAdapter);

	}

	/**
	 * When online, this only resets downloadCount and makes sure the Themes folder exists. Offline
	 * it does nothing.
	 */
	public void downloadTheme(String category, int index,
			ArrayList<ThemeItem2> themes) {
		if (MediaSelection.isOnline(context)) {
			downloadCount = 0;
			if (appFolder == null)
				appFolder = Environment.getExternalStorageDirectory().getPath()
						+ "/"
						+ getResources().getString(R.string.app_folder_name);
			File themesDir = new File(appFolder + "/Themes");
			if (!themesDir.exists()) {
				themesDir.mkdirs();
			}
		}
	}

	/**
	 * The path string is stored globally before the activity finishes, so the caller reads it from
	 * MediaSelection.themePath.
	 */
	public void selectTheme(String filename) {
		MediaSelection.themePath = filename;
		((ThemeTabActivity) context).setResult(Activity.RESULT_OK);
		((ThemeTabActivity) context).finish();
	}
}
