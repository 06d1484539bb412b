/*
 * Shows the Dropbox listing as grid cells and turns taps into folder navigation or selection
 * changes. The constructor copies the given AlbumItem list, and each bind sets the thumbnail, the
 * folder title and a tinted check overlay when MediaSelection.selectedPaths holds the item's path.
 * Tapping a folder writes DropBoxMainActivity.currentPath and asks the hosting activity to reload,
 * so the context must be that activity. Tapping a file toggles its path in selectedPaths, records
 * a DownloadEntry when selecting, updates MediaSelection.selectedCount and refreshes the activity
 * title. Cells scale in as they bind until the last position has been bound.
 */
package com.norrifen.photovideomaker.tovideo.dropbox;

import android.content.Context;
import android.graphics.Color;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.Interpolator;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.norrifen.photovideomaker.R;
import com.norrifen.photovideomaker.tovideo.utils.MediaSelection;
import com.norrifen.photovideomaker.tovideo.utils.PreferenceManager;
import com.norrifen.photovideomaker.tovideo.view.CustomTextView;

import java.util.ArrayList;

public class FolderAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements View.OnClickListener
{

	ArrayList<AlbumItem> items;
	private Context context;
	/**
	 * Size at construction; animateCell compares maxBoundPosition against itemCount minus one.
	 */
	int itemCount = 0;
	public static int itemType = 0;
	/**
	 * Highest position bound so far, updated in bindItem.
	 */
	private int maxBoundPosition = 0;
	private boolean animationsSuppressed = false;

	public FolderAdapter(Context context, ArrayList<AlbumItem> sourceItems)
	{
		this.context = context;
		items = new ArrayList<AlbumItem>();
		// The copy means the activity clearing albumItems for the next listing does not change
		// this adapter's data.
		items.addAll(sourceItems);
		itemCount = getItemCount();
	}

	@Override
	public int getItemCount()
	{
		return items.size();
	}

	@Override
	public void onBindViewHolder(RecyclerView.ViewHolder holder, int position)
	{
		GridCellHolder pHolder = (GridCellHolder) holder;
		// getItemViewType returns 1 for every position, so bindItem handles each bind.
		if (getItemViewType(position) == 1)
		{
			bindItem(position, pHolder);
		}
		else if (getItemViewType(position) == 2)
		{
			clearHolder(pHolder);
		}
	}

	private void bindItem(int position, GridCellHolder pHolder)
	{
		pHolder.photoView.setImageBitmap(items.get(position).thumbnail);
		// The tag lets onClick get the holder, and its current position, back from the tapped
		// view.
		pHolder.selectionView.setTag(pHolder);
		// animateCell runs before maxBoundPosition is updated, so suppression takes effect only on
		// the bind after the last position has been recorded.
		animateCell(pHolder);
		if (maxBoundPosition < position)
			maxBoundPosition = position;
		// Selection is read from the shared selectedPaths on every bind, so recycled cells show
		// the right state.
		if (MediaSelection.selectedPaths.contains(items.get(position).path))
		{
			pHolder.selectionIcon.setImageResource(R.drawable.ic_select_photo);
			pHolder.selectionView.setBackgroundColor(Color.parseColor("#66000000"));
		}
		else
		{
			pHolder.selectionIcon.setImageBitmap(null);
			pHolder.selectionView.setBackgroundColor(Color.TRANSPARENT);
		}
		if (items.get(position).isFolder)
		{
			pHolder.folderNameView.setVisibility(View.VISIBLE);
			pHolder.folderNameView.setText(items.get(position).title);
		}
		else
		{
			pHolder.folderNameView.setVisibility(View.GONE);
		}
	}

	@Override
	public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType)
	{
		RecyclerView.ViewHolder viewHolder = null;
		switch (viewType)
		{
			// Gallery image cell
			case 1:
				View galleryGridCell = LayoutInflater.from(context).inflate(R.layout.row_photo_dropboxlist, parent, false);
				viewHolder = new GridCellHolder(galleryGridCell);

				((GridCellHolder) viewHolder).frameCell = (FrameLayout) galleryGridCell.findViewById(R.id.flGridCell);
				((GridCellHolder) viewHolder).photoView = (ImageView) galleryGridCell.findViewById(R.id.ivPhoto);
				// A third of the screen width matches the three-column grid, giving square cells;
				// photoView and selectionView share these params so the overlay covers the photo.
				FrameLayout.LayoutParams imageParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, (MediaSelection.getScreenWidth() / 3));
				((GridCellHolder) viewHolder).photoView.setLayoutParams(imageParams);

				((GridCellHolder) viewHolder).selectionView = (ImageView) galleryGridCell.findViewById(R.id.ivSelection);
				((GridCellHolder) viewHolder).selectionView.setOnClickListener(this);
				((GridCellHolder) viewHolder).selectionView.setLayoutParams(imageParams);

				((GridCellHolder) viewHolder).selectionIcon = (ImageView) galleryGridCell.findViewById(R.id.ivSelectionIcon);

				((GridCellHolder) viewHolder).folderNameView = (CustomTextView) galleryGridCell.findViewById(R.id.tvFolderName);

				break;

		}
		// Only view type 1 builds a holder; any other type returns null.
		return viewHolder;
	}

	@Override
	public int getItemViewType(int position)
	{
		return 1;
	}

	private void clearHolder(GridCellHolder holder)
	{
	}

	public static class GridCellHolder extends RecyclerView.ViewHolder
	{
		ImageView photoView, selectionView, selectionIcon;
		FrameLayout frameCell;
		CustomTextView folderNameView;

		public GridCellHolder(View itemView)
		{
			super(itemView);
		}
	}

	@Override
	public void onClick(View v)
	{
		switch (v.getId())
		{
			case R.id.ivSelection:
			{
				GridCellHolder vHolder = (GridCellHolder) v.getTag();
				// getAdapterPosition gives the holder's current position, not the one it was first
				// bound at.
				int index = vHolder.getAdapterPosition();
				String path = items.get(index).path;
				if (items.get(index).isFolder)
				{
					// Example: tapping folder "/Photos" sets currentPath to "/Photos/", and
					// reloadAlbum lists it.
					DropBoxMainActivity.currentPath = path + "/";
					((DropBoxMainActivity) context).reloadAlbum();
				}
				else
				{
					if (MediaSelection.selectedPaths.contains(path))
					{
						vHolder.selectionIcon.setImageBitmap(null);
						vHolder.selectionView.setBackgroundColor(Color.TRANSPARENT);
						// The DownloadEntry stays in place here; FilterSelectionTask removes
						// entries whose path is gone before downloading.
						MediaSelection.selectedPaths.remove(path);
						MediaSelection.selectedCount--;
						DropBoxMainActivity.updateTitle();
					}
					else
					{
						vHolder.selectionIcon.setImageResource(R.drawable.ic_select_photo);
						vHolder.selectionView.setBackgroundColor(Color.parseColor("#66000000"));
						// Each select takes the next download index from PreferenceManager and
						// advances it, e.g. index 4 tags this entry and the counter becomes 5.
						int downloadIndex = PreferenceManager.getDownloadIndex();
						MediaSelection.selectedPaths.add(path);
						DownloadEntry entry = new DownloadEntry();
						entry.label = path;
						entry.index = downloadIndex;
						MediaSelection.downloadEntries.add(entry);
						PreferenceManager.setDownloadIndex(downloadIndex + 1);
						MediaSelection.selectedCount++;
						DropBoxMainActivity.updateTitle();
					}
				}
				break;
			}
		}
	}

	/**
	 * One decelerating interpolator shared by every cell animation.
	 */
	private static final Interpolator interpolator = new DecelerateInterpolator();

	/**
	 * Each cell starts at scale 0 and grows to full size over 200 ms after a 500 ms delay. Example
	 * with 3 items: binds at 0, 1 and 2 animate; the next bind finds maxBoundPosition 2 equal to
	 * itemCount minus one, turns animations off and still animates that cell. With 1 item, the
	 * first bind already turns them off.
	 */
	private void animateCell(GridCellHolder holder)
	{
		if (!animationsSuppressed)
		{
			if (maxBoundPosition == itemCount - 1)
				setAnimationsSuppressed(true);
			holder.frameCell.setScaleY(0);
			holder.frameCell.setScaleX(0);
			holder.frameCell.animate().scaleY(1).scaleX(1).setDuration(200).setInterpolator(interpolator).setStartDelay(500).start();
		}
	}

	public void setAnimationsSuppressed(boolean bool)
	{
		animationsSuppressed = bool;
	}
}
