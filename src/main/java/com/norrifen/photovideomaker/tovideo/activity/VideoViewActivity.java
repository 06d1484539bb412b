/*
 * Shows one video in the layout's VideoView: the path comes from the "videourl" extra of the
 * starting intent, and playback starts at once, with the standard media controller for pause and
 * seek.
 */
package com.norrifen.photovideomaker.tovideo.activity;

import android.app.Activity;
import android.os.Bundle;
import android.widget.MediaController;
import android.widget.VideoView;

import com.norrifen.photovideomaker.R;

/**
 * Plays the video of the extra "videourl"; Back leaves.
 */
public class VideoViewActivity extends Activity {

	VideoView videoView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_video_view);
		videoView = (VideoView) findViewById(R.id.videoView);
		videoView.setMediaController(new MediaController(this));
		videoView.setVideoPath(getIntent().getStringExtra("videourl"));
		videoView.start();
	}
}
