/*
 * Binds song file names to rows and turns taps into a result. A row whose song is in
 * MusicFragment.localMusicNames closes the hosting activity with that song's path and title, while
 * the download button hands the name to the fragment. Each holder gets the one shared listener
 * when it is created, and every bind retags its views with the current position, which the
 * listener uses to look the song up again. The context must be the activity that is to be
 * finished.
 */
package com.norrifen.photovideomaker.tovideo.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Environment;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.norrifen.photovideomaker.R;
import com.norrifen.photovideomaker.tovideo.fragment.MusicFragment;

import java.util.ArrayList;

/**
 * The app's songs. A song in MusicFragment.localMusicNames is returned on tap as "audiopath" and
 * "audioname"; any other (a server song) shows a download button.
 */
public class MusicAdapter extends RecyclerView.Adapter<MusicAdapter.MusicViewHolder> {
    public static class MusicViewHolder extends RecyclerView.ViewHolder {
        View cell;
        TextView name;
        Button download;

        public MusicViewHolder(View view) {
            super(view);
        }
    }

    private Context context;
    private ArrayList<String> songs;
    private MusicFragment fragment;

    public MusicAdapter(Context context, ArrayList<String> songs, MusicFragment fragment) {
        this.context = context;
        this.songs = songs;
        this.fragment = fragment;
    }

    /**
     * Takes the caller's list reference without copying it, so later edits to that list reach this
     * adapter on the next refresh.
     */
    public void setSongs(ArrayList<String> songs) {
        this.songs = songs;
        notifyDataSetChanged();
    }

    public void refresh() {
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return songs.size();
    }

    @Override
    public MusicViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        View v = LayoutInflater.from(context).inflate(R.layout.row_music_list, viewGroup, false);
        MusicViewHolder holder = new MusicViewHolder(v);
        holder.cell = v.findViewById(R.id.llMusicCell);
        holder.name = (TextView) v.findViewById(R.id.tvMusicName);
        holder.download = (Button) v.findViewById(R.id.btnDownload);
        holder.cell.setOnClickListener(clickListener);
        holder.download.setOnClickListener(clickListener);
        return holder;
    }

    @Override
    public void onBindViewHolder(MusicViewHolder holder, int position) {
        String song = songs.get(position);
        // A null localMusicNames counts as no song being local, so every row then shows the
        // download button.
        boolean local = MusicFragment.localMusicNames != null && MusicFragment.localMusicNames.contains(song);
        holder.name.setText(title(song));
        holder.download.setVisibility(local ? View.GONE : View.VISIBLE);
        holder.cell.setTag(position);
        holder.download.setTag(position);
    }

    /**
     * Strips the extension: "rain.mp3" gives "rain" and "a.b.mp3" gives "a.b"; a name with no dot,
     * or whose only dot comes first, as ".mp3", stays whole.
     */
    private static String title(String song) {
        int dot = song.lastIndexOf('.');
        return dot > 0 ? song.substring(0, dot) : song;
    }

    View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // The tag holds the position from the latest bind.
            String song = songs.get((Integer) v.getTag());
            if (v.getId() == R.id.btnDownload) {
                fragment.downloadSong(song);
            } else if (MusicFragment.localMusicNames != null && MusicFragment.localMusicNames.contains(song)) {
                Intent returnIntent = new Intent();
                returnIntent.putExtra("audiopath", Environment.getExternalStorageDirectory().getPath() + "/"
                        + context.getString(R.string.app_folder_name) + "/music/" + song);
                returnIntent.putExtra("audioname", title(song));
                ((Activity) context).setResult(Activity.RESULT_OK, returnIntent);
                ((Activity) context).finish();
            }
        }
    };
}
