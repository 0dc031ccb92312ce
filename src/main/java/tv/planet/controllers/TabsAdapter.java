package tv.planet.controllers;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

import com.viewpagerindicator.TitleProvider;

import tv.planet.HomeActivity;
import tv.planet.MainTabFragment;
import tv.planet.PlanetTvAppContext;

/**
 * Adapter for managing top tabs. 
 */
public class TabsAdapter extends FragmentStatePagerAdapter implements TitleProvider {

	/**
	 * Constant for epg tab index.
	 */
	public static final int TAB_EPG = 0;
	
	/**
	 * Constant for vod tab index.
	 */
	public static final int TAB_VOD = 1;
	
	/**
	 * Constant for adding vod internal tv shows tab index.
	 */
	public static final int TAB_INTERNAL_TV_SHOWS = 2;
	

	/**
	 * Reference to application context.
	 */
	private PlanetTvAppContext appContext;


	/**
	 * Constructor.
	 * 
	 * @param fm Fragment manger.
	 * @param appContext Reference to application context.
	 */
	public TabsAdapter(FragmentManager fm, PlanetTvAppContext appContext) {
		super(fm);
		this.appContext = appContext;
	}

	@Override
	public Fragment getItem(int position) {
		// A new fragment is built per position; the tab constants above are the positions this
		// adapter passes on.
		return MainTabFragment.newInstance(position, appContext);
	}

	@Override
	public int getCount() {
		// The tab count follows the activity's name array, so adding a tab means adding a name
		// there.
		return HomeActivity.TAB_NAMES.length;
	}

	@Override
	public String getTitle(int position) {
		// The modulo keeps any position within the array bounds, for example position 4 with three
		// names gives index 1.
		return HomeActivity.TAB_NAMES[position % HomeActivity.TAB_NAMES.length];
	}
}
