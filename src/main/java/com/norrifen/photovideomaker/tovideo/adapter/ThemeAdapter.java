/*
 * Shows one square card per bundled theme, or an ad slot for ad rows, and acts on two kinds of
 * tap. Tapping the image of an installed theme makes it the chosen theme and closes the hosting
 * activity. Tapping the button of a theme that is not installed copies its image and thumbnail
 * from the assets into the Themes folder. Every bind tags the views with their position, so the
 * one listener, the adapter itself, can find the row. MediaSelection.themePath is both the choice
 * written on a tap and the value each bind compares to show the selection mark.
 */
package com.norrifen.photovideomaker.tovideo.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Environment;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.norrifen.photovideomaker.R;
import com.norrifen.photovideomaker.tovideo.model.ThemeItem;
import com.norrifen.photovideomaker.tovideo.utils.MediaSelection;
import com.norrifen.photovideomaker.tovideo.view.CustomTextView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;

/**
 * The bundled themes (ThemeItem.name = "n_cat_1"): status 99 rows are in <app>/Themes and a tap
 * selects them; status 1 rows show a button that copies the theme and its thumbnail there from the
 * assets and sends "refreshadapter" with "pos". isAd rows show the ad view.
 */
public class ThemeAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements View.OnClickListener {
	ArrayList<ThemeItem> themes = new ArrayList<>();
	Context context;
	ImageLoader imageLoader;
	String themesPath;

	public ThemeAdapter(Context context, ArrayList<ThemeItem> themes, ImageLoader imageLoader) {
		this.context = context;
		// Copies the items into the adapter's own list, so edits to the caller's list show only
		// after setThemes.
		this.themes.addAll(themes);
		this.imageLoader = imageLoader;
		themesPath = Environment.getExternalStorageDirectory().getPath() + "/" + context.getResources().getString(R.string.app_folder_name) + "/Themes";
	}

	public void setThemes(ArrayList<ThemeItem> themes) {
		this.themes = new ArrayList<>(themes);
		notifyDataSetChanged();
	}

	static class ThemeHolder extends RecyclerView.ViewHolder {
		LinearLayout card, adArea, buttonArea;
		ImageView image, selectionIcon;
		CustomTextView title;

		ThemeHolder(View v) {
			super(v);
		}
	}

	@Override
	public int getItemCount() {
		return themes.size();
	}

	@Override
	public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		View v = LayoutInflater.from(context).inflate(R.layout.row_card_themelist, parent, false);
		ThemeHolder h = new ThemeHolder(v);
		// The card is a square one screen width wide less 16 dp, and the 8 dp margins on each side
		// fill the rest: on a 1080 px screen at density 3 the card is 1032 px with 24 px margins.
		int w = MediaSelection.getScreenWidth() - MediaSelection.dpToPx(16);
		LinearLayout.LayoutParams cardParams = new LinearLayout.LayoutParams(w, w);
		cardParams.setMargins(MediaSelection.dpToPx(8), MediaSelection.dpToPx(8), MediaSelection.dpToPx(8), MediaSelection.dpToPx(8));
		v.findViewById(R.id.card_view).setLayoutParams(cardParams);
		h.card = (LinearLayout) v.findViewById(R.id.llCard);
		h.adArea = (LinearLayout) v.findViewById(R.id.ll_addview);
		h.buttonArea = (LinearLayout) v.findViewById(R.id.llBtnCard);
		h.image = (ImageView) v.findViewById(R.id.ivCard);
		h.selectionIcon = (ImageView) v.findViewById(R.id.ivSelection);
		h.title = (CustomTextView) v.findViewById(R.id.tvCard);
		h.image.setOnClickListener(this);
		v.findViewById(R.id.ivBtnCard).setOnClickListener(this);
		return h;
	}

	@Override
	public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
		ThemeHolder h = (ThemeHolder) holder;
		ThemeItem theme = themes.get(position);
		h.card.setVisibility(theme.isAd ? View.GONE : View.VISIBLE);
		h.adArea.setVisibility(theme.isAd ? View.VISIBLE : View.GONE);
		if (theme.isAd) {
			// Holders are reused, so an ad view is made and loaded only the first time a holder
			// shows an ad row.
			if (h.adArea.getChildCount() == 0) {
				AdView adView = new AdView(context);
				h.adArea.addView(adView);
				adView.loadAd(new AdRequest.Builder().build());
			}
			// Ad rows stop here and leave the theme views unbound.
			return;
		}
		String thumb = thumbName(theme.name) + ".png";
		imageLoader.displayImage(theme.downloadStatus == 99 ? "file://" + themesPath + "/" + thumb : "assets://themes/" + thumb, h.image);
		// Drops the two-letter prefix and turns underscores into spaces: "n_cat_1" becomes "Cat
		// 1". The name needs at least three characters.
		String title = theme.name.substring(2).replace("_", " ");
		h.title.setText(Character.toUpperCase(title.charAt(0)) + title.substring(1));
		// INVISIBLE rather than GONE keeps the button's space, so the card's layout does not
		// shift.
		h.buttonArea.setVisibility(theme.downloadStatus == 99 ? View.INVISIBLE : View.VISIBLE);
		// Builds the same string that onClick stores, so the mark shows on the card chosen last.
		h.selectionIcon.setVisibility(("file://" + themesPath + "/" + theme.name + ".png").equals(MediaSelection.themePath) ? View.VISIBLE : View.GONE);
		h.image.setTag(position);
		h.itemView.findViewById(R.id.ivBtnCard).setTag(position);
	}

	/** "n_cat_1" -> "n_thumb_cat_1". */
	private static String thumbName(String name) {
		return name.replaceFirst("_", "_thumb_");
	}

	@Override
	public void onClick(View v) {
		int position = (Integer) v.getTag();
		ThemeItem theme = themes.get(position);
		// An image tap on a theme that is not installed, or a button tap on one that is, does
		// nothing.
		if (v.getId() == R.id.ivCard && theme.downloadStatus == 99) {
			MediaSelection.themePath = "file://" + themesPath + "/" + theme.name + ".png";
			((Activity) context).setResult(Activity.RESULT_OK);
			((Activity) context).finish();
		} else if (v.getId() == R.id.ivBtnCard && theme.downloadStatus != 99) {
			try {
				// Creates the Themes folder if it is missing; the copies need it to exist.
				new File(themesPath).mkdirs();
				copyAsset(theme.name + ".png");
				copyAsset(thumbName(theme.name) + ".png");
			} catch (IOException e) {
				Toast.makeText(context, "Theme could not be installed", Toast.LENGTH_SHORT).show();
				return;
			}
			// The broadcast is sent only after both files are copied; an IOException returns after
			// the toast instead.
			LocalBroadcastManager.getInstance(context).sendBroadcast(new Intent("refreshadapter").putExtra("pos", position));
		}
	}

	private void copyAsset(String file) throws IOException {
		try (InputStream in = context.getAssets().open("themes/" + file); OutputStream out = new FileOutputStream(new File(themesPath, file))) {
			byte[] buf = new byte[8192];
			for (int n; (n = in.read(buf)) > 0; )
				out.write(buf, 0, n);
		}
	}
}
