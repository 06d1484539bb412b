/*
 * Lists audio files from the device's MediaStore in a RecyclerView and narrows the list as search
 * text arrives. setupRecyclerView builds the first list by calling queryAudio with an empty
 * filter. Each "searchmusic" local broadcast runs queryAudio again with the broadcast's "message"
 * text and swaps the new cursor into the same AudioListAdapter. queryAudio queries the external
 * and internal audio tables with one shared WHERE clause and argument array, then merges the two
 * cursors. The host context must be an AudioSelectActivity, because both queries and the cursor
 * management go through it.
 */
package com.norrifen.photovideomaker.tovideo.fragment;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.database.MergeCursor;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.norrifen.photovideomaker.R;
import com.norrifen.photovideomaker.tovideo.activity.AudioSelectActivity;
import com.norrifen.photovideomaker.tovideo.adapter.AudioListAdapter;

import java.util.ArrayList;

@SuppressLint("ValidFragment")
public class AudioListFragment extends android.support.v4.app.Fragment {
    /**
     * The two projections differ only in their last entry, which is the matching content URI
     * wrapped in double quotes. Each projection is paired with its own URI in queryExternal and
     * queryInternal.
     */
    private static final String[] externalProjection = new String[]{"_id", "_data", "title", "artist", "album", "is_ringtone", "is_alarm", "is_notification", "is_music", "\"" + MediaStore.Audio.Media.EXTERNAL_CONTENT_URI + "\""};
    private static final String[] internalProjection = new String[]{"_id", "_data", "title", "artist", "album", "is_ringtone", "is_alarm", "is_notification", "is_music", "\"" + MediaStore.Audio.Media.INTERNAL_CONTENT_URI + "\""};
    AudioListAdapter adapter;
    Context context;
    RecyclerView recyclerView;
    private BroadcastReceiver searchReceiver = new SearchReceiver();
    /**
     * When true, queryAudio matches every path with a single "%" pattern instead of building the
     * suffix list.
     */
    private boolean showAll;

    class SearchReceiver extends BroadcastReceiver {
        SearchReceiver() {
        }

        @Override
        public void onReceive(Context context, Intent intent) {
            // A broadcast without a "message" extra gives null, which queryAudio treats like an
            // empty filter, so the unfiltered list comes back.
            AudioListFragment.this.updateSearch(intent.getStringExtra("message"));
        }
    }

    public AudioListFragment(Context context) {
        this.context = context;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // This only warns. The list was already built in onCreateView, which runs before this
        // check, whatever the storage state is. No toast appears when the state is MEDIA_MOUNTED.
        String status = Environment.getExternalStorageState();
        if (status.equals(Environment.MEDIA_MOUNTED_READ_ONLY)) {
            Toast.makeText(this.context, getResources().getText(R.string.sdcard_readonly), Toast.LENGTH_SHORT).show();
        } else if (status.equals(Environment.MEDIA_SHARED)) {
            Toast.makeText(this.context, getResources().getText(R.string.sdcard_shared), Toast.LENGTH_SHORT).show();
        } else if (!status.equals(Environment.MEDIA_MOUNTED)) {
            Toast.makeText(this.context, getResources().getText(R.string.no_sdcard), Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.view_album_photos, container, false);
        setupRecyclerView(rootView);
        // The same receiver object is passed to the call in onDestroy().
        android.support.v4.content.LocalBroadcastManager.getInstance(this.context).registerReceiver(this.searchReceiver, new IntentFilter("searchmusic"));
        return rootView;
    }

    private void setupRecyclerView(View rootView) {
        this.recyclerView = (RecyclerView) rootView.findViewById(R.id.rvAlubmPhotos);
        this.recyclerView.setLayoutManager(new LinearLayoutManager(this.context) {
            @Override
            protected int getExtraLayoutSpace(RecyclerView.State state) {
                // Asks the layout manager to lay out 300 extra pixels beyond the visible area, so
                // rows just off screen are bound before scrolling reaches them.
                return 300;
            }
        });
        Cursor cursor = queryAudio("");
        this.adapter = new AudioListAdapter(this.context, cursor);
        this.recyclerView.setAdapter(this.adapter);
    }

    private void updateSearch(String text) {
        // adapter is null until onCreateView has run, so a broadcast that arrives earlier is
        // ignored.
        if (this.adapter != null) {
            Cursor cursorSearch = queryAudio(text);
            this.adapter.swapCursor(cursorSearch, cursorSearch.getCount());
        }
    }

    private Cursor queryInternal(String where, String[] argsArray) {
        AudioSelectActivity audioSelectActivity = (AudioSelectActivity) this.context;
        // managedQuery ties the cursor to the activity's lifecycle. The cast throws
        // ClassCastException if the fragment was built with any other kind of Context.
        return audioSelectActivity.managedQuery(MediaStore.Audio.Media.INTERNAL_CONTENT_URI, internalProjection, where, argsArray, "title_key");
    }

    private Cursor queryExternal(String where, String[] argsArray) {
        AudioSelectActivity audioSelectActivity = (AudioSelectActivity) this.context;
        return audioSelectActivity.managedQuery(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, externalProjection, where, argsArray, "title_key");
    }

    Cursor queryAudio(String filter) {
        MergeCursor mc;
        ArrayList<String> selectionArgs = new ArrayList();
        String selection = "";
        String where;
        if (this.showAll) {
            where = selection + "(_DATA LIKE ?)";
            selectionArgs.add("%");
        } else {
            where = selection + "(";
            // Each string from com.c.a.d.b() adds a "%." + string argument and one "(_DATA LIKE
            // ?)" term, and the terms are joined by OR. where.length() > 1 is false only before
            // the first term, when where is just "(". With two strings, the final clause is
            // "(((_DATA LIKE ?) OR (_DATA LIKE ?))) AND (_DATA NOT LIKE ?)", and the arguments are
            // the two patterns followed by "%espeak-data/scratch%".
            for (String e : com.c.a.d.b()) {
                selectionArgs.add("%." + e);
                if (where.length() > 1) {
                    where = where + " OR ";
                }
                where = where + "(_DATA LIKE ?)";
            }
            where = "(" + (where + ")") + ") AND (_DATA NOT LIKE ?)";
            selectionArgs.add("%espeak-data/scratch%");
        }
        // A filter such as "rock" becomes "%rock%" and is bound three times, so it can match
        // anywhere in the title, artist or album. The three placeholders are appended last, in the
        // same order as their arguments.
        if (filter != null && filter.length() > 0) {
            filter = "%" + filter + "%";
            where = "(" + where + " AND ((TITLE LIKE ?) OR (ARTIST LIKE ?) OR (ALBUM LIKE ?)))";
            selectionArgs.add(filter);
            selectionArgs.add(filter);
            selectionArgs.add(filter);
        }
        // Both queries share this array, so its order must keep matching the ? placeholders in
        // where.
        String[] argsArray = selectionArgs.toArray(new String[selectionArgs.size()]);
        Cursor ec = queryExternal(where, argsArray);
        // External rows come first, then internal ones. Each part is sorted by title_key on its
        // own, so the merged list is not one sorted sequence.
        mc = new MergeCursor(new Cursor[]{ec, queryInternal(where, argsArray)});
        ((AudioSelectActivity) this.context).startManagingCursor(mc);
        return mc;
    }

    @Override
    public void onDestroy() {
        // Removes every registration of searchReceiver, so no search broadcast reaches this
        // fragment after it is destroyed.
        android.support.v4.content.LocalBroadcastManager.getInstance(this.context).unregisterReceiver(this.searchReceiver);
        super.onDestroy();
    }
}
