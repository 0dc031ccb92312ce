/*
 * Drives LiveTvActivity under Robolectric in two modes: live, started from the welcome menu, and
 * VOD, started with a URL and a title. The video view's shadow reports the path and play state,
 * and the main looper is advanced in time so the controls can hide. Taps are sent as real touch
 * events through the root view, so the player's own touch handling runs. The live test also lowers
 * SDK_INT to trigger the error fallback, and restores it afterwards.
 */
package tv.planet;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Build;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.SeekBar;
import android.widget.TextView;

import java.time.Duration;
import java.util.Calendar;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowVideoView;
import org.robolectric.util.ReflectionHelpers;

import standin.Backend;
import tv.planet.utils.CalendarUtils;
import tv.planet.view.CustomVideoView;

/** The player, live (the stored stream, the show on air, controls, volume) and for VOD titles. */
public class PlayerTest extends AppTestCase {

	/** A tap at x within the view, dispatched through the window as the screen would. */
	private static void tap(View view, float x) {
		// Window coordinates of the view's top-left corner; the tap lands x pixels from the left
		// edge and half the height down.
		int[] at = new int[2];
		view.getLocationInWindow(at);
		for (int action : new int[] { MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP }) {
			// Both events use the current uptime as down time and event time, with meta state 0;
			// dispatching from the root lets the parent views route the touch as they would on a
			// device.
			view.getRootView().dispatchTouchEvent(MotionEvent.obtain(SystemClock.uptimeMillis(), SystemClock.uptimeMillis(),
					action, at[0] + x, at[1] + view.getHeight() / 2f, 0));
		}
	}

	private static String text(LiveTvActivity player, int id) {
		return ((TextView) player.findViewById(id)).getText().toString();
	}

	private static int drawableOf(LiveTvActivity player, int id) {
		// Gives the resource id Robolectric records for the drawable, so icons can be compared
		// with R.drawable constants.
		return shadowOf(((ImageView) player.findViewById(id)).getDrawable()).getCreatedFromResId();
	}

	@Test
	public void livePlaysTheStoredStreamWithTheShowOnAirAndItsControls() throws Exception {
		WelcomeActivity welcome = startToMenu();
		PlanetTvAppContext appContext = welcome.getAppContext();
		String today = CalendarUtils.getDateStringForService(Calendar.getInstance());
		// The show on air is looked up in today's list below, so the test first waits for that
		// day's key in the app context.
		waitFor("today's programme", () -> appContext.getTvShowHashMap() != null && appContext.getTvShowHashMap().containsKey(today));
		welcome.findViewById(R.id.imageViewLive).performClick();
		// The player is built from the intent that the live image started.
		LiveTvActivity player = Robolectric.buildActivity(LiveTvActivity.class, shadowOf(welcome).getNextStartedActivity()).setup().get();

		ShadowVideoView video = shadowOf((CustomVideoView) player.findViewById(R.id.myvideoview));
		assertEquals(appContext.getVideoStreamHLSurl(), video.getVideoPath());
		assertEquals(ShadowVideoView.START, video.getCurrentVideoState());
		assertEquals(View.VISIBLE, player.findViewById(R.id.progressBarLoadingVideo).getVisibility());

		JSONArray day = Backend.data().getJSONArray("day");
		// Index of the currently playing show in today's list, used as its index in Backend's day
		// array; the end time is the next slot's time, or 00:00 for the last slot.
		int onAir = appContext.getTvShowHashMap().get(today).indexOf(player.planetTvApi.getCurrentlyPlayingTvShow(appContext));
		JSONObject show = day.getJSONObject(onAir);
		String end = onAir + 1 < day.length() ? day.getJSONObject(onAir + 1).getString("time") : "00:00";
		waitFor("the show on air", () -> show.optString("title").equals(text(player, R.id.titleText)));
		// Expected line is start - end, category, genre; for a show at 09:00 followed by one at
		// 11:00 it begins "09:00 - 11:00, ".
		assertEquals(show.getString("time") + " - " + end + ", " + show.getString("category") + ", " + show.getString("genre"),
				text(player, R.id.durrationText));
		assertEquals(View.VISIBLE, player.findViewById(R.id.durrationProgressBar).getVisibility());

		View controls = player.findViewById(R.id.controllerLayout);
		// After one second of main-looper time the controls are GONE; a tap shows them, and five
		// more seconds without touch hide them again.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		assertEquals(View.GONE, controls.getVisibility());
		tap(player.findViewById(R.id.myvideoview), 10);
		assertEquals(View.VISIBLE, controls.getVisibility());
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
		assertEquals(View.GONE, controls.getVisibility());

		tap(player.findViewById(R.id.myvideoview), 10);
		AudioManager audio = (AudioManager) RuntimeEnvironment.getApplication().getSystemService(Context.AUDIO_SERVICE);
		// With the volume set to 5, a tap at the right end of the seek bar must raise it and a tap
		// at the left end lower it; the bar's progress follows the stream volume.
		audio.setStreamVolume(AudioManager.STREAM_MUSIC, 5, 0);
		SeekBar volume = (SeekBar) player.findViewById(R.id.volumeSeekBar);
		tap(volume, volume.getWidth() - 1);
		int raised = audio.getStreamVolume(AudioManager.STREAM_MUSIC);
		assertTrue("raised to " + raised, raised > 5);
		assertEquals(raised, volume.getProgress());
		tap(volume, 0);
		assertTrue(audio.getStreamVolume(AudioManager.STREAM_MUSIC) < raised);
		// Set back to 5 so the mute toggle can be checked to restore exactly that level.
		audio.setStreamVolume(AudioManager.STREAM_MUSIC, 5, 0);

		// The speaker overlay toggles mute: the first press sets the music stream to 0 with the
		// mute icon, and the second restores 5 with the volume-on icon.
		player.findViewById(R.id.viewImageSpeakerOverlay).performClick();
		assertEquals(0, audio.getStreamVolume(AudioManager.STREAM_MUSIC));
		assertEquals(R.drawable.ic_volume_mute, drawableOf(player, R.id.imageSpeaker));
		player.findViewById(R.id.viewImageSpeakerOverlay).performClick();
		assertEquals(5, audio.getStreamVolume(AudioManager.STREAM_MUSIC));
		assertEquals(R.drawable.ic_volume_on, drawableOf(player, R.id.imageSpeaker));

		int sdk = Build.VERSION.SDK_INT;
		ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", Build.VERSION_CODES.GINGERBREAD_MR1);
		try {
			((CustomVideoView) player.findViewById(R.id.myvideoview)).stopPlayback();
			// The error is delivered through the listener the player registered on the video view.
			video.getOnErrorListener().onError(new MediaPlayer(), MediaPlayer.MEDIA_ERROR_UNKNOWN, 0);
		} finally {
			ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", sdk);
		}
		assertTrue(video.getVideoPath(), video.getVideoPath().startsWith("rtsp://"));
		assertEquals(ShadowVideoView.START, video.getCurrentVideoState());

		// Pressing back in the live player shows the player_reset toast.
		player.onBackPressed();
		assertEquals(player.getString(R.string.player_reset), ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void vodTitlePlaysPausesAndSeeks() {
		// With EXTRA_VOD_URL and EXTRA_VOD_TITLE, the player plays that URL, shows the title and
		// shows the bottom controls straight away.
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), LiveTvActivity.class)
				.putExtra(LiveTvActivity.EXTRA_VOD_URL, "http://vod-media.example/istra/istrac.ism/istrac.m3u8")
				.putExtra(LiveTvActivity.EXTRA_VOD_TITLE, "Potopis: Istra");
		LiveTvActivity player = Robolectric.buildActivity(LiveTvActivity.class, intent).setup().get();
		CustomVideoView videoView = (CustomVideoView) player.findViewById(R.id.myvideoview);
		ShadowVideoView video = shadowOf(videoView);
		assertEquals("Potopis: Istra", text(player, R.id.titleText));
		assertEquals("http://vod-media.example/istra/istrac.ism/istrac.m3u8", video.getVideoPath());
		assertEquals(View.VISIBLE, player.findViewById(R.id.controllerLayoutBottom).getVisibility());
		// Sets a 90000 ms duration and calls the prepared listener; the loading spinner must then
		// be INVISIBLE.
		video.setDuration(90000);
		video.getOnPreparedListener().onPrepared(null);
		assertEquals(View.INVISIBLE, player.findViewById(R.id.progressBarLoadingVideo).getVisibility());

		// The play overlay toggles pause and play: the button shows ic_play while paused and
		// ic_pause while playing.
		player.findViewById(R.id.viewPlayStatusOverlay).performClick();
		assertEquals(ShadowVideoView.PAUSE, video.getCurrentVideoState());
		assertEquals(R.drawable.ic_play, drawableOf(player, R.id.imageViewButtonPlay));
		player.findViewById(R.id.viewPlayStatusOverlay).performClick();
		assertEquals(ShadowVideoView.START, video.getCurrentVideoState());
		assertEquals(R.drawable.ic_pause, drawableOf(player, R.id.imageViewButtonPlay));

		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
		assertEquals(View.GONE, player.findViewById(R.id.controllerLayoutBottom).getVisibility());
		tap(videoView, 10);
		assertEquals(View.VISIBLE, player.findViewById(R.id.controllerLayoutBottom).getVisibility());
		// 90000 ms is 1 minute 30 seconds, shown as 01:30, and the seek bar's max is the duration
		// in ms.
		assertEquals("01:30", text(player, R.id.textViewDuration));
		SeekBar seekBar = (SeekBar) player.findViewById(R.id.seekBarProgress);
		assertEquals(90000, seekBar.getMax());
		// A tap halfway along must land strictly between 30000 and 60000 ms, which leaves room for
		// the bar's padding; the video's position must equal the bar's progress.
		tap(seekBar, seekBar.getWidth() / 2);
		int position = seekBar.getProgress();
		assertTrue("position " + position, position > 30000 && position < 60000);
		assertEquals(position, videoView.getCurrentPosition());
		// Progress text is the position as mm:ss; for 45000 ms it reads 00:45.
		assertEquals(String.format("%02d:%02d", position / 60000, position / 1000 % 60), text(player, R.id.textViewProgress));
	}
}
