/*
 * Exercises the our-shows tab and image loading against Backend's data. Each test opens
 * HomeActivity on tab 2 and waits for the list's progress bar to go GONE. It then compares the
 * rows, the error text or the images with Backend's shows array, and uses Backend's request log to
 * tell network fetches from disk-cache reads. One test destroys the screen before the reply is
 * handled and expects the list to be stored in the app context anyway.
 */
package tv.planet;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import java.util.Calendar;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import standin.Backend;

/** "Our shows" (tab 2), and images: the placeholder, then the image from its URL, kept on disk. */
public class OurShowsTest extends AppTestCase {
	/** Shows an image read from the cache folder that the app names. */
	private static boolean showsFetchedImage(ImageView image) {
		// A null path becomes the text "null" through String.valueOf, which never contains the
		// cache folder, so a drawable with no path fails the check.
		Drawable drawable = image.getDrawable();
		return drawable instanceof BitmapDrawable
				&& String.valueOf(shadowOf(((BitmapDrawable) drawable).getBitmap()).getCreatedFromPath()).contains("/Android/data/tv.planet/.tvshowimages/");
	}

	private static HomeActivity openOurShows() {
		HomeActivity home = openTab(2);
		// The progress bar is found through the list's parent; once it is GONE, the reply has been
		// handled.
		View progressBar = ((View) home.findViewById(R.id.internalTvShowsListView).getParent()).findViewById(R.id.progressBar);
		waitFor("our shows", () -> progressBar.getVisibility() == View.GONE);
		return home;
	}

	@Test
	public void listShowsOurShowsAndOpensTheirPages() throws Exception {
		HomeActivity home = openOurShows();
		ListView list = (ListView) home.findViewById(R.id.internalTvShowsListView);
		JSONArray shows = Backend.data().getJSONArray("shows");
		// The adapter holds one row per show in Backend's array, in the same order, since row 1 is
		// compared with shows[1].
		assertEquals(shows.length(), list.getAdapter().getCount());
		JSONObject second = shows.getJSONObject(1);
		View row = list.getAdapter().getView(1, null, list);
		assertEquals(second.getString("name"), ((TextView) row.findViewById(R.id.textViewShowName)).getText().toString());
		assertEquals(second.getString("airtime"), ((TextView) row.findViewById(R.id.textViewAirTime)).getText().toString());
		assertEquals(second.getString("desc"), ((TextView) row.findViewById(R.id.textViewDescription)).getText().toString());

		// Both the row layout and the show image open the show's page: an ACTION_VIEW intent whose
		// data is the show's path.
		row.findViewById(R.id.relativeLayoutMain).performClick();
		Intent page = shadowOf(home).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, page.getAction());
		assertEquals(second.getString("path"), page.getDataString());
		row.findViewById(R.id.imageViewTvShow).performClick();
		assertEquals(second.getString("path"), shadowOf(home).getNextStartedActivity().getDataString());
	}

	@Test
	public void replyAfterTheScreenIsGoneIsOnlyKept() throws Exception {
		ActivityController<HomeActivity> home;
		// The activity is created and destroyed inside a block synchronized on Backend.class, so
		// any Backend code that locks the same class cannot run until the activity is gone.
		synchronized (Backend.class) {
			home = Robolectric.buildActivity(HomeActivity.class, new Intent(RuntimeEnvironment.getApplication(), HomeActivity.class)
					.putExtra(HomeActivity.EXTRA_SELECTED_TAB, 2)).setup();
			home.pause().stop().destroy();
		}
		// Even with the screen gone, the app context must still receive the full list, one entry
		// per show.
		waitFor("the kept list", () -> home.get().getAppContext().getInternalTvShowList() != null);
		assertEquals(Backend.data().getJSONArray("shows").length(), home.get().getAppContext().getInternalTvShowList().size());
	}

	@Test
	public void emptyOrFailedReplyShowsTheErrorText() throws Exception {
		// First case is an empty shows array: the list becomes INVISIBLE and the error text beside
		// it VISIBLE.
		Backend.data().put("shows", new JSONArray());
		HomeActivity home = openOurShows();
		assertEquals(View.INVISIBLE, home.findViewById(R.id.internalTvShowsListView).getVisibility());
		View error = ((View) home.findViewById(R.id.internalTvShowsListView).getParent()).findViewById(R.id.textViewErrorMsg);
		assertEquals(View.VISIBLE, error.getVisibility());

		// Second case has no shows key at all; the list stored in the app context is cleared first
		// so the new screen cannot reuse the one kept by the first.
		Backend.data().remove("shows");
		home.getAppContext().setInternalTvShowList(null);
		HomeActivity failed = openOurShows();
		assertEquals(View.VISIBLE, ((View) failed.findViewById(R.id.internalTvShowsListView).getParent()).findViewById(R.id.textViewErrorMsg).getVisibility());
	}

	@Test
	public void imagesShowThePlaceholderThenTheFetchedImageThenComeFromTheCache() throws Exception {
		HomeActivity home = openOurShows();
		ListView list = (ListView) home.findViewById(R.id.internalTvShowsListView);
		ImageView image = (ImageView) list.getAdapter().getView(0, null, list).findViewById(R.id.imageViewTvShow);
		// Until the fetch completes, the row shows the empty_photo placeholder resource.
		assertEquals(R.drawable.empty_photo, shadowOf(image.getDrawable()).getCreatedFromResId());
		waitFor("the fetched image", () -> showsFetchedImage(image));
		assertTrue(requestsTo("/show.png") >= 1);

		// With the request log cleared, row 2 must reach a cached image without any /show.png
		// request.
		Backend.requests.clear();
		ImageView again = (ImageView) list.getAdapter().getView(2, null, list).findViewById(R.id.imageViewTvShow);
		waitFor("the cached image", () -> showsFetchedImage(again));
		assertEquals(0, requestsTo("/show.png"));

		Calendar today = Calendar.getInstance();
		// Builds an id from today's year, month and day followed by the digits 02; for month 03
		// and day 05 it is the year followed by 030502.
		long eventId = Long.parseLong(String.format("%1$tY%1$tm%1$td02", today));
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), TvShowDetailsActivity.class)
				.putExtra(TvShowDetailsActivity.EXTRA_SELECTED_TV_SHOW, eventId);
		TvShowDetailsActivity details = Robolectric.buildActivity(TvShowDetailsActivity.class, intent).setup().get();
		ImageView detailsImage = (ImageView) details.findViewById(R.id.imageView);
		waitFor("the details image", () -> showsFetchedImage(detailsImage));
		// The details screen fetches its own image exactly once, from /epg/epg.png.
		assertEquals(1, requestsTo("/epg/epg.png"));
	}
}
