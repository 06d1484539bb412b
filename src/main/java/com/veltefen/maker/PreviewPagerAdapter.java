/*
 * Builds each ViewPager page on demand. instantiateItem decodes frame position.jpg downsampled for
 * the preview size, runs it through the chosen filter, draws it on a square canvas, stretches the
 * theme overlay over it, and makes the Edit button report the position to the activity. The
 * overlay is decoded and filtered once in the constructor, so a theme change needs a new adapter,
 * while the filter index is read again for every page. The page count follows the selected images
 * list, and destroyItem only removes the view.
 */
package com.veltefen.maker;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.os.Environment;
import android.support.v4.view.PagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.norrifen.photovideomaker.R;
import com.norrifen.photovideomaker.tovideo.filter.ImageFilter;
import com.norrifen.photovideomaker.tovideo.utils.MediaSelection;
import com.norrifen.photovideomaker.tovideo.utils.PreferenceManager;

/**
 * The editor's pages: frame i (QyzxcTmp/i.jpg) with the filter and the theme overlay, as the saved
 * video has it, and an Edit button that opens the photo editor on it. The pages decode the frame
 * files themselves, so an edited frame shows at once.
 */
public class PreviewPagerAdapter extends PagerAdapter {

	VideoMakerActivity activity;
	String framesDir;
	int size;
	Bitmap overlay;

	public PreviewPagerAdapter(VideoMakerActivity activity, ImageLoader imageLoader) {
		this.activity = activity;
		framesDir = Environment.getExternalStorageDirectory().getAbsolutePath() + "/" + activity.getString(R.string.app_folder_name) + "/QyzxcTmp";
		size = PreferenceManager.getPreviewSize();
		// The theme path is stored with a file scheme, and stripping it gives BitmapFactory a
		// plain path; the overlay gets the same filter as the frames.
		if (MediaSelection.themePath != null)
			overlay = filtered(decode(MediaSelection.themePath.replace("file://", "")));
	}

	Bitmap decode(String path) {
		BitmapFactory.Options options = new BitmapFactory.Options();
		// The first pass reads only the dimensions so a sample size can be chosen, and the second
		// decodes at that size. A missing or undecodable file returns null, which filtered passes
		// through.
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(path, options);
		options.inSampleSize = VideoMakerActivity.calculateInSampleSize(options, size, size);
		options.inJustDecodeBounds = false;
		return BitmapFactory.decodeFile(path, options);
	}

	Bitmap filtered(Bitmap bitmap) {
		// -1 means no filter; passing null through lets a missing frame file become a page with no
		// image.
		if (bitmap == null || MediaSelection.filterIndex == -1)
			return bitmap;
		return new ImageFilter(activity, bitmap).apply(MediaSelection.filterIndex, false);
	}

	@Override
	public int getCount() {
		return MediaSelection.selectedImages.size();
	}

	@Override
	public Object instantiateItem(ViewGroup container, final int position) {
		View page = LayoutInflater.from(activity).inflate(R.layout.page_preview, container, false);
		Bitmap frame = filtered(decode(framesDir + "/" + position + ".jpg"));
		if (frame != null) {
			// The frame is drawn at its own size from the top-left onto a size x size canvas, so a
			// smaller frame leaves transparent margins; only the overlay is scaled to the full
			// square.
			Bitmap composed = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
			Canvas canvas = new Canvas(composed);
			canvas.drawBitmap(frame, 0, 0, null);
			if (overlay != null)
				canvas.drawBitmap(overlay, null, new Rect(0, 0, size, size), null);
			((ImageView) page.findViewById(R.id.ivPage)).setImageBitmap(composed);
		}
		page.findViewById(R.id.btnPageEdit).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// position is captured per page, so each Edit button opens its own frame.
				activity.openPhotoEditor(position);
			}
		});
		container.addView(page);
		return page;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		container.removeView((View) object);
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		// instantiateItem returns the page view itself as the key object, which is why identity is
		// the match.
		return view == object;
	}
}
