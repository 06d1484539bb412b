package com.norrifen.photovideomaker.tovideo.activity;

import android.os.Bundle;
import android.support.v7.app.b_2;

import com.b.a.b.d_2;
import com.b.a.b.e_2;
import com.norrifen.photovideomaker.R;
import com.norrifen.photovideomaker.tovideo.fragment.ThemeFragment;

/** Hosts ThemeFragment: the themes in <app>/Themes; its tap sets MediaSelection.themePath (request 98). */
public class ThemeTabActivity extends b_2 {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_theme_tab);
		d_2 imageLoader = d_2.a();
		imageLoader.a(new e_2.a_2(getApplicationContext()).a());
		e().add(R.id.flThemeTab, new ThemeFragment(this, imageLoader));
	}
}
