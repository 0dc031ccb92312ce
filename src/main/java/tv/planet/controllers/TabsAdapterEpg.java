package tv.planet.controllers;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

import com.viewpagerindicator.TitleProvider;

import tv.planet.EpgTabFragment;
import tv.planet.PlanetTvAppContext;

/**
 * Adapter for epg tabs.
 * 
 * 
 */
public class TabsAdapterEpg extends FragmentStatePagerAdapter implements TitleProvider {

	/**
	 * Tab names for tv shows.
	 */
	public static String[] TAB_NAMES;

	/**
	 * Reference to application context.
	 */
	private PlanetTvAppContext appContext;

	/**
	 * Constructor.
	 * 
	 * @param fm
	 *            Fragment manager.
	 * @param appContext
	 *            Reference to application context.
	 */
	public TabsAdapterEpg(FragmentManager fm, PlanetTvAppContext appContext) {
		// TAB_NAMES is static and not set here, so it must be filled before getCount or getTitle
		// is called or they throw.
		super(fm);
		this.appContext = appContext;
	}

	@Override
	public Fragment getItem(int position) {
		return EpgTabFragment.newInstance(position, appContext);
	}

	@Override
	public int getCount() {
		return TAB_NAMES.length;
	}

	@Override
	public String getTitle(int position) {
		// Modulo wraps positions beyond the last name back into the array, for example 5 of 3
		// names gives index 2.
		return TAB_NAMES[position % TAB_NAMES.length];
	}
}
