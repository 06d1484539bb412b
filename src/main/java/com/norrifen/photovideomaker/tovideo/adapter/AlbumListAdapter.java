/*
 * Shows one row per album bucket, with a round cover thumbnail, the album name and a badge holding
 * how many of its items are selected. The constructor copies the bucket list and refills the
 * shared MediaSelection.itemPositions list, and setCount changes one bucket's count and redraws
 * every row. Rows 0 and 1 read their badge count from the copied bucket, and later rows read it
 * from the matching MediaSelection.albumGroups entry. A tap on a row passes its position, kept as
 * the row's tag, to the hosting AlbumListActivity.
 */
package com.norrifen.photovideomaker.tovideo.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;
import com.norrifen.photovideomaker.R;
import com.norrifen.photovideomaker.tovideo.activity.AlbumListActivity;
import com.norrifen.photovideomaker.tovideo.model.AlbumBucket;
import com.norrifen.photovideomaker.tovideo.utils.MediaSelection;
import com.norrifen.photovideomaker.tovideo.view.CustomTextView;

import java.util.ArrayList;

public class AlbumListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder>
        implements View.OnClickListener {
    ImageLoader imageLoader;
    public static class AlbumViewHolder extends RecyclerView.ViewHolder {
        LinearLayout parentCell, cell,addView;
        ImageView thumbnail;
        CustomTextView name;
        CustomTextView countText;
        FrameLayout countBadge;

        public AlbumViewHolder(View view) {
            super(view);
        }
    }

    private Context context;
    ArrayList<AlbumBucket> items = new ArrayList<>();

    public AlbumListAdapter(Context context, ImageLoader imageLoader,
                            ArrayList<AlbumBucket> albums) {
        this.context = context;
        this.imageLoader = imageLoader;
        // Copies the bucket references into this adapter's own list, so adding to or removing from
        // the caller's list later does not change the rows. Changes made to the bucket objects
        // themselves are still seen.
        items.addAll(albums);
        // itemPositions is a static list, so it is cleared before refilling, and a second adapter
        // replaces the first one's values.
        MediaSelection.itemPositions.clear();
        // Record positions 1, 11, 21, ... for the items after the first one
        for (int i = 1, n = 1; i < items.size(); n += 10, i++) {
            MediaSelection.itemPositions.add(n);
            // The check runs after the add, so the first n past the size is still recorded. With
            // 25 buckets the loop adds 1, 11, 21 and 31. With 3 buckets it adds 1 and 11. With one
            // bucket or none it adds nothing.
            if (n > items.size())break;
        }
    }

    /**
     * index must be within the bucket list. Only rows 0 and 1 show this stored count, so for later
     * rows the new value is kept but the badge still comes from MediaSelection.albumGroups. Every
     * row is rebound, not just the changed one.
     */
    public void setCount(int index, int count) {
        items.get(index).selectedCount = count;
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
        AlbumViewHolder holder = (AlbumViewHolder) viewHolder;
        if (getItemViewType(position) == 1) {
            bindAlbum(position, holder);
        } else if (getItemViewType(position) == 2) {
            bindPlaceholder(holder);
        }
    }

    private void bindAlbum(int position, AlbumViewHolder holder) {

        // RGB_565 stores 2 bytes per pixel instead of the 4 of ARGB_8888, halving thumbnail
        // memory. Covers are cached in memory and on disk, so scrolling back reuses them.
        imageLoader.displayImage(items.get(position).coverUri.toString(),
                holder.thumbnail, new DisplayImageOptions.Builder()
                        .displayer(new RoundedBitmapDisplayer(1000)).showImageOnLoading(android.R.drawable.screen_background_light)
                        .cacheInMemory(true).cacheOnDisk(true).bitmapConfig(Bitmap.Config.RGB_565).build());
        holder.name.setText(items.get(position).bucketName);
       holder.addView.setVisibility(View.GONE);
        // onClick parses this tag to know which album to open. It is set on every bind because
        // holders are reused for other positions.
        holder.cell.setTag(position);
        // Even rows get white and odd rows light grey, giving alternating stripes.
        if (position % 2 == 0) {
            holder.parentCell.setBackgroundColor(Color.parseColor("#FFFFFF"));
        } else {
            holder.parentCell.setBackgroundColor(Color.parseColor("#EEEEEE"));
        }
        MediaSelection.getScreenWidth();
        // The first two rows take their badge count from the item itself. Every other row looks
        // its album up in MediaSelection.albumGroups by bucketId.
        if (position == 0 || position == 1) {
            if (items.get(position).selectedCount == 0) {
                holder.countText.setText("");
                holder.countBadge.setBackgroundColor(Color.TRANSPARENT);
            } else {
                holder.countText.setText("" + items.get(position).selectedCount);
                holder.countBadge.setBackgroundResource(R.drawable.album_select_countbg);
            }
        } else {

            int count = MediaSelection.albumGroups.size();
            // Cleared first because a recycled holder may still show another album's badge. If no
            // group matches the bucketId, the badge stays empty.
            holder.countText.setText("");
            holder.countBadge.setBackgroundColor(Color.TRANSPARENT);
            if (count > 0) {
                for (int i = 0; i < count; i++) {

                    // Every group is scanned without stopping, so if two groups share a bucketId
                    // the later one decides the badge.
                    if (MediaSelection.albumGroups.get(i).bucketId.equals(items.get(position).bucketId)) {
                        if (MediaSelection.albumGroups.get(i).selectedCount == 0) {
                            holder.countText.setText("");
                            holder.countBadge.setBackgroundColor(Color.TRANSPARENT);
                        } else {
                            holder.countText.setText(MediaSelection.albumGroups.get(i).selectedCount + "");
                            holder.countBadge.setBackgroundResource(R.drawable.album_select_countbg);
                        }
                    }
                }
            }
        }

    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {

        switch (i) {
            case 1:
                View v = LayoutInflater.from(context).inflate(
                        R.layout.row_album_list, viewGroup, false);
                AlbumViewHolder holder = new AlbumViewHolder(v);
                holder.parentCell = (LinearLayout) v
                        .findViewById(R.id.llGridParentCell);
                holder.cell = (LinearLayout) v.findViewById(R.id.llGridCell);
                holder.cell.setOnClickListener(this);
                holder.thumbnail = (ImageView) v.findViewById(R.id.ivAlbumPhoto);
                holder.name = (CustomTextView) v.findViewById(R.id.tvAlbumName);
                holder.countBadge = (FrameLayout) v.findViewById(R.id.flCount);
                holder.countText = (CustomTextView) v.findViewById(R.id.tvCount);
                holder.addView = (LinearLayout) v.findViewById(R.id.lladdview);
                return holder;
            case 2:
                return null;
            default:
                return null;
        }
    }

    /**
     * Every position reports type 1, so every row is built by case 1 of onCreateViewHolder and
     * filled by bindAlbum.
     */
    @Override
    public int getItemViewType(int position) {
        return 1;
    }

    private void bindPlaceholder(AlbumViewHolder holder) {

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // The tag set in bindAlbum is parsed back to the position. context must be an
            // AlbumListActivity, or the cast throws ClassCastException.
            case R.id.llGridCell:
                ((AlbumListActivity) context).openAlbum(Integer.parseInt(String
                        .valueOf(v.getTag())));
                break;
        }
    }

}
