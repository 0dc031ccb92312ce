/*
 * Full-screen player for either a live channel or a single VOD item, chosen by whether the intent
 * carries EXTRA_VOD_URL. onCreate wires views and listeners, and onResume calls play(true) before
 * clearing shouldStartPlayerFromBegin, so the stream path is loaded only once and later play calls
 * just resume. Touches toggle a SystemUiHider; any interaction re-posts mHideRunnable to hide the
 * controls after 5 seconds, and in VOD mode a countdown timer refreshes the seek bar while they
 * show. Mute state lives in isMute and lastVolumeValue and is mirrored into the volume bar and
 * speaker icon after every change. In live mode a touch looks up the current show and fetches its
 * details through tvShowDetailsHandler.
 */
package tv.planet;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.content.Context;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.SeekBar;
import android.widget.TextView;

import tv.planet.dao.TvShowDAO;
import tv.planet.dao.TvShowDetailsDAO;
import tv.planet.utils.CalendarUtils;
import tv.planet.utils.Log;
import tv.planet.utils.PlanetTvConstants;
import tv.planet.utils.PlanetTvUtils;
import tv.planet.utils.SystemUiHider;
import tv.planet.view.CustomVideoView;

@SuppressLint("HandlerLeak")
public class LiveTvActivity extends BaseActivity implements MediaPlayer.OnBufferingUpdateListener {
	private static final String TAG = "LiveTvActivity";
	/**
	 * Whether or not the system UI should be auto-hidden after
	 * {@link #AUTO_HIDE_DELAY_MILLIS} milliseconds.
	 */
	private static final boolean AUTO_HIDE = true;

	/**
	 * If {@link #AUTO_HIDE} is set, the number of milliseconds to wait after
	 * user interaction before hiding the system UI.
	 */
	private static final int AUTO_HIDE_DELAY_MILLIS = 5000;

	/**
	 * If set, will toggle the system UI visibility upon interaction. Otherwise, will show the system UI visibility upon interaction.
	 */
	private static final boolean TOGGLE_ON_CLICK = AUTO_HIDE;

	/**
	 * The flags to pass to {@link SystemUiHider#getInstance}.
	 */
	private static final int HIDER_FLAGS = SystemUiHider.FLAG_HIDE_NAVIGATION;

	/**
	 * The instance of the {@link SystemUiHider} for this activity.
	 */
	private SystemUiHider mSystemUiHider;

	private CustomVideoView videoView;
	private TextView durrationTextView;
	private TextView titleTextView;
	private ProgressBar durrationProgressBar;
	private ProgressBar progressBarLoadingVideo;
	private ImageView imageSpeaker;
	private SeekBar volumeSeekBar;
	/**
	 * True whenever the music stream reads 0; recomputed after each volume change and flipped by
	 * the speaker tap.
	 */
	private boolean isMute = false;
	private AudioManager audioManager;
	/**
	 * Level restored on unmute; adustVolume overwrites it with the current level each time it
	 * mutes.
	 */
	private int lastVolumeValue = 0;
	private TextView textViewProgress;
	private TextView textViewDuration;
	private SeekBar seekBarProgress;
	/**
	 * True only until the first onResume finishes; play() sets a source path only while it is true
	 * or on a retry.
	 */
	private boolean shouldStartPlayerFromBegin = true;
	/**
	 * Mirrors the VOD play/pause overlay icon, not the player itself; starts true.
	 */
	private boolean isPlaying = true;

	// Show current program description
	private TvShowDAO currentlyPlayingTvShow;
	private TvShowDetailsDAO currentlyPlayingTvShowDetails;
	public static final String EXTRA_VOD_URL = "vodUrl";
	public static final String EXTRA_VOD_TITLE = "vodTitle";
	/**
	 * Written on every delayedHide call and only logged.
	 */
	private int titleBarHeight = 0;

	/**
	 * Receives the event-details REST response: it marks the shared REST call thread done, parses
	 * the JSON, and keeps the result in currentlyPlayingTvShowDetails so later touches can reuse
	 * it without another request.
	 */
	final Handler tvShowDetailsHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			planetTvApi.getRestCallThread()
					.setState(PlanetTvConstants.STATE_DONE);
			Bundle bundle = msg.getData();
			String tvShowDetailsJson = bundle
					.getString(PlanetTvConstants.REST_PARAM_REST_RESPONSE);
			currentlyPlayingTvShowDetails = TvShowDetailsDAO
					.convertToObject(tvShowDetailsJson);
			setCurrentlyPlayingTvShowData(currentlyPlayingTvShowDetails);

		}
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setLandscapeOrientationIfNecessary();
		setContentView(R.layout.activity_live);

		initInterfaceElements();
	}

	@Override
	protected void onPostCreate(Bundle savedInstanceState) {
		super.onPostCreate(savedInstanceState);

		// Trigger the initial hide() shortly after the activity has been
		// created, to briefly hint to the user that UI controls
		// are available.
		delayedHide(1000);
	}

	// Runnable can cause memory leak
	Handler mHideHandler = new Handler();
	/**
	 * Posted by delayedHide, removed by controllersAlwaysOn and onDestroy.
	 */
	Runnable mHideRunnable = new Runnable() {
		@Override
		public void run() {
			mSystemUiHider.hide();
		}
	};

	private void initInterfaceElements() {
		// Set up the user interaction to manually show or hide the system UI.
		final View controlsView = findViewById(R.id.controllerLayout);
		final View controlsVodView = findViewById(R.id.controllerLayoutBottom);
		videoView = (CustomVideoView) findViewById(R.id.myvideoview);

		// Before Honeycomb the top controls get a 25 dp top margin, converted to pixels for this
		// device.
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
			FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) controlsView
					.getLayoutParams();
			lp.setMargins(0, (int) PlanetTvUtils.convertDpToPixel(25, this), 0,
					0);
		}

		mSystemUiHider = SystemUiHider.getInstance(this, videoView, HIDER_FLAGS);
		mSystemUiHider.setup();
		mSystemUiHider.setOnVisibilityChangeListener(new SystemUiHider.OnVisibilityChangeListener() {
			// Cached values.
			int mControlsHeight;
			int mControlsVodHeight;
			int mShortAnimTime;

			@Override
			@TargetApi(Build.VERSION_CODES.HONEYCOMB_MR2)
			public void onVisibilityChange(boolean visible) {
				// In VOD mode each visibility change shows the current position at once and
				// restarts the 5 s refresh timer; cancel first, so only one countdown runs.
				if (getIntent().hasExtra(EXTRA_VOD_URL)) {
					int progress = videoView.getCurrentPosition();
					updateVodData(progress);
					mTimerToShowVodController.cancel();
					mTimerToShowVodController.start();
				}

				controlsView.setVisibility(visible ? View.VISIBLE
						: View.GONE);
				if (getIntent().hasExtra(EXTRA_VOD_URL)) {

					controlsVodView
							.setVisibility(visible ? View.VISIBLE
									: View.GONE);
				}

				// Showing the controls always schedules their hide; hiding schedules nothing.
				if (visible) {
					// Schedule a hide().
					delayedHide(AUTO_HIDE_DELAY_MILLIS);
				}
			}
		});

		titleTextView = (TextView) findViewById(R.id.titleText);
		durrationTextView = (TextView) findViewById(R.id.durrationText);
		durrationProgressBar = (ProgressBar) findViewById(R.id.durrationProgressBar);

		progressBarLoadingVideo = (ProgressBar) findViewById(R.id.progressBarLoadingVideo);

		// initialize vod view
		if (getIntent().hasExtra(EXTRA_VOD_URL)) {
			// VOD has no programme schedule, so the live progress bar is hidden and the seekable
			// bottom bar is shown.
			durrationProgressBar.setVisibility(View.GONE);

			LinearLayout controllerLayoutBottom = (LinearLayout) findViewById(R.id.controllerLayoutBottom);

			controllerLayoutBottom.setVisibility(View.VISIBLE);
			textViewProgress = (TextView) findViewById(R.id.textViewProgress);
			textViewDuration = (TextView) findViewById(R.id.textViewDuration);

			View viewPlayStatusOverlay = findViewById(R.id.viewPlayStatusOverlay);
			final ImageView imagePlayStatus = (ImageView) findViewById(R.id.imageViewButtonPlay);

			viewPlayStatusOverlay.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// Pausing calls controllersAlwaysOn so the controls stay up while paused;
					// resuming re-arms the 5 s hide.
					isPlaying = !isPlaying;

					if (isPlaying) {
						imagePlayStatus.setImageDrawable(getResources()
								.getDrawable(R.drawable.ic_pause));
						play(false);
						delayedHide(AUTO_HIDE_DELAY_MILLIS);

					} else {
						imagePlayStatus.setImageDrawable(getResources()
								.getDrawable(R.drawable.ic_play));
						pause();
						controllersAlwaysOn();
					}

				}
			});

			seekBarProgress = (SeekBar) findViewById(R.id.seekBarProgress);
			seekBarProgress
					.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

						@Override
						public void onStopTrackingTouch(SeekBar seekBar) {
							// The bar's max is the duration in ms (set in updateVodData), so its
							// progress is a position in ms passed straight to seekTo. play(false)
							// then only calls start(), because the path flag is cleared after the
							// first resume.
							videoView.seekTo(seekBar.getProgress());
							play(false);
							isPlaying = true;
							imagePlayStatus.setImageDrawable(getResources()
									.getDrawable(R.drawable.ic_pause));
						}

						@Override
						public void onStartTrackingTouch(SeekBar seekBar) {
						}

						@Override
						public void onProgressChanged(SeekBar seekBar,
								int progress, boolean fromUser) {
							// updateVodData's own setProgress also lands here with fromUser false
							// and is ignored, so refreshing the bar does not loop back into it.
							if (fromUser) {
								updateVodData(progress);
								delayedHide(AUTO_HIDE_DELAY_MILLIS);
							}

						}
					});

		}

		// Hardware volume keys then change the music stream, the same stream the volume bar shows.
		setVolumeControlStream(AudioManager.STREAM_MUSIC);
		audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);

		volumeSeekBar = (SeekBar) findViewById(R.id.volumeSeekBar);
		// One bar step equals one stream volume index.
		volumeSeekBar.setMax(audioManager
				.getStreamMaxVolume(AudioManager.STREAM_MUSIC));
		volumeSeekBar
				.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

					@Override
					public void onStopTrackingTouch(SeekBar seekBar) {
					}

					@Override
					public void onStartTrackingTouch(SeekBar seekBar) {
					}

					@Override
					public void onProgressChanged(SeekBar seekBar, int progress,
							boolean fromUser) {
						// The drag is not applied directly: the stream moves one step toward it.
						// For example, stream 5 dragged to 8 gives one raise to 6, and volumeRaise
						// then sets the bar to 6.
						if (fromUser) {
							int streamVolume = getVolume();
							isMute = streamVolume == 0;
							if (streamVolume < progress) {
								volumeRaise();
							} else if (streamVolume > progress) {
								volumeLower();
							}
							delayedHide(AUTO_HIDE_DELAY_MILLIS);
						}

					}
				});

		View viewImageSpeakerOverlay = findViewById(R.id.viewImageSpeakerOverlay);
		imageSpeaker = (ImageView) findViewById(R.id.imageSpeaker);
		viewImageSpeakerOverlay.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				// Toggle first, then adustVolume either saves and zeroes the level or restores
				// lastVolumeValue, showing the system volume panel.
				isMute = !isMute;
				adustVolume(false);
				changeVolumeSeekBar();
				changeSpeakerButton();
				delayedHide(AUTO_HIDE_DELAY_MILLIS);

			}
		});

		// Actual volume init
		lastVolumeValue = getVolume();
		isMute = lastVolumeValue == 0;

		adustVolume(true);

		changeVolumeSeekBar();
		changeSpeakerButton();

		initVideoView();
	}

	private void changeSpeakerButton() {
		if (isMute) {
			imageSpeaker.setImageDrawable(getResources().getDrawable(
					R.drawable.ic_volume_mute));
		} else {
			imageSpeaker.setImageDrawable(getResources().getDrawable(
					R.drawable.ic_volume_on));
		}
	}

	/**
	 * While muted the bar shows 0 whatever the stream reads.
	 */
	private void changeVolumeSeekBar() {
		int volume = getVolume();

		if (isMute) {
			volume = 0;
		}

		volumeSeekBar.setProgress(volume);
	}

	private int getVolume() {
		return audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
	}

	/**
	 * isInit selects flag 0 during setup, so no system volume panel appears; user actions pass
	 * FLAG_SHOW_UI.
	 */
	private void adustVolume(boolean isInit) {
		if (isMute) {

			// Store cache volume
			lastVolumeValue = audioManager
					.getStreamVolume(AudioManager.STREAM_MUSIC);

			// set mute
			audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, 0,
					isInit ? 0 : AudioManager.FLAG_SHOW_UI);

		} else {

			audioManager.setStreamVolume(AudioManager.STREAM_MUSIC,
					lastVolumeValue, isInit ? 0 : AudioManager.FLAG_SHOW_UI);

		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Only refreshes the bar and icon; super still receives the key. Volume up clears the mute
		// so the bar shows the stream level again.
		if (keyCode == KeyEvent.KEYCODE_VOLUME_DOWN
				&& event.getAction() == KeyEvent.ACTION_DOWN) {
			changeVolumeSeekBar();
			changeSpeakerButton();
		} else if (keyCode == KeyEvent.KEYCODE_VOLUME_UP
				&& event.getAction() == KeyEvent.ACTION_DOWN) {
			isMute = false;
			changeVolumeSeekBar();
			changeSpeakerButton();
		}
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * One step per call; isMute is recomputed from the resulting stream level.
	 */
	private void volumeRaise() {
		audioManager.adjustStreamVolume(AudioManager.STREAM_MUSIC,
				AudioManager.ADJUST_RAISE, AudioManager.FLAG_SHOW_UI);
		isMute = getVolume() == 0;
		changeVolumeSeekBar();
		changeSpeakerButton();
	}

	private void volumeLower() {
		audioManager.adjustStreamVolume(AudioManager.STREAM_MUSIC,
				AudioManager.ADJUST_LOWER, AudioManager.FLAG_SHOW_UI);
		isMute = getVolume() == 0;
		changeVolumeSeekBar();
		changeSpeakerButton();
	}

	private void initVideoView() {
		videoView.setKeepScreenOn(true);

		showVideoLoading();

		videoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
			@Override
			public void onPrepared(MediaPlayer mediaPlayer) {
				Log.d(TAG, "onPrepared happened ... stream playing");

				hideVideoLoading();
			}
		});

		videoView.setOnErrorListener(new MediaPlayer.OnErrorListener() {

			// Resets the player. On Gingerbread it retries with play(false), which for live forces
			// RTSP and records HLS as unsupported in the app context; otherwise it just hides the
			// spinner. Returning true marks the error handled, so the completion listener is not
			// called.
			@Override
			public boolean onError(MediaPlayer mp, int what, int extra) {
				Log.d(TAG, "onError happened");
				mp.reset();
				// Try again with RTSP
				if (PlanetTvUtils.isGingerbread()) {

					play(false);
				} else {
					hideVideoLoading();
				}

				return true;
			}
		});

		videoView
				.setOnTouchListener(new android.view.View.OnTouchListener() {
					// Refreshes the title and details, then toggles the controls; returning false
					// lets the touch continue to other handlers.
					@Override
					public boolean onTouch(View v, MotionEvent event) {
						Log.d(TAG, "VideoView onTouchListener happened");

						updateTvShowDetails();
						mSystemUiHider.toggle();
						return false;
					}
				});

	}

	/**
	 * Does nothing if the video is already playing. The path is only set while
	 * shouldStartPlayerFromBegin is true or for the live RTSP retry; otherwise start() resumes the
	 * current source.
	 */
	private void play(boolean isFirstAttemp) {

		if (!videoView.isPlaying()) {

			if (getIntent().hasExtra(EXTRA_VOD_URL)) {

				if (shouldStartPlayerFromBegin) {
					String vodUrl = getIntent().getStringExtra(EXTRA_VOD_URL);
					showVideoLoading();
					Log.d(TAG, "Start playing VOD " + vodUrl);
					videoView.setVideoPath(vodUrl);
				}
				videoView.start();

			} else {

				// For live, HLS is chosen from the app context unless this is a retry, and the
				// fixed RTSP path is the fallback.
				boolean shouldPlayHLS = PlanetTvUtils
						.shouldPlayHLS(appContext);

				// Second time, play via RTSP
				if (!isFirstAttemp) {
					shouldPlayHLS = false;
					appContext.setHlsSupported(false);
				}

				// Use HLS if possible
				String videoPath = "rtsp://media-origin.example/live/planet?k=planettv-public";
				if (shouldPlayHLS) {
					videoPath = appContext.getVideoStreamHLSurl();
				}

				Log.d(TAG, "Start playing video; HLS: " + shouldPlayHLS);

				// A path is set on the first start or on any retry. For example, a later onResume
				// has the flag false and isFirstAttemp true, so only start() runs and playback
				// resumes.
				if (shouldStartPlayerFromBegin || !isFirstAttemp) {
					showVideoLoading();
					videoView.setVideoPath(videoPath);
				}

				Log.d(TAG, "Setting video path: " + videoPath);
				videoView.start();
				Log.d(TAG, "Video started.");
			}
		} else {
			Log.d(TAG, "Video already playing");
		}

	}

	/**
	 * Null-checked because it is public and may be called before the view is found.
	 */
	public void pause() {
		if (videoView != null) {
			videoView.pause();
			Log.d(TAG, "Paused video");
		}
	}

	// Get currently playing tv show from list
	private void updateTvShowDetails() {
		// VOD shows only its title from the intent; live looks up the current show.
		if (getIntent().hasExtra(EXTRA_VOD_TITLE)) {
			String vodtitle = getIntent().getStringExtra(EXTRA_VOD_TITLE);
			titleTextView.setText(vodtitle);
		} else {
			TvShowDAO tvShow = planetTvApi
					.getCurrentlyPlayingTvShow(appContext);
			if (tvShow != null) {
				// Don't reload currently playing TvShowDetailsDAO
				if (tvShow != currentlyPlayingTvShow) {
					currentlyPlayingTvShow = tvShow;
					loadEventDetails(tvShow.getId());
				} else {
					setCurrentlyPlayingTvShowData(currentlyPlayingTvShowDetails);
				}
			}
		}

	}

	/**
	 * Appends the event id to the event endpoint; the response arrives asynchronously in
	 * tvShowDetailsHandler.
	 */
	public void loadEventDetails(long eventId) {
		String eventIdString = String.valueOf(eventId);
		String url = "http://epg-api.example/EpgRest/Rest.svc/event/"
				+ eventIdString;
		planetTvApi.callRestService(tvShowDetailsHandler, url, null);
	}

	/**
	 * The parameter shadows the field of the same name. Null details leave the labels unchanged.
	 * Otherwise the label is the time range, then the category name and getGenderName,
	 * comma-separated.
	 */
	private void setCurrentlyPlayingTvShowData(
			TvShowDetailsDAO currentlyPlayingTvShowDetails) {
		if (currentlyPlayingTvShowDetails != null) {
			titleTextView.setText(currentlyPlayingTvShowDetails.getTitle());
			String startEndTimeString = PlanetTvUtils.getStartEndTime(
					currentlyPlayingTvShowDetails.getStartDateTime(),
					currentlyPlayingTvShowDetails.getEndDateTime());
			startEndTimeString += (", " + currentlyPlayingTvShowDetails
					.getCategoryName())
					+ ", "
					+ currentlyPlayingTvShowDetails.getGenderName();
			durrationTextView.setText(startEndTimeString);
			planetTvApi.setTvShowProgressBar(
					currentlyPlayingTvShowDetails.getStartDateTime(),
					currentlyPlayingTvShowDetails.getEndDateTime(),
					durrationProgressBar);
		}
	}

	// Loading spinner on player
	private void showVideoLoading() {
		progressBarLoadingVideo.setVisibility(View.VISIBLE);
	}

	private void hideVideoLoading() {
		// INVISIBLE rather than GONE keeps the spinner's layout space.
		progressBarLoadingVideo.setVisibility(View.INVISIBLE);
	}

	// Refreshes VOD progress while the controllers are shown
	private CountDownTimer mTimerToShowVodController = new CountDownTimer(5000, 200) {
		@Override
		public void onTick(long millisUntilFinished) {
			int progress = videoView.getCurrentPosition();
			updateVodData(progress);
		}

		@Override
		public void onFinish() {
		}
	};

	private void updateVodData(int progress) {

		// The player's duration in ms becomes the seek bar max, so progress and max share one
		// unit.
		int duration = videoView.getDuration();
		String durationS = CalendarUtils.getTimeFromMillis(duration);
		textViewDuration.setText(durationS);
		String progressS = CalendarUtils.getTimeFromMillis(progress);
		textViewProgress.setText(progressS);

		seekBarProgress.setMax(duration);
		seekBarProgress.setProgress(progress);
	}

	@Override
	public void onBackPressed() {
		// The toast is only a notice; back navigation proceeds either way.
		if (videoView.isPlaying()) {
			showToastMsg(this, getString(R.string.player_reset));
		}

		super.onBackPressed();
	}

	@Override
	public void onResume() {
		super.onResume();
		// The volume is read again because it may have changed while the activity was away; a
		// silent stream keeps the saved level for unmuting.
		// play(true) runs before the flag is cleared, so only the first resume loads the path.
		int volume = getVolume();
		isMute = volume == 0;
		if (!isMute) {
			lastVolumeValue = volume;
		}

		changeVolumeSeekBar();
		changeSpeakerButton();
		play(true);
		shouldStartPlayerFromBegin = false;
		updateTvShowDetails();
	}

	@Override
	public void onDestroy() {
		// Removes the pending hide and stops the timer so neither touches views after destroy;
		// stopPlayback stops the player.
		super.onDestroy();
		mHideHandler.removeCallbacks(mHideRunnable);
		mTimerToShowVodController.cancel();
		videoView.stopPlayback();
	}

	/**
	 * Schedules a call to hide() in delay milliseconds, canceling any previously scheduled calls.
	 */
	private void delayedHide(int delayMillis) {
		mHideHandler.removeCallbacks(mHideRunnable);
		mHideHandler.postDelayed(mHideRunnable, delayMillis);
		titleBarHeight = PlanetTvUtils.getTitleBarHeight(this);
		Log.d(TAG, "TITLE BAR HEIGHT: " + titleBarHeight);
	}

	/**
	 * Only cancels the pending hide; the controls stay until the next toggle.
	 */
	private void controllersAlwaysOn() {
		mHideHandler.removeCallbacks(mHideRunnable);
	}

	@Override
	public void onBufferingUpdate(MediaPlayer mp, int percent) {
		Log.d(TAG, "buffer: " + percent);

	}
}
