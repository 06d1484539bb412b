/*
 * Builds the theme list from the thumbnail files in <app>/Themes and shares it with three pager
 * pages through the static themeList. It then turns the marked thumbnail into the paths that
 * MediaSelection keeps. Pages call onThemeSelected on a tap and downloadTheme for a theme that is
 * not yet local. The download runs on its own thread and reports back through a local broadcast
 * whose action begins with the theme's first letter, so only the matching page reacts.
 */
package com.norrifen.photovideomaker.tovideo.theme;

import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Toast;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.norrifen.photovideomaker.R;
import com.norrifen.photovideomaker.tovideo.model.ThemeItem2;
import com.norrifen.photovideomaker.tovideo.utils.MediaSelection;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;

/**
 * Square, portrait and landscape theme lists over the thumbnails in <app>/Themes. A tap marks a
 * theme (onThemeSelected); Next applies the mark (none when null) and returns RESULT_OK.
 */
public class ThemeActivity extends AppCompatActivity {
	public static ArrayList<ThemeItem2> themeList;
	public static int selectedPosition = -1;
	String themesPath;
	String selectedName;
	ImageLoader imageLoader;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_theme);
		themesPath = Environment.getExternalStorageDirectory().getPath() + "/" + getString(R.string.app_folder_name) + "/Themes";
		themeList = new ArrayList<>();
		String[] files = new File(themesPath).list();
		if (files != null) {
			// Sorting by name gives the pages and downloadTheme the same order, so a position in a
			// list filtered by first letter points to the same item in both.
			Arrays.sort(files);
			for (String file : files) {
				if (file.contains("_thumb_")) {
					ThemeItem2 theme = new ThemeItem2();
					theme.name = file;
					theme.thumbPath = themesPath + "/" + file;
					// A file found here is already local, so its url is its own path.
					theme.themeUrl = theme.thumbPath;
					theme.isOnline = false;
					themeList.add(theme);
				}
			}
		}
		imageLoader = ImageLoader.getInstance();
		imageLoader.init(new ImageLoaderConfiguration.Builder(getApplicationContext()).build());
		((ViewPager) findViewById(R.id.vpThemes)).setAdapter(new ThemePagerAdapter(getSupportFragmentManager(), 3, this, imageLoader));
		findViewById(R.id.ivBtnBack).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Back leaves the MediaSelection theme fields as they were.
				setResult(RESULT_CANCELED);
				finish();
			}
		});
		findViewById(R.id.btnNext).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (selectedName == null) {
					MediaSelection.themePath = null;
					MediaSelection.selectedThumbPath = null;
				} else {
					MediaSelection.selectedThumbPath = themesPath + "/" + selectedName;
					MediaSelection.themePath = "file://" + themesPath + "/" + selectedName.replace("thumb_", "");
				}
				setResult(RESULT_OK);
				finish();
			}
		});
	}

	/** Records the tapped thumbnail's name; null = no theme. */
	public void onThemeSelected(String name) {
		selectedName = name;
	}

	/**
	 * Fetches the themeUrl of item pos of the list that the name's first letter picks into
	 * <app>/Themes, then tells that list ("n"/"p"/"lrefreshadapter") the local path.
	 */
	public void downloadTheme(String name, final int pos) {
		// The name must not be empty; the filter below rebuilds the page's list so that pos
		// indexes it.
		final String prefix = name.substring(0, 1);
		ArrayList<ThemeItem2> list = new ArrayList<>();
		for (ThemeItem2 theme : themeList) {
			if (theme.name.startsWith(prefix))
				list.add(theme);
		}
		final String url = list.get(pos).themeUrl;
		new Thread(new Runnable() {
			@Override
			public void run() {
				// Saves the file in the Themes folder under the last segment of the url,
				// overwriting any file of that name.
				final File out = new File(themesPath, url.substring(url.lastIndexOf('/') + 1));
				boolean done;
				try (InputStream in = new URL(url).openStream(); OutputStream os = new FileOutputStream(out)) {
					byte[] buf = new byte[8192];
					for (int n; (n = in.read(buf)) > 0; )
						os.write(buf, 0, n);
					done = true;
				} catch (Exception e) {
					// Any failure deletes whatever was written so far.
					out.delete();
					done = false;
				}
				final boolean ok = done;
				// The toast and the broadcast are sent on the UI thread, so receivers can rebind
				// their adapters directly.
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						if (ok)
							LocalBroadcastManager.getInstance(ThemeActivity.this).sendBroadcast(new Intent(prefix + "refreshadapter").putExtra("pos", pos).putExtra("themeurl", out.getPath()));
						else
							Toast.makeText(ThemeActivity.this, "Download failed", Toast.LENGTH_SHORT).show();
					}
				});
			}
		}).start();
	}
}
