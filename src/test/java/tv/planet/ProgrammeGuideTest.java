/*
 * Checks the programme guide on HomeActivity tab 0, the show details screen and the large-screen
 * layout against Backend's day template and request log. The guide's pages hold ListViews with the
 * same id, so helpers walk the decor view to find the one whose first item is dated today. They
 * also work out from the current clock which template slot is on air. Other tests cover a
 * recreated activity, error replies, a server time offset and the reminder intent with its
 * no-calendar dialog.
 */
package tv.planet;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.view.View;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;

import standin.Backend;
import tv.planet.controllers.TabsAdapterEpg;
import tv.planet.controllers.TvShowAdapter;
import tv.planet.dao.TvShowDAO;
import tv.planet.utils.CalendarUtils;

/** The programme guide (tab 0), show details with the reminder, the tablet layout and signing. */
public class ProgrammeGuideTest extends AppTestCase {

	/**
	 * The service's date key for today plus offset days, as built by CalendarUtils; offset -1 is
	 * yesterday.
	 */
	private static String dayKey(int offset) {
		Calendar day = Calendar.getInstance();
		day.add(Calendar.DATE, offset);
		return CalendarUtils.getDateStringForService(day);
	}

	/** The guide's list of today, once loaded. */
	private static ListView todaysList(HomeActivity home) {
		// Waits until some epgListView in the window has items and its first item is dated today
		// in ddMMyyyy form; found is cleared each round so matches from an earlier pass do not
		// count.
		String today = new SimpleDateFormat("ddMMyyyy").format(new Date());
		List<ListView> found = new ArrayList<ListView>();
		waitFor("today's list", () -> {
			found.clear();
			for (ListView list : findAll(home.getWindow().getDecorView(), ListView.class, R.id.epgListView, new ArrayList<ListView>())) {
				if (list.getAdapter() != null && list.getAdapter().getCount() > 0
						&& new SimpleDateFormat("ddMMyyyy").format(((TvShowDAO) list.getAdapter().getItem(0)).getDate()).equals(today)) {
					found.add(list);
				}
			}
			return !found.isEmpty();
		});
		// The first match in tree order is the one returned.
		return found.get(0);
	}

	/** Index of the show on air in the backend's day template; the day's list has one more, the next day's first show. */
	private static int onAirSlot() throws Exception {
		// Minutes since midnight. Each template time is read as hh:mm (the first two characters,
		// then from the fourth on), and the last slot starting no later than now wins: with slots
		// at 07:00, 09:00 and 11:00 and the clock at 10:15 (615 minutes), slot 1 is returned.
		// Before the first slot's time it stays 0.
		int nowMinutes = Calendar.getInstance().get(Calendar.HOUR_OF_DAY) * 60 + Calendar.getInstance().get(Calendar.MINUTE);
		int slot = 0;
		for (int i = 0; i < Backend.data().getJSONArray("day").length(); i++) {
			String time = Backend.data().getJSONArray("day").getJSONObject(i).getString("time");
			if (Integer.parseInt(time.substring(0, 2)) * 60 + Integer.parseInt(time.substring(3)) <= nowMinutes) {
				slot = i;
			}
		}
		return slot;
	}

	@Test
	public void guideHasEightDaysAndMarksTheShowOnAir() throws Exception {
		HomeActivity home = openTab(0);
		// Eight tabs: index 0 is yesterday, 1 is today, and later ones carry the weekday name,
		// with tab 4 three days ahead.
		assertEquals(8, TabsAdapterEpg.TAB_NAMES.length);
		String newLine = System.getProperty("line.separator");
		// 86400000 ms is one day, so this formats yesterday as dd.MM.
		assertEquals(home.getString(R.string.day_yesteday) + newLine + new SimpleDateFormat("dd.MM").format(new Date(System.currentTimeMillis() - 86400000L)), TabsAdapterEpg.TAB_NAMES[0]);
		assertEquals(home.getString(R.string.day_today) + newLine + new SimpleDateFormat("dd.MM").format(new Date()), TabsAdapterEpg.TAB_NAMES[1]);
		Calendar inThreeDays = Calendar.getInstance();
		inThreeDays.add(Calendar.DATE, 3);
		assertEquals(CalendarUtils.getDayName(home, inThreeDays.get(Calendar.DAY_OF_WEEK)) + newLine
				+ new SimpleDateFormat("dd.MM").format(inThreeDays.getTime()), TabsAdapterEpg.TAB_NAMES[4]);

		ListView list = todaysList(home);
		// Yesterday, today and tomorrow must each be in the hash map, and each must have been
		// requested from the service exactly once.
		for (int offset = -1; offset <= 1; offset++) {
			String key = dayKey(offset);
			waitFor("the list of " + key, () -> home.getAppContext().getTvShowHashMap().containsKey(key));
			assertEquals(1, requestsTo("/EpgRest/Rest.svc/content/PLANETTV?date=" + key));
		}

		int onAir = onAirSlot();
		TvShowAdapter adapter = (TvShowAdapter) list.getAdapter();
		// Measuring and laying out at 480 by 800 gives the list visible positions; the on-air row
		// must be among them.
		list.measure(0, 0);
		list.layout(0, 0, 480, 800);
		assertTrue(onAir >= list.getFirstVisiblePosition() && onAir <= list.getLastVisiblePosition());
		View onAirRow = adapter.getView(onAir, null, list);
		// The on-air row has a visible progress bar and a blue title, while every earlier row has
		// a light grey title and no progress bar.
		assertEquals(View.VISIBLE, onAirRow.findViewById(R.id.progressBar).getVisibility());
		assertEquals(home.getResources().getColor(R.color.color_blue), ((TextView) onAirRow.findViewById(R.id.textViewShowName)).getCurrentTextColor());
		for (int i = 0; i < onAir; i++) {
			View earlier = adapter.getView(i, null, list);
			assertEquals(home.getResources().getColor(R.color.color_grey_light), ((TextView) earlier.findViewById(R.id.textViewShowName)).getCurrentTextColor());
			assertEquals(View.GONE, earlier.findViewById(R.id.progressBar).getVisibility());
		}

		// After the adapter is cut to its first two shows and the list is laid out again, there
		// are exactly two child rows, and getItem reads from the replaced list.
		adapter.setList(new ArrayList<TvShowDAO>(adapter.getList().subList(0, 2)));
		adapter.notifyDataSetChanged();
		list.measure(0, 0);
		list.layout(0, 0, 480, 800);
		assertEquals(2, list.getChildCount());
		assertEquals(adapter.getList().get(1), adapter.getItem(1));
	}

	@Test
	public void recreatedGuideLoadsEachPageItsOwnDay() {
		ActivityController<HomeActivity> home = Robolectric.buildActivity(HomeActivity.class,
				new Intent(RuntimeEnvironment.getApplication(), HomeActivity.class).putExtra(HomeActivity.EXTRA_SELECTED_TAB, 0)).setup();
		// The first load fills the map; clearing both the map and the request log means the
		// recreated activity must ask the service for today again, exactly once.
		todaysList(home.get());
		home.get().getAppContext().setTvShowHashMap(null);
		Backend.requests.clear();
		todaysList(home.recreate().get());
		assertEquals(1, requestsTo("/EpgRest/Rest.svc/content/PLANETTV?date=" + dayKey(0)));
	}

	@Test
	public void tappingAShowOpensItsDetailsAndTheReminder() throws Exception {
		HomeActivity home = openTab(0);
		ListView list = todaysList(home);
		// Position 2 is clicked with no view; the started intent must name TvShowDetailsActivity
		// and carry that show's id.
		list.performItemClick(null, 2, 0);
		Intent intent = shadowOf(home).getNextStartedActivity();
		assertEquals(TvShowDetailsActivity.class.getName(), intent.getComponent().getClassName());
		assertEquals(((TvShowDAO) list.getAdapter().getItem(2)).getId(), intent.getLongExtra(TvShowDetailsActivity.EXTRA_SELECTED_TV_SHOW, -1));

		TvShowDetailsActivity details = Robolectric.buildActivity(TvShowDetailsActivity.class, intent).setup().get();
		// The details are ready once scrollViewBasic is VISIBLE, and the expected texts belong to
		// slot 2 of the day template.
		waitFor("the details", () -> details.findViewById(R.id.scrollViewBasic).getVisibility() == View.VISIBLE);
		JSONObject slot = Backend.data().getJSONArray("day").getJSONObject(2);
		assertEquals(slot.getString("title"), ((TextView) details.findViewById(R.id.titleText)).getText().toString());
		assertEquals("Razvedrilo / Kulinarika, 2. sezona, 14. del, Slovenija, 2025, slovenski, IMDB ocena: 6.9",
				((TextView) details.findViewById(R.id.categoryText)).getText().toString());
		assertEquals(new SimpleDateFormat("dd.MM.yyyy").format(new Date()) + ", 09:00 - 11:00",
				((TextView) details.findViewById(R.id.startDateTimeText)).getText().toString());
		assertEquals("Kuharski mojstri pripravijo kosilo.\nRecepti so na spletu.",
				((TextView) details.findViewById(R.id.descriptionText)).getText().toString());
		assertEquals(View.VISIBLE, details.findViewById(R.id.imageView).getVisibility());

		details.findViewById(R.id.buttonReminder).performClick();
		Intent reminder = shadowOf(details).getNextStartedActivity();
		assertEquals(Intent.ACTION_EDIT, reminder.getAction());
		assertEquals("vnd.android.cursor.item/event", reminder.getType());
		assertEquals(slot.getString("title"), reminder.getStringExtra("title"));
		// The reminder is a calendar edit intent whose begin and end times lie 2 hours (7200000
		// ms) apart, the same 09:00 to 11:00 span the details show.
		assertEquals(2 * 3600000L, reminder.getLongExtra("endTime", 0) - reminder.getLongExtra("beginTime", 0));

		// With activity checking on, the reminder intent finds no activity to handle it, and the
		// app must show the calendar-not-found dialog instead.
		shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
		details.findViewById(R.id.buttonReminder).performClick();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(details.getString(R.string.dialog_calendar_not_found), shadowOf(dialog).getMessage().toString());
	}

	@Test
	public void detailsErrorReplyShowsTheErrorText() {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), TvShowDetailsActivity.class)
				.putExtra(TvShowDetailsActivity.EXTRA_SELECTED_TV_SHOW, 2026010199L);
		TvShowDetailsActivity details = Robolectric.buildActivity(TvShowDetailsActivity.class, intent).setup().get();
		waitFor("the error text", () -> details.findViewById(R.id.textViewErrorMsg).getVisibility() == View.VISIBLE);
		assertEquals(View.GONE, details.findViewById(R.id.scrollViewBasic).getVisibility());
	}

	@Test
	public void wrongServerTimeIsRefusedAndTheGuideShowsItsError() {
		((PlanetTvAppContext) RuntimeEnvironment.getApplication()).setServerTimestampDiff(3 * 3600000L);
		HomeActivity home = openTab(0);
		waitFor("the error text", () -> {
			// Any one of the pages' textViewErrorMsg views being VISIBLE is enough.
			for (TextView error : findAll(home.getWindow().getDecorView(), TextView.class, R.id.textViewErrorMsg, new ArrayList<TextView>())) {
				if (error.getVisibility() == View.VISIBLE) {
					return true;
				}
			}
			return false;
		});
		assertTrue(requestsTo("/EpgRest/Rest.svc/content/PLANETTV?date=" + dayKey(0)) > 0);
		assertTrue(home.getAppContext().getTvShowHashMap().get(dayKey(0)).isEmpty());
	}

	@Test
	@Config(qualifiers = "large")
	public void tabletShowsDetailsBesideTheGuideAGridAndAnOpenMenu() throws Exception {
		// Under the large qualifier, the details pane sits beside the guide and first shows the
		// show on air.
		HomeActivity home = openTab(0);
		TextView paneTitle = (TextView) home.findViewById(R.id.view_tv_show_details).findViewById(R.id.titleText);
		String onAirTitle = Backend.data().getJSONArray("day").getJSONObject(onAirSlot()).getString("title");
		waitFor("the show on air in the pane", () -> paneTitle != null && onAirTitle.equals(paneTitle.getText().toString()));

		ListView list = todaysList(home);
		// Here a tap starts no activity; instead, the pane switches to the tapped show.
		list.performItemClick(list.getAdapter().getView(2, null, list), 2, 0);
		assertNull(shadowOf(home).getNextStartedActivity());
		String tappedTitle = Backend.data().getJSONArray("day").getJSONObject(2).getString("title");
		waitFor("the tapped show in the pane", () -> tappedTitle.equals(paneTitle.getText().toString()));

		// On the large layout our shows is a GridView under the same id as the phone's list, with
		// one cell per show.
		GridView grid = (GridView) home.findViewById(R.id.internalTvShowsListView);
		waitFor("our shows", () -> grid.getAdapter() != null);
		assertEquals(Backend.data().getJSONArray("shows").length(), grid.getAdapter().getCount());
		// This layout shows the search view and keeps the right arrow INVISIBLE.
		assertEquals(View.VISIBLE, home.findViewById(R.id.view_vod_search).getVisibility());
		assertEquals(View.INVISIBLE, home.findViewById(R.id.imageArrowRight).getVisibility());
	}
}
