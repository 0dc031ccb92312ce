/*
 * Shows a tabbed home screen whose pager and tab indicator both open on the tab index passed in
 * the launching intent. onCreate fills the static tab-name array from string resources before
 * building the pager, and the pager gets its pages from a TabsAdapter. VOD search requests are
 * passed to the VOD shows fragment only when that fragment is currently attached.
 */
package tv.planet;

import android.os.Bundle;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.view.Window;

import com.agimind.widget.SlideHolder;
import com.viewpagerindicator.CustomViewPager;
import com.viewpagerindicator.PageIndicator;
import com.viewpagerindicator.TabPageIndicator;

import tv.planet.controllers.TabsAdapter;
import tv.planet.utils.Log;

public class HomeActivity extends BaseActivity implements VodSearchFragment.OnVodSearchClickListener {
	public static final String EXTRA_SELECTED_TAB = "selectedTab";
	private static final String TAG = "HomeActivity";
	/**
	 * Static and rewritten on every onCreate, in the order EPG, VOD, internal TV shows; it is
	 * filled before initInterfaceElements builds the adapter.
	 */
	public static String[] TAB_NAMES;
	private FragmentStatePagerAdapter mAdapter;
	private CustomViewPager mPager;
	private PageIndicator mIndicator;
	private SlideHolder slideHolder;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setPortraitOrientationIfNecessary();
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		
		setContentView(R.layout.activity_home);
		TAB_NAMES = new String[] { getString(R.string.tab_name_epg), getString(R.string.tab_name_vod), getString(R.string.tab_name_internal_tv_shows)};

		initInterfaceElements();
	}



	private void initInterfaceElements() {
		mAdapter = new TabsAdapter(getSupportFragmentManager(), appContext);

		// Falls back to the first tab (0) when the intent carries no extra.
		int currentItem = getIntent().getIntExtra(EXTRA_SELECTED_TAB, 0);

		mPager = (CustomViewPager) findViewById(R.id.pager);
		mPager.setPagingEnabled(false);

		mPager.setAdapter(mAdapter);
		mPager.setCurrentItem(currentItem);
		// Keeps two pages alive on each side of the current one; with three tabs, opening on tab 0
		// keeps tabs 1 and 2 built too.
		mPager.setOffscreenPageLimit(2);

		mIndicator = (TabPageIndicator) findViewById(R.id.indicator);
		mIndicator.setViewPager(mPager);
		// Set after setViewPager so the highlighted tab matches the page chosen above.
		mIndicator.setCurrentItem(currentItem);

	}

	/**
	 * Returns null until setSlideHolder has been called; nothing in this class sets it.
	 */
	public SlideHolder getSlideHolder() {
		return slideHolder;
	}

	public void setSlideHolder(SlideHolder slideHolder) {
		this.slideHolder = slideHolder;
	}

	// When user clicks search button
	@Override
	public void onVodSearchClickListener(int internalShowId, String searchString, String sortOrderType, String title) {
		Log.d(TAG, searchString + ", " + sortOrderType);

		// findFragmentById returns null when the VOD shows view is not in the current layout, and
		// the search is then dropped.
		VodShowsFragment vodShowsFragment = (VodShowsFragment)getSupportFragmentManager().findFragmentById(R.id.view_vod_shows);

		if (vodShowsFragment != null) {
			vodShowsFragment.loadVodData(internalShowId, searchString, 0, sortOrderType, title);

		}

	}

	


}
