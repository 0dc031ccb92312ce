package tv.planet;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;

import java.util.ArrayList;
import java.util.Calendar;

import org.json.JSONArray;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import standin.Backend;
import standin.Device;
import tv.planet.dao.TvShowDAO;
import tv.planet.utils.CalendarUtils;
import tv.planet.utils.PlanetTvConstants;

/** The start screen: its chain, no connection, stream retries, the app update and the four tiles. */
public class WelcomeActivityTest extends AppTestCase {

	private static boolean isVisible(WelcomeActivity activity, int id) {
		return activity.findViewById(id).getVisibility() == View.VISIBLE;
	}

	@Test
	public void startChainEndsWithTheMenu() throws Exception {
		WelcomeActivity activity = startToMenu();
		PlanetTvAppContext appContext = activity.getAppContext();
		// Backend answers geo IP with the country from the data file, and this check needs it to
		// be one the app takes as Slovenian.
		assertTrue(appContext.isSlovenianRegion());

		// Backend lists the streams in data order. Either of the first two, with the suffix for
		// the chosen HLS quality, passes.
		String hlsUrl = appContext.getVideoStreamHLSurl();
		String suffix = appContext.getHlsQuality() == PlanetTvConstants.HLS_QUALITY_HIGH
				? PlanetTvConstants.HLS_QUALITY_HIGH_SUFFIX : PlanetTvConstants.HLS_QUALITY_LOW_SUFFIX;
		JSONArray streams = Backend.data().getJSONArray("streams");
		assertTrue(hlsUrl, hlsUrl.equals(streams.getJSONObject(0).getString("url") + suffix)
				|| hlsUrl.equals(streams.getJSONObject(1).getString("url") + suffix));

		String today = CalendarUtils.getDateStringForService(Calendar.getInstance());
		waitFor("today's programme", () -> appContext.getTvShowHashMap() != null && appContext.getTvShowHashMap().containsKey(today));
		ArrayList<TvShowDAO> programme = appContext.getTvShowHashMap().get(today);
		// Backend appends the next day's first slot after the day's slots, so a template of N
		// slots gives N + 1 shows; for example, 10 slots give 11.
		assertEquals(Backend.data().getJSONArray("day").length() + 1, programme.size());
		assertEquals(Backend.data().getJSONArray("day").getJSONObject(1).getString("title"), programme.get(1).getTitle());

		// Backend gives its time only to the minute, so clocks that agree can still differ by up
		// to a minute plus the request time; the two-minute bound allows for that.
		long diff = appContext.getServerTimestampDiff();
		assertTrue("server time difference " + diff, diff >= 0 && diff < 120000);
	}

	@Test
	public void noConnectionShowsTryAgainWhichRunsTheChain() {
		// With false, Device leaves no active network at all.
		Device.setConnected(RuntimeEnvironment.getApplication(), false);
		WelcomeActivity activity = Robolectric.setupActivity(WelcomeActivity.class);
		assertTrue(isVisible(activity, R.id.TextNoConnection) && isVisible(activity, R.id.buttonTryAgain));
		assertEquals(View.INVISIBLE, activity.findViewById(R.id.relativeLayoutMain).getVisibility());

		Device.setConnected(RuntimeEnvironment.getApplication(), true);
		// Try again runs the start chain once more, this time with a network.
		activity.findViewById(R.id.buttonTryAgain).performClick();
		waitFor("the menu", () -> isVisible(activity, R.id.relativeLayoutMain));
		assertEquals(View.INVISIBLE, activity.findViewById(R.id.TextNoConnection).getVisibility());
	}

	@Test
	public void geoIpErrorReplyShowsNoConnection() {
		// Without a country, Backend's geo IP answer throws a JSONException, which its handler
		// turns into status 400 with an empty body.
		Backend.data().remove("country");
		WelcomeActivity activity = Robolectric.setupActivity(WelcomeActivity.class);
		waitFor("the try-again button", () -> isVisible(activity, R.id.buttonTryAgain));
		assertTrue(isVisible(activity, R.id.TextNoConnection));
		// The chain stops at geo IP, so the stream list is never requested.
		assertEquals(0, requestsTo("/planet-tv/v_zivo.aspx"));
	}

	@Test
	public void streamsThatAreDownAreRetriedTenTimesThenTheStartGoesOn() throws Exception {
		// With both streams down, every heartbeat reply carries success false.
		JSONArray streams = Backend.data().getJSONArray("streams");
		streams.getJSONObject(0).put("down", true);
		streams.getJSONObject(1).put("down", true);
		startToMenu();
		// Eleven heartbeats are the first check plus ten retries, after which the start still
		// reaches the menu.
		assertEquals(11, requestsTo("/heartbeat"));
	}

	@Test
	public void higherServerVersionOffersTheUpdateOnceADay() throws Exception {
		// Backend returns this string from getMobileAppVersion as the server's version.
		Backend.data().put("version", "1.5");
		WelcomeActivity activity = startToMenu();
		waitFor("the update dialog", () -> ShadowAlertDialog.getLatestAlertDialog() != null);
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(activity.getString(R.string.dialog_update_app), shadowOf(dialog).getMessage().toString());
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		// Idling the main looper lets the button's work run before the started intent is read.
		shadowOf(Looper.getMainLooper()).idle();
		Intent store = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, store.getAction());
		assertEquals("market://details?id=tv.planet", store.getDataString());

		// Both logs are cleared so that the second start is judged on its own.
		Backend.requests.clear();
		ShadowAlertDialog.reset();
		startToMenu();
		// Within the same day the version service is not asked again, so no update dialog can
		// follow.
		assertEquals(0, requestsTo("/rest-service/mobileappservice"));
		assertNull(ShadowAlertDialog.getLatestAlertDialog());
	}

	@Test
	public void liveTileOpensThePlayerOnlyInTheSlovenianRegion() throws Exception {
		WelcomeActivity activity = startToMenu();
		activity.findViewById(R.id.imageViewLive).performClick();
		assertEquals(LiveTvActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());

		// Backend reads data() on every answer, so this change applies to the next start.
		Backend.data().put("country", "AT");
		WelcomeActivity abroad = startToMenu();
		abroad.findViewById(R.id.liveBackground).performClick();
		// Outside the region no activity starts; a dialog shows the geo IP message instead.
		assertNull(shadowOf(abroad).getNextStartedActivity());
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(abroad.getString(R.string.dialog_geo_ip_message), shadowOf(dialog).getMessage().toString());
	}

	@Test
	public void otherTilesOpenTheirTabOfTheHomeScreen() {
		WelcomeActivity activity = startToMenu();
		// Tiles in tab order: the guide opens tab 0, video on demand tab 1, and about us tab 2.
		int[] tiles = { R.id.imageViewEpg, R.id.vodBackground, R.id.imageViewAboutUs };
		for (int tab = 0; tab < tiles.length; tab++) {
			activity.findViewById(tiles[tab]).performClick();
			Intent intent = shadowOf(activity).getNextStartedActivity();
			// The home screen is built from the intent that the tile started, so the tab extra it
			// carries sets the pager's page.
			HomeActivity home = Robolectric.buildActivity(HomeActivity.class, intent).setup().get();
			assertEquals(tab, ((com.viewpagerindicator.CustomViewPager) home.findViewById(R.id.pager)).getCurrentItem());
		}
	}
}
