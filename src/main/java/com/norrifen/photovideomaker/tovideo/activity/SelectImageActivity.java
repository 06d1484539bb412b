/*
 * Shows the current selection in a three-column grid, then prepares the frames for the editor.
 * Next runs WriteFramesTask off the main thread: for each image it reads the size, picks a
 * power-of-two sample size, decodes, centre-crops to a square and scales to the preview size. It
 * writes the result as <i>.jpg, the numbering PhotoEditorActivity uses to find a frame. Only when
 * every frame is written does the task open VideoMakerActivity; any failure stops the loop and
 * shows a toast instead.
 */
package com.norrifen.photovideomaker.tovideo.activity;

import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.Toast;

import com.nostra13.universalimageloader.cache.memory.impl.WeakMemoryCache;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.norrifen.photovideomaker.ErrorLogger;
import com.norrifen.photovideomaker.R;
import com.norrifen.photovideomaker.tovideo.model.FrameItem;
import com.norrifen.photovideomaker.tovideo.utils.MediaSelection;
import com.norrifen.photovideomaker.tovideo.utils.PreferenceManager;
import com.norrifen.photovideomaker.tovideo.view.CustomTextView;
import com.veltefen.maker.VideoMakerActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Shows MediaSelection.selectedImages in order. Next writes each one, centre-cropped to the
 * preview size square, as <app folder>/QyzxcTmp/<i>.jpg and opens the editor; Back returns to the
 * album list. Drafts ("foldername") and the editor's Back open it with the selection already set.
 */
public class SelectImageActivity extends AppCompatActivity {
    ImageLoader imageLoader;
    ProgressDialog progressDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_select_image);
        ((CustomTextView) findViewById(R.id.toolbar_title)).setText("Selected (" + MediaSelection.selectedImages.size() + ")");
        findViewById(R.id.ivBtnBack).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        findViewById(R.id.ivBtnNext).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Each tap starts a new task that rewrites every frame file from the first one.
                new WriteFramesTask().execute();
            }
        });
        ImageLoaderConfiguration configuration = new ImageLoaderConfiguration.Builder(getApplicationContext()).memoryCache(new WeakMemoryCache())
                .defaultDisplayImageOptions(new DisplayImageOptions.Builder().cacheInMemory(true).cacheOnDisk(true).bitmapConfig(Bitmap.Config.RGB_565).build()).build();
        imageLoader = ImageLoader.getInstance();
        imageLoader.init(configuration);
        RecyclerView imageList = (RecyclerView) findViewById(R.id.rvSelectedImages);
        imageList.setLayoutManager(new GridLayoutManager(this, 3));
        imageList.setAdapter(new ImageAdapter());
    }

    /** A fresh album list: the old one's albums were cleared when its Next collected them. */
    @Override
    public void onBackPressed() {
        // CLEAR_TOP finishes the screens stacked above an album list that already exists, instead
        // of adding a second album list on top.
        Intent intent = new Intent(this, AlbumListActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
        finish();
    }

    static class ImageHolder extends RecyclerView.ViewHolder {
        ImageView photo;

        ImageHolder(View view) {
            super(view);
        }
    }

    class ImageAdapter extends RecyclerView.Adapter<ImageHolder> {
        @Override
        public int getItemCount() {
            return MediaSelection.selectedImages.size();
        }

        @Override
        public ImageHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View v = LayoutInflater.from(SelectImageActivity.this).inflate(R.layout.row_photo_list, parent, false);
            ImageHolder holder = new ImageHolder(v);
            holder.photo = (ImageView) v.findViewById(R.id.ivPhoto);
            // Each cell's height is a third of the screen width, so with three columns the cells
            // are roughly square.
            holder.photo.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, MediaSelection.getScreenWidth() / 3));
            return holder;
        }

        @Override
        public void onBindViewHolder(ImageHolder holder, int position) {
            FrameItem frame = MediaSelection.selectedImages.get(position);
            imageLoader.displayImage(frame.isExternal ? "file://" + frame.uri : frame.uri, holder.photo);
        }
    }

    /** Decodes a frame's image: a file path when isExternal, else a content:// uri. */
    private Bitmap decode(FrameItem frame, BitmapFactory.Options options) throws IOException {
        if (frame.isExternal)
            return BitmapFactory.decodeFile(frame.uri, options);
        // The finally block closes the stream even when decoding throws.
        InputStream in = getContentResolver().openInputStream(Uri.parse(frame.uri));
        try {
            // With inJustDecodeBounds set, this returns null and only fills outWidth and
            // outHeight.
            return BitmapFactory.decodeStream(in, null, options);
        } finally {
            in.close();
        }
    }

    class WriteFramesTask extends AsyncTask<Void, Void, Boolean> {
        @Override
        protected void onPreExecute() {
            progressDialog = new ProgressDialog(SelectImageActivity.this, R.style.AppDialogTheme);
            progressDialog.setMessage("Preparing...");
            progressDialog.setCancelable(false);
            progressDialog.show();
        }

        @Override
        protected Boolean doInBackground(Void... voids) {
            File dir = new File(Environment.getExternalStorageDirectory().getPath() + "/"
                    + getResources().getString(R.string.app_folder_name) + "/QyzxcTmp");
            // If the folder cannot be created, FileOutputStream throws below and the task reports
            // failure.
            dir.mkdirs();
            // This is the side length, in pixels, of every square frame written.
            int size = PreferenceManager.getPreviewSize();
            try {
                for (int i = 0; i < MediaSelection.selectedImages.size(); i++) {
                    FrameItem frame = MediaSelection.selectedImages.get(i);
                    // Bounds first, then the largest power-of-2 reduction that keeps the short side
                    // at least the preview size.
                    BitmapFactory.Options options = new BitmapFactory.Options();
                    options.inJustDecodeBounds = true;
                    decode(frame, options);
                    // A file that cannot be decoded leaves -1 here. The loop below is skipped,
                    // source comes back null, and the resulting exception ends the task with
                    // false.
                    int shortSide = Math.min(options.outWidth, options.outHeight);
                    options.inSampleSize = 1;
                    // Example: 4000x3000 with size 720. 3000/2 = 1500 and 3000/4 = 750 both reach
                    // 720, but 3000/8 = 375 does not, so inSampleSize is 4, giving about 1000x750.
                    // If the short side is already below size, the value stays 1 and the crop is
                    // scaled up.
                    while (shortSide / (options.inSampleSize * 2) >= size)
                        options.inSampleSize *= 2;
                    options.inJustDecodeBounds = false;
                    Bitmap source = decode(frame, options);
                    int side = Math.min(source.getWidth(), source.getHeight());
                    // Continuing the example: side is 750, the crop starts at x = (1000 - 750)/2 =
                    // 125, y = 0, and the 750x750 square is scaled to 720x720.
                    Bitmap square = Bitmap.createScaledBitmap(Bitmap.createBitmap(source,
                            (source.getWidth() - side) / 2, (source.getHeight() - side) / 2, side, side), size, size, true);
                    // The file name is the frame's position in selectedImages, so
                    // PhotoEditorActivity's <position>.jpg refers to the same image.
                    FileOutputStream out = new FileOutputStream(new File(dir, i + ".jpg"));
                    square.compress(Bitmap.CompressFormat.JPEG, 90, out);
                    out.close();
                }
            } catch (Exception e) {
                ErrorLogger.logError(e);
                return false;
            }
            return true;
        }

        @Override
        protected void onPostExecute(Boolean written) {
            // The dialog is dismissed before either outcome, so it never stays over the editor or
            // the toast.
            if (progressDialog != null && progressDialog.isShowing())
                progressDialog.dismiss();
            if (written) {
                Intent intent = new Intent(SelectImageActivity.this, VideoMakerActivity.class);
                // Passes the caller's "instaidx" on to the editor, defaulting to 0 when it is
                // absent.
                intent.putExtra("instaidx", getIntent().getIntExtra("instaidx", 0));
                startActivity(intent);
            } else {
                Toast.makeText(SelectImageActivity.this, "Could not read the images", Toast.LENGTH_SHORT).show();
            }
        }
    }
}
