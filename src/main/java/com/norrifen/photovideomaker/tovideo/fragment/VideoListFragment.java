/*
 * Lists the videos that the MediaStore records under the app's folder, newest first, and shows a
 * placeholder layout when there are none. onCreateView runs the query and turns each row into a
 * VideoItem holding its display name, file path and content URI. It then gives a VideoListAdapter
 * both the list and this fragment. deleteVideo removes one entry from that list and updates the
 * views. onCreateView also refills the static MediaSelection.adPositions, which ThemeListFragment
 * shares.
 */
package com.norrifen.photovideomaker.tovideo.fragment;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.norrifen.photovideomaker.R;
import com.norrifen.photovideomaker.tovideo.adapter.VideoListAdapter;
import com.norrifen.photovideomaker.tovideo.model.VideoItem;
import com.norrifen.photovideomaker.tovideo.utils.MediaSelection;

import java.util.ArrayList;

@SuppressLint("ValidFragment")
public class VideoListFragment extends android.support.v4.app.Fragment {
    Context context;
    RelativeLayout emptyLayout;
    ImageLoader imageLoader;
    RecyclerView recyclerView;
    ArrayList<VideoItem> videos = new ArrayList();
    VideoListAdapter videoAdapter;

    /**
     * With this constructor context stays null, so onCreateView skips the query and leaves both
     * views as they were inflated.
     */
    public VideoListFragment() {
    }

    public VideoListFragment(Context context, ImageLoader imageLoader) {
        this.context = context;
        this.imageLoader = imageLoader;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.activity_video_list, container, false);
        this.emptyLayout = (RelativeLayout) rootView.findViewById(R.id.noVideo);
        setupRecyclerView(rootView);
        if (this.context != null) {
            // A view made again lists the videos afresh instead of after the earlier ones.
            this.videos.clear();
            // Selects only rows whose _data path contains "/<app folder>/" somewhere, which
            // includes its subfolders. Sorting by datetaken DESC puts the newest video first.
            Cursor cursor = this.context.getContentResolver().query(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, new String[]{"_id", "_data", "_display_name", "_size", "duration", "date_added"}, "_data like ? ", new String[]{"%/" + getResources().getString(R.string.app_folder_name) + "/%"}, "datetaken DESC");
            MediaSelection.adPositions.clear();
            int pos = 0;
            // Follows the same scheme as ThemeListFragment, adding multiples of 10 until one
            // exceeds the row count. For 12 videos the list holds 0, 10 and 20; for 3 videos, 0
            // and 10.
            for (int i = 0; i < cursor.getCount(); i++) {
                MediaSelection.adPositions.add(Integer.valueOf(pos));
                if (pos > cursor.getCount()) {
                    break;
                }
                pos += 10;
            }
            // Both branches build the adapter the same way. The empty case only skips the row
            // loop, because moveToFirst fails on an empty cursor.
            if (cursor.getCount() <= 0 || !cursor.moveToFirst()) {
                this.videoAdapter = new VideoListAdapter(this.context, this.imageLoader, this);
                this.recyclerView.setAdapter(this.videoAdapter);
                this.videoAdapter.setVideos(this.videos);
            } else {
                do {
                    // The content URI is the external video URI with the row's _id appended as its
                    // last path segment.
                    Uri contentUri = Uri.withAppendedPath(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, getVideoId(cursor));
                    VideoItem videoItem = new VideoItem(getColumnString(cursor, "_display_name"), getColumnString(cursor, "_data"), contentUri);
                    this.videos.add(videoItem);
                } while (cursor.moveToNext());
                this.videoAdapter = new VideoListAdapter(this.context, this.imageLoader, this);
                this.recyclerView.setAdapter(this.videoAdapter);
                this.videoAdapter.setVideos(this.videos);
            }
            if (cursor.getCount() > 0) {
                this.emptyLayout.setVisibility(View.GONE);
                this.recyclerView.setVisibility(View.VISIBLE);
            } else {
                this.emptyLayout.setVisibility(View.VISIBLE);
                this.recyclerView.setVisibility(View.GONE);
            }
            // Closed here because every needed value has been copied into a VideoItem; this cursor
            // is not handed to the activity for management.
            cursor.close();
        }
        return rootView;
    }

    private String getVideoId(Cursor cursor) {
        return String.valueOf(cursor.getLong(cursor.getColumnIndexOrThrow("_id")));
    }

    private String getColumnString(Cursor cursor, String name) {
        return cursor.getString(cursor.getColumnIndexOrThrow(name));
    }

    private void setupRecyclerView(View rootView) {
        this.recyclerView = (RecyclerView) rootView.findViewById(R.id.rvAlubmPhotos);
        this.recyclerView.setLayoutManager(new LinearLayoutManager(this.context, LinearLayoutManager.VERTICAL, false) {
            @Override
            protected int getExtraLayoutSpace(RecyclerView.State state) {
                return 300;
            }
        });
    }

    /**
     * position must be within 0 to videos.size() - 1, or remove throws IndexOutOfBoundsException.
     * Only the list, the views and a toast change here, and the dialog is shown and dismissed
     * within this same call on the UI thread.
     */
    public void deleteVideo(int position) {
        ProgressDialog progressDialog = new ProgressDialog(this.context);
        progressDialog.setMessage("Deleting Video....");
        progressDialog.setCancelable(false);
        progressDialog.show();
        this.videos.remove(position);
        this.videoAdapter.setVideos(this.videos);
        this.videoAdapter.notifyDataSetChanged();
        // When the list is empty after removal, the placeholder is shown instead, matching the
        // check in onCreateView.
        if (this.videos.size() <= 0) {
            this.emptyLayout.setVisibility(View.VISIBLE);
            this.recyclerView.setVisibility(View.GONE);
        } else {
            this.emptyLayout.setVisibility(View.GONE);
            this.recyclerView.setVisibility(View.VISIBLE);
        }
        if (this.context != null) {
            Toast.makeText(this.context, "Video Deleted Successfully", Toast.LENGTH_SHORT).show();
        }
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
    }
}
