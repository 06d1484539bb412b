/*
 * Drives a photo slideshow editor. It previews the selected images with an optional theme overlay,
 * filter, stickers and music, and exports them as an MP4. Preview runs startPreview → loadFrame →
 * processFrame → showPreviewFrame → animateFrame; each frame's animation loads the next frame when
 * it starts and shows it when it ends, until the index passes the last image. Export runs
 * showSaveDialog → createVideo → FrameRenderer, which composes each image from the temporary
 * frames folder into numbered JPEGs; FirstFrameTask and then CreateVideoTask encode them with
 * ffmpeg-style arguments. Shared state lives in static MediaSelection and PreferenceManager values
 * and in fields such as musicPath, musicOffset, frameDuration and storyDir. The save dialog must
 * set storyDir before any render starts.
 */
package com.veltefen.maker;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Bitmap.CompressFormat;
import android.graphics.BitmapFactory;
import android.graphics.BitmapFactory.Options;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.drawable.BitmapDrawable;
import android.media.MediaPlayer;
import android.media.MediaPlayer.OnCompletionListener;
import android.media.MediaPlayer.OnPreparedListener;
import android.media.MediaScannerConnection;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.Toolbar;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.DecelerateInterpolator;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.Toast;

import com.nostra13.universalimageloader.cache.memory.impl.WeakMemoryCache;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.norrifen.photovideomaker.R;
import com.norrifen.photovideomaker.images.editpack.ImageEditInfo;
import com.norrifen.photovideomaker.images.editpack.PhotoEditorActivity;
import com.norrifen.photovideomaker.images.panel.DurationPanel;
import com.norrifen.photovideomaker.images.panel.FilterPanel;
import com.norrifen.photovideomaker.images.panel.MusicPanel;
import com.norrifen.photovideomaker.images.panel.ThemePanel;
import com.norrifen.photovideomaker.tovideo.activity.AudioSelectActivity;
import com.norrifen.photovideomaker.tovideo.activity.SelectImageActivity;
import com.norrifen.photovideomaker.tovideo.activity.StickerActivity;
import com.norrifen.photovideomaker.tovideo.activity.VideoViewActivity;
import com.norrifen.photovideomaker.tovideo.filter.ImageFilter;
import com.norrifen.photovideomaker.tovideo.imagealbumselection.MainActivity;
import com.norrifen.photovideomaker.tovideo.utils.MediaSelection;
import com.norrifen.photovideomaker.tovideo.utils.PreferenceManager;
import com.norrifen.photovideomaker.tovideo.view.CustomTextView;
import com.norrifen.photovideomaker.video.sticker.SingleFingerView;
import com.norrifen.photovideomaker.video.sticker.StickerItem;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Locale;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.TimeUnit;

public class VideoMakerActivity extends android.support.v7.app.AppCompatActivity {

	/**
	 * Square preview size in pixels. initPager sets both values from
	 * PreferenceManager.getPreviewSize(), and every decoded frame, overlay and composed export
	 * frame targets this size.
	 */
	int previewWidth = 0;
	int previewHeight = 0;

	/**
	 * Static, so every instance shares it. onCreate overwrites it from the "instaidx" intent
	 * extra, which defaults to 0.
	 */
	public static int instanceIndex = 0;

	/**
	 * Static list of placed stickers. composeFrame reads position, size, rotation and bitmap from
	 * each entry's SingleFingerView when exporting. Because the list is static, it outlives this
	 * activity instance.
	 */
	public static ArrayList<StickerItem> stickers = new ArrayList<>();
	/**
	 * Seconds each image is shown, 2 by default and changed through setDuration. It sets the
	 * encoder input rate "1/"+frameDuration and the fade-out offset in animateFrame.
	 */
	float frameDuration;
	ViewPager pager;
	/**
	 * Number of source images, captured by the FrameRenderer constructor when export starts.
	 */
	int frameCount;
	/**
	 * Slideshow length in seconds. onCreate sets it to frameDuration times the image count, e.g. 5
	 * images × 2 s = 10 s.
	 */
	float totalDuration;
	/**
	 * Folder that preview and export both read source images from, named 0.jpg, 1.jpg and so on.
	 * It is set in startPreview and in the FrameRenderer constructor.
	 */
	String tempFramesDir;

	Toolbar toolbar;
	ImageView previewImage;
	ImageView themeImage;
	ImageButton previewButton;
	FrameLayout previewLayout,stickerLayout;
	CustomTextView timeText;
	SeekBar seekBar;
	LinearLayout editMenu,subMenu;
	ImageButton minimizeButton;
	ProgressDialog progressDialog;
	String musicName = null;
	String musicPath = null;
	/**
	 * Track length in milliseconds. CreateVideoTask overwrites it with the part that remains after
	 * musicOffset.
	 */
	int      audioDuration;
	/**
	 * Start point in the track, in milliseconds. Preview seeks here, and export passes it to -ss
	 * in whole seconds.
	 */
	int      musicOffset;
	Context context;
	/**
	 * Used only to post finishRunnable after export.
	 */
	Handler handler =  new Handler();;
	/**
	 * Ticks the preview seek bar. It is replaced on each startPreview and cancelled in
	 * stopPreview.
	 */
	Timer previewTimer;
	/**
	 * 1-based counter for the numbered output JPEGs written by FrameRenderer.nextFrame.
	 * frame_00000 is left for the copy that FirstFrameTask makes.
	 */
	int      frameIndex  = 1;
	/**
	 * Shared by all menu buttons. Each button's ad listener replaces it with a newly loading ad
	 * once the shown one closes.
	 */
	InterstitialAd interstitialAd;

	/**
	 * Held while the music panel is open, so setMusic's prepared callback can forward a new track
	 * to it. onBackPressed clears it when the sub-menu closes.
	 */
	MusicPanel audioPanel;
	ImageLoader imageLoader = null;

	/**
	 * The five loaders below differ only in the ad unit string resource they use. Each one
	 * replaces interstitialAd with a new instance and starts loading it, so isLoaded() stays false
	 * until that load finishes.
	 */
	private void loadInterstitialAd() {
		this.interstitialAd = new InterstitialAd(this);
		this.interstitialAd.setAdUnitId(getString(R.string.interstitial_full_screen));
		AdRequest adRequest = new AdRequest.Builder().build();
		this.interstitialAd.loadAd(adRequest);
	}

	private void loadInterstitialAdTwo() {
		this.interstitialAd = new InterstitialAd(this);
		this.interstitialAd.setAdUnitId(getString(R.string.interstitial_full_screen1));
		AdRequest adRequest = new AdRequest.Builder().build();
		this.interstitialAd.loadAd(adRequest);
	}

	private void loadInterstitialAdThree() {
		this.interstitialAd = new InterstitialAd(this);
		this.interstitialAd.setAdUnitId(getString(R.string.interstitial_full_screen2));
		AdRequest adRequest = new AdRequest.Builder().build();
		this.interstitialAd.loadAd(adRequest);
	}

	private void loadInterstitialAdFour() {
		this.interstitialAd = new InterstitialAd(this);
		this.interstitialAd.setAdUnitId(getString(R.string.interstitial_full_screen3));
		AdRequest adRequest = new AdRequest.Builder().build();
		this.interstitialAd.loadAd(adRequest);
	}

	private void loadInterstitialAdFive() {
		this.interstitialAd = new InterstitialAd(this);
		this.interstitialAd.setAdUnitId(getString(R.string.interstitial_full_screen4));
		AdRequest adRequest = new AdRequest.Builder().build();
		this.interstitialAd.loadAd(adRequest);
	}

	OnClickListener backListener = new OnClickListener() {
		
		@Override
		public void onClick(View v) {
			onBackPressed();
		}
	};
	
	/**
	 * If a sub-panel is open, this closes it and restores the edit menu. Otherwise it toggles the
	 * edit menu and swaps the icon between minimize and maximize. In landscape the button is
	 * hidden after either action.
	 */
	OnClickListener minimizeListener = new OnClickListener() {
		
		@Override
		public void onClick(View v) {
			if(previewPlaying)
				stopPreview();
			// subMenuOpen is 1 while a filter, theme, music or duration panel fills subMenu.
			if(subMenuOpen == 1){
				subMenuOpen = 0;
				subMenu.setVisibility(View.GONE);
				editMenu.setVisibility(View.VISIBLE);
				minimizeButton.setImageResource(R.drawable.ic_preview_menuminimize);
				if(PreferenceManager.getOrientation().equals("landscape"))
					minimizeButton.setVisibility(View.GONE);
			}
			else{
				if(PreferenceManager.getOrientation().equals("landscape"))
					minimizeButton.setVisibility(View.GONE);
				if(editMenu.getVisibility() == View.GONE){
					editMenu.setVisibility(View.VISIBLE);
					minimizeButton.setImageResource(R.drawable.ic_preview_menuminimize);
				}
				else{
					editMenu.setVisibility(View.GONE);
					minimizeButton.setImageResource(R.drawable.ic_preview_menumaximize);
				}
			}
		}
	};
	
	OnClickListener musicListener = new OnClickListener() {
		
		@Override
		public void onClick(View v) {
			// When interstitialAd.isLoaded() holds, the panel opens only from the callback registered
			// here, which also sets up the next interstitial. Otherwise it opens at once. The
			// other menu buttons follow the same pattern.
			if (interstitialAd.isLoaded()) {
				interstitialAd.setAdListener(new AdListener() {

					@Override
					public void onAdClosed() {
						super.onAdClosed();
						// The ad that was just shown is replaced, so the next click finds
						// isLoaded() false until the new ad arrives.
						loadInterstitialAdTwo();
						minimizeButton.setVisibility(View.VISIBLE);
						minimizeButton.setImageResource(R.drawable.ic_preview_menuclose);
						showAudioPanel();

					}
				});
				interstitialAd.show();
			} else {
				minimizeButton.setVisibility(View.VISIBLE);
				minimizeButton.setImageResource(R.drawable.ic_preview_menuclose);
				showAudioPanel();

			}
		}
	};
	
	OnClickListener saveListener = new OnClickListener() {
		
		@Override
		public void onClick(View v) {
			if (interstitialAd.isLoaded()) {
				interstitialAd.setAdListener(new AdListener() {

					@Override
					public void onAdClosed() {
						super.onAdClosed();
						loadInterstitialAd();
						// Stopping first cancels the timer and pauses the music before the name
						// dialog opens.
						if(previewPlaying)
							stopPreview();
						showSaveDialog();
					}
				});
				interstitialAd.show();
			} else {
				if(previewPlaying)
					stopPreview();
				showSaveDialog();
			}
		}
	};

	/**
	 * Toggles the preview. While it plays both menus are hidden; stopping it restores the edit
	 * menu. The pager click handler and mClick repeat the same toggle.
	 */
	OnClickListener playListener = new OnClickListener() {

		@Override
		public void onClick(View v) {
			if (previewPlaying) {
				stopPreview();
				subMenu.setVisibility(View.GONE);
				editMenu.setVisibility(View.VISIBLE);
				minimizeButton.setImageResource(R.drawable.ic_preview_menuminimize);
			} else {
				startPreview();
				subMenu.setVisibility(View.GONE);
				editMenu.setVisibility(View.GONE);
				minimizeButton.setImageResource(R.drawable.ic_preview_menuminimize);
			}
		}
	};

	/**
	 * Request code 96 routes the chosen sticker back to onActivityResult, which adds it to
	 * stickerLayout.
	 */
	OnClickListener stickerListener = new OnClickListener() {

		@Override
		public void onClick(View view) {
			if (interstitialAd.isLoaded()) {
				interstitialAd.setAdListener(new AdListener() {

					@Override
					public void onAdClosed() {
						super.onAdClosed();
						loadInterstitialAdThree();
						Intent intent = new Intent(context, StickerActivity.class);
						startActivityForResult(intent, 96);
					}
				});
				interstitialAd.show();
			} else {
				Intent intent = new Intent(context, StickerActivity.class);
				startActivityForResult(intent, 96);
			}
		}
	};
	
	OnClickListener filterListener = new OnClickListener() {
		
		@Override
		public void onClick(View v) {
			if (interstitialAd.isLoaded()) {
				interstitialAd.setAdListener(new AdListener() {

					@Override
					public void onAdClosed() {
						super.onAdClosed();
						loadInterstitialAdFour();
						minimizeButton.setVisibility(View.VISIBLE);
						minimizeButton.setImageResource(R.drawable.ic_preview_menuclose);
						// showFilterPanelAfterAd checks the ad again, so a newly loaded ad can
						// appear before the filter panel opens.
						showFilterPanelAfterAd();
					}
				});
				interstitialAd.show();
			} else {
				minimizeButton.setVisibility(View.VISIBLE);
				minimizeButton.setImageResource(R.drawable.ic_preview_menuclose);
				showFilterPanelAfterAd();

			}
		}
	};
	
	OnClickListener themeListener = new OnClickListener() {
		
		@Override
		public void onClick(View v) {
			if (interstitialAd.isLoaded()) {
				interstitialAd.setAdListener(new AdListener() {

					@Override
					public void onAdClosed() {
						super.onAdClosed();
						loadInterstitialAdFive();
						minimizeButton.setVisibility(View.VISIBLE);
						minimizeButton.setImageResource(R.drawable.ic_preview_menuclose);
						showEffectPanel();
					}
				});
				interstitialAd.show();
			} else {
				minimizeButton.setVisibility(View.VISIBLE);
				minimizeButton.setImageResource(R.drawable.ic_preview_menuclose);
				showEffectPanel();
			}
		}
	};
	
	OnClickListener timeListener = new OnClickListener() {
		
		@Override
		public void onClick(View v) {
			if (interstitialAd.isLoaded()) {
				interstitialAd.setAdListener(new AdListener() {

					@Override
					public void onAdClosed() {
						super.onAdClosed();
						// Reloads the first ad unit, the same one the save button uses.
						loadInterstitialAd();
						minimizeButton.setVisibility(View.VISIBLE);
						minimizeButton.setImageResource(R.drawable.ic_preview_menuclose);
						showDurationPanel();
					}
				});
				interstitialAd.show();
			} else {
				minimizeButton.setVisibility(View.VISIBLE);
				minimizeButton.setImageResource(R.drawable.ic_preview_menuclose);
				showDurationPanel();
			}
		}
	};

	/**
	 * True until showAudioPanel first runs; that call then loads the default track one more time.
	 */
	boolean defaultMusicPending = true;
	/**
	 * True between startPreview and stopPreview. Pause, back, save and menu actions check it so
	 * they stop playback first.
	 */
	boolean previewPlaying  = false;
	/**
	 * Index of the frame being animated, or -1 when preview is stopped. Animation callbacks check
	 * for -1, so stopPreview ends the frame chain.
	 */
	int currentFrameIndex = -1;
	/**
	 * The one player for the chosen track. setMusic replaces it, and createVideo releases it
	 * before rendering.
	 */
	MediaPlayer mediaPlayer = null;
	
	@Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_create_movie);
		// The first ad starts loading now, so menu buttons can show it later.
		loadInterstitialAd();
		instanceIndex = getIntent().getIntExtra("instaidx", 0);
		context = this;
        // initViews must run before initPager and setDuration, because they use previewLayout,
        // stickerLayout, timeText and seekBar. initImageLoader must run before initPager, because
        // the pager adapter receives imageLoader.
        initViews();
        initImageLoader();
        initPager();
		if(PreferenceManager.getOrientation().equals("landscape"))
			minimizeButton.setVisibility(View.GONE);
		String defaultTheme = Environment.getExternalStorageDirectory().getAbsolutePath()+"/"+getResources().getString(R.string.app_folder_name) +"/Themes/n_newyear_1.png";
		if(new File(defaultTheme).exists())
			MediaSelection.themePath = "file://"+defaultTheme;

		// Two seconds per image; with 5 images totalDuration becomes 10 and the time label shows
		// 00:10.
		frameDuration = 2f;
		totalDuration = frameDuration*MediaSelection.selectedImages.size();
		setDuration(frameDuration, totalDuration, 0);
		// set music
		String defaultMusic = Environment.getExternalStorageDirectory().getPath()+"/"+getResources().getString(R.string.app_folder_name) +"/music/love1.mp3";
		// The default track is applied only if the file exists. setMusic also marks music as
		// selected for export.
		if(new File(defaultMusic).exists())
			setMusic(defaultMusic, "Love1");
    }

	@Override
	protected void onPause() {
		super.onPause();
		// Stopping here cancels the seek bar timer and pauses the music while the activity is
		// hidden.
		if(previewPlaying)
			stopPreview();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// When the shared edit list is empty, it is rebuilt with one default entry per selected
		// image.
		if(MediaSelection.editList.size() <= 0)
			resetEditList();
		// With no images selected, this returns to the album picker and clears the activity stack
		// above it.
		if(MediaSelection.selectedImages.size() <= 0)
		{
			Intent intent  = new Intent(VideoMakerActivity.this, MainActivity.class);
			intent.addFlags((Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP));
			startActivity(intent);
		}

		// A new adapter is set each time the activity returns to the foreground.
		if(pager != null)
			pager.setAdapter(new PreviewPagerAdapter(this,imageLoader));
	}

	/**
	 * Full path of the MP4 being written. createVideo builds it from storyDir and the chosen name,
	 * and it is then passed to the encoder, the media scanner and VideoViewActivity.
	 */
	String outputPath;
	/**
	 * App folder on external storage. It is set only when the save dialog accepts a name, and it
	 * serves as both the frame output folder and the video folder.
	 */
	String storyDir;
	
	// show story save dialog
	private void showSaveDialog() {
		
		// Builds a titleless dialog that asks for a story name. On save it checks the name, sets
		// storyDir and starts createVideo.
		final Dialog dialog = new Dialog(this);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.getWindow().setBackgroundDrawableResource(android.R.drawable.dialog_holo_light_frame);
		dialog.getWindow().getAttributes().windowAnimations = R.style.PauseDialogAnimation;
		dialog.setContentView(R.layout.dialog_story_caption);
		
		WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
		Window window = dialog.getWindow();
		lp.copyFrom(window.getAttributes());
		// If MediaSelection.getScreenWidth() returns 720 or more, the dialog is a fixed 320 dp
		// wide. Otherwise it fills the width with an 8 dp horizontal margin value.
		if (MediaSelection.getScreenWidth() >= 720)
			lp.width = MediaSelection.dpToPx(320);
		else {
			lp.width = WindowManager.LayoutParams.MATCH_PARENT;
			lp.horizontalMargin = MediaSelection.dpToPx(8);
		}
		lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
		window.setAttributes(lp);
		
		final EditText text = (EditText) dialog.findViewById(R.id.edStoryName);
		
		long timeInMillis = System.currentTimeMillis();
	    Calendar calendar = Calendar.getInstance();
	    calendar.setTimeInMillis(timeInMillis);
	    // The suggested name is "Photo Video " plus the current month, day, year, hour, minute and
	    // second, separated by spaces, so repeated saves rarely collide.
	    SimpleDateFormat dateFormat = new SimpleDateFormat("MMM dd yyyy HH mm ss");
		text.setText("Photo Video "+dateFormat.format(calendar.getTime()));
		// The text is preselected, so typing replaces the suggestion, and the soft keyboard is
		// requested visible.
		text.selectAll();
		text.requestFocus();
		dialog.getWindow().setSoftInputMode(android.view.WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
		
		ImageView thumbView = (ImageView) dialog.findViewById(R.id.ivStoryThumb);
		String thumbLoc = null;
		if (MediaSelection.selectedImages.get(0).isExternal)
			thumbLoc = "file://" + MediaSelection.selectedImages.get(0).uri;
		else
			thumbLoc = MediaSelection.selectedImages.get(0).uri;

		imageLoader.displayImage(thumbLoc, thumbView);
		
		CustomTextView saveButton = (CustomTextView) dialog.findViewById(R.id.tvSave);
		CustomTextView dismiss = (CustomTextView) dialog.findViewById(R.id.tvCancel);

		dismiss.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				dialog.dismiss();
			}
		});
		
		saveButton.setOnClickListener(new OnClickListener() {
			
			public void onClick(View v) {
				// canCreate stays false for an empty name, or when name.mp4 already exists in the
				// app folder, so the dialog stays open for another try.
				boolean canCreate = false;
				String name = String.valueOf(text.getText());
				if (name.equals("")){
					Toast.makeText(context, "Please Enter Story Name.", Toast.LENGTH_SHORT).show();
					text.setFocusable(true);
					text.setSelected(true);
				}else{
					// storyDir is assigned only here, so createVideo must be reached through this
					// handler.
					storyDir = Environment.getExternalStorageDirectory().getPath()+"/"+getResources().getString(R.string.app_folder_name);
										
					File f = new File(storyDir, name + ".mp4");
					if(f.exists()) {
						Toast.makeText(context, "Story Name Already Exist.", Toast.LENGTH_SHORT).show();
						text.setFocusable(true);
						text.setSelected(true);
					} else {
						canCreate = true;
					}
				}
				
				if(canCreate) {
					// The keyboard is hidden before the dialog is dismissed and rendering starts.
					dialog.getWindow().setSoftInputMode(android.view.WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
					dialog.dismiss();
					createVideo(name);
				}
			}
		});

		dialog.show();
	}
	
	// initialize views
	private void initViews() {
		

		toolbar = (Toolbar) findViewById(R.id.toolbar);
		
		ImageButton backButton = (ImageButton) findViewById(R.id.ivBtnBack);
		backButton.setOnClickListener(backListener);
		
		ImageButton nextButton = (ImageButton) findViewById(R.id.ivBtnNext);
		// The toolbar's next button shows the select icon and starts the save flow.
		nextButton.setImageResource(R.drawable.ic_select_photo);
		nextButton.setOnClickListener(saveListener);

		CustomTextView title = (CustomTextView) findViewById(R.id.toolbar_title);
		// The title shows the selected image count, e.g. "Preview (5)".
		title.setText("Preview (" + MediaSelection.selectedImages.size() + ")");
		
		previewLayout = (FrameLayout) findViewById(R.id.fl_preview);
		previewImage = (ImageView) findViewById(R.id.iv_preview);
		themeImage = (ImageView) findViewById(R.id.iv_preview_theme);
		
		seekBar = (SeekBar) findViewById(R.id.seekbar_player);
		// Returning true consumes every touch, so the seek bar only shows progress and cannot be
		// dragged.
		seekBar.setOnTouchListener(new View.OnTouchListener() {
			
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				return true;
			}
		});
		timeText = (CustomTextView) findViewById(R.id.tv_seek_player);
		
		editMenu = (LinearLayout) findViewById(R.id.ll_edit_menu);
		subMenu = (LinearLayout) findViewById(R.id.ll_sub_menu);
		
		minimizeButton = (ImageButton) findViewById(R.id.ivbtn_minimize);
		minimizeButton.setOnClickListener(minimizeListener);
		
		ImageButton timeButton = (ImageButton) findViewById(R.id.ivbtn_preview_time);
		timeButton.setOnClickListener(timeListener);
		
		ImageButton musicButton = (ImageButton) findViewById(R.id.ivbtn_preview_music);
		musicButton.setOnClickListener(musicListener);
		
		ImageButton filterButton = (ImageButton) findViewById(R.id.ivbtn_preview_filter);
		filterButton.setOnClickListener(filterListener);
		
		ImageButton themeButton = (ImageButton) findViewById(R.id.ivbtn_preview_theme);
		themeButton.setOnClickListener(themeListener);

		ImageButton stickerButton = (ImageButton) findViewById(R.id.ivbtn_preview_sticker);
		stickerButton.setOnClickListener(stickerListener);
		
		previewButton = (ImageButton) findViewById(R.id.ivbtn_preview);
		previewButton.setOnClickListener(playListener);

		stickerLayout = (FrameLayout)findViewById(R.id.fl_sticker);

	}
	
	/**
	 * 0-based index of the source image FrameRenderer is composing.
	 */
	int frameRenderIndex = 0;
	
	/**
	 * Renders export frames one at a time through callbacks. renderFrameAt loads a source image;
	 * composeFrame draws it with stickers and overlay into frameBitmap; nextFrame writes the JPEG
	 * and moves to the next index. After the last index it starts FirstFrameTask, which hands off
	 * to CreateVideoTask.
	 */
	public class FrameRenderer {
		
		/**
		 * The last composed frame. It keeps its previous value when a later source image yields no
		 * bitmap, and nextFrame then writes that previous image again.
		 */
		Bitmap frameBitmap = null;
		/**
		 * Theme overlay scaled to the preview size. It is decoded once in the constructor and
		 * drawn over every frame.
		 */
		Bitmap overlayBitmap = null;
		
		/**
		 * Resets the shared counters, so each export starts at source 0 and output 1.
		 */
		public FrameRenderer() {
			frameCount = MediaSelection.selectedImages.size();
			frameIndex = 1;
			frameRenderIndex = 0;
			tempFramesDir = Environment.getExternalStorageDirectory().getAbsolutePath() + "/" + getResources().getString(R.string.app_folder_name) + "/QyzxcTmp";
			
			if(MediaSelection.themePath != null){
				// Two-pass decode: the first pass reads only the bounds, then the file is decoded
				// with a power-of-two sample size before the exact scale to preview size.
				BitmapFactory.Options options = new BitmapFactory.Options();
				options.inJustDecodeBounds = true;
				BitmapFactory.decodeFile(MediaSelection.themePath.replace("file://", ""), options);
				options.inSampleSize = VideoMakerActivity.calculateInSampleSize(options, previewWidth, previewHeight);
				options.inJustDecodeBounds = false;
				overlayBitmap = BitmapFactory.decodeFile(MediaSelection.themePath.replace("file://", ""), options);
				// With a filter selected, the overlay is filtered as well as the photos, then
				// scaled to preview size.
				if(MediaSelection.filterIndex != -1){
					ImageFilter cFilter = new ImageFilter(context, overlayBitmap);
					overlayBitmap =  Bitmap.createScaledBitmap(cFilter.apply(MediaSelection.filterIndex, false), previewWidth, previewHeight, false);
				}
				else{
					overlayBitmap =  Bitmap.createScaledBitmap(overlayBitmap, previewWidth, previewHeight, false);
				}
			}

		}

		void renderCurrent() {
			renderFrameAt(frameRenderIndex);
		}
		
		/**
		 * If nothing has been composed yet, the index advances and no file is written. Otherwise
		 * frameBitmap is saved as a JPEG at quality 70 in storyDir.
		 */
		private void nextFrame() {
			if (frameBitmap == null) {
				frameRenderIndex++;
				if (frameRenderIndex < frameCount)
					renderCurrent();
				else
					new FirstFrameTask().execute();
			} else {
				// storyDir is created on the first write if it is missing.
				File photoDir = new File(storyDir);
				if (!photoDir.exists())
					photoDir.mkdirs();

				// %05d pads to five digits with zeros, so frameIndex 12 gives frame_00012.jpg.
				String frameFilename = "frame_" + String.format(Locale.US, "%05d", frameIndex) + ".jpg";
				File frameFile = new File(photoDir, frameFilename);
				frameIndex++;

				try {
					FileOutputStream out = new FileOutputStream(frameFile);
					try (out) {
						frameBitmap.compress(CompressFormat.JPEG, 70, out);
						out.flush();
						out.close();
					} catch (Exception io) {
						// After a write error the frame is skipped but the chain continues, so one
						// bad file does not stop the export.
						io.printStackTrace();
						frameRenderIndex++;
						if (frameRenderIndex < frameCount)
							renderCurrent();
						else
							new FirstFrameTask().execute();
						return;
					}

				} catch (Exception fnf) {
					fnf.printStackTrace();
					frameRenderIndex++;
					if (frameRenderIndex < frameCount)
						renderCurrent();
					else
						new FirstFrameTask().execute();
					return;
				}
				// Every path through this method advances frameRenderIndex exactly once. It then
				// renders the next source or, after the last, starts FirstFrameTask.
				frameRenderIndex++;
				if (frameRenderIndex < frameCount)
					renderCurrent();
				else
					new FirstFrameTask().execute();
			}
		}
		
		
		/**
		 * Loads source image frameIndex from tempFramesDir through ImageLoader. Cancelled or
		 * failed loads pass null, so composeFrame decodes the file itself. Here the parameter
		 * frameIndex hides the activity field of the same name and means the source index.
		 */
		public void renderFrameAt(final int frameIndex) {
			imageLoader.loadImage("file://"+tempFramesDir + "/" + frameIndex + ".jpg", new ImageLoadingListener() {
				
				@Override
				public void onLoadingCancelled(String imageUri, View view) {
					composeFrame(null, frameIndex);
				}
				
				@Override
				public void onLoadingStarted(String imageUri, View view) {
				}
				
				@Override
				public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
					composeFrame(null, frameIndex);
				}
				
				@Override
				public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
					composeFrame(loadedImage, frameIndex);
				}
			});
		}
		
		/**
		 * The null-bitmap fallback decodes with the same bounds-then-sample method as the overlay.
		 */
		public void composeFrame(Bitmap bitmap, int frameIndex) {
			
			String imagePath = "file://"+tempFramesDir + "/" + frameIndex + ".jpg";
			
			if(bitmap == null){
				BitmapFactory.Options options = new BitmapFactory.Options();
				options.inJustDecodeBounds = true;
				BitmapFactory.decodeFile(imagePath.replace("file://", ""), options);
				options.inSampleSize = VideoMakerActivity.calculateInSampleSize(options, previewWidth, previewHeight);
				options.inJustDecodeBounds = false;
				bitmap = BitmapFactory.decodeFile(imagePath.replace("file://", ""), options);
			}
			
			// The filter is applied after loading, so loaded and fallback-decoded bitmaps are
			// filtered the same way.
			if(MediaSelection.filterIndex != -1) {
				ImageFilter cFilter = new ImageFilter(context, bitmap);
				bitmap =  cFilter.apply(MediaSelection.filterIndex, false);
			}
			
			if(bitmap != null) {
				// The composed frame is ARGB_8888 at preview size. The photo is drawn at 0,0
				// without scaling, so any part beyond the canvas is clipped.
				frameBitmap = Bitmap.createBitmap(previewWidth, previewHeight, Bitmap.Config.ARGB_8888);
				Canvas canvas = new Canvas(frameBitmap);
				canvas.drawBitmap(bitmap, 0, 0, null);
				//Draw sticker on frame bitmap
				if(stickers.size()!=  0){
					// Stickers are drawn in list order, so later ones cover earlier ones. Each is
					// scaled to its view's image size, rotated, and placed at its view's image
					// coordinates.
					for(int i = 0 ;i <stickers.size();i++){
						SingleFingerView singleFingerView = stickers.get(i).view;
						int stickerX = (int)singleFingerView.getImageX() ;
						int stickerY = (int)singleFingerView.getImageY();
						int imageWidth = singleFingerView.getImageWidth();
						int imageHeight = singleFingerView.getImageHeight();
						int rotation = (int)singleFingerView.getRotation();
						BitmapDrawable bitmapDrawable = (BitmapDrawable)singleFingerView.getBitmapDrawable();
						Bitmap stickerBitmap = bitmapDrawable.getBitmap();
						if(stickerBitmap != null)
							canvas.drawBitmap(rotateAndScale(stickerBitmap,rotation,imageWidth,imageHeight) , stickerX, stickerY,null);
					}
				}
				// The overlay is drawn last, so the theme sits above both the photo and the
				// stickers.
				if(overlayBitmap != null)
					canvas.drawBitmap(overlayBitmap, 0, 0, null);
			}
			// This runs even when bitmap is null, so the chain always moves on.
			nextFrame();
		}
		
		/**
		 * Runs after every source has been handled. In the background it copies frame_00001.jpg to
		 * frame_00000.jpg; afterwards it frees preview memory and starts encoding.
		 */
		class FirstFrameTask extends AsyncTask<Void, Void, Boolean> {

			@Override
			protected void onPostExecute(Boolean succes) {
				super.onPostExecute(succes);
				// The edit list is cleared here; onResume rebuilds it when it is empty.
				MediaSelection.editList.clear();
								
				if(currentFrame != null)
					currentFrame.recycle();
				
				// The shared loader is destroyed here, so it must be initialised again before any
				// further image loading.
				if (imageLoader != null) {
					imageLoader.clearMemoryCache();
					imageLoader.destroy();
				}
				new CreateVideoTask().execute();
			}
			
			@Override
			protected Boolean doInBackground(Void... params) {
				
				try {
					String frameFilename;
					File photoDir = new File(storyDir);
					File frameFile=null;
					// If storyDir is missing, frameFile stays null; the stream constructor then
					// throws and the task returns true without copying.
					if(photoDir.exists()) {
						frameFilename = "frame_" + String.format(Locale.US, "%05d", 0) + ".jpg";
						frameFile = new File(photoDir, frameFilename);
					}

					FileOutputStream out;
					try {
						out = new FileOutputStream(frameFile);
					} catch (Exception e) {
						e.printStackTrace();
						return true;
					}
					try (out) {
						String framePath = storyDir + "/frame_" + String.format(Locale.US, "%05d", 1) + ".jpg";
						BitmapFactory.decodeFile(framePath).compress(CompressFormat.JPEG, 70, out);
						out.flush();
						out.close();
					}
					catch(Exception e){
						e.printStackTrace();
					}
					return true;
				} catch (Exception fnf) {
					return false;
				}
			}
		}
	}
	/**
	 * Bitmap shown by the preview. processFrame sets it, loadFrame sets it to null past the last
	 * image, and showPreviewFrame treats null as the end of the slideshow.
	 */
	Bitmap currentFrame;

	/**
	 * Shows a non-cancelable progress dialog, builds an ffmpeg-style argument list and passes it
	 * to BirthVideoMaker.makeBirthVid. It then cleans up and opens the result.
	 */
	class CreateVideoTask extends AsyncTask<Void, Void, Boolean> {
		String[] ffmpegArgs = null;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			progressDialog = new ProgressDialog(context);
			progressDialog.setMessage("Creating Photo Video ");
			progressDialog.getWindow().setBackgroundDrawableResource(android.R.drawable.dialog_holo_light_frame);
			progressDialog.getWindow().getAttributes().windowAnimations = R.style.PauseDialogAnimation;
			progressDialog.setCancelable(false);
			progressDialog.show();
		}
		
		@Override
		protected Boolean doInBackground(Void... params) {
			BirthVideoMaker ffmpeg = new BirthVideoMaker();
			// Audio is added only when the preference says music is selected and a path is set;
			// resetMusic clears both.
			if(PreferenceManager.isMusicSelected() && musicPath != null){
				// Rounding happens before the multiply, so 10.4 s becomes 10000 ms.
				int videoDuration = Math.round(totalDuration)*1000;
				// Audio left after the offset, e.g. a 180000 ms track at offset 30000 leaves
				// 150000.
				audioDuration = audioDuration - musicOffset;
				// When the audio is shorter than the video, -shortest is not passed. Otherwise
				// -shortest ends the output with the shorter stream. With 10000 ms of video and
				// 150000 ms of audio, the second branch runs.
				if(audioDuration < videoDuration){
					  // Input rate "1/"+frameDuration shows each image for frameDuration seconds;
					  // 2.0 gives "1/2.0". -ss takes whole seconds from musicOffset/1000. -map 0:0
					  // and 1:0 select the first stream of the images and of the track. The output
					  // is H.264 video with AAC audio at rate 2 in yuv420p.
					  ffmpegArgs = new String[] {
							"ve",
							"-y",
							"-r",
							"1/"+ frameDuration,
							"-i",
							storyDir + "/frame_%5d.jpg",
							"-ss",
							String.valueOf(musicOffset/1000),
							"-i",
							musicPath,
							"-map",
							"0:0",
							"-map",
							"1:0",
							"-vcodec",
							"libx264",
							"-acodec",
							"aac",
							"-r",
							"2",
							"-pix_fmt",
							"yuv420p",
							"-strict",
							"experimental",
							"-preset",
							"ultrafast",
							outputPath
					};
					
					ffmpeg.makeBirthVid(ffmpegArgs);
				}
				else{
					ffmpegArgs = new String[] {
							"ve",
							"-y",
							"-r",
							"1/"+ frameDuration,
							"-i",
							storyDir + "/frame_%5d.jpg",
							"-ss",
							String.valueOf(musicOffset/1000),
							"-i",
							musicPath,
							"-map",
							"0:0",
							"-map",
							"1:0",
							"-vcodec",
							"libx264",
							"-acodec",
							"aac",
							"-r",
							"2",
							"-pix_fmt",
							"yuv420p",
							"-strict",
							"experimental",
							"-shortest",
							"-preset",
							"ultrafast",
							outputPath
					};


					ffmpeg.makeBirthVid(ffmpegArgs);
				}
			}
			else{
				  // Without music, only the image sequence is encoded, with the same rate, codec
				  // and pixel format settings.
				  ffmpegArgs = new String[] {
						"ve",
						"-y",
						"-r",
						"1/"+ frameDuration,
						"-i",
						storyDir + "/frame_%5d.jpg",
						"-vcodec",
						"libx264",
						"-r",
						"2",
						"-pix_fmt",
						"yuv420p",
						"-preset",
						"ultrafast",
						outputPath
				};

				ffmpeg.makeBirthVid(ffmpegArgs);
			}

			return true;
		}
		
		@Override
		protected void onPostExecute(Boolean b) {
			super.onPostExecute(b);
			// deleteFrames removes the numbered JPEGs from storyDir; clearTempDir removes the
			// whole temporary source folder.
			deleteFrames(storyDir);
			clearTempDir();
			PreferenceManager.setVideoState(0);
			// Scanning the file makes the new MP4 visible to media apps.
			MediaScannerConnection.scanFile(context, new String[] { outputPath }, new String[] { "mp4" }, null);
			// finishRunnable runs two seconds later on the main thread.
			handler.postDelayed(finishRunnable, 2000);
		}
	}
	
	/**
	 * Closes the progress dialog and opens VideoViewActivity with the video path and the source
	 * tag "vmaker". System.exit(0) then ends the whole process after the start request.
	 */
	Runnable finishRunnable = new Runnable() {
		
		@Override
		public void run() {
			if(progressDialog != null && progressDialog.isShowing())
				progressDialog.dismiss();
			handler.removeCallbacks(finishRunnable);
			Intent intent = new Intent(context, VideoViewActivity.class);
			intent.putExtra("videourl", outputPath);
			intent.putExtra("fromactivity", "vmaker");
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(intent);
			System.exit(0);
		}
	};
	
	/**
	 * Shows progress, releases the preview player, sets outputPath to storyDir/name.mp4 and starts
	 * FrameRenderer. Rendering continues through loader callbacks after this method returns, so
	 * this dialog is dismissed here and CreateVideoTask later shows its own.
	 */
	private void createVideo(String name) {
		progressDialog = new ProgressDialog(context);
		progressDialog.setMessage("Creating Photo Video ");
		progressDialog.getWindow().setBackgroundDrawableResource(android.R.drawable.dialog_holo_light_frame);
		progressDialog.getWindow().getAttributes().windowAnimations = R.style.PauseDialogAnimation;
		progressDialog.setCancelable(false);
		progressDialog.show();
		
		if(mediaPlayer != null){
			mediaPlayer.release();
			mediaPlayer = null;
		}
		// storyDir must already be set by the save dialog; mkdirs creates the folder if it is
		// absent.
		outputPath = storyDir;
		File outputDir = new File(outputPath);
		if (!outputDir.exists())
			outputDir.mkdirs();
		
		outputPath = outputDir.getAbsolutePath() + "/" + name + ".mp4";

		FrameRenderer frameRenderer = new FrameRenderer();
		frameRenderer.renderCurrent();

		progressDialog.dismiss();
	}
	
	/**
	 * Doubles inSampleSize while half the height and half the width, each divided by it, both stay
	 * above the request. For 4000×3000 to 1080×1080 the halves are 2000×1500: at 1 both are above
	 * the request, so it becomes 2; at 2, 1000 is not above 1080, so the result is 2. Images
	 * already within the request return 1.
	 */
	public static int calculateInSampleSize(Options options, int reqWidth, int reqHeight) {
		final int height = options.outHeight;
		final int width = options.outWidth;
		int inSampleSize = 1;
		if (height > reqHeight || width > reqWidth) {
			final int halfHeight = height / 2;
			final int halfWidth = width / 2;
			while ((halfHeight / inSampleSize) > reqHeight && (halfWidth / inSampleSize) > reqWidth)
				inSampleSize *= 2;
		}
		return inSampleSize;
	}
	
	/**
	 * Replaces the subMenu contents with a new FilterPanel and marks a sub-panel open, so back and
	 * minimize close it.
	 */
	public void showFilterPanel() {
		subMenuOpen = 1;
		editMenu.setVisibility(View.GONE);
		subMenu.setVisibility(View.VISIBLE);
		subMenu.removeAllViews();
		FilterPanel filterPanel = new FilterPanel(this);
		subMenu.addView(filterPanel.getView());
	}

	/**
	 * Second ad check for the filter button. If an ad has loaded again, it is shown first and the
	 * panel opens when it closes.
	 */
	void showFilterPanelAfterAd() {
		if (interstitialAd.isLoaded()) {
			interstitialAd.setAdListener(new AdListener() {

				@Override
				public void onAdClosed() {
					super.onAdClosed();
					loadInterstitialAd();
					showFilterPanel();

				}
			});
			interstitialAd.show();
		} else {
			showFilterPanel();

		}
	}

	/**
	 * The same sub-panel swap as showFilterPanel, with a ThemePanel.
	 */
	void showEffectPanel() {
		subMenuOpen = 1;
		editMenu.setVisibility(View.GONE);
		subMenu.setVisibility(View.VISIBLE);
		subMenu.removeAllViews();
		ThemePanel themePanel = new ThemePanel(this, this);
		subMenu.addView(themePanel.getView());
	}

	/**
	 * Rebuilds the pager adapter; before initPager has run it does nothing.
	 */
	public void refreshPager()
	{
		if(pager != null)
			pager.setAdapter(new PreviewPagerAdapter(this,imageLoader));
	}
	
	/**
	 * audioPanel is assigned before the setMusic call below, so the prepared callback can forward
	 * the default track to it.
	 */
	void showAudioPanel() {
		subMenuOpen = 1;
		editMenu.setVisibility(View.GONE);
		subMenu.setVisibility(View.VISIBLE);
		subMenu.removeAllViews();
		audioPanel = new MusicPanel(this);
		View view = audioPanel.getView();
		
		view.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
		// The current track, offset and length are shown in the new panel.
		if (musicPath != null)
			audioPanel.setMusic(musicPath, musicName, musicOffset, audioDuration);
		// Runs only on the first opening; later openings keep whatever track was chosen.
		if (defaultMusicPending) {
			defaultMusicPending = false;
			String defaultMusic = Environment.getExternalStorageDirectory().getPath() + "/" + getResources().getString(R.string.app_folder_name) + "/music/love1.mp3";
			if (new File(defaultMusic).exists())
				setMusic(defaultMusic, "Love1");
		}
		subMenu.addView(view);
	}
	
	/**
	 * mindex is passed to AudioSelectActivity. The chosen track comes back through request code 97
	 * and reaches setMusic.
	 */
	public void openAudioSelect(int musicIndex){
		Intent intent = new Intent(this, AudioSelectActivity.class);
		intent.putExtra("mindex", musicIndex);
		startActivityForResult(intent, 97);
	}
	
	/**
	 * prepare() runs synchronously here. A failure is logged and the music is reset, so none is
	 * selected.
	 */
	public void setMusic(final String path, final String name){
		// Path and name are stored before preparing; resetMusic clears them if preparing fails.
		musicPath = path;
		musicName = name;
		
		// Only one player exists at a time; the old one is released before the new track loads.
		if(mediaPlayer != null)
			mediaPlayer.release();
		mediaPlayer = new MediaPlayer();
		try {
			mediaPlayer.setDataSource(path);
			mediaPlayer.prepare();
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
			resetMusic();
			return;
		} catch (SecurityException e) {
			e.printStackTrace();
			resetMusic();
			return;
		} catch (IllegalStateException e) {
			e.printStackTrace();
			resetMusic();
			return;
		} catch (IOException e) {
			e.printStackTrace();
			resetMusic();
			return;
		}
		
		// onPrepared records the track length, resets the offset to 0 and updates the open music
		// panel.
		mediaPlayer.setOnPreparedListener(new OnPreparedListener() {
			
			@Override
			public void onPrepared(MediaPlayer mp) {
				audioDuration = mediaPlayer.getDuration();
				musicOffset = 0;
				
				if(audioPanel!= null)
					audioPanel.setMusic(path, name, musicOffset, audioDuration);
			}
		});
		
		// When the track ends it rewinds to musicOffset, so the next start plays from the chosen
		// point.
		mediaPlayer.setOnCompletionListener(new OnCompletionListener() {
			
			@Override
			public void onCompletion(MediaPlayer mp) {
				mediaPlayer.seekTo(musicOffset);
			}
		});
		
		// The export checks this preference and musicPath to decide whether to add audio.
		PreferenceManager.setMusicSelected(true);
	}
	
	/**
	 * Milliseconds into the track, used by preview seeks and by the export's -ss value.
	 */
	public void setMusicOffset(int offset){
		musicOffset = offset;
	}
	
	/**
	 * Clears the track and the preference, so export builds the silent argument list.
	 */
	public void resetMusic(){
		musicPath = null;
		musicName = null;
		musicOffset = 0;
		if(mediaPlayer != null)
			mediaPlayer.release();
		mediaPlayer = null;
		
		PreferenceManager.setMusicSelected(false);
	}
	
	/**
	 * Updates both durations, the time label and the seek bar range; a 10 s total shows 00:10 with
	 * a seek bar max of 10000.
	 */
	public void setDuration(float duration, float tDuration, int progress){
		frameDuration = duration;
		totalDuration = tDuration;
		
		timeText.setText(formatTime((long)totalDuration*1000));
		seekBar.setMax(Math.round(totalDuration*1000));	
	}
	
	/**
	 * Two-digit minutes and remaining seconds. 125000 ms is 2 min, and 125 − 120 = 5 s, giving
	 * "02:05". Minutes are not capped at 99.
	 */
	public static String formatTime(long millis) {
		return String.format("%02d:%02d", TimeUnit.MILLISECONDS.toMinutes(millis), TimeUnit.MILLISECONDS.toSeconds(millis) -
				TimeUnit.MINUTES.toSeconds(TimeUnit.MILLISECONDS.toMinutes(millis)));
	}
	
	/**
	 * setDurations runs after the view is attached and receives the current per-image and total
	 * seconds.
	 */
	void showDurationPanel() {
		subMenuOpen = 1;
		editMenu.setVisibility(View.GONE);
		subMenu.setVisibility(View.VISIBLE);
		DurationPanel timePanel = new DurationPanel(this);
		View view = timePanel.getView();
		
		view.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
		subMenu.removeAllViews();
		subMenu.addView(view);
		timePanel.setDurations(frameDuration, totalDuration);
	}
	
	/**
	 * Empties the sub-panel and shows the edit menu; callers reset subMenuOpen themselves.
	 */
	void hideSubMenu()
	{
		subMenu.removeAllViews();
		editMenu.setVisibility(View.VISIBLE);
		subMenu.setVisibility(View.GONE);
	}

	/**
	 * Takes a View parameter, matching the signature of layout onClick handlers, and performs the
	 * same toggle as playListener.
	 */
	public void mClick(View view) {
		if (previewPlaying) {
			stopPreview();
			subMenu.setVisibility(View.GONE);
			editMenu.setVisibility(View.VISIBLE);
			minimizeButton.setImageResource(R.drawable.ic_preview_menuminimize);
		} else {
			startPreview();
			subMenu.setVisibility(View.GONE);
			editMenu.setVisibility(View.GONE);
			minimizeButton.setImageResource(R.drawable.ic_preview_menuminimize);
		}
	}
	/**
	 * Gives the pager, the preview frame and the sticker layer the same previewWidth ×
	 * previewHeight square.
	 */
	void initPager(){
		pager = (ViewPager) findViewById(R.id.pager);
		previewWidth = PreferenceManager.getPreviewSize();
		previewHeight = PreferenceManager.getPreviewSize();
		// set pager container
		pager.setLayoutParams(new FrameLayout.LayoutParams(previewWidth, previewHeight, Gravity.CENTER_HORIZONTAL));
		pager.setAdapter(new PreviewPagerAdapter(this,imageLoader));

		pager.setOnClickListener(new View.OnClickListener() {
			// pager click
			@Override
			public void onClick(View v) {
				if (previewPlaying) {
					stopPreview();
					subMenu.setVisibility(View.GONE);
					editMenu.setVisibility(View.VISIBLE);
					minimizeButton.setImageResource(R.drawable.ic_preview_menuminimize);
				} else {
					startPreview();
					subMenu.setVisibility(View.GONE);
					editMenu.setVisibility(View.GONE);
					minimizeButton.setImageResource(R.drawable.ic_preview_menuminimize);
				}
			}
		});
		// a touch released without moving counts as a click on the pager
		pager.setOnTouchListener(new View.OnTouchListener() {

			// Reset on each ACTION_DOWN and set by any ACTION_MOVE.
			boolean moved;

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (event.getAction() == MotionEvent.ACTION_DOWN)
					moved = false;
				if (event.getAction() == MotionEvent.ACTION_MOVE)
					moved = true;
				if (event.getAction() == MotionEvent.ACTION_UP && !moved)
					v.performClick();

				// Returning false leaves the event to the pager, so swiping still changes pages.
				return false;
			}
		});
		// previewLayout gets the same size and stays hidden until showPreviewFrame reveals it.
		previewLayout.setVisibility(View.VISIBLE);
		previewLayout.setLayoutParams(new FrameLayout.LayoutParams(previewWidth, previewHeight, Gravity.CENTER));
		previewLayout.setVisibility(View.GONE);

		stickerLayout.setLayoutParams(new FrameLayout.LayoutParams(previewWidth, previewHeight, Gravity.CENTER_HORIZONTAL));
	}

	void stopPreview() {
		// set button state
		toolbar.setVisibility(View.VISIBLE);
		// Stickers go back to top-centre for editing; startPreview centres them.
		stickerLayout.setLayoutParams(new FrameLayout.LayoutParams(previewWidth, previewHeight, Gravity.CENTER_HORIZONTAL));

		if(!PreferenceManager.getOrientation().equals("landscape"))
			minimizeButton.setVisibility(View.VISIBLE);
		subMenu.setVisibility(View.GONE);
		editMenu.setVisibility(View.VISIBLE);
		// previewPlaying and currentFrameIndex are both reset, so the animation callbacks stop
		// chaining frames.
		previewPlaying = false;
		seekBar.setProgress(seekBar.getMax());
		previewLayout.setVisibility(View.GONE);
		previewButton.setBackgroundResource(R.drawable.preview_play);
		// stop all frame animation
		currentFrameIndex= -1;
		// Music is paused and rewound to the offset, so the next preview starts at the same point.
		if(mediaPlayer != null){
			if(mediaPlayer.isPlaying()){
				mediaPlayer.pause();
				mediaPlayer.seekTo(musicOffset);
			}
		}
		if(previewTimer != null)
			previewTimer.cancel();
		seekBar.setProgress(0);
		// Resetting the adapter repopulates the pager, whose child views startPreview removed.
		pager.setAdapter(new PreviewPagerAdapter(this,imageLoader));
		if(currentFrame!=null){
			currentFrame.recycle();
		}
	}
	
	/**
	 * Seek bar position in milliseconds, and the amount added on each 100 ms timer tick.
	 */
	int progressValue = 0;
	int progressStep;
	
	/**
	 * Hides the toolbar and controls, starts the frame chain at index 0, starts the music, then
	 * ticks the seek bar.
	 */
	void startPreview()	{

		toolbar.setVisibility(View.GONE);
		pager.removeAllViews();
		minimizeButton.setVisibility(View.GONE);
		previewButton.setBackgroundResource(R.drawable.preview_stop);

		// Source images for preview are read from the temporary folder under the app folder.
		tempFramesDir = Environment.getExternalStorageDirectory().getAbsolutePath() + "/" + getResources().getString(R.string.app_folder_name) +"/QyzxcTmp";
		stickerLayout.setLayoutParams(new FrameLayout.LayoutParams(previewWidth, previewHeight, Gravity.CENTER));
		loadFrame(0);

		// Position 0 means the player has not advanced yet, so it is moved to the offset before
		// starting.
		if(mediaPlayer != null){
			if(mediaPlayer.getCurrentPosition() == 0)
				mediaPlayer.seekTo(musicOffset);

			mediaPlayer.start();
		}
		
		// For 10 s, totalMillis is 10000, timeGap is 100 and progressStep is 10000/100 = 100. At
		// one tick per 100 ms, the bar reaches 10000 after 100 ticks, which is 10 s.
		final int totalMillis = Math.round(totalDuration*1000);
		int timeGap = totalMillis/100;
		
		progressStep = totalMillis/timeGap;
		seekBar.setMax(totalMillis);
		progressValue = 0;
		seekBar.setProgress(0);
		previewPlaying = true;
		
		previewTimer = new Timer();
		previewTimer.scheduleAtFixedRate(new TimerTask() {
			@Override
			public void run() {
					// TimerTask runs on the timer's own thread, so the seek bar update is posted
					// to the UI thread.
					runOnUiThread(new Runnable() {
						public void run() {
							progressValue += progressStep;
							seekBar.setProgress(progressValue);
							// On reaching the total, the bar is pinned to its max and the timer is
							// cancelled.
							if (progressValue == totalMillis) {
								seekBar.setProgress(seekBar.getMax());
								if (previewTimer != null)
									previewTimer.cancel();
							}
						}
					});
				}
		}, 100, 100);
	}

	/**
	 * The runnable runs at once on the calling thread. Past the last image, currentFrame becomes
	 * null, which showPreviewFrame treats as the end.
	 */
	void loadFrame(final int index) {

		Runnable r = new Runnable() {

			@Override
			public void run() {
				if (index >= MediaSelection.selectedImages.size())
					currentFrame = null;
				else {
					String imagePath = "file://" + tempFramesDir + "/" + index + ".jpg";

					// Failed or cancelled loads pass null, so processFrame decodes the file
					// directly.
					imageLoader.loadImage(imagePath, new ImageLoadingListener() {

						@Override
						public void onLoadingCancelled(String imageUri, View view) {
							processFrame(null, index);
						}

						@Override
						public void onLoadingStarted(String imageUri, View view) {
						}

						@Override
						public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
							processFrame(null, index);
						}

						@Override
						public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
							processFrame(loadedImage, index);
						}
					});
				}
			}
		};
		r.run();
	}

	/**
	 * Sets currentFrame to the image for index, filtered when a filter is chosen. Only index 0
	 * also sets the theme overlay and starts the display; later indices are shown by the animation
	 * chain.
	 */
	void processFrame(Bitmap bitmap, int index) {
		String imagePath = "file://" + tempFramesDir + "/" + index + ".jpg";

		if (bitmap == null) {
			BitmapFactory.Options options = new BitmapFactory.Options();
			options.inJustDecodeBounds = true;
			BitmapFactory.decodeFile(imagePath.replace("file://", ""), options);
			options.inSampleSize = VideoMakerActivity.calculateInSampleSize(options, previewWidth, previewHeight);
			options.inJustDecodeBounds = false;
			bitmap = BitmapFactory.decodeFile(imagePath.replace("file://", ""), options);
		}

		currentFrame = bitmap;

		if (MediaSelection.filterIndex != -1) {
			ImageFilter cFilter = new ImageFilter(this, bitmap);
			currentFrame = cFilter.apply(MediaSelection.filterIndex, false);
		}


		if (index == 0) {
			// show overlay on first frame			
			if (MediaSelection.themePath != null) {

				// The theme is decoded with the bounds-then-sample method, filtered like the
				// photos, then scaled exactly to preview size.
				BitmapFactory.Options options = new BitmapFactory.Options();
				options.inJustDecodeBounds = true;
				BitmapFactory.decodeFile(MediaSelection.themePath.replace("file://", ""), options);
				options.inSampleSize = VideoMakerActivity.calculateInSampleSize(options, previewWidth, previewHeight);
				options.inJustDecodeBounds = false;
				Bitmap themeBitmap = BitmapFactory.decodeFile(MediaSelection.themePath.replace("file://", ""), options);

				if (MediaSelection.filterIndex != -1) {
					ImageFilter cFilter = new ImageFilter(context, themeBitmap);
					themeBitmap = cFilter.apply(MediaSelection.filterIndex, false);
				}
				// scale theme to the preview size
				themeBitmap = Bitmap.createScaledBitmap(themeBitmap, previewWidth, previewHeight, false);
				themeImage.setImageBitmap(themeBitmap);
			} else {
				// no theme overlay
				themeImage.setImageBitmap(null);

			}

			// Starts the display chain; animateFrame then loads and shows each following frame.
			showPreviewFrame(0);
		}
	}

	/**
	 * A null frame means the chain has passed the last image. Preview stops, and whichever menu
	 * was open before comes back.
	 */
	void showPreviewFrame(int frameIndex) {
		if (currentFrame == null) {
			previewLayout.setVisibility(View.GONE);
			stopPreview();

			if (subMenuOpen == 1)
				subMenu.setVisibility(View.VISIBLE);
			else
				editMenu.setVisibility(View.VISIBLE);
		} else {
			previewLayout.setVisibility(View.VISIBLE);
			previewImage.setImageBitmap(currentFrame);

			animateFrame(previewImage, frameIndex, true);
		}
	}

	/**
	 * Fade-in lasts 0 ms, and the 1 ms fade-out starts displayTime ms after the set begins;
	 * frameDuration 2 gives 2000. onAnimationStart preloads the next frame into currentFrame, and
	 * onAnimationEnd shows it. Frames chain this way until stopPreview sets currentFrameIndex to
	 * -1.
	 */
	private void animateFrame(ImageView imageView, int frameIndex, boolean fillAfter) {
		
		int duration = 0;
		int delay = 0;
		int displayTime = (int) (frameDuration * 1000);

		currentFrameIndex = frameIndex;
		
		AlphaAnimation fadeIn = new AlphaAnimation(0.0f, 1.0f);
		fadeIn.setInterpolator(new DecelerateInterpolator());
		fadeIn.setDuration(duration);

		AlphaAnimation fadeOut = new AlphaAnimation(1.0f, 0.0f);
		fadeOut.setInterpolator(new AccelerateInterpolator());
		fadeOut.setStartOffset(displayTime + duration + delay);
		fadeOut.setDuration(1);

		AnimationSet animation = new AnimationSet(false);
		animation.addAnimation(fadeIn);
		animation.addAnimation(fadeOut);
		animation.setRepeatCount(1);
		imageView.setAnimation(animation);

		animation.setAnimationListener(new Animation.AnimationListener() {

			public void onAnimationEnd(Animation animation) {

				if (currentFrameIndex != -1)
					showPreviewFrame(frameIndex + 1);
			}

			public void onAnimationRepeat(Animation animation) {
			}

			public void onAnimationStart(Animation animation) {

				if (currentFrameIndex != -1)
					loadFrame(frameIndex + 1);
			}
		});
	}

	/**
	 * Builds one default entry per selected image, in the same order as
	 * MediaSelection.selectedImages. Each has no crop or filter data, no rotation or flip, and
	 * adjustValue 0x100.
	 */
	void resetEditList() {		
		MediaSelection.editList = new ArrayList<ImageEditInfo>();		
		int size = MediaSelection.selectedImages.size();
	
		for (int i = 0; i < size; i++) {
			ImageEditInfo item = new ImageEditInfo();
			item.cropData  = null;
			item.filterData  = null;
			item.rotation = 0;
			item.flipMode = 0;
			item.adjustValue = 0x100;
			MediaSelection.editList.add(item);
		}
	}
	
	// delete frame images from the given directory
	private void deleteFrames(String path) {
		// Deletes every .jpg and .png directly inside path, not only the frame files. Subfolders
		// are left alone, and a missing folder is ignored.
		File directory = new File(path);
		if (directory.exists()) {
			File[] files = directory.listFiles();
			if (files != null) {
				// loop through each file
				for (File file : files)
					if (file.getName().endsWith(".jpg") || file.getName().endsWith(".png"))
						file.delete();
					
			}
		}
	}
	
	/**
	 * Deletes the temporary source folder and everything under it.
	 */
	private void clearTempDir() {
		File temp = new File(Environment.getExternalStorageDirectory().getPath() + "/" + getResources().getString(R.string.app_folder_name) + "/"+"QyzxcTmp");
		deleteRecursive(temp);
	}
	
	/**
	 * Depth-first: children are deleted before their folder. The first failure returns false at
	 * once without trying the rest; otherwise the result of deleting dir itself is returned.
	 */
	public static boolean deleteRecursive(File dir) {
		if (dir.isDirectory())
			for (String child : dir.list()) {
				boolean success = deleteRecursive(new File(dir, child));
				if (!success)
					return false;
			}

		return dir.delete();
	}
	
	@Override
	protected void onDestroy() {
		// Clears and destroys the shared loader singleton when this activity ends.
		if (imageLoader != null) {
			imageLoader.clearMemoryCache();
			imageLoader.clearMemoryCache();
			imageLoader.destroy();
		}
		super.onDestroy();
	}


	/**
	 * 1 while a sub-panel is open, 0 otherwise. The show*Panel methods set it; back and minimize
	 * clear it.
	 */
	int subMenuOpen = 0;
	
	/**
	 * Back unwinds one level at a time. A running preview stops first; then an open sub-panel
	 * closes. Only then does it clear the theme and temp folder and return to image selection.
	 */
	@Override
	public void onBackPressed() {
		if (previewPlaying) {
			stopPreview();
			subMenu.setVisibility(View.GONE);
			subMenu.removeAllViews();
			editMenu.setVisibility(View.VISIBLE);
			if(PreferenceManager.getOrientation().equals("landscape"))
				minimizeButton.setVisibility(View.GONE);
			minimizeButton.setImageResource(R.drawable.ic_preview_menuminimize);
		} else if(subMenuOpen == 1) {
			hideSubMenu();
			if(PreferenceManager.getOrientation().equals("landscape"))
				minimizeButton.setVisibility(View.GONE);
			minimizeButton.setImageResource(R.drawable.ic_preview_menuminimize);
			subMenuOpen = 0;
			if(audioPanel != null)
				audioPanel = null;
		} else {
			MediaSelection.themePath = null;
			clearTempDir();

			Intent intent = new Intent(this, SelectImageActivity.class);
			intent.addFlags((Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP));
			startActivity(intent);
		}
	}

	/**
	 * ImageLoader is a singleton. init configures it with a weak-reference memory cache, memory
	 * and disk caching, RGB_565 bitmaps and a 400 ms fade-in for displayed images.
	 */
	private void initImageLoader() {
		// initialize image loader
		if (imageLoader == null) {
			ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(getApplicationContext()).memoryCache(new WeakMemoryCache()).defaultDisplayImageOptions(new DisplayImageOptions.Builder().cacheInMemory(true).cacheOnDisk(true).bitmapConfig(Bitmap.Config.RGB_565)
					.displayer(new FadeInBitmapDisplayer(400)).build()).build();

			imageLoader = ImageLoader.getInstance();
			imageLoader.init(config);
		}
	}
	
	/**
	 * position selects the image and viewsave is passed as 1; the result returns under request
	 * code 99.
	 */
	public void openPhotoEditor(int index){
		Intent photoEdit = new Intent(this, PhotoEditorActivity.class);
		photoEdit.putExtra("position", index);
		photoEdit.putExtra("viewsave",1);
		startActivityForResult(photoEdit, 99);
	}
	
	/**
	 * Request codes: 99 photo editor, 98 pager refresh, 97 audio selection, 96 sticker.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == 99) {
			
			if(pager != null){
				pager.setAdapter(new PreviewPagerAdapter(this,imageLoader));
				// Returns to the edited image using the "position" extra from the result.
				pager.setCurrentItem(data.getIntExtra("position", 0));
			}
		} else if (requestCode == 98){
			
			if(pager != null)
				pager.setAdapter(new PreviewPagerAdapter(this,imageLoader));
			
		} else if (requestCode == 97) {
			// Only an OK result changes the track.
			if (resultCode == RESULT_OK) {
				// update audio data if song is selected from audio selection
				String path = data.getStringExtra("audiopath");
				String name = data.getStringExtra("audioname");
				setMusic(path, name);
			}
		} else if (requestCode == 96){
			if(resultCode == RESULT_OK){
				try {
					String s = data.getStringExtra("sticker");
					InputStream stickerStream = getAssets().open(s.replace("assets://", ""));
					Bitmap bitmap = BitmapFactory.decodeStream(stickerStream);
					stickerStream.close();

					LayoutInflater layoutInflater = LayoutInflater.from(this);
					// Inflating with a root attaches the sticker to stickerLayout and returns that
					// root, so the new view is its last child.
					FrameLayout frameLayout = (FrameLayout)layoutInflater.inflate(R.layout.raw_image_sticker, stickerLayout);
					SingleFingerView imageView = (SingleFingerView) frameLayout.getChildAt(frameLayout.getChildCount()-1);
					// Both tags hold the sticker's list index as a string, e.g. "0" for the first.
					imageView.setTag(stickers.size()+"");
					imageView.setViewTag(stickers.size()+"");
					stickers.add(new StickerItem(imageView,stickers.size()));
					BitmapDrawable bitmapDrawable = new BitmapDrawable(bitmap);
					imageView.setDrawable(bitmapDrawable);
					// All stickers are deactivated first, then only the new one is activated.
					for(int i = 0; i < stickers.size();i++){
						SingleFingerView stickerView = stickers.get(i).view;
						stickerView.deactivate();
					}
					imageView.activate();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
	}
	/**
	 *
	 * @param source source bitmap
	 * @param angle rotation
	 * @param width width in pixel
	 * @param height height in pixel
	 * @return  rotated and scaled bitmap
     */
	public Bitmap rotateAndScale(Bitmap source, int angle,int width,int height) {

		// Scaling happens before rotation, so width and height are the unrotated size. The rotated
		// result grows to fit, e.g. 90° turns 100×50 into 50×100.
		Matrix matrix = new Matrix();
		matrix.postRotate(angle);
		//Scale the source bitmap
		source = Bitmap.createScaledBitmap(source,width,height,true);
		return Bitmap.createBitmap(source, 0, 0, source.getWidth(), source.getHeight(),
				matrix, true);
	}

}
