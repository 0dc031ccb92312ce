package tv.planet;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import org.json.JSONArray;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import standin.Backend;
import tv.planet.dao.VodInternalShowDAO;
import tv.planet.dao.VodShowDAO;

/** Video on demand (tab 1): the category menu, the paged list, sorting, search and play. */
public class VodTest extends AppTestCase {
	/**
	 * Set by openVod, which every test calls first; all the other helpers read these two fields.
	 */
	private HomeActivity home;
	private ListView shows;

	private void openVod() {
		home = openTab(1);
		shows = (ListView) home.findViewById(R.id.vodListView);
		// Both conditions are needed, so a test never reads rows while the progress bar of the
		// shows view is still visible.
		waitFor("the first page", () -> !isLoading() && shows.getAdapter() != null);
	}

	private boolean isLoading() {
		return home.findViewById(R.id.view_vod_shows).findViewById(R.id.progressBar).getVisibility() == View.VISIBLE;
	}

	/** Opens the menu with its arrow, lets the action close it and waits for the reloaded list. */
	private void fromMenu(Runnable action) {
		home.findViewById(R.id.imageArrowRight).performClick();
		assertEquals(View.VISIBLE, home.findViewById(R.id.view_vod_search).getVisibility());
		// Cleared after the menu opens, so the wait below counts only requests that the action
		// causes.
		Backend.requests.clear();
		action.run();
		// Every action passed in must close the menu, or this check fails.
		assertEquals(View.GONE, home.findViewById(R.id.view_vod_search).getVisibility());
		// Any request under the VOD path counts, whether GetContents or SearchContents.
		waitFor("the reloaded list", () -> requestsTo("/VODProxy/JSONAdaptive/") > 0 && !isLoading());
	}

	private void layOut() {
		// Gives the list a fixed 480 by 400 pixel frame so that it places its rows; without a
		// layout pass, setSelection and scrolling have no placed rows to move through.
		shows.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.EXACTLY));
		shows.layout(0, 0, 480, 400);
	}

	private VodShowDAO row(int position) {
		// Positions count title rows from 0. A footer sits after them, so position 10 of an
		// 11-item adapter is the footer.
		return (VodShowDAO) shows.getAdapter().getItem(position);
	}

	private String title() {
		return ((TextView) home.findViewById(R.id.textViewTitle)).getText().toString();
	}

	/**
	 * Menu ticks are read by their visibility, not by a checked state.
	 */
	private boolean ticked(int id) {
		return home.findViewById(id).getVisibility() == View.VISIBLE;
	}

	@Test
	public void menuListsCategoriesAndTheListLoadsPageByPage() throws Exception {
		openVod();
		ListView categories = (ListView) home.findViewById(R.id.listViewVodShows);
		waitFor("the categories", () -> categories.getAdapter() != null);
		// Three categories come from the data file. Backend sorts them by ascending Priority, so
		// item 0 is the one with the lowest Priority.
		assertEquals(3, categories.getAdapter().getCount());
		assertEquals("Informativne oddaje", ((VodInternalShowDAO) categories.getAdapter().getItem(0)).getName());
		assertEquals(View.GONE, home.findViewById(R.id.view_vod_search).getVisibility());

		assertEquals(home.getString(R.string.vod_show_all_title), title());
		// Once a footer is added, ListView wraps its adapter and the count includes footers, so 11
		// is ten title rows plus the one loading footer.
		assertEquals(11, shows.getAdapter().getCount());
		assertEquals(1, shows.getFooterViewsCount());
		assertEquals("Športni pregled 49", row(0).getTitleNative());
		View first = shows.getAdapter().getView(0, null, shows);
		// The duration shows the title's LengthMinutes with "min" appended.
		assertEquals("26min", ((TextView) first.findViewById(R.id.textViewVodDuration)).getText().toString());
		assertEquals(home.getString(R.string.vod_show_desc_other), ((TextView) first.findViewById(R.id.textViewVodDesc)).getText().toString());

		// Position 10 is the footer after the ten rows. Selecting it and laying the list out
		// brings the end of the list into view, which should load the next page.
		shows.setSelection(10);
		layOut();
		// Two GetContents requests means exactly one page after the first. Backend sets
		// allContentsAvailable to 1 once from + limit reaches the number of titles, and the footer
		// goes away after that.
		waitFor("the second page", () -> requestsTo("/VODProxy/JSONAdaptive/GetContents") == 2 && !isLoading() && shows.getFooterViewsCount() == 0);
		// With no footer the count is titles only, and it equals every title in the data file, so
		// two pages held them all.
		assertEquals(Backend.data().getJSONArray("titles").length(), shows.getAdapter().getCount());
		// Backend starts a page at _pageIndex times _limit, so index 1 asks for the rows after the
		// first page.
		assertTrue(Backend.requests.stream().anyMatch(request -> request.contains("_pageIndex=1")));
	}

	@Test
	public void categorySortingShowAllAndSearchReloadTheList() throws Exception {
		openVod();
		ListView categories = (ListView) home.findViewById(R.id.listViewVodShows);
		waitFor("the categories", () -> categories.getAdapter() != null);

		// Position 1 is the second category by Priority.
		fromMenu(() -> categories.performItemClick(null, 1, 0));
		assertEquals("Resničnostni šovi", title());
		// Backend keeps the titles whose category field equals _categId; four titles in the data
		// have it.
		assertEquals(4, shows.getAdapter().getCount());
		assertTrue(!ticked(R.id.checkBoxShowAll) && ticked(R.id.checkBoxSortPublishDate));
		assertEquals(View.VISIBLE, categories.getAdapter().getView(1, null, categories).findViewById(R.id.checkBoxVodShow).getVisibility());

		// Backend's _sorting 0 orders TitleNative with String.compareTo, which compares UTF-16
		// code units, not letters of the Slovenian alphabet.
		fromMenu(() -> home.findViewById(R.id.textViewSortAlphabetically).performClick());
		assertEquals("Ljubezen na otoku", row(0).getTitleNative());
		assertTrue(ticked(R.id.checkBoxSortAlphabetically) && !ticked(R.id.checkBoxSortPublishDate));

		// Backend returns every title for category 0, or when no _categId is sent.
		fromMenu(() -> home.findViewById(R.id.textViewShowAll).performClick());
		assertEquals(home.getString(R.string.vod_show_all_title), title());
		assertEquals("Danes, 1. 12.", row(0).getTitleNative());
		assertTrue(ticked(R.id.checkBoxShowAll));

		EditText search = (EditText) home.findViewById(R.id.editTextSearch);
		search.setText("danes");
		// Laid out again so that the scroll inside the action acts on placed rows.
		layOut();
		fromMenu(() -> {
			// Setting the text alone does not search; the Enter key sent to the field starts it.
			search.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
			shows.scrollListBy(200);
		});
		assertEquals(home.getString(R.string.vod_search_results), title());
		// Backend lowercases the word and matches it against TitleNative and TitleOriginal joined
		// by a space, so a title counts if either field holds "danes" in any case; three titles
		// do.
		assertEquals(3, shows.getAdapter().getCount());
		assertTrue(Backend.requests.stream().anyMatch(request -> request.startsWith("/VODProxy/JSONAdaptive/SearchContents") && request.contains("_search=danes")));

		search.setText("nobeden");
		fromMenu(() -> search.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER)));
		// No title holds this word, so Backend sends an empty data array and the list has no rows.
		assertEquals(0, shows.getAdapter().getCount());
		assertEquals(home.getString(R.string.vod_search_results_empty), ((TextView) home.findViewById(R.id.textViewErrorMsg)).getText().toString());
	}

	/**
	 * Backend accepts a VOD hash only for the current or the previous hour. With the app's server
	 * time shifted by three hours, the signed requests get 403 and an empty body.
	 */
	@Test
	public void errorReplyShowsTheConnectionError() {
		((PlanetTvAppContext) RuntimeEnvironment.getApplication()).setServerTimestampDiff(3 * 3600000L);
		openVod();
		TextView error = (TextView) home.findViewById(R.id.view_vod_shows).findViewById(R.id.textViewErrorMsg);
		assertEquals(View.VISIBLE, error.getVisibility());
		assertEquals(home.getString(R.string.connection_error), error.getText().toString());
	}

	@Test
	public void tappingATitleRecordsTheViewAndPlaysIt() throws Exception {
		// Backend.data() returns the live object, so a change made before openVod alters what
		// Backend answers.
		JSONArray titles = Backend.data().getJSONArray("titles");
		// Gives the fifth title in the data file 90 views; the end of the test expects it to lead
		// the sort by views.
		titles.getJSONObject(4).put("views", 90);
		openVod();
		assertEquals(105, row(0).getId());
		// The tap both starts the player and sends StoreNewContentView. Backend finds the title by
		// _titId and adds one to its views.
		shows.performItemClick(null, 0, 0);
		Intent play = shadowOf(home).getNextStartedActivity();
		assertEquals(LiveTvActivity.class.getName(), play.getComponent().getClassName());
		assertEquals("Športni pregled 49", play.getStringExtra(LiveTvActivity.EXTRA_VOD_TITLE));
		assertEquals("http://vod-media.example/sport49/sport49c.ism/sport49c.m3u8", play.getStringExtra(LiveTvActivity.EXTRA_VOD_URL));
		// The count goes from 90 to 91 only once Backend has handled the view request for this
		// title.
		waitFor("the recorded view", () -> titles.optJSONObject(4).optInt("views") == 91);

		// Backend's _sorting 3 orders by views, highest first, and the test expects title 105, now
		// at 91 views, to stay on top.
		fromMenu(() -> home.findViewById(R.id.textViewSortWatch).performClick());
		assertEquals(105, row(0).getId());
	}
}
