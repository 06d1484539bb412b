/*
 * Binds theme cards for the tab fragments and turns taps into calls on ThemeActivity. The
 * constructor copies the given list and derives selectedName from
 * MediaSelection.selectedThumbPath, and onCreateViewHolder sizes each card by layoutType.
 * bindTheme chooses between a remote and a local thumbnail, shows either a download button or a
 * selected mark, and builds the title. Positions travel through view tags to onClick: a tap on a
 * local thumbnail sets ThemeActivity.selectedPosition and notifies the activity, and a tap on an
 * online theme's button asks the activity to download it. The fragments' receivers later feed the
 * updated items back in through setThemes.
 */
package com.norrifen.photovideomaker.tovideo.theme;

import android.content.Context;
import android.graphics.Bitmap;
import android.support.v7.widget.CardView;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.norrifen.photovideomaker.R;
import com.norrifen.photovideomaker.tovideo.model.ThemeItem2;
import com.norrifen.photovideomaker.tovideo.utils.MediaSelection;
import com.norrifen.photovideomaker.tovideo.view.CustomTextView;

import java.io.File;
import java.util.ArrayList;

/**
 * One listener serves both the thumbnail and the button of every row, and onClick tells them apart
 * by view id.
 */
public class ThemeAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements View.OnClickListener {

	ArrayList<ThemeItem2> themes = new ArrayList<>();
	private final Context context;
	ImageLoader imageLoader;
	String layoutType;
	/**
	 * The chosen thumbnail's file name without "thumb_" and ".png", for example
	 * "thumb_n_sample.png" becomes "n_sample". It stays empty when nothing is chosen or the file
	 * is gone.
	 */
	String selectedName = "";
	public ThemeAdapter(Context context, ArrayList<ThemeItem2> themes, ImageLoader imageLoader, String layoutType) {
		this.context = context;

		// Copying means later changes to the caller's list order reach the adapter only through
		// setThemes, although the items themselves are shared.
		this.themes.addAll(themes);
		this.imageLoader = imageLoader;
		this.layoutType = layoutType;

		if (MediaSelection.selectedThumbPath != null) {
			File file = new File(MediaSelection.selectedThumbPath);
			if (file.exists()) {
				selectedName = file.getName().replace("thumb_", "").replace(".png", "");
			}
		}
	}

	/**
	 * Replaces the list with a fresh copy and redraws every row.
	 */
	public void setThemes(ArrayList<ThemeItem2> themes) {
		this.themes = new ArrayList<>();
		this.themes.addAll(themes);
		notifyDataSetChanged();
	}

	@Override
	public int getItemCount() {
		return themes.size();
	}

	/**
	 * Fields are filled by onCreateViewHolder after construction, not by the constructor.
	 */
	public static class ThemeViewHolder extends RecyclerView.ViewHolder {
		LinearLayout buttonContainer;
		ImageButton downloadButton;
		CardView cardView;
		ImageView thumbnail;
		ImageView selectionIcon;
		CustomTextView titleView;
		LinearLayout cardContainer;
		public ThemeViewHolder(View v) {
			super(v);
		}
	}

	@Override
	public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
		ThemeViewHolder themeHolder = (ThemeViewHolder) holder;

		// getItemViewType returns 1 for every position, so each row goes through bindTheme.
		if (getItemViewType(position) == 1) {
			bindTheme(position, themeHolder);
		} else if (getItemViewType(position) == 2) {
			bindEmptyHolder(themeHolder);
		}
	}

	private void bindTheme(int position, ThemeViewHolder themeHolder) {
		// Shows a placeholder while loading, caches in memory and on disk, and decodes to RGB_565
		// at 2 bytes per pixel instead of ARGB_8888's 4.
		DisplayImageOptions options = new DisplayImageOptions.Builder()
		.showImageOnLoading(android.R.drawable.screen_background_light)
		.cacheInMemory(true)
		.cacheOnDisk(true)
		.bitmapConfig(Bitmap.Config.RGB_565)
		.build();

		if (themes.get(position).isOnline) {
			imageLoader.displayImage(themes.get(position).themeUrl.toString(), themeHolder.thumbnail, options);
			themeHolder.buttonContainer.setVisibility(View.VISIBLE);
			themeHolder.downloadButton.setImageResource(R.drawable.ic_file_download);
		} else {
			themeHolder.buttonContainer.setVisibility(View.INVISIBLE);
			imageLoader.displayImage("file://" + themes.get(position).themeUrl.toString(), themeHolder.thumbnail, options);
		}

		// Worked example: name "thumb_n_my_theme.png" becomes "thumb_n_my_theme", then
		// "n_my_theme" after "thumb_" is removed, and the title built below is 'M' plus "y theme",
		// which gives "My theme".
		String title = themes.get(position).name.replace(".png", "");

		// A match with the chosen thumbnail overrides the branch above, even for an online theme,
		// and shows the button with the select icon.
		if (selectedName.equalsIgnoreCase(title.replace("thumb_", ""))) {
			themeHolder.buttonContainer.setVisibility(View.VISIBLE);
			themeHolder.downloadButton.setImageResource(R.drawable.ic_select_photo);
		} else if (!themes.get(position).isOnline) {
			themeHolder.buttonContainer.setVisibility(View.INVISIBLE);
		}

		// The index is a static on ThemeActivity, and each fragment resets it to -1 when its view
		// is created.
		if (ThemeActivity.selectedPosition == position)
			themeHolder.selectionIcon.setVisibility(View.VISIBLE);
		else
			themeHolder.selectionIcon.setVisibility(View.GONE);

		// Skip the two-character prefix of the name and capitalize the first letter
		themeHolder.titleView.setText(
				Character.toUpperCase(
						title.replace("thumb_", "").substring(2).charAt(0))
						+ title.replace("thumb_", "").substring(3).replace("_", " "));
		// Tags carry the current position to onClick, and they are rewritten on every bind because
		// holders are recycled.
		themeHolder.thumbnail.setTag(position);
		themeHolder.downloadButton.setTag(position);
	}

	@Override
	public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		ThemeViewHolder holder = null;
		// Always true here, since every item reports view type 1.
		if (viewType == 1) {
			View layoutView = LayoutInflater.from(context).inflate(R.layout.row_card_themelist, parent, false);
			holder = new ThemeViewHolder(layoutView);

			holder.cardView = (CardView)layoutView.findViewById(R.id.card_view);
			holder.cardContainer = (LinearLayout)layoutView.findViewById(R.id.llCard);
			if(layoutType.equals("square")) {
				// Square: if getScreenWidth() is 1080 and dpToPx(16) is 48, the card is 1032 by
				// 1032 with dpToPx(8) = 24 margins on each side, which fills the width exactly.
				int w = MediaSelection.getScreenWidth() - MediaSelection.dpToPx(16);
				LinearLayout.LayoutParams cardParams = new LinearLayout.LayoutParams(w, w);
				cardParams.gravity = Gravity.CENTER_VERTICAL;
				cardParams.setMargins(MediaSelection.dpToPx(8), MediaSelection.dpToPx(8), MediaSelection.dpToPx(8), MediaSelection.dpToPx(8));
				holder.cardView.setLayoutParams(cardParams);
				holder.cardContainer.setLayoutParams(new FrameLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
			} else if(layoutType.equals("portrait")) {
				// Portrait: with width 1080 and dpToPx(80) = 240, the card is 840 wide and 1080 +
				// dpToPx(20) tall, for example 1140. The side margins are (1080 - 840) / 2 = 120,
				// which centres it.
				int w = MediaSelection.getScreenWidth() - MediaSelection.dpToPx(80);
				LinearLayout.LayoutParams cardParams = new LinearLayout.LayoutParams(w, MediaSelection.getScreenWidth() + MediaSelection.dpToPx(20));
				cardParams.gravity = Gravity.CENTER_VERTICAL;
				int horizontalSpacing = (MediaSelection.getScreenWidth() - w)/2;
				cardParams.setMargins(horizontalSpacing, MediaSelection.dpToPx(8), horizontalSpacing, 0);
				holder.cardView.setLayoutParams(cardParams);
				holder.cardContainer.setLayoutParams(new FrameLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
			} else {
				// Any other layoutType gets a card wider than it is tall: the screen width less
				// dpToPx(16) by the screen width less dpToPx(100).
				LinearLayout.LayoutParams cardParams = new LinearLayout.LayoutParams(MediaSelection.getScreenWidth() - MediaSelection.dpToPx(16), MediaSelection.getScreenWidth() - MediaSelection.dpToPx(100));
				cardParams.gravity = Gravity.CENTER_VERTICAL;
				cardParams.setMargins(MediaSelection.dpToPx(8), MediaSelection.dpToPx(8), MediaSelection.dpToPx(8), MediaSelection.dpToPx(8));
				holder.cardView.setLayoutParams(cardParams);
				holder.cardContainer.setLayoutParams(new FrameLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
			}
			holder.thumbnail = (ImageView)layoutView.findViewById(R.id.ivCard);
			holder.selectionIcon = (ImageView)layoutView.findViewById(R.id.ivSelection);
			holder.thumbnail.setOnClickListener(this);

			holder.buttonContainer = (LinearLayout)layoutView.findViewById(R.id.llBtnCard);
			holder.downloadButton = (ImageButton)layoutView.findViewById(R.id.ivBtnCard);
			holder.downloadButton.setOnClickListener(this);

			holder.titleView = (CustomTextView)layoutView.findViewById(R.id.tvCard);
		}
		return holder;
	}

	@Override
	public int getItemViewType(int position) {
		return 1;
	}

	private void bindEmptyHolder(ThemeViewHolder themeHolder) {

	}

	@Override
	public void onClick(View v) {
		switch(v.getId()) {
		case R.id.ivCard:
			// Reads back the position stored as a tag in bindTheme.
			int position = Integer.parseInt(String.valueOf(v.getTag()));

			// Only downloaded themes can be selected, so taps on online ones do nothing.
			if (!themes.get(position).isOnline) {
				ThemeActivity.selectedPosition = position;
				((ThemeActivity) context).onThemeSelected(themes.get(position).name);
				// A full refresh moves the selection icon from the old row to the new one.
				notifyDataSetChanged();
			}
			break;

		case R.id.ivBtnCard:
			int btnPosition = Integer.parseInt(String.valueOf(v.getTag()));
			// Only online themes are downloaded. The position passed matches the owning fragment's
			// filtered list, because the adapter copied that list in order.
			if (themes.get(btnPosition).isOnline) {
				((ThemeActivity) context).downloadTheme(themes.get(btnPosition).name.replace(" Theme", "").toLowerCase(), btnPosition);
			}
			break;
		}
	}
}
