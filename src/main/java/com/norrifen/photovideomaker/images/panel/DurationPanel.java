/*
 * Builds the slide duration panel around a seek bar whose progress 0..18 maps to 1..10 seconds.
 * Each change redraws the label and passes three values to the editor: the per-slide duration, the
 * total (per-slide duration times the number of selected images) and the raw progress.
 * setDurations maps a duration back to a progress value.
 */
package com.norrifen.photovideomaker.images.panel;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.SeekBar;
import android.widget.TextView;

import com.norrifen.photovideomaker.R;
import com.norrifen.photovideomaker.tovideo.utils.MediaSelection;
import com.veltefen.maker.VideoMakerActivity;

/**
 * The editor's duration panel: seconds per slide from 1 to 10 in half seconds; a change sets the
 * editor's slide and total durations.
 */
public class DurationPanel {

	VideoMakerActivity activity;
	View view;
	SeekBar seekBar;
	TextView valueText;

	public DurationPanel(VideoMakerActivity activity) {
		this.activity = activity;
		view = LayoutInflater.from(activity).inflate(R.layout.panel_duration, null);
		valueText = (TextView) view.findViewById(R.id.tvDurationValue);
		seekBar = (SeekBar) view.findViewById(R.id.sbDuration);
		// 18 half-second steps: progress 0 gives 1 s and progress 18 gives 1 + 9 = 10 s.
		seekBar.setMax(18);
		seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

			@Override
			public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
				float duration = 1f + progress * 0.5f;
				showDuration(duration);
				// Example: progress 3 gives 2.5 s, and with 8 images the total is 20 s.
				DurationPanel.this.activity.setDuration(duration, duration * MediaSelection.selectedImages.size(), progress);
			}

			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {
			}

			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {
			}
		});
	}

	public View getView() {
		return view;
	}

	/** Shows the editor's current durations. */
	public void setDurations(float frameDuration, float totalDuration) {
		// This is the inverse mapping; for example, 2.5 s becomes round(3.0) = 3. A changed
		// progress also fires the listener, which calls activity.setDuration.
		seekBar.setProgress(Math.round((frameDuration - 1f) * 2));
		showDuration(frameDuration);
	}

	void showDuration(float duration) {
		// formatTime receives milliseconds; for example, 2.5 s × 8 images × 1000 = 20000.
		valueText.setText(activity.getString(R.string.editor_duration_value, duration, VideoMakerActivity.formatTime(Math.round(duration * MediaSelection.selectedImages.size() * 1000))));
	}
}
