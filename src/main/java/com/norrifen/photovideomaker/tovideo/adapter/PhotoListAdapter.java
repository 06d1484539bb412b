/*
 * Shows the photos of one album, chosen by albumIndex into MediaSelection.albumGroups, as a grid
 * of cells one third of the screen width tall, and lets the user toggle each photo's selection.
 * Selection lives in each item's selectedIndex. Toggling also updates the static selectedCount,
 * MediaSelection.selectedPhotoCount and the next index kept by PreferenceManager, then asks
 * DisplayAlbumActivity to update its count. Cells scale in as they are bound until animateIn finds
 * highestBound at the last position counted at construction, after which it returns at once.
 */
package com.norrifen.photovideomaker.tovideo.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.Interpolator;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.norrifen.photovideomaker.R;
import com.norrifen.photovideomaker.tovideo.activity.DisplayAlbumActivity;
import com.norrifen.photovideomaker.tovideo.utils.MediaSelection;
import com.norrifen.photovideomaker.tovideo.utils.PreferenceManager;

public class PhotoListAdapter extends
        RecyclerView.Adapter<RecyclerView.ViewHolder>
        implements View.OnClickListener {

    public static class PhotoViewHolder extends RecyclerView.ViewHolder {

        FrameLayout container;
        ImageView photo, selectionIcon, selectionBox;

        public PhotoViewHolder(View view) {
            super(view);
        }
    }

    ImageLoader imageLoader;
    int albumIndex = 0;
    int lastPosition = 0;
    /**
     * Static, so the count is shared by every PhotoListAdapter and carries over when switching
     * albums. It moves by one on each toggle.
     */
    public static int selectedCount = 0;

    private Context context;
    // Set the Animation Variables
    private static final Interpolator interpolator = new DecelerateInterpolator();
    /**
     * Highest position bound so far. animateIn compares it with lastPosition - 1 to decide when to
     * stop animating.
     */
    private int highestBound = 0;
    private boolean animationDone = false;

    public PhotoListAdapter(Context context, ImageLoader imageLoader,
                            int albumIndex) {
        this.context = context;
        this.imageLoader = imageLoader;
        this.albumIndex = albumIndex;
        // lastPosition holds the item count at construction, not a position, so items added later
        // do not move the point where animation stops.
        this.lastPosition = getItemCount();
    }

    @Override
    public int getItemCount() {
        // With no album groups the grid is empty. Otherwise albumIndex must be a valid group
        // index, or get throws.
        if (MediaSelection.albumGroups.size() > 0) {
            return MediaSelection.albumGroups.get(albumIndex).items.size();
        } else {
            return 0;
        }

    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int i) {
        PhotoViewHolder holder = (PhotoViewHolder) viewHolder;
        if (getItemViewType(i) == 1) {
            bindPhoto(i, holder);
        } else if (getItemViewType(i) == 2) {
            bindPlaceholder(holder);
        }
    }

    private void bindPhoto(int position, PhotoViewHolder holder) {
        imageLoader.displayImage(MediaSelection.albumGroups.get(albumIndex).items.get(position).uri.toString(),
                holder.photo, new DisplayImageOptions.Builder()
                        .showImageOnLoading(android.R.drawable.screen_background_light)
                        .cacheInMemory(true).cacheOnDisk(true).considerExifParams(true).bitmapConfig(Bitmap.Config.RGB_565).build());

        // The holder itself is the tag, so onClick can ask it for its current adapter position
        // instead of a position fixed at bind time.
        holder.selectionBox.setTag(holder);
        // animateIn runs before highestBound is updated, so it sees the bound from earlier binds.
        // With 9 photos, binding position 8 still animates and raises highestBound to 8. The next
        // bind finds 8 == 9 - 1, sets animationDone and animates once more, and later binds skip.
        // If the album was empty at construction, lastPosition - 1 is -1, which highestBound never
        // reaches.
        animateIn(holder);
        if (highestBound < position)
            highestBound = position;
        // A selectedIndex of 0 or more means selected. onClick sets it to -1 to clear it.
        if (MediaSelection.albumGroups.get(albumIndex).items.get(position).selectedIndex >= 0) {
            // Selected cells show the check icon over a black overlay with alpha 0x66 out of 0xFF.
            // Both are reset in the else branch because holders are recycled.
            holder.selectionIcon.setImageResource(R.drawable.ic_select_photo);
            holder.selectionBox.setBackgroundColor(Color
                    .parseColor("#66000000"));

        } else {
            holder.selectionIcon.setImageBitmap(null);
            holder.selectionBox.setBackgroundColor(Color.TRANSPARENT);
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {

        switch (i) {
            case 1:
                View v = LayoutInflater.from(context).inflate(
                        R.layout.row_photo_list, viewGroup, false);
                PhotoViewHolder holder = new PhotoViewHolder(v);

                holder.container = (FrameLayout) v.findViewById(R.id.flGridCell);

                holder.photo = (ImageView) v.findViewById(R.id.ivPhoto);
                // The photo and the selection overlay share one params object, so both are one
                // third of the screen width tall and the overlay covers the whole photo. On a 1080
                // px wide screen that is 360 px.
                FrameLayout.LayoutParams cellParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, MediaSelection.getScreenWidth() / 3);
                holder.photo.setLayoutParams(cellParams);
                holder.selectionBox = (ImageView) v.findViewById(R.id.ivSelection);
                holder.selectionBox.setOnClickListener(this);
                holder.selectionBox.setLayoutParams(cellParams);
                holder.selectionIcon = (ImageView) v
                        .findViewById(R.id.ivSelectionIcon);

                return holder;
            case 2:
                return null;
            default:
                return null;
        }
    }

    @Override
    public int getItemViewType(int position) {
        return 1;
    }

    private void bindPlaceholder(PhotoViewHolder holder) {

    }

    @Override
    public void onClick(View v) {

        switch (v.getId()) {
            case R.id.ivSelection:
                PhotoViewHolder holder = (PhotoViewHolder) v.getTag();

                // A selected photo is cleared: its index becomes -1, both counts go down by one
                // and the overlay is removed.
                if (MediaSelection.albumGroups.get(albumIndex).items.get(holder.getAdapterPosition()).selectedIndex >= 0) {

                    MediaSelection.albumGroups.get(albumIndex).items.get(holder.getAdapterPosition()).selectedIndex = -1;
                    selectedCount--;
                    holder.selectionIcon.setImageBitmap(null);
                    holder.selectionBox.setBackgroundColor(Color.TRANSPARENT);
                    MediaSelection.selectedPhotoCount--;
                    DisplayAlbumActivity.updateSelectionCount();
                } else {
                    // Otherwise the photo takes the next index from PreferenceManager and index +
                    // 1 is stored back, so photos get increasing indices in the order tapped, for
                    // example 4 then 5.
                    int index = PreferenceManager.getSelectionIndex();
                    MediaSelection.albumGroups.get(albumIndex).items.get(holder.getAdapterPosition()).selectedIndex = index;
                    PreferenceManager.setSelectionIndex(++index);
                    selectedCount++;
                    holder.selectionIcon.setImageResource(R.drawable.ic_select_photo);
                    holder.selectionBox.setBackgroundColor(Color
                            .parseColor("#66000000"));
                    MediaSelection.selectedPhotoCount++;
                    DisplayAlbumActivity.updateSelectionCount();

                }
                break;

        }
    }

    private void animateIn(PhotoViewHolder holder) {
        if (animationDone)
            return;
        if (highestBound == (lastPosition-1)) {
            setAnimationDone(true);
        }


        // Scale is set to 0 before animating so the cell starts hidden and grows from nothing.
        holder.container.setScaleY(0);
        holder.container.setScaleX(0);
        // Scale each grid cell in after a fixed 500ms delay
        holder.container.animate()
                .scaleY(1)
                .scaleX(1)
                .setDuration(200)
                .setInterpolator(interpolator)
                .setStartDelay(500).start();


    }

    /**
     * Passing true stops further scale-in animations. animateIn also calls it once the last
     * position has been reached.
     */
    public void setAnimationDone(boolean animationDone) {
        this.animationDone = animationDone;
    }

    /** Redraws the grid. */
    public void refresh() {
        notifyDataSetChanged();
    }
}
