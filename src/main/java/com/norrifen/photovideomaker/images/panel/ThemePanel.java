/*
 * Fills a horizontal list once, at construction: a "None" item, then one item per n_thumb_ file in
 * the Themes folder in name order, then three buttons that open other theme screens. Each theme
 * item carries its overlay uri as a view tag, and a tap copies that tag into the shared
 * MediaSelection.themePath. showSelection matches the tags against themePath and skips the
 * buttons.
 */
package com.norrifen.photovideomaker.images.panel;

import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.os.Environment;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.norrifen.photovideomaker.R;
import com.norrifen.photovideomaker.tovideo.activity.GiftThemeListActivity;
import com.norrifen.photovideomaker.tovideo.activity.ThemeTabActivity;
import com.norrifen.photovideomaker.tovideo.theme.ThemeActivity;
import com.norrifen.photovideomaker.tovideo.utils.MediaSelection;
import com.veltefen.maker.VideoMakerActivity;

import java.io.File;
import java.util.Arrays;

/**
 * The editor's theme panel: "None" and the themes in <app>/Themes (their n_thumb_ images); a tap
 * sets MediaSelection.themePath to the theme's overlay and redraws the editor's pages. Three
 * entries open the theme screens for request 98.
 */
public class ThemePanel {

	Context context;
	VideoMakerActivity activity;
	View view;
	LinearLayout list;
	String themesDir;

	public ThemePanel(Context context, VideoMakerActivity activity) {
		this.context = context;
		this.activity = activity;
		view = LayoutInflater.from(context).inflate(R.layout.panel_theme, null);
		list = (LinearLayout) view.findViewById(R.id.llThemes);
		themesDir = Environment.getExternalStorageDirectory().getPath() + "/" + context.getString(R.string.app_folder_name) + "/Themes";

		addTheme(null, context.getString(R.string.editor_none));
		// list() returns null when the folder is missing or unreadable; the panel then holds only
		// "None" and the three buttons.
		String[] names = new File(themesDir).list();
		if (names != null) {
			// Sorting gives a stable order, because File.list order is not specified.
			Arrays.sort(names);
			for (String name : names)
				if (name.startsWith("n_thumb_"))
					addTheme(name, name.replace("n_thumb_", "").replace(".png", "").replace("_", " "));
		}
		addScreen(R.string.editor_theme_tab, ThemeTabActivity.class);
		addScreen(R.string.editor_theme_pages, ThemeActivity.class);
		addScreen(R.string.editor_theme_gift, GiftThemeListActivity.class);
		showSelection();
	}

	public View getView() {
		return view;
	}

	void addTheme(String thumbName, String title) {
		View item = LayoutInflater.from(context).inflate(R.layout.panel_theme_item, list, false);
		((TextView) item.findViewById(R.id.tvThemeName)).setText(title);
		final String path = thumbName == null ? null : "file://" + themesDir + "/" + thumbName.replace("n_thumb_", "n_");
		if (thumbName != null)
			((ImageView) item.findViewById(R.id.ivThemeThumb)).setImageBitmap(BitmapFactory.decodeFile(themesDir + "/" + thumbName));
		// showSelection compares this tag with MediaSelection.themePath.
		item.setTag(path);
		item.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				MediaSelection.themePath = path;
				showSelection();
				activity.refreshPager();
			}
		});
		list.addView(item);
	}

	void addScreen(int title, final Class<?> screen) {
		Button button = (Button) LayoutInflater.from(context).inflate(R.layout.panel_item, list, false);
		button.setText(title);
		button.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The screen is started from the editor activity, so its result with request code
				// 98 goes to the editor.
				activity.startActivityForResult(new Intent(context, screen), 98);
			}
		});
		list.addView(button);
	}

	void showSelection() {
		for (int i = 0; i < list.getChildCount(); i++) {
			View item = list.getChildAt(i);
			// Only the buttons from addScreen have no tag meant for matching. For theme items, a
			// null tag is selected exactly when themePath is also null.
			if (!(item instanceof Button))
				item.setSelected(item.getTag() == null ? MediaSelection.themePath == null : item.getTag().equals(MediaSelection.themePath));
		}
	}
}
