/*
 * Shows theme items as square cards in a RecyclerView and turns a tap on a card's thumbnail into
 * either a download request or a theme selection sent to the owning ThemeFragment. The constructor
 * copies the items and derives selectedName from the file at MediaSelection.themePath. bindThumb
 * compares each item's name with selectedName to show or hide the selection icon, and draws the
 * same background image from a fixed external-storage file behind every thumbnail. bindThumb
 * stores the holder as the thumbnail's tag, and onClick reads that tag back to find the item and
 * its position, so a row must be bound before its click is handled.
 */
package com.norrifen.photovideomaker.tovideo.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Environment;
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
import com.norrifen.photovideomaker.tovideo.fragment.ThemeFragment;
import com.norrifen.photovideomaker.tovideo.model.ThemeItem2;
import com.norrifen.photovideomaker.tovideo.utils.MediaSelection;
import com.norrifen.photovideomaker.tovideo.view.CustomTextView;

import java.io.File;
import java.util.ArrayList;

public class ThemeListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements  View.OnClickListener{
	/**
	 * addAll copies the references into this adapter's own list, so adding or removing items in
	 * the caller's list afterwards does not change what is shown.
	 */
	ArrayList<ThemeItem2> items = new ArrayList<ThemeItem2>();
	String tempImagePath;
	private final Context context;
	ImageLoader imageLoader;
	ThemeFragment listener;
	/**
	 * Base name of the selected theme file, empty when none is selected or the file is missing;
	 * bindThumb compares it case-insensitively, and a deselect in onClick clears it.
	 */
	String selectedName="";

	public ThemeListAdapter(ThemeFragment listener,Context context ,ArrayList<ThemeItem2> items , ImageLoader imageLoader) {
		this.context = context;
		this.items.addAll(items);
		this.imageLoader = imageLoader;
		this.listener = listener;
		if(MediaSelection.themePath!=null){
			File f=new File(MediaSelection.themePath.replace("file://", ""));

			// Strip prefixes and extension so the name can be matched against item names
			if(f.exists()){
				selectedName=f.getName().replace("n_","").replace(".png","").replace("thumb_","");
			}

		}


		// The same file is loaded behind every thumbnail in bindThumb, so all cards share one
		// background.
		tempImagePath = Environment.getExternalStorageDirectory().getAbsolutePath() + "/" + context.getResources().getString(R.string.app_folder_name) + "/QyzxcTmp/0.jpg";

	}

	/**
	 * onCreateViewHolder fills these fields; cardContent and cardLayout both refer to the view
	 * with id llCard.
	 */
	public static class ThemeViewHolder extends RecyclerView.ViewHolder {

		CardView cardView;
		LinearLayout cardContent;
		LinearLayout addViewLayout;
		LinearLayout cardLayout;
		ImageView thumbImage , backImage;
		CustomTextView titleText;
		LinearLayout downloadButtonLayout;
		ImageView selectionIcon;
		FrameLayout   frameLayout;
		ImageButton downloadButton;

		public ThemeViewHolder(View itemView) {
			super(itemView);
		}

	}

	@Override
	public int getItemViewType(int position) {
		return 1;
	}

	@Override
	public int getItemCount() {
		return items.size();
	}

	@Override
	public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {

		ThemeViewHolder h = (ThemeViewHolder) holder;

		if (getItemViewType(position) == 1) {
			bindThumb(position, h);

		} else if (getItemViewType(position) == 2) {
			bindExtra(h);
		}

	}

	private void bindThumb(int position, ThemeViewHolder h) {
		// RGB_565 stores two bytes per pixel and no alpha, and both images are cached in memory
		// and on disk, so rebinding a scrolled row reuses the decoded bitmaps.
		DisplayImageOptions options = new DisplayImageOptions.Builder()
				.showImageOnLoading(android.R.drawable.screen_background_light)
				.cacheInMemory(true)
				.cacheOnDisk(true)
				.bitmapConfig(Bitmap.Config.RGB_565)
				.build();
		imageLoader.displayImage(items.get(position).thumbPath.toString(), h.thumbImage, options);
		imageLoader.displayImage("file://"+tempImagePath, h.backImage, options);
		if (items.get(position).isOnline) {
			h.downloadButtonLayout.setVisibility(View.VISIBLE);
			h.downloadButton.setImageResource(R.drawable.ic_file_download);
		} else {
			// INVISIBLE rather than GONE keeps the button's space, so online and offline cards
			// keep the same layout.
			h.downloadButtonLayout.setVisibility(View.INVISIBLE);
		}

        // The item name loses ".png" and "thumb_" before comparing: "thumb_Rose.png" becomes
        // "Rose", which matches a selectedName of "rose".
        if(selectedName.equalsIgnoreCase(items.get(position).name.replace(".png","").replace("thumb_",""))){
			h.selectionIcon.setVisibility(View.VISIBLE);
		}else{
			h.selectionIcon.setVisibility(View.GONE);
		}
		h.cardLayout.setVisibility(View.VISIBLE);
		h.addViewLayout.setVisibility(View.GONE);
		// The holder is stored as the tag so onClick can recover the item's adapter position; of
		// these views, only the thumbnail has this adapter as its click listener.
		h.thumbImage.setTag(h);
		h.downloadButton.setTag(h);
		h.thumbImage.setTag(h);
		h.selectionIcon.setTag(h);
		h.frameLayout.setTag(h);
	}

	private void bindExtra(ThemeViewHolder h) {

	}

	@Override
	public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

		View view;

		ThemeViewHolder holder = null;

		switch (viewType) {
		case 1:
			view = LayoutInflater.from(context).inflate(R.layout.row_card_themelist, parent, false);
			holder = new ThemeViewHolder(view);

			holder.cardView = (CardView) view.findViewById(R.id.card_view);
			holder.cardContent = (LinearLayout) view.findViewById(R.id.llCard);
			holder.selectionIcon=(ImageView)view.findViewById(R.id.ivSelection);

			LinearLayout.LayoutParams cardParams;

			// The card is square at screen width minus 16dp, and its 8dp margins on each side
			// bring the total back to the full screen width.
			int cardWidth = (MediaSelection.getScreenWidth() - MediaSelection.dpToPx(16));
			int cardHeight = cardWidth;
				cardParams = new LinearLayout.LayoutParams(cardWidth,cardHeight);
				cardParams.gravity = Gravity.CENTER_VERTICAL;
				cardParams.setMargins(MediaSelection.dpToPx(8), MediaSelection.dpToPx(8),
						MediaSelection.dpToPx(8), MediaSelection.dpToPx(8));
				holder.cardView.setLayoutParams(cardParams);
				holder.cardContent.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));

					FrameLayout.LayoutParams adViewParams;
					// The add-view area is also square, 4dp narrower than the screen, and centered
					// in the card's frame.
					adViewParams = new FrameLayout.LayoutParams((MediaSelection.getScreenWidth() - MediaSelection.dpToPx(4)), (MediaSelection.getScreenWidth() - MediaSelection.dpToPx(4)));
					adViewParams.gravity = Gravity.CENTER;
					holder.addViewLayout = (LinearLayout) view.findViewById(R.id.ll_addview);
					holder.addViewLayout.setLayoutParams(adViewParams);

					holder.cardLayout = (LinearLayout) view.findViewById(R.id.llCard);
					holder.backImage = (ImageView)view.findViewById(R.id.ivBCard);
					holder.thumbImage = (ImageView) view.findViewById(R.id.ivCard);
					holder.thumbImage.setOnClickListener(this);
					holder.downloadButtonLayout = (LinearLayout) view.findViewById(R.id.llBtnCard);
					holder.downloadButton = (ImageButton) view.findViewById(R.id.ivBtnCard);
					holder.frameLayout = (FrameLayout) view.findViewById(R.id.flCard);
					holder.titleText = (CustomTextView) view.findViewById(R.id.tvCard);
					break;
		case 2:
		}

		return holder;

	}

	@Override
	public void onClick(View v){
		ThemeViewHolder h = (ThemeViewHolder) v.getTag();
		switch (v.getId()) {
		case R.id.ivCard:
			if (items.get(h.getAdapterPosition()).isOnline) {
				// For an online item the display name loses " Theme" and is lowercased, so "Rose
				// Theme" is sent as "rose", along with the position and the whole item list.
				listener.downloadTheme(items.get(h.getAdapterPosition()).name.replace(" Theme","").toLowerCase(),h.getAdapterPosition(),items);
			}else{
				// Tapping a selected theme clears the selection: title and path become null, the
				// index becomes -1 and no row shows the selection icon again.
				if(h.selectionIcon.getVisibility()==View.VISIBLE){

					MediaSelection.selectedThemeTitle=null;
					h.selectionIcon.setVisibility(View.GONE);
					selectedName="";
					MediaSelection.themePath=null;
					MediaSelection.selectedThemeIndex=-1;
				}else{
					// The title is stored before selectTheme runs, and the path loses "_thumb", so
					// ".../rose_thumb.png" is passed as ".../rose.png"; selectedName and the icon
					// are not changed here.
					MediaSelection.selectedThemeTitle=items.get(h.getAdapterPosition()).name;
					listener.selectTheme(items.get(h.getAdapterPosition()).thumbPath.replace("_thumb",""));
				}
			}
			break;

		}
	}

}
