/*
 * Builds the theme list from the names in GiftThemeListActivity.themeNames and keeps it current as
 * themes finish downloading. loadThemes keeps names that start with "n" and marks each with
 * downloadStatus 99 when its png already exists in the Themes folder, or 1 otherwise. It adds isAd
 * copies at some positions and hands the list to a ThemeAdapter. RefreshReceiver listens for the
 * "refreshadapter" local broadcast, sets the item at the given position to 99, re-sorts the list
 * and pushes it to the same adapter. loadThemes also refills the static
 * MediaSelection.adPositions, which VideoListFragment rewrites too.
 */
package com.norrifen.photovideomaker.tovideo.fragment;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Environment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.norrifen.photovideomaker.R;
import com.norrifen.photovideomaker.tovideo.activity.GiftThemeListActivity;
import com.norrifen.photovideomaker.tovideo.adapter.ThemeAdapter;
import com.norrifen.photovideomaker.tovideo.model.ThemeItem;
import com.norrifen.photovideomaker.tovideo.utils.MediaSelection;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

@SuppressLint({"ValidFragment"})
public class ThemeListFragment extends android.support.v4.app.Fragment {
    Context context;
    ImageLoader imageLoader;
    RecyclerView recyclerView;
    private BroadcastReceiver refreshReceiver = new RefreshReceiver();
    ThemeAdapter themeAdapter;
    // Includes the isAd copies, so broadcast positions index this list, not themeNames.
    ArrayList<ThemeItem> themes;

    class RefreshReceiver extends BroadcastReceiver {

        class StatusComparator implements Comparator<ThemeItem> {
            StatusComparator() {
            }

            @Override
            public int compare(ThemeItem first, ThemeItem second) {
                // Sorts in ascending order, so items still at status 1 come before those at 99.
                // Collections.sort is stable, so items with the same status keep their existing
                // order.
                return Integer.valueOf(first.downloadStatus).compareTo(Integer.valueOf(second.downloadStatus));
            }
        }

        RefreshReceiver() {
        }

        @Override
        public void onReceive(Context context, Intent intent) {
            // A missing "pos" extra defaults to 0, the first item.
            int position = intent.getIntExtra("pos", 0);
            // Ignores positions at or past the end of the list, and does nothing before loadThemes
            // has created the list.
            if (ThemeListFragment.this.themes != null && ThemeListFragment.this.themes.size() > position) {
                ThemeListFragment.this.themes.get(position).downloadStatus = 99;
                // Re-sorting after the change moves the newly finished item behind every pending
                // one, so other items' positions can shift between broadcasts.
                Collections.sort(ThemeListFragment.this.themes, new StatusComparator());
                if (ThemeListFragment.this.themeAdapter != null) {
                    ThemeListFragment.this.themeAdapter.setThemes(ThemeListFragment.this.themes);
                }
            }
        }
    }

    public ThemeListFragment(Context context, ImageLoader imageLoader) {
        this.context = context;
        this.imageLoader = imageLoader;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.view_album_photos, container, false);
        setupRecyclerView(rootView);
        loadThemes();
        // A view made again replaces the earlier registration instead of adding a second one.
        android.support.v4.content.LocalBroadcastManager.getInstance(this.context).unregisterReceiver(this.refreshReceiver);
        android.support.v4.content.LocalBroadcastManager.getInstance(this.context).registerReceiver(this.refreshReceiver, new IntentFilter("refreshadapter"));
        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        android.support.v4.content.LocalBroadcastManager.getInstance(this.context).unregisterReceiver(this.refreshReceiver);
    }

    private void setupRecyclerView(View rootView) {
        this.recyclerView = (RecyclerView) rootView.findViewById(R.id.rvAlubmPhotos);
        this.recyclerView.setLayoutManager(new LinearLayoutManager(this.context) {
            @Override
            protected int getExtraLayoutSpace(RecyclerView.State state) {
                return 300;
            }
        });
    }

    private void loadThemes() {
        this.themes = new ArrayList();
        if (GiftThemeListActivity.themeNames != null) {
            int count = GiftThemeListActivity.themeNames.size();
            // adPositions is static and shared with VideoListFragment. It is emptied and refilled
            // here, so whichever list was built last decides its contents.
            MediaSelection.adPositions.clear();
            int pos = 0;
            // Adds multiples of 10 until one exceeds count, and the loop runs at most count times.
            // For 25 names the list holds 0, 10, 20 and 30; for 5 names, 0 and 10; for 0 names,
            // nothing.
            for (int i = 0; i < count; i++) {
                MediaSelection.adPositions.add(Integer.valueOf(pos));
                if (pos > count) {
                    break;
                }
                pos += 10;
            }
            // Uses the context's resources rather than getResources(), and builds the same root
            // path as the other fragments plus "/Themes".
            String root = Environment.getExternalStorageDirectory().getPath() + "/" + this.context.getResources().getString(R.string.app_folder_name) + "/Themes";
            for (int nameIndex = 0; nameIndex < count; nameIndex++) {
                String filename = GiftThemeListActivity.themeNames.get(nameIndex);
                // Names that do not start with "n" produce neither an item nor an ad copy.
                if (filename.startsWith("n")) {
                    File file = new File(root, filename + ".png");
                    ThemeItem themeItem = new ThemeItem();
                    themeItem.name = filename;
                    themeItem.isAd = false;
                    // A theme counts as downloaded only because its png exists. 99 and 1 are the
                    // only statuses set here.
                    if (file.exists()) {
                        themeItem.downloadStatus = 99;
                    } else {
                        themeItem.downloadStatus = 1;
                    }
                    this.themes.add(themeItem);
                    // nameIndex indexes themeNames, not themes, so skipped names still count toward
                    // positions. When the network is available, an "n" name at index 0, 10, 20,
                    // and so on gets a copy with isAd set, added right after it.
                    if (MediaSelection.isOnline(getActivity()) && MediaSelection.adPositions.contains(Integer.valueOf(nameIndex))) {
                        ThemeItem adItem = new ThemeItem();
                        adItem.name = filename;
                        if (file.exists()) {
                            adItem.downloadStatus = 99;
                        } else {
                            adItem.downloadStatus = 1;
                        }
                        // The copy keeps the same name and status; only isAd differs.
                        adItem.isAd = true;
                        this.themes.add(adItem);
                    }
                }
            }
        }
        // Built after the list is complete. A null or empty themeNames gives an adapter over an
        // empty list.
        this.themeAdapter = new ThemeAdapter(this.context, this.themes, this.imageLoader);
        this.recyclerView.setAdapter(this.themeAdapter);
    }
}
