/*
 * Shows each draft folder name from the static FolderFragment.draftFolders as a centred card, with
 * a thumbnail read from the draft's first frame file on external storage. Thumbnails load through
 * a NonViewAware target and are placed on the card only if the card still expects that URL. The
 * thumbnail and the delete button carry their position as a tag. A thumbnail tap asks the
 * FolderFragment to start preparing that draft, and delete asks for confirmation before removing
 * the folder and its list entry. Cards scale in until the bind after the last position counted at
 * construction.
 */
package com.norrifen.photovideomaker.tovideo.adapter;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.os.Environment;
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
import android.widget.Toast;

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
import com.norrifen.photovideomaker.tovideo.fragment.FolderFragment;
import com.norrifen.photovideomaker.tovideo.utils.MediaSelection;
import com.norrifen.photovideomaker.tovideo.view.CustomTextView;

public class VideoCardAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements View.OnClickListener {
    ImageLoader imageLoader;
    FolderFragment draftStore;
    private Context context;
    private static final Interpolator interpolator = new DecelerateInterpolator();
    /**
     * Draft count when the adapter was built. animateIn stops once highestBound reaches itemTotal
     * - 1, and deleting drafts does not change this value.
     */
    int itemTotal=0;
    private int highestBound = 0;
    public static  class VideoViewHolder extends RecyclerView.ViewHolder {
        CardView card;
        ImageView thumbnail;
        CustomTextView title;
        ImageButton deleteButton;
         ImageButton shareButton;

        public VideoViewHolder(View view) {
            super(view);
        }
    }
    public VideoCardAdapter(Context context, ImageLoader imageLoader,FolderFragment drafts){
        this.context = context;
        this.imageLoader = imageLoader;
        this.draftStore=drafts;
        itemTotal=getItemCount();
    }

    @Override
    public int getItemCount() {
        // The list is static and shared with FolderFragment, so any change there changes the row
        // count. Such a change must be followed by a notify call for the list to match.
        return FolderFragment.draftFolders.size();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int i) {
        VideoViewHolder holder = (VideoViewHolder)viewHolder;
        bindDraft(i, holder);

    }
    private  void bindDraft(int pos,VideoViewHolder holder){

        // IN_SAMPLE_POWER_OF_2 decodes at a power-of-two reduction near the target size, and
        // ARGB_8888 keeps full colour. The 100 ms delay holds each load back briefly after the
        // bind.
        DisplayImageOptions options = new DisplayImageOptions.Builder().showImageForEmptyUri(R.color.trans)
                .cacheInMemory(true).cacheOnDisk(true).imageScaleType(ImageScaleType.IN_SAMPLE_POWER_OF_2).bitmapConfig(Bitmap.Config.ARGB_8888).delayBeforeLoading(100).displayer(new SimpleBitmapDisplayer()).build();
        try {
            String url = "file://" + Environment.getExternalStorageDirectory().getPath() +
                    "/" +context.getResources().getString(R.string.app_folder_name)+"/"+
                    FolderFragment.draftFolders.get(pos)+ "/"+ "frame_00001.jpg";
            // The URL goes under the key R.id.ivVideoThumb, a slot separate from the plain tag set
            // below. This lets the load listener compare URLs while onClick reads the position.
            holder.thumbnail.setTag(R.id.ivVideoThumb, url);
            // NonViewAware decodes for a 320 x 280 dp crop without the loader touching the
            // ImageView. The listener places the bitmap and also sets CENTER_CROP.
            imageLoader.displayImage(url.toString(),new NonViewAware(new ImageSize(MediaSelection.dpToPx(320),MediaSelection.dpToPx(280)), ViewScaleType.CROP), options, new ImageLoadingListener() {

                @Override
                public void onLoadingStarted(String s, View view) {
                }

                @Override
                public void onLoadingFailed(String s, View view, FailReason failReason) {

                }

                @Override
                public void onLoadingComplete(String s, View view, Bitmap bitmap) {
                    // A card bound to another draft while this frame loaded keeps that draft's frame.
                    if (!s.equals(holder.thumbnail.getTag(R.id.ivVideoThumb))) return;
                    holder.thumbnail.setImageBitmap(bitmap);
                    holder.thumbnail.setScaleType(ImageView.ScaleType.CENTER_CROP);
                }

                @Override
                public void onLoadingCancelled(String s, View view) {

                }
            });
        } catch (Exception e) {
        }
        holder.title.setText(FolderFragment.draftFolders.get(pos));
        holder.thumbnail.setTag(pos);
        holder.deleteButton.setTag(pos);
        // As in animateIn, highestBound is raised only after animating, so the card at the last
        // position still animates and the bind after it ends the animations.
        animateIn(holder);
        if (highestBound < pos)
            highestBound = pos;

    }
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        View v = LayoutInflater.from(context).inflate(
                R.layout.row_cardvideo_list, viewGroup, false);
        VideoViewHolder holder = new VideoViewHolder(v);
        holder.card = (CardView) v.findViewById(R.id.card_view);
        // Cards are a fixed 320 dp wide and centred by equal side margins, with 8 dp above and
        // below. If dpToPx(320) is 960 on a 1080 px screen, each side margin is (1080 - 960) / 2 =
        // 60.
        FrameLayout.LayoutParams cardParams = new FrameLayout.LayoutParams(MediaSelection.dpToPx(320), ViewGroup.LayoutParams.WRAP_CONTENT);
        int  sideMargin=( MediaSelection.getScreenWidth()- MediaSelection.dpToPx(320))/2;
        cardParams.gravity=Gravity.CENTER_VERTICAL;
        cardParams.setMargins(sideMargin, MediaSelection.dpToPx(8), sideMargin,MediaSelection.dpToPx(8));
        holder.card.setLayoutParams(cardParams);
        holder.thumbnail = (ImageView) v.findViewById(R.id.ivVideoThumb);
        holder.thumbnail.setOnClickListener(this);
        holder.title = (CustomTextView) v.findViewById(R.id.tvVideoTitle);
        holder.deleteButton = (ImageButton) v.findViewById(R.id.ivBtnDelete);
        holder.deleteButton.setOnClickListener(this);
        holder.shareButton = (ImageButton) v.findViewById(R.id.ivBtnShare);
        // The share button is hidden on every draft card.
        holder.shareButton.setVisibility(View.GONE);
    return holder;
    }

    @Override
    public int getItemViewType(int position) {
        // Every row reports type 0, and onCreateViewHolder ignores the type, so all rows use the
        // same card layout.
        return 0;
    }

    @Override
    public void onClick(View v) {

        // Both listening views carry the position set in bindDraft as their plain tag. pos is
        // final so the dialog callback uses the position that was tapped.
        final int pos = Integer.parseInt(String.valueOf(v.getTag()));
        switch (v.getId()) {
            case R.id.ivVideoThumb:
                // Passes the draft's folder name, not its position.
                draftStore.startPrepareTask(FolderFragment.draftFolders.get(pos));
                break;
            case R.id.ivBtnDelete:
                if (context!=null){
                    AlertDialog.Builder builder = new AlertDialog.Builder(context);
                    builder.setMessage("Are you sure to delete this draft ?");
                    builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // The folder is deleted and its entry removed at pos, which shifts
                            // later drafts up by one. notifyDataSetChanged rebinds all cards so
                            // their tags match the new positions.
                            draftStore.deleteFolder(FolderFragment.draftFolders.get(pos));
                            FolderFragment.draftFolders.remove(pos);
                            notifyDataSetChanged();
                            Toast.makeText(context,"Story Deleted Successfully",Toast.LENGTH_SHORT).show();
                            dialog.dismiss();
                        }
                    });
                    builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    });
                    AlertDialog alert = builder.create();
                    alert.show();
                    // Copies the window's current attributes so only the width, height and margin
                    // change.
                    WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
                    lp.copyFrom(alert.getWindow().getAttributes());
                    // Screens 720 px or wider get a 320 dp dialog. Narrower ones fill the width
                    // with a horizontal margin given as a fraction of the screen: 12 px on a 480
                    // px screen gives 0.025.
                    if (MediaSelection.getScreenWidth() >= 720) {
                        lp.width = MediaSelection.dpToPx(320);
                    } else {
                        lp.width = WindowManager.LayoutParams.FILL_PARENT;
                        lp.horizontalMargin = (float) MediaSelection.dpToPx(8) / MediaSelection.getScreenWidth();
                    }
                    lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
                    alert.getWindow().setAttributes(lp);
                }
             break;
        }
    }
    private boolean animationDone = false;

    private void animateIn(VideoViewHolder holder) {
       if (animationDone ) return ;
       if (highestBound == (itemTotal-1)) setAnimationDone(true);

       holder.thumbnail.setScaleY(0);
       holder.thumbnail.setScaleX(0);
       // Scale the thumbnail in after a fixed 500ms delay
          holder.thumbnail.animate().scaleY(1)
                .scaleX(1)
                 .setDuration(200)
                  .setInterpolator(interpolator)
                   .setStartDelay(500).start();
    }
    /**
     * Passing true stops all further card animations, the same state animateIn sets when the last
     * position is reached.
     */
    public void setAnimationDone(boolean animationDone) {
        this.animationDone = animationDone;
    }
}
