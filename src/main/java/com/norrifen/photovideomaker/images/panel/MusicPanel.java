/*
 * Builds the music panel and keeps it in step with the editor. The offset seek bar works in
 * milliseconds: each move relabels the panel and calls activity.setMusicOffset. Choose asks the
 * editor to open its audio selector, and Remove resets the editor's music before clearing the
 * panel. setMusic is the single place that redraws name, range and offset, and it is used both for
 * the initial empty state and after removal.
 */
package com.norrifen.photovideomaker.images.panel;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.SeekBar;
import android.widget.TextView;

import com.norrifen.photovideomaker.R;
import com.veltefen.maker.VideoMakerActivity;

/**
 * The editor's music panel: the chosen song and its start offset, a button to choose another
 * (the music chooser, request 97) and one to remove it.
 */
public class MusicPanel {

	VideoMakerActivity activity;
	View view;
	TextView nameText, offsetText;
	SeekBar offsetBar;

	public MusicPanel(VideoMakerActivity activity) {
		this.activity = activity;
		view = LayoutInflater.from(activity).inflate(R.layout.panel_music, null);
		nameText = (TextView) view.findViewById(R.id.tvMusicPanelName);
		offsetText = (TextView) view.findViewById(R.id.tvMusicPanelOffset);
		offsetBar = (SeekBar) view.findViewById(R.id.sbMusicOffset);
		offsetBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

			@Override
			public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
				// The progress is a time in ms, so formatTime turns it straight into the label
				// text.
				offsetText.setText(MusicPanel.this.activity.getString(R.string.editor_music_offset, VideoMakerActivity.formatTime(progress)));
				// This runs for programmatic setProgress calls in setMusic too, not only for user
				// drags.
				MusicPanel.this.activity.setMusicOffset(progress);
			}

			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {
			}

			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {
			}
		});
		view.findViewById(R.id.btnMusicChoose).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				MusicPanel.this.activity.openAudioSelect(0);
			}
		});
		view.findViewById(R.id.btnMusicRemove).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				MusicPanel.this.activity.resetMusic();
				// Clears the panel after the editor, so the panel shows "no music" and a disabled
				// bar at 0.
				setMusic(null, null, 0, 0);
			}
		});
		// The panel starts in the "no music" state until the editor reports a song.
		setMusic(null, null, 0, 0);
	}

	public View getView() {
		return view;
	}

	/** Shows a song (null for none), its offset and its length, both in ms. */
	public void setMusic(String path, String name, int offset, int duration) {
		nameText.setText(path == null ? activity.getString(R.string.editor_no_music) : name);
		// The bar covers the whole song: a 180000 ms track allows offsets from 0 to 180000. With
		// no song the maximum is 0, so the bar can only sit at 0.
		offsetBar.setMax(duration);
		offsetBar.setProgress(offset);
		// Offsets cannot be dragged while no song is set.
		offsetBar.setEnabled(path != null);
		offsetText.setText(activity.getString(R.string.editor_music_offset, VideoMakerActivity.formatTime(offset)));
	}
}
