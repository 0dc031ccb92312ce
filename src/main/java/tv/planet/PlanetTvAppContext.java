/*
 * Process-wide shared state kept by the Application object. Settings such as the server time
 * difference, HLS support, URL and quality, the last update check time and the region flag are
 * stored in the default SharedPreferences. Their getters read the preferences on every call and
 * copy the value into a field, and their setters commit first and then update the field. EPG data,
 * show lists, the current show and the headline listener live only in memory: they start null and
 * are lost when the process ends. MainTabFragment uses this object both as a cache for the show
 * list and as the slot for the headline listener.
 */
package tv.planet;

import android.app.Application;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import java.util.ArrayList;
import java.util.HashMap;

import tv.planet.dao.InternalTvShowDAO;
import tv.planet.dao.TvShowDAO;
import tv.planet.dao.TvShowDetailsDAO;
import tv.planet.dao.VodInternalShowDAO;
import tv.planet.dao.VodShowDAO;
import tv.planet.utils.PlanetTvConstants;

public class PlanetTvAppContext extends Application {
	
	/**
	 * Preference keys. Renaming one leaves the old stored value unreachable, and the getter then
	 * returns its default.
	 */
	private static final String SERVER_TIMESTAMP_DIFF 	= "serverTimestampDiff";
	private static final String HLS_SUPPORTED 			= "hlsSupported";
	private static final String HLS_QUALITY				= "hlsQuality";
	private static final String HLS_URL 				= "hlsUrl";
	private static final String LAST_APP_UPDATE_CHECK 	= "lastAppUpdateCheck";
	private static final String IS_SLOVENIAN_REGION 	= "isSlovenianRegion";
	
	/**
	 * These fields mirror the persisted values. The getters always reread the preferences, so a
	 * field never serves as the source.
	 */
	private boolean hlsSupported;
	private String videoStreamHLSurl;
	private int hlsQuality;
	private HashMap<String, ArrayList<TvShowDAO>> tvShowHashMap;
	private EpgTabFragment.OnHeadlineSelectedListener headlineSelectedListener;
	private ArrayList<InternalTvShowDAO> internalTvShowList;
	private TvShowDetailsDAO currentTvShow;
	private ArrayList<VodInternalShowDAO> vodSearchFragmentData;
	private ArrayList<VodShowDAO> vodShowsFragmentData;
	private long serverTimestampDiff;
	private long lastAppUpdateCheck;
	private boolean isSlovenianRegion;
	
	/**
	 * Returns 0 when nothing has been stored.
	 */
	public long getServerTimestampDiff() {
		SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
		serverTimestampDiff = sharedPref.getLong(SERVER_TIMESTAMP_DIFF, 0);
		return serverTimestampDiff;
	}

	public void setServerTimestampDiff(long serverTimestampDiff) {
		SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
		SharedPreferences.Editor editor = sharedPref.edit();
		editor.putLong(SERVER_TIMESTAMP_DIFF, serverTimestampDiff);
		// commit writes synchronously, so the value is on disk before the in-memory field changes.
		editor.commit();
		this.serverTimestampDiff = serverTimestampDiff;
	}
	
	/**
	 * Defaults to true, so HLS counts as supported until it is explicitly set to false.
	 */
	public boolean isHlsSupported() {
		SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
		hlsSupported = sharedPref.getBoolean(HLS_SUPPORTED, true);
		return hlsSupported;
	}
	
	/**
	 * Returns 0 when no check has been recorded.
	 */
	public long getLastAppUpdateCheck() {
		SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
		lastAppUpdateCheck = sharedPref.getLong(LAST_APP_UPDATE_CHECK, 0);
		return lastAppUpdateCheck;
	}
	
	public void setLastAppUpdateCheck(long lastAppUpdateCheck) {
		SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
		SharedPreferences.Editor editor = sharedPref.edit();
		editor.putLong(LAST_APP_UPDATE_CHECK, lastAppUpdateCheck);
		editor.commit();
		this.lastAppUpdateCheck = lastAppUpdateCheck;
	}
	
	/**
	 * Defaults to false when unset.
	 */
	public boolean isSlovenianRegion() {
		SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
		isSlovenianRegion = sharedPref.getBoolean(IS_SLOVENIAN_REGION, false);
		return isSlovenianRegion;
	}

	public void setSlovenianRegion(boolean isSlovenianRegion) {
		SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
		SharedPreferences.Editor editor = sharedPref.edit();
		editor.putBoolean(IS_SLOVENIAN_REGION, isSlovenianRegion);
		editor.commit();
		this.isSlovenianRegion = isSlovenianRegion;
	}

	public void setHlsSupported(boolean hlsSupported) {
		SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
		SharedPreferences.Editor editor = sharedPref.edit();
		editor.putBoolean(HLS_SUPPORTED, hlsSupported);
		editor.commit();
		
		this.hlsSupported = hlsSupported;
	}

	/**
	 * Returns an empty string rather than null when no URL is stored.
	 */
	public String getVideoStreamHLSurl() {
		SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
		videoStreamHLSurl = sharedPref.getString(HLS_URL, "");
		return videoStreamHLSurl;
	}

	public void setVideoStreamHLSurl(String videoStreamHLSurl) {
		SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
		SharedPreferences.Editor editor = sharedPref.edit();
		editor.putString(HLS_URL, videoStreamHLSurl);
		editor.commit();
		
		this.videoStreamHLSurl = videoStreamHLSurl;
	}

	public int getHlsQuality() {
		SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
		// The default quality level is low when nothing is stored.
		hlsQuality = sharedPref.getInt(HLS_QUALITY, PlanetTvConstants.HLS_QUALITY_LOW);
		return hlsQuality;
	}

	public void setHlsQuality(int hlsQuality) {
		SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
		SharedPreferences.Editor editor = sharedPref.edit();
		editor.putInt(HLS_QUALITY, hlsQuality);
		editor.commit();
		
		this.hlsQuality = hlsQuality;
	}

	/**
	 * Held only in memory. MainTabFragment registers itself here, and the EPG side reads the
	 * listener back.
	 */
	public EpgTabFragment.OnHeadlineSelectedListener getHeadlineSelectedListener() {
		return headlineSelectedListener;
	}

	public void setHeadlineSelectedListener(
			EpgTabFragment.OnHeadlineSelectedListener headlineSelectedListener) {
		this.headlineSelectedListener = headlineSelectedListener;
	}

	/**
	 * Map from a string key to the shows listed under it. It is held in memory only and is null
	 * until set.
	 */
	public HashMap<String, ArrayList<TvShowDAO>> getTvShowHashMap() {
		return tvShowHashMap;
	}

	public void setTvShowHashMap(HashMap<String, ArrayList<TvShowDAO>> tvShowHashMap) {
		this.tvShowHashMap = tvShowHashMap;
	}

	/**
	 * Null until the first REST reply. After a failed reply MainTabFragment stores an empty list,
	 * never null.
	 */
	public ArrayList<InternalTvShowDAO> getInternalTvShowList() {
		return internalTvShowList;
	}

	public void setInternalTvShowList(
			ArrayList<InternalTvShowDAO> internalTvShowList) {
		this.internalTvShowList = internalTvShowList;
	}

	public ArrayList<VodInternalShowDAO> getVodSearchFragmentData() {
		return vodSearchFragmentData;
	}

	public void setVodSearchFragmentData(
			ArrayList<VodInternalShowDAO> vodSearchFragmentData) {
		this.vodSearchFragmentData = vodSearchFragmentData;
	}

	public ArrayList<VodShowDAO> getVodShowsFragmentData() {
		return vodShowsFragmentData;
	}

	public void setVodShowsFragmentData(ArrayList<VodShowDAO> vodShowsFragmentData) {
		this.vodShowsFragmentData = vodShowsFragmentData;
	}

	public TvShowDetailsDAO getCurrentTvShow() {
		return currentTvShow;
	}

	public void setCurrentTvShow(TvShowDetailsDAO currentTvShow) {
		this.currentTvShow = currentTvShow;
	}
}
