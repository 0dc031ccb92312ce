/*
 * Builds one of three home tab pages, chosen by position: 0 is an EPG pager of day tabs, 1 is the
 * VOD slide panel, and 2 is a list of internal TV shows. The show list is taken from the shared
 * PlanetTvAppContext when it is already filled. Otherwise it is fetched over REST, and the reply
 * arrives through internalTvShowsHandler, which stores it in the context and then fills the view.
 * The fragment also receives headline selections from the EPG through the context's listener slot.
 * On tablets whose layout holds a details fragment, the details load there; otherwise
 * TvShowDetailsActivity is started, but only for user actions.
 */
package tv.planet;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.agimind.widget.SlideHolder;
import com.viewpagerindicator.CustomViewPager;
import com.viewpagerindicator.PageIndicator;
import com.viewpagerindicator.TabPageIndicator;

import java.util.ArrayList;

import tv.planet.controllers.InternalTvShowAdapter;
import tv.planet.controllers.TabsAdapterEpg;
import tv.planet.dao.InternalTvShowDAO;
import tv.planet.rest.HttpManager;
import tv.planet.rest.PlanetTvApi;
import tv.planet.utils.CalendarUtils;
import tv.planet.utils.PlanetTvConstants;

@SuppressLint("HandlerLeak")
public final class MainTabFragment extends Fragment implements EpgTabFragment.OnHeadlineSelectedListener {

	/**
	 * Bundle key under which onSaveInstanceState keeps position, so a recreated fragment rebuilds
	 * the same page.
	 */
	private static final String KEY_CONTENT = "MainTabFragment:Content";

	private FragmentStatePagerAdapter mAdapter;
	private CustomViewPager mPager;
	private PageIndicator mIndicator;
	/**
	 * Selects the page: 0, 1 or 2. Any other value makes onCreateView return a null view.
	 */
	private int position = 0;
	private PlanetTvAppContext appContext;
	private View internalTvShowsView;
	private TextView textViewErrorMsg;
	private ProgressBar progressBar;
	private FragmentActivity activity;
	private PlanetTvApi planetTvApi;
	private TvShowDetailsFragment tvShowDetailsFragment;

	/**
	 * Values are written straight into fields rather than into arguments. After the system
	 * recreates the fragment, position comes back only through KEY_CONTENT, and appContext is read
	 * again from HomeActivity in onCreateView.
	 */
	public static MainTabFragment newInstance(int position, PlanetTvAppContext appContext) {
		MainTabFragment fragmet = new MainTabFragment();
		fragmet.position = position;
		fragmet.appContext = appContext;

		return fragmet;
	}

	/**
	 * Gets the REST reply as a JSON string under REST_PARAM_REST_RESPONSE. It marks the call
	 * thread done, hides the progress bar and parses the list before checking isAdded, so the
	 * result reaches the app context even when the view is gone.
	 */
	final Handler internalTvShowsHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			planetTvApi.getRestCallThread().setState(PlanetTvConstants.STATE_DONE);
			String tvShowsJson = msg.getData().getString(PlanetTvConstants.REST_PARAM_REST_RESPONSE);

			dataFinishedLoading();

			ArrayList<InternalTvShowDAO> internalTvShowList = InternalTvShowDAO.convertToList(tvShowsJson);

			// A null parse becomes an empty list. Because onCreateView refetches whenever the
			// cached list is empty, a failed reply leads to a new request the next time page 2 is
			// built.
			if (internalTvShowList == null) {
				internalTvShowList = new ArrayList<InternalTvShowDAO>();
			}
			// save result in application context
			appContext.setInternalTvShowList(internalTvShowList);
			// A reply that arrives after the fragment left its activity is only kept there.
			if (!isAdded()) {
				return;
			}

			// Decides whether the error text is shown before the list or grid gets its adapter.
			checkForErrors(tvShowsJson, internalTvShowList);
			initInternalTvShows(internalTvShowList);
		}

		
	};

	@SuppressLint("InflateParams")
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// Stays null when the fragment is not added or position is outside 0 to 2.
		View view = null;
		activity = getActivity();
		if (!isAdded()) {
			activity.finish();
		} else {
            if (savedInstanceState != null && savedInstanceState.containsKey(KEY_CONTENT)) {
                position = savedInstanceState.getInt(KEY_CONTENT);
            }
            // Assumes the host is HomeActivity; the context stored by newInstance is replaced
            // here.
            appContext = ((HomeActivity)activity).getAppContext();
			planetTvApi = PlanetTvApi.getInstance(activity);
			
			if (position == 0) {
				view = inflater.inflate(R.layout.view_epg, null);
				initEpg(view);
			} else if (position == 1) {
				view = inflater.inflate(R.layout.view_vod_container, null);
				initVod(view);
			} else if (position == 2) {
				view = inflater.inflate(R.layout.view_internal_tv_shows, null);
				internalTvShowsView = view;
				progressBar = (ProgressBar) internalTvShowsView.findViewById(R.id.progressBar);
				textViewErrorMsg = (TextView) internalTvShowsView.findViewById(R.id.textViewErrorMsg);
				
				ArrayList<InternalTvShowDAO> internalTvShowList = appContext.getInternalTvShowList();
				
				// A non-empty cached list is shown at once; otherwise the spinner shows until
				// internalTvShowsHandler runs.
				if (internalTvShowList != null && !internalTvShowList.isEmpty()) {
					initInternalTvShows(internalTvShowList);
				} else {
					dataIsLoading();
					planetTvApi.callRestService(internalTvShowsHandler,
							"http://media-portal.example/planet-tv/oddaje_in_serije.aspx?format=json&type=planettv",
							null, false, ""); // init REST service and save in app context
				}
				
				
			}
		}
		return view;
	}

	private void initEpg(View view) {
		// Eight day names for offsets -1 through 6, so index 0 is yesterday and index 1 is today.
		// The array is static on TabsAdapterEpg, so every EPG adapter shares it.
		TabsAdapterEpg.TAB_NAMES = new String[] {
				CalendarUtils.getDayNameWithOffset(activity, -1),
				CalendarUtils.getDayNameWithOffset(activity, 0),
				CalendarUtils.getDayNameWithOffset(activity, 1),
				CalendarUtils.getDayNameWithOffset(activity, 2),
				CalendarUtils.getDayNameWithOffset(activity, 3),
				CalendarUtils.getDayNameWithOffset(activity, 4),
				CalendarUtils.getDayNameWithOffset(activity, 5),
				CalendarUtils.getDayNameWithOffset(activity, 6) };

		mAdapter = new TabsAdapterEpg(getChildFragmentManager(), appContext);
		mPager = (CustomViewPager) view.findViewById(R.id.epgPager);
		mPager.setPagingEnabled(true);
		mPager.setAdapter(mAdapter);
		// the second tab is the current day
		mPager.setCurrentItem(1);

		mIndicator = (TabPageIndicator) view.findViewById(R.id.epgIndicator);
		mIndicator.setViewPager(mPager);
		mIndicator.setCurrentItem(1);
		// Each page selection sets this fragment again as the context's headline listener, so
		// selections after a swipe come back here even if another object replaced the listener.
		mIndicator.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			
			@Override
			public void onPageSelected(int pos) {
				appContext.setHeadlineSelectedListener(MainTabFragment.this);
			}
			
			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {

			}

			@Override
			public void onPageScrollStateChanged(int arg0) {

			}
		});
		appContext.setHeadlineSelectedListener(this);
	}
	
	private void initVod(View view) {
		// HomeActivity keeps the panel so it can work with it too; the arrow toggles it open or
		// closed.
		final SlideHolder slideHolder = (SlideHolder) view.findViewById(R.id.slideHolder);
		((HomeActivity) activity).setSlideHolder(slideHolder);
		final ImageView imageArrowRight = (ImageView) view.findViewById(R.id.imageArrowRight);
		imageArrowRight.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if (slideHolder != null) {
					slideHolder.toggle();
				}
			}
		});
		
		
		// On tablets the panel stays open, so the toggle arrow and its separator are hidden.
		if (getResources().getBoolean(R.bool.is_tablet)) {
			slideHolder.setAlwaysOpened(true);
			imageArrowRight.setVisibility(View.INVISIBLE);
			View buttonSeparator = view.findViewById(R.id.button_separator);
			buttonSeparator.setVisibility(View.INVISIBLE);
		}
	}

	/**
	 * Both layouts use the same view id, cast to ListView on phones and to GridView on tablets. An
	 * empty list hides the view rather than setting an adapter on it.
	 */
	private void initInternalTvShows(ArrayList<InternalTvShowDAO> internalTvShowList) {
		dataFinishedLoading();
		InternalTvShowAdapter adapter = new InternalTvShowAdapter(activity, 
				R.layout.list_item_internal_tv_show, internalTvShowList);
		
		if (!getResources().getBoolean(R.bool.is_tablet)) {
			ListView internalTvShowsListView = (ListView) internalTvShowsView.findViewById(R.id.internalTvShowsListView);
			if (internalTvShowList != null && !internalTvShowList.isEmpty()) {
				internalTvShowsListView.setAdapter(adapter);
			} else {
				internalTvShowsListView.setVisibility(View.INVISIBLE);
			}
		} else {
			GridView internalTvShowsListView = (GridView) internalTvShowsView.findViewById(R.id.internalTvShowsListView);
			if (internalTvShowList != null && !internalTvShowList.isEmpty()) {
				internalTvShowsListView.setAdapter(adapter);
			} else {
				internalTvShowsListView.setVisibility(View.INVISIBLE);
			}
		}
	}
	
	private void dataIsLoading() {
		if (progressBar != null) {
			progressBar.setVisibility(View.VISIBLE);
		}
	}
	
	private void dataFinishedLoading() {
		if (progressBar != null) {
			progressBar.setVisibility(View.GONE);
		}
	}

	/**
	 * Shows the message when the raw reply equals either of HttpManager's error JSON strings, or
	 * when no shows were parsed. For example, a connection error reply that parses to an empty
	 * list trips both conditions.
	 */
	private void checkForErrors(String jsonResponse, ArrayList<InternalTvShowDAO> internalTvShowList) {
		if (HttpManager.CONNECTION_ERROR_JSON.equals(jsonResponse) || HttpManager.UNEXPECTED_ERROR_JSON.equals(jsonResponse) ||
				(internalTvShowList == null || internalTvShowList.isEmpty())) {
			textViewErrorMsg.setVisibility(View.VISIBLE);
		} else {
			textViewErrorMsg.setVisibility(View.GONE);
		}
	}

	@Override
	public void onHeadlineSelected(long tvShowId, boolean isUserAction) {
		// Looked up in the activity's fragment manager, not the child manager, because the details
		// pane belongs to the activity layout.
		tvShowDetailsFragment = (TvShowDetailsFragment) activity.getSupportFragmentManager().findFragmentById(R.id.view_tv_show_details);
        
        // The details are loaded in place only on a tablet whose layout actually contains the
        // details fragment. On phones, a selection that is not a user action does nothing.
        if (getResources().getBoolean(R.bool.is_tablet) && tvShowDetailsFragment != null &&
        		tvShowDetailsFragment.isInLayout()) {
        	tvShowDetailsFragment.loadEventDetails(tvShowId, activity);
        } else {
        	if (isUserAction) {
				Intent intent = new Intent(activity, TvShowDetailsActivity.class);
				intent.putExtra(TvShowDetailsActivity.EXTRA_SELECTED_TV_SHOW, tvShowId);
				startActivity(intent);
				
        	}
        }
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putInt(KEY_CONTENT, position);
	}
}
