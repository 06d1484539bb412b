/*
 * Shows the items of one album group, MediaSelection.albumGroups at albumIndex, as a three-column
 * grid backed by PhotoListAdapter. The view is built in onCreateView, so the three-argument
 * constructor must already have set the context, loader and index. With the no-argument
 * constructor context stays null and the grid gets no adapter.
 */
package com.norrifen.photovideomaker.tovideo.fragment;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.norrifen.photovideomaker.R;
import com.norrifen.photovideomaker.tovideo.adapter.PhotoListAdapter;
import com.norrifen.photovideomaker.tovideo.utils.MediaSelection;

import java.util.ArrayList;

public class AlbumPhotosFragment extends Fragment {
	Context context;
	ImageLoader imageLoader;
	int albumIndex;
	public static ArrayList<Object> placeholders = new ArrayList<Object>();

	RecyclerView recyclerView;
	PhotoListAdapter adapter;

    public AlbumPhotosFragment(){
       
    }

	@SuppressLint("ValidFragment")
	public AlbumPhotosFragment(Context context, ImageLoader imageLoader, int albumIndex) {
		this.context = context;
		this.imageLoader = imageLoader;
		this.albumIndex = albumIndex;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.view_album_photos, container, false);
		setupViews(v);
		return v;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
	}

	private void setupViews(View view) {
		recyclerView = (RecyclerView) view.findViewById(R.id.rvAlubmPhotos);
		recyclerView.setLayoutManager(new GridLayoutManager(context, 3));
		// context is tested first, so a null context short-circuits before albumGroups is read. An
		// empty album leaves the grid without an adapter.
		if (context != null && MediaSelection.albumGroups.get(albumIndex).items.size() > 0) {
			adapter = new PhotoListAdapter(context, imageLoader, albumIndex);
			recyclerView.setAdapter(adapter);
			// The adapter receives the same album index and loads its rows through refresh.
			adapter.refresh();
		}
	}
}
