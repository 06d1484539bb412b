/*
 * Initialises the shared ImageLoader with default settings and adds ThemeFragment, which lists the
 * themes for the editor's request 98.
 */
package com.norrifen.photovideomaker.tovideo.activity;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.norrifen.photovideomaker.R;
import com.norrifen.photovideomaker.tovideo.fragment.ThemeFragment;

/** Hosts ThemeFragment: the themes in <app>/Themes; its tap sets MediaSelection.themePath (request 98). */
public class ThemeTabActivity extends AppCompatActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_theme_tab);
		ImageLoader imageLoader = ImageLoader.getInstance();
		// The singleton keeps whichever configuration was set first, so this default applies only
		// if no other screen has initialised the loader.
		imageLoader.init(new ImageLoaderConfiguration.Builder(getApplicationContext()).build());
		getSupportFragmentManager().add(R.id.flThemeTab, new ThemeFragment(this, imageLoader));
	}
}
