/*
 * Shows one day of a TV guide as a list, with the tab position choosing the day relative to today.
 * On view creation it restores the day and position from saved state and reuses a show list cached
 * in the shared app context under the day's date string. Without a usable cached list, it calls
 * the REST service and fills the list when epgDataHandler receives the reply. Filling the list
 * marks the playing show, scrolls to it and reports it to the headline listener held in the app
 * context. A row click reports that row's show as a user action.
 */
package tv.planet;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;

import tv.planet.controllers.TvShowAdapter;
import tv.planet.dao.TvShowDAO;
import tv.planet.dao.TvShowDetailsDAO;
import tv.planet.rest.HttpManager;
import tv.planet.rest.PlanetTvApi;
import tv.planet.utils.CalendarUtils;
import tv.planet.utils.Log;
import tv.planet.utils.PlanetTvConstants;

public final class EpgTabFragment extends Fragment {
	private static final String TAG = "EpgTabFragment";
	/**
	 * Saved-state keys. KEY_CONTENT holds the date string that indexes the appContext cache, and
	 * its presence is what triggers restoration.
	 */
	private static final String KEY_CONTENT = "EpgTabFragment:Content";
	private static final String KEY_POSITION = "EpgTabFragment:Position";
	private ListView epgListView;
	private FragmentActivity activity;
	private ProgressBar progressBar;
	private TextView textViewErrorMsg;
	/**
	 * Tab position: 0 is yesterday, 1 is today and 2 is tomorrow, because loadEpgData offsets the
	 * date by position - 1.
	 */
	private int position = 0;
	private PlanetTvAppContext appContext;
	private PlanetTvApi planetTvApi;
	private ArrayList<TvShowDAO> tvShowList;
	/**
	 * Id of the show last clicked; it stays -1 until a row is clicked.
	 */
	private long tvShowId = -1;
	private String dateString;
	/**
	 * Row view highlighted by the last click in two-pane layout, kept so its background can be
	 * reset on the next click.
	 */
	private View previousSelectedView;

	/**
	 * These fields are not stored in arguments, so a fragment recreated by the system takes its
	 * position from the saved state and gets appContext again in onCreateView.
	 */
	public static EpgTabFragment newInstance(int position, PlanetTvAppContext appContext) {
		EpgTabFragment fragmet = new EpgTabFragment();
		fragmet.position = position;
		fragmet.appContext = appContext;
		return fragmet;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		activity = this.getActivity();
		// Requires the host to be HomeActivity; any other activity makes this cast throw
		// ClassCastException.
		appContext = ((HomeActivity) activity).getAppContext();
		// Restoration happens only when the saved bundle carries the date key. If the position key
		// is missing, the current field value is kept.
		if (savedInstanceState != null && savedInstanceState.containsKey(KEY_CONTENT)) {
			dateString = savedInstanceState.getString(KEY_CONTENT);
			position = savedInstanceState.getInt(KEY_POSITION, position);
			HashMap<String, ArrayList<TvShowDAO>> tvShowHashMap = appContext.getTvShowHashMap();
			if (tvShowHashMap != null) {
				// The list is null here if this date was never cached, which sends loadEpgData to
				// the network.
				tvShowList = tvShowHashMap.get(dateString);
			}
		}
		View epgDailyView = inflater.inflate(R.layout.view_epg_daily, null);
		initEpgDaily(epgDailyView);
		return epgDailyView;
	}

	private void initEpgDaily(View parentView) {
		planetTvApi = PlanetTvApi.getInstance(activity);
		epgListView = (ListView) parentView.findViewById(R.id.epgListView);
		progressBar = (ProgressBar) parentView.findViewById(R.id.progressBar);
		textViewErrorMsg = (TextView) parentView.findViewById(R.id.textViewErrorMsg);
		loadEpgData();
	}

	private void loadEpgData() {
		// Worked example: position 2 adds one day, so the cache key and the request date are
		// tomorrow's date string.
		Calendar targetDate = Calendar.getInstance();
		targetDate.add(Calendar.DAY_OF_YEAR, position - 1);
		dateString = CalendarUtils.getDateStringForService(targetDate);
		// A non-empty restored list skips the network; an empty or missing list triggers a fresh
		// request.
		if (tvShowList != null && !tvShowList.isEmpty()) {
			dataFinishedLoading();
			fillInterfaceElements(tvShowList);
		} else {
            HashMap<String, String> urlParams = new HashMap<String, String>();
            urlParams.put("date", dateString);
            dataIsLoading();
            // The reply is delivered to epgDataHandler, with the date as the only URL parameter.
            planetTvApi.callRestService(epgDataHandler, "http://epg.example/EpgRest/Rest.svc/content/PLANETTV",
                    urlParams, true, "");
        }
	}

	/**
	 * Built with the no-argument constructor, so it runs on the looper of the thread that
	 * constructs the fragment, and its code touches views directly.
	 */
	final Handler epgDataHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// Marks the shared REST call thread done before the response is read.
			planetTvApi.getRestCallThread().setState(PlanetTvConstants.STATE_DONE);
			String tvShowsJson = msg.getData().getString(PlanetTvConstants.REST_PARAM_REST_RESPONSE);
			dataFinishedLoading();
			// Only reveals the error text. Processing continues, so the error reply is still
			// converted and cached under this date.
			checkForErrors(tvShowsJson);
			tvShowList = TvShowDAO.convertToList(tvShowsJson);
			HashMap<String, ArrayList<TvShowDAO>> tvShowHashMap = appContext.getTvShowHashMap();
			if (tvShowHashMap == null) {
				tvShowHashMap = new HashMap<String, ArrayList<TvShowDAO>>();
			}
			// Caching by dateString lets other tabs and a recreated fragment reuse the list
			// without a new request. A later reply for the same date replaces the earlier entry.
			tvShowHashMap.put(dateString, tvShowList);
			appContext.setTvShowHashMap(tvShowHashMap);
			dataFinishedLoading();
			// A reply that arrives after the fragment left its activity is only cached.
			if (!isAdded()) {
				return;
			}
			fillInterfaceElements(tvShowList);
		}
	};

	private void fillInterfaceElements(final ArrayList<TvShowDAO> tvShowList) {
		final TvShowAdapter adapter = new TvShowAdapter(activity, R.layout.list_item_tv_show, tvShowList);
        int currentlyPlayingTvShowPosition;
		TvShowDetailsDAO currentTvShow = appContext.getCurrentTvShow();
		if (currentTvShow != null) {
			// When a current show is known, its position comes from matching event ids.
			// setCurrentlyPlayingTvShowPosition still runs for its effect on the adapter's playing
			// position and start and end dates, but its return value is ignored here.
			currentlyPlayingTvShowPosition = getTvShowPosition(tvShowList, currentTvShow.getEventId());
			setCurrentlyPlayingTvShowPosition(tvShowList, adapter);
			adapter.setSelectedPosition(currentlyPlayingTvShowPosition);
			adapter.notifyDataSetChanged();
		} else {
			currentlyPlayingTvShowPosition = setCurrentlyPlayingTvShowPosition(tvShowList, adapter);
		}
		epgListView.setAdapter(adapter);
		// The range check skips scrolling and reporting when no show matched. In that case
		// getTvShowPosition returns the list size, and setCurrentlyPlayingTvShowPosition can
		// return -1 or the size.
		if (currentlyPlayingTvShowPosition >= 0 && currentlyPlayingTvShowPosition < tvShowList.size()) {
			// Scrolls so the playing row sits 80 pixels below the top of the list.
			epgListView.setSelectionFromTop(currentlyPlayingTvShowPosition, 80);

			Log.d(TAG, "currentlyPlayingTvShowPosition: " + currentlyPlayingTvShowPosition);
			if (currentlyPlayingTvShowPosition < adapter.getCount()) {
				TvShowDAO currentlyPlayingTvShow = adapter.getItem(currentlyPlayingTvShowPosition);
				// Reports the playing show with isUserAction false, so the listener can tell it
				// apart from a click.
				if (appContext.getHeadlineSelectedListener() != null)
					appContext.getHeadlineSelectedListener().onHeadlineSelected(currentlyPlayingTvShow.getId(), false);
				Log.d(TAG, "currentlyPlayingTvShowId: " + currentlyPlayingTvShow.getId());
			}
		}
		epgListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int pos, long id) {
				Fragment tvShowDetailsFragment = activity.getSupportFragmentManager()
						.findFragmentById(R.id.view_tv_show_details);
				if (tvShowDetailsFragment != null) {
					// If TvShowDetailsFragment is available we're in two-pane layout
					if (previousSelectedView != null) {
						previousSelectedView.setBackgroundResource(R.drawable.selector_list_item);
					}
					previousSelectedView = view;
					adapter.setSelectedPosition(pos);
					adapter.notifyDataSetChanged();
				}
				// The item comes from the clicked list's adapter, which is the adapter created
				// above.
				TvShowDAO selectedTvShow = (TvShowDAO) parent.getAdapter().getItem(pos);
				tvShowId = selectedTvShow.getId();
				// Notify the headline listener
				if (appContext.getHeadlineSelectedListener() != null)
					appContext.getHeadlineSelectedListener().onHeadlineSelected(tvShowId, true);
			}
		});
	}

	/**
	 * Linear search by id. It returns the index of the first show whose id equals eventId, or
	 * tvShowList.size() when none matches; for example, a five-show list without a match returns
	 * 5.
	 */
	private int getTvShowPosition(final ArrayList<TvShowDAO> tvShowList, long eventId) {
		int i = 0;
		for (i = 0; i < tvShowList.size(); i++) {
			TvShowDAO tvShowDAO = tvShowList.get(i);
			if (eventId == tvShowDAO.getId()) {
				break;
			} else {
				continue;
			}
		}
		return i;
	}

	/**
	 * Finds the position of the TV show that is currently playing (from showList) and sets it in the adapter.
	 * Also sets the start and end dates of that TV show in adapter.
	 *
	 * @return currentlyPlayingTvShowPosition
	 */
	private int setCurrentlyPlayingTvShowPosition(final ArrayList<TvShowDAO> tvShowList, final TvShowAdapter adapter) {
		// Counts shows that started before now, decrements once at the first show at or after now,
		// and stops at the second such show. Example: shows at 10:00, 11:00, 12:00 and 13:00 with
		// now at 11:30 give 1, 2, then 1 at 12:00, then a break at 13:00, so index 1 (the 11:00
		// show) is returned. The count equals the playing index only when the list is in
		// start-time order.
		int currentlyPlayingTvShowPosition = 0;
		boolean last = false;
		Date currentDate = new Date();
		for (TvShowDAO tvShowDAO : tvShowList) {
			Date currentTvShowDate = tvShowDAO.getDate();
			if ((currentTvShowDate.after(currentDate) || currentTvShowDate.equals(currentDate)) && last == true)
				break;
			if (currentDate.before(currentTvShowDate) || currentDate.equals(currentTvShowDate)) {
				last = true;
				currentlyPlayingTvShowPosition--;
			} else {
				currentlyPlayingTvShowPosition++;
			}
		}
		adapter.setCurrentlyPlayingTvShowPosition(currentlyPlayingTvShowPosition);
		// An in-range result is one less than the index of the first show at or after now, so
		// position + 1 is always a valid index. If every show is past, the result equals the list
		// size; if the first show is still ahead, it is -1.
		if (currentlyPlayingTvShowPosition >= 0 && currentlyPlayingTvShowPosition < tvShowList.size()) {
			Date startDate = tvShowList.get(currentlyPlayingTvShowPosition).getDate();
			Date endDate = tvShowList.get(currentlyPlayingTvShowPosition+1).getDate();
			adapter.setCurrentTvShowStartDate(startDate);
			adapter.setCurrentTvShowEndDate(endDate);

		} else {
			// A list with one show uses that show's start, with its hour changed to 23, as the
			// end. The end is a copy, so the start and the show keep their own time.
			if (tvShowList.size() == 1) {
				currentlyPlayingTvShowPosition = 0;
				Date startDate = tvShowList.get(currentlyPlayingTvShowPosition).getDate();
				adapter.setCurrentTvShowStartDate(startDate);
				Date endDate = new Date(startDate.getTime());
				endDate.setHours(23);
				adapter.setCurrentTvShowEndDate(endDate);
			}
		}
		return currentlyPlayingTvShowPosition;
	}

	/**
	 * Compares the reply with the two error strings defined by HttpManager. This method shows the
	 * message but never hides it again.
	 */
	private void checkForErrors(String jsonResponse) {
		if (HttpManager.CONNECTION_ERROR_JSON.equals(jsonResponse) || HttpManager.UNEXPECTED_ERROR_JSON.equals(jsonResponse)) {
			textViewErrorMsg.setVisibility(View.VISIBLE);
		}
	}

	private void dataIsLoading() {
		progressBar.setVisibility(View.VISIBLE);
	}

	private void dataFinishedLoading() {
		progressBar.setVisibility(View.GONE);
	}

	/**
	 * Stores the listener in the shared app context rather than in this fragment, so every tab
	 * reports to the most recently set listener.
	 */
	public void setOnHeadlineSelectedListener(OnHeadlineSelectedListener listener) {
		appContext.setHeadlineSelectedListener(listener);
	}

	public long getTvShowId() {
		return tvShowId;
	}

	public interface OnHeadlineSelectedListener {
		public void onHeadlineSelected(long tvShowId, boolean isUserAction);
	}

    /**
     * Derives the date string from the first show rather than from position, and returns an empty
     * string when the list is missing or empty.
     */
    private String getTvShovDate() {
        String dateString = "";

        if (tvShowList != null && !tvShowList.isEmpty()) {
            TvShowDAO tvShow = tvShowList.get(0);
            Calendar targetDate = Calendar.getInstance();
            targetDate.setTime(tvShow.getDate());
            dateString = CalendarUtils.getDateStringForService(targetDate);
        }

        return dateString;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Replaces dateString with the first show's date before saving it, so the saved key
        // follows the loaded shows rather than the computed tab date.
        dateString = getTvShovDate();
        outState.putString(KEY_CONTENT, dateString);
        // Saved alongside the date so onCreateView can restore the day offset.
        outState.putInt(KEY_POSITION, position);
    }
}
