package com.norrifen.photovideomaker.tovideo.activity;

import android.content.Intent;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;

import com.norrifen.photovideomaker.R;

import java.io.IOException;
import java.io.InputStream;

/**
 * Lists the bundled stickers (assets/stickers); a tap returns "sticker" = "assets://stickers/<file>"
 * with RESULT_OK.
 */
public class StickerActivity extends AppCompatActivity {

	/**
	 * Starts as an empty array so that getCount returns 0, not a null error, when listing fails.
	 */
	String[] stickers = new String[0];

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_sticker);
		try {
			stickers = getAssets().list("stickers");
		} catch (IOException e) {
			e.printStackTrace();
		}
		GridView grid = (GridView) findViewById(R.id.gvStickers);
		grid.setAdapter(new BaseAdapter() {

			@Override
			public int getCount() {
				return stickers.length;
			}

			@Override
			public Object getItem(int position) {
				return stickers[position];
			}

			@Override
			public long getItemId(int position) {
				return position;
			}

			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				// Recycled cells are reused, so each call must reset every property it depends on.
				ImageView image = convertView != null ? (ImageView) convertView : new ImageView(StickerActivity.this);
				image.setContentDescription(stickers[position]);
				// Every cell gets the same height from the sticker_cell dimension, whatever the
				// sticker's shape.
				image.setLayoutParams(new GridView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, getResources().getDimensionPixelSize(R.dimen.sticker_cell)));
				try {
					// Decoding happens on the main thread each time a cell is bound; nothing is
					// cached.
					InputStream in = getAssets().open("stickers/" + stickers[position]);
					image.setImageBitmap(BitmapFactory.decodeStream(in));
					in.close();
				} catch (IOException e) {
					// If opening the asset fails, a recycled cell keeps showing the bitmap it last
					// displayed.
					e.printStackTrace();
				}
				return image;
			}
		});
		grid.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Intent data = new Intent();
				data.putExtra("sticker", "assets://stickers/" + stickers[position]);
				setResult(RESULT_OK, data);
				finish();
			}
		});
	}
}
