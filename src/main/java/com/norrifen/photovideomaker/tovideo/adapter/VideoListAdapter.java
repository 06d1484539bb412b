/*
 * Shows saved videos as fixed-width cards with a thumbnail, a title, and delete and share buttons,
 * and handles taps on those three views. setVideos replaces the list, records its size for the
 * entry animation and redraws. bindVideo loads each thumbnail through a callback, tags the views
 * with their position and scales the thumbnail in until the last item has appeared. onClick reads
 * the position tag to delete the video after a confirm dialog and tell the VideoListFragment, to
 * share it through the hosting Mystory activity, or to open VideoViewActivity.
 */
package com.norrifen.photovideomaker.tovideo.adapter;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.support.v7.widget.CardView;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.Interpolator;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.assist.ImageSize;
import com.nostra13.universalimageloader.core.assist.ViewScaleType;
import com.nostra13.universalimageloader.core.display.SimpleBitmapDisplayer;
import com.nostra13.universalimageloader.core.imageaware.NonViewAware;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.norrifen.photovideomaker.R;
import com.norrifen.photovideomaker.tovideo.activity.VideoViewActivity;
import com.norrifen.photovideomaker.tovideo.fragment.VideoListFragment;
import com.norrifen.photovideomaker.tovideo.imagealbumselection.Mystory;
import com.norrifen.photovideomaker.tovideo.model.VideoItem;
import com.norrifen.photovideomaker.tovideo.utils.MediaSelection;
import com.norrifen.photovideomaker.tovideo.view.CustomTextView;

import java.io.File;
import java.util.ArrayList;

public class VideoListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements  View.OnClickListener{
	private Context context;
	/**
	 * setVideos keeps the given list itself rather than a copy, and the list starts empty, so
	 * getItemCount is 0 until setVideos is called.
	 */
	ArrayList<VideoItem> videos = new ArrayList<VideoItem>();
	ImageLoader imageLoader;
	VideoListFragment videoListener;
	/**
	 * Size of the list as of the last setVideos call, used only by animateItem to detect the last
	 * row; it stays 0 until setVideos runs.
	 */
	int itemCount=0;

	public void setVideos(ArrayList<VideoItem> videos) {
		this.videos = videos;
		// The count is taken before notifying, so the binds triggered by notifyDataSetChanged see
		// the new size in animateItem.
		itemCount=getItemCount();
		notifyDataSetChanged();
	}

	/**
	 * Highest position bound so far; once it reaches the last index, animateItem locks further
	 * animations.
	 */
	private int maxPosition = 0;
	private boolean animationLocked = false;

	private static final Interpolator interpolator = new DecelerateInterpolator();


	public VideoListAdapter(Context context,ImageLoader imageLoader, VideoListFragment videoListFragment){
		this.context = context;
		this.imageLoader = imageLoader;
		this.videoListener = videoListFragment;
	} 

	public static class VideoViewHolder extends RecyclerView.ViewHolder {
		CardView cardView;
		ImageView thumbImage;
		CustomTextView titleText;
		LinearLayout contentLayout;
		ImageButton deleteButton;
		ImageButton shareButton;

		public VideoViewHolder(View itemView) {
			super(itemView);

		}

	}


	@Override
	public int getItemViewType(int position) {
		// One view type for every row, so every holder comes from row_cardvideo_list.
		return 0;
	}

	@Override
	public int getItemCount() {
		return videos.size();
	}

	@Override
	public void onBindViewHolder(final RecyclerView.ViewHolder holder, int position) {
		VideoViewHolder h = (VideoViewHolder) holder;
		bindVideo(position, h);


	}

	private void bindVideo(int position, VideoViewHolder h) {

		Uri imageUri = videos.get(position).uri;
		// Thumbnails are decoded in full ARGB_8888 color, subsampled by powers of two, cached in
		// memory and on disk, and loaded after a 100ms delay.
		DisplayImageOptions options = new DisplayImageOptions.Builder()
				.showImageForEmptyUri(R.color.trans)
				.cacheInMemory(true)
				.cacheOnDisk(true)
				.imageScaleType(ImageScaleType.IN_SAMPLE_POWER_OF_2)
				.bitmapConfig(Bitmap.Config.ARGB_8888)
				.delayBeforeLoading(100)
				.displayer(new SimpleBitmapDisplayer())
				.build();

		// The keyed tag holds the URI, separate from the plain tag set below that holds the
		// position, so both can live on the same view.
		h.thumbImage.setTag(R.id.ivVideoThumb, imageUri.toString());
		// NonViewAware decodes to a 320 by 280dp target (320*7/8 is 280 in integer math) with crop
		// scaling and leaves the ImageView alone; the bitmap reaches the view only through the
		// listener.
		imageLoader.displayImage(imageUri.toString(), new NonViewAware(new ImageSize(MediaSelection.dpToPx(320), MediaSelection.dpToPx(320*7/8)), ViewScaleType.CROP), options,new ImageLoadingListener() {
			@Override
			public void onLoadingStarted(String s, View view) {

			}

			@Override
			public void onLoadingFailed(String s, View view, FailReason reason) {

			}

			@Override
			public void onLoadingComplete(String s, View view, Bitmap bitmap) {
				// The bitmap is applied only in this completion callback, to the holder h captured
				// when this bind ran, unless the holder has been bound to another video since.
				if (!s.equals(h.thumbImage.getTag(R.id.ivVideoThumb))) return;
				h.thumbImage.setImageBitmap(bitmap);
				h.thumbImage.setScaleType(ImageView.ScaleType.CENTER_CROP);
			}

			@Override
			public void onLoadingCancelled(String s, View view) {

			}
		});

		String title= videos.get(position).title;
		h.contentLayout.setVisibility(View.VISIBLE);
		h.titleText.setText(title.replace(".mp4",""));
		// onClick reads these position tags back with Integer.parseInt(String.valueOf(tag)).
		h.thumbImage.setTag(Integer.valueOf(position));
		h.deleteButton.setTag(Integer.valueOf(position));
		h.shareButton.setTag(Integer.valueOf(position));
		// animateItem runs before maxPosition is updated; with 3 items, binding positions 0, 1 and
		// 2 animates all three and leaves maxPosition at 2, and the next bind matches 2 ==
		// itemCount - 1, sets the lock and still animates that one last time.
		animateItem(h);
		if (maxPosition < position) {
			maxPosition = position;
		}
	}

	@Override
	public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

		View view;
		VideoViewHolder holder;

		// Layout params set on the card below replace those from the inflated layout.
		view = LayoutInflater.from(context).inflate(R.layout.row_cardvideo_list, parent, false);

		holder = new VideoViewHolder(view);

		holder.cardView = (CardView) view.findViewById(R.id.card_view);

		FrameLayout.LayoutParams cardParams;

		int cardWidth = MediaSelection.dpToPx(320);
		int cardHeight = FrameLayout.LayoutParams.WRAP_CONTENT;

		cardParams = new FrameLayout.LayoutParams(cardWidth, cardHeight);
		// Center the fixed-width card horizontally
		int sideMargin= (MediaSelection.getScreenWidth() - MediaSelection.dpToPx(320))/2;
		// The card is 320dp wide with 8dp above and below; for example, if dpToPx(320) is 960 on a
		// 1080-pixel-wide screen, each side margin is 60.
		cardParams.gravity = Gravity.CENTER_VERTICAL;
		cardParams.setMargins(sideMargin,
				MediaSelection.dpToPx(4 * 2), sideMargin, MediaSelection.dpToPx(4 * 2));
		holder.cardView.setLayoutParams(cardParams);

		holder.thumbImage = (ImageView) view.findViewById(R.id.ivVideoThumb);
		holder.thumbImage.setOnClickListener(this);
		holder.titleText = (CustomTextView) view.findViewById(R.id.tvVideoTitle);
		holder.contentLayout= (LinearLayout)view.findViewById(R.id.ll_contentView);
		holder.deleteButton = (ImageButton)view.findViewById(R.id.ivBtnDelete);
		holder.deleteButton.setOnClickListener(this);
		holder.shareButton = (ImageButton)view.findViewById(R.id.ivBtnShare);
		holder.shareButton.setOnClickListener(this);

		return holder;

	}



	@Override
	public void onClick(View v) {
		// Every clickable view was tagged with an Integer position in bindVideo, so the tag parses
		// back to that position.
		int position = Integer.parseInt(String.valueOf(v.getTag()));

		switch (v.getId()) {

		case R.id.ivBtnDelete:
				if(context!=null){
					AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(context);
					alertDialogBuilder.setMessage("Are you sure to delete this video?");
					alertDialogBuilder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {

							// The file and its content-resolver entry are removed only if the file
							// exists, and a resolver failure is printed and ignored; deleteVideo
							// on the fragment is called in every case.
							String filePath=videos.get(position).path;
							Uri uri=videos.get(position).uri;
							File fpath=new File(filePath);
							if(fpath.exists()){
								fpath.delete();
								try{
									context.getContentResolver().delete(uri, null, null);
								}catch (Exception e){
									e.printStackTrace();
								}

							}
							videoListener.deleteVideo(position);
							dialog.dismiss();
						}
					});
					alertDialogBuilder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
						}
					});
					Dialog dialog= alertDialogBuilder.create();
					dialog.show();
					// The dialog is resized after show(); when getScreenWidth() is at least 720 it
					// is 320dp wide, otherwise it spans the screen with a horizontal margin given
					// as a fraction of the width, for example 12 / 480 = 0.025 if dpToPx(8) is 12.
					WindowManager.LayoutParams lp= new WindowManager.LayoutParams();
					lp.copyFrom(dialog.getWindow().getAttributes());
					if(MediaSelection.getScreenWidth() >= 720){
						lp.width= MediaSelection.dpToPx(320);
					}else{
						lp.width= WindowManager.LayoutParams.MATCH_PARENT;
						lp.horizontalMargin= (float) MediaSelection.dpToPx(8) / MediaSelection.getScreenWidth();
					}
					lp.height= WindowManager.LayoutParams.WRAP_CONTENT;
					dialog.getWindow().setAttributes(lp);
				}

			break;

		case R.id.ivBtnShare:


			((Mystory)context).shareVideo(videos.get(position).path);

			break;
		case R.id.ivVideoThumb:
			// The video path and the origin "main" go to VideoViewActivity as extras; the case
			// then falls through to default, which only breaks.
			String videopath= videos.get(position).path;
			Intent viewVideoIntent = new Intent(context, VideoViewActivity.class);
			viewVideoIntent.putExtra("videourl", videopath);
			viewVideoIntent.putExtra("fromactivity", "main");
			context.startActivity(viewVideoIntent);

		default:
			break;
		}

	}



	/**
	 * The thumbnail is set to scale 0 and grows back to full size over 200ms after a 500ms delay;
	 * once the lock is set, rebound rows are shown at their current scale without animating.
	 */
	private void animateItem(VideoViewHolder holder){

		if (!animationLocked) {

			// Stop animating once the last item has been shown
			if (maxPosition == itemCount - 1) {
				setAnimationLocked(true);
			}
			holder.thumbImage.setScaleY(0);
			holder.thumbImage.setScaleX(0);

			holder.thumbImage.animate()
					.scaleY(1).scaleX(1)
					.setDuration(200)
					.setInterpolator(interpolator)
					.setStartDelay(500)
					.start();
		}
	}

	/**
	 * Nothing else in this class clears the lock, so once the last item has been reached,
	 * animations stay off until a caller passes false.
	 */
	public void setAnimationLocked(boolean animationLocked) {
		this.animationLocked = animationLocked;
	}

}
