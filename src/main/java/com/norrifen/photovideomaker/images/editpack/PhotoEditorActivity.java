/*
 * Loads one saved frame into a bitmap, lets the user rotate or flip it, and hands the result back
 * to the caller. Each button tap applies a Matrix to the current bitmap and also updates two
 * counters, rotation and flipMode, that record the net edit. Save uses those counters to decide
 * whether anything changed. If so, it overwrites the JPEG, merges the edit into the shared
 * MediaSelection.editList entry and evicts the cached image. Every exit goes through finishWith,
 * which always returns the frame position.
 */
package com.norrifen.photovideomaker.images.editpack;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.os.Bundle;
import android.os.Environment;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.utils.DiskCacheUtils;
import com.nostra13.universalimageloader.utils.MemoryCacheUtils;
import com.norrifen.photovideomaker.R;
import com.norrifen.photovideomaker.tovideo.utils.MediaSelection;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Rotates and flips the editor's frame "position" (QyzxcTmp/<position>.jpg). Save writes it back
 * and adds the edits to that frame's ImageEditInfo in MediaSelection.editList. Save and Back both
 * return an Intent with "position".
 */
public class PhotoEditorActivity extends AppCompatActivity {

	/**
	 * Index of the frame being edited; it names the file <position>.jpg and selects the editList
	 * entry.
	 */
	int position;
	File frameFile;
	Bitmap bitmap;
	ImageView imageView;
	/**
	 * Net clockwise turn since the screen opened, always one of 0, 90, 180 or 270.
	 */
	int rotation = 0;
	/**
	 * Net horizontal flip, 0 or 1; two flips cancel out.
	 */
	int flipMode = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_photo_editor);
		position = getIntent().getIntExtra("position", 0);
		frameFile = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + "/" + getString(R.string.app_folder_name) + "/QyzxcTmp/" + position + ".jpg");
		bitmap = BitmapFactory.decodeFile(frameFile.getAbsolutePath());
		imageView = (ImageView) findViewById(R.id.ivEditImage);
		imageView.setImageBitmap(bitmap);

		findViewById(R.id.btnEditRotate).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Four taps give 90, 180, 270 and then 0, so save sees no net rotation and skips
				// the write.
				rotation = (rotation + 90) % 360;
				Matrix matrix = new Matrix();
				matrix.postRotate(90);
				transform(matrix);
			}
		});
		findViewById(R.id.btnEditFlip).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				flipMode ^= 1;
				Matrix matrix = new Matrix();
				matrix.postScale(-1, 1);
				transform(matrix);
			}
		});
		findViewById(R.id.btnEditSave).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				save();
			}
		});
		findViewById(R.id.btnEditCancel).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onBackPressed();
			}
		});
	}

	void transform(Matrix matrix) {
		// When the frame file could not be decoded, the taps still change the counters but nothing
		// is drawn, and save skips the write because bitmap is null.
		if (bitmap == null)
			return;
		// Each transform starts from the already edited bitmap, so rotations and flips compose in
		// the order they were tapped.
		bitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
		imageView.setImageBitmap(bitmap);
	}

	/**
	 * The image loader caches frames by uri in memory and on disk, so the old frame is dropped
	 * there for the preview and the saved video to read the new one.
	 */
	void save() {
		// Only a real net change is written; for example, after two flips and four rotations both
		// counters are 0 and the file is left as it was.
		if (bitmap != null && (rotation != 0 || flipMode != 0)) {
			try {
				FileOutputStream out = new FileOutputStream(frameFile);
				bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
				out.close();
			} catch (IOException e) {
				// A failed write is only printed; the editList update, the cache eviction and the
				// RESULT_OK below still happen.
				e.printStackTrace();
			}
			// The guard avoids an index error when editList holds fewer entries than there are
			// frames.
			if (position < MediaSelection.editList.size()) {
				ImageEditInfo info = MediaSelection.editList.get(position);
				// Example: a stored 270 plus a new 180 gives 450 % 360 = 90.
				info.rotation = (info.rotation + rotation) % 360;
				info.flipMode ^= flipMode;
			}
			ImageLoader loader = ImageLoader.getInstance();
			if (loader.isInited()) {
				String uri = "file://" + frameFile.getAbsolutePath();
				MemoryCacheUtils.removeFromCache(uri, loader.getMemoryCache());
				DiskCacheUtils.removeFromCache(uri, loader.getDiskCache());
			}
		}
		finishWith(RESULT_OK);
	}

	void finishWith(int resultCode) {
		Intent data = new Intent();
		data.putExtra("position", position);
		setResult(resultCode, data);
		finish();
	}

	@Override
	public void onBackPressed() {
		// Back and Cancel both end here with RESULT_CANCELED, leaving the file and editList
		// untouched.
		finishWith(RESULT_CANCELED);
	}
}
