/*
 * Builds the static themeNames list from the png files in assets/themes, leaving out thumbnails
 * and dropping the extension. It then adds ThemeListFragment, which reads that list. The back icon
 * closes the screen with RESULT_CANCELED.
 */
package com.norrifen.photovideomaker.tovideo.activity;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.norrifen.photovideomaker.R;
import com.norrifen.photovideomaker.tovideo.fragment.ThemeListFragment;

import java.io.IOException;
import java.util.ArrayList;

/** Hosts ThemeListFragment over themeNames, the bundled themes (assets/themes, thumbnails left out). */
public class GiftThemeListActivity extends AppCompatActivity {
	/**
	 * Static and rebuilt on every onCreate, so the fragment always reads the list for the current
	 * screen.
	 */
	public static ArrayList<String> themeNames;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_gift_theme_list);
		themeNames = new ArrayList<String>();
		try {
			for (String file : getAssets().list("themes")) {
				// Example: "rose.png" is added as "rose", and "n_thumb_rose.png" is skipped.
				if (file.endsWith(".png") && !file.contains("_thumb_"))
					themeNames.add(file.replace(".png", ""));
			}
		} catch (IOException e) {
			// If the asset folder cannot be listed, the list stays empty and the screen opens with
			// no themes.
			e.printStackTrace();
		}
		findViewById(R.id.ivBtnBack).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				setResult(RESULT_CANCELED);
				finish();
			}
		});
		ImageLoader imageLoader = ImageLoader.getInstance();
		imageLoader.init(new ImageLoaderConfiguration.Builder(getApplicationContext()).build());
		getSupportFragmentManager().add(R.id.flThemeList, new ThemeListFragment(this, imageLoader));
	}
}
