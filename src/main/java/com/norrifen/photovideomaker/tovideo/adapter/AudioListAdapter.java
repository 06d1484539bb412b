/*
 * Lists the audio tracks of a MediaStore cursor by title and returns the tapped track to the
 * calling activity. The row count comes from the cursor and is 0 while the cursor is null or
 * closed. Binding and clicking share the one cursor, so each moves it to its row before reading. A
 * tap puts the track's file path and name into the result Intent and finishes the
 * AudioSelectActivity that hosts the list.
 */
package com.norrifen.photovideomaker.tovideo.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Color;
import android.provider.MediaStore;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.norrifen.photovideomaker.R;
import com.norrifen.photovideomaker.tovideo.activity.AudioSelectActivity;
import com.norrifen.photovideomaker.tovideo.view.CustomTextView;

public class AudioListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder>
        implements View.OnClickListener {
    public static class AudioViewHolder extends RecyclerView.ViewHolder {
        LinearLayout parentCell;
        RelativeLayout cell;
        CustomTextView displayName;

        public AudioViewHolder(View view) {
            super(view);
        }
    }

    private Context context;
    private Cursor cursor;

    public AudioListAdapter(Context context, Cursor cursor) {
        this.context = context;
        this.cursor = cursor;
    }

    /**
     * Replaces the cursor and redraws all rows. The previous cursor is left open here, so whoever
     * created it stays responsible for closing it.
     */
    public void swapCursor(Cursor cursor, int index) {
        this.cursor = cursor;
        notifyDataSetChanged();
        position = index;
    }

    @Override
    public int getItemCount() {
        // Checking isClosed keeps RecyclerView from reading a cursor that was closed after being
        // handed in.
        if (cursor != null && !cursor.isClosed()) {
            return cursor.getCount();
        } else {
            return 0;
        }
    }

    int position = 0;

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int i) {
        AudioViewHolder holder = (AudioViewHolder) viewHolder;
        if (getItemViewType(i) == 1) {
            bindAudio(i, holder);
        } else if (getItemViewType(i) == 2) {
            bindPlaceholder(holder);
        }
    }

    private void bindAudio(int position, AudioViewHolder holder) {
        // The cursor position is shared with onClick, so it is set on every bind rather than
        // assumed from the previous row.
        cursor.moveToPosition(position);

        // getColumnIndexOrThrow throws IllegalArgumentException if the cursor lacks the TITLE
        // column.
        holder.displayName.setText(cursor.getString(cursor
                .getColumnIndexOrThrow(MediaStore.Audio.Media.TITLE)));
        holder.cell.setTag(position);
        // Even rows get white and odd rows light grey, as in the album list.
        if (position % 2 == 0) {
            holder.parentCell.setBackgroundColor(Color.parseColor("#FFFFFF"));
        } else {
            holder.parentCell.setBackgroundColor(Color.parseColor("#EEEEEE"));
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {

        switch (i) {
            case 1:
                View v = LayoutInflater.from(context).inflate(
                        R.layout.row_audio_list, viewGroup, false);
                AudioViewHolder holder = new AudioViewHolder(v);
                holder.parentCell = (LinearLayout) v
                        .findViewById(R.id.llGridParentCell);
                holder.cell = (RelativeLayout) v.findViewById(R.id.rlGridCell);
                holder.cell.setOnClickListener(this);
                holder.displayName = (CustomTextView) v
                        .findViewById(R.id.tvDisplayName);
                return holder;
            case 2:
                return null;
            default:
                return null;
        }
    }

    /**
     * Every row is type 1, so onCreateViewHolder always inflates row_audio_list and bindAudio
     * fills it.
     */
    @Override
    public int getItemViewType(int position) {
        return 1;
    }

    private void bindPlaceholder(AudioViewHolder holder) {

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.rlGridCell:
                // The tag holds the row position set in bindAudio. The cursor is moved there
                // before its path and name are read.
                cursor.moveToPosition(Integer.parseInt(String.valueOf(v.getTag())));

                String songPath = cursor.getString(cursor
                        .getColumnIndexOrThrow(MediaStore.Audio.Media.DATA));

                // context must be an AudioSelectActivity or the casts
                // below throw.
                Intent returnIntent = new Intent();
                returnIntent.putExtra("audiopath", songPath);
                // Column index 2 is read by position, so the name depends on the column order the
                // cursor was queried with. The path, by contrast, is looked up by column name.
                returnIntent.putExtra("audioname", cursor.getString(2));
                ((AudioSelectActivity) context).setResult(
                        Activity.RESULT_OK, returnIntent);
                ((AudioSelectActivity) context).finish();
                break;
        }
    }
}
