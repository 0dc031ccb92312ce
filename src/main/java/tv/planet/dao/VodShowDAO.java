/*
 * Turns a JSON "data" array of video-on-demand shows into VodShowDAO objects and fills in two
 * values the JSON does not give as they are. convertToList copies the plain fields and passes
 * AdaptiveURL through prepareVodUrl, which rebuilds it as an MP4 or HLS address using the app's
 * quality setting. It also sets the description from string resources chosen by
 * getHardcodedDescription. Both helpers need the Activity: prepareVodUrl casts its application
 * context to PlanetTvAppContext, and getHardcodedDescription calls getString on it.
 */
package tv.planet.dao;

import android.app.Activity;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import tv.planet.PlanetTvAppContext;
import tv.planet.R;
import tv.planet.rest.HttpManager;
import tv.planet.utils.Log;
import tv.planet.utils.PlanetTvConstants;
import tv.planet.utils.PlanetTvUtils;

public class VodShowDAO {
	public static final String CONTENT_TYPE_VOD_SHOW_DATA = "data";
	
	public static final String FIELD_NAME_ID = "ID";
	public static final String FIELD_NAME_TITLE_NATIVE = "TitleNative";
	public static final String FIELD_NAME_TITLE_ORIGINAL = "TitleOriginal";
	public static final String FIELD_NAME_LENGTH_MINUTES = "LengthMinutes";
	public static final String FIELD_NAME_ADAPTIVE_URL = "AdaptiveURL";
	public static final String FIELD_NAME_THUMBNAIL_URL = "ThumbnailURL";

	private static final String TAG = "VodShowDAO";
	
	//Show names that have hardcoded descriptions.
	private static final String VOD_SHOW_NAME_DANES = "Danes";
	/**
	 * Matched against the start of the original title, ignoring case, by getHardcodedDescription.
	 */
	private static final String VOD_SHOW_NAME_PARADISE_HOTEL = "Paradise Hotel";
	

	
	private long id;
	private String titleNative;
	private String titleOriginal;
	private int lengthMinutes;
	private String adaptiveURL;
	private String thumbnailURL;
	
	/**
	 * Filled from string resources, not from the JSON.
	 */
	private String description;
	

	
	/**
	 * Converts JSON (represented by <code>json</code> string) holding a <code>data</code> array to <code>List</code> of <code>VodShowDAO</code> objects.
	 * Returns <code>null</code> if the JSON string itself cannot be parsed.
	 * @param json JSON to be converted
	 * @return parsed list of VodShowDAO objects
	 */
	public static ArrayList<VodShowDAO> convertToList(String json, Activity activity) {
		// Returns null when the string is not a JSON object, an empty list without a "data" array,
		// and otherwise one show per element. An exception inside the loop ends parsing, and the
		// catch returns the shows added so far. Such an exception can come from a non-object
		// element, a URL prepareVodUrl cannot split, or an application context that is not a
		// PlanetTvAppContext.
		JSONObject jsonResponse;
		try {
			jsonResponse = new JSONObject(json);
		}
		catch (Exception e) {
			Log.e(TAG, "Something went wrong while converting json from server. \nJSON: " + json + "\n" + e.toString());
			try {
				jsonResponse = new JSONObject(HttpManager.UNEXPECTED_ERROR_JSON);	
			}
			catch (JSONException e1) {
				Log.e(TAG, "Something went very wrong. This should never happen: " + e.toString());
			}
			return null;
		}
		
		ArrayList<VodShowDAO> vodShowList = new ArrayList<VodShowDAO>();
		
		try {
			if (jsonResponse.optJSONArray(CONTENT_TYPE_VOD_SHOW_DATA) != null) {
				JSONArray tvShowJsonArray = jsonResponse.getJSONArray(CONTENT_TYPE_VOD_SHOW_DATA);

				JSONObject childJsonObject;
				VodShowDAO tvShowDao;
				for (int i = 0; i < tvShowJsonArray.length(); i++) {
					childJsonObject = tvShowJsonArray.optJSONObject(i);
					tvShowDao = new VodShowDAO();
					
					tvShowDao.setId(childJsonObject.optLong(FIELD_NAME_ID));
					tvShowDao.setTitleNative(childJsonObject.optString(FIELD_NAME_TITLE_NATIVE));
					tvShowDao.setTitleOriginal(childJsonObject.optString(FIELD_NAME_TITLE_ORIGINAL));
					tvShowDao.setLengthMinutes(childJsonObject.optInt(FIELD_NAME_LENGTH_MINUTES));
					tvShowDao.setThumbnailURL(childJsonObject.optString(FIELD_NAME_THUMBNAIL_URL));
					
					String adaptiveUrl = childJsonObject.optString(FIELD_NAME_ADAPTIVE_URL);
					
					// Must run before setAdaptiveURL so the stored value is the rebuilt address
					// rather than the one in the JSON.
					adaptiveUrl = prepareVodUrl(adaptiveUrl, activity);
					
					tvShowDao.setAdaptiveURL(adaptiveUrl);
					
					// Uses the original title, so a show is matched on TitleOriginal and never on
					// TitleNative.
					String desc = getHardcodedDescription(tvShowDao.getTitleOriginal(), activity);
					tvShowDao.setDescription(desc);

					vodShowList.add(tvShowDao);
				}
				return vodShowList;
			}
		} catch (Exception e) {
			Log.e(TAG, "Something went wrong while parsing json with stations from server. \nJSON: " + json + ": " + e.toString());
		}
		return vodShowList;
	}
	
	private static String prepareVodUrl(String vodUrl, Activity activity) {
		// This cast requires the application class to be PlanetTvAppContext; otherwise a
		// ClassCastException reaches the catch in convertToList.
		PlanetTvAppContext appcontext = (PlanetTvAppContext) activity.getApplicationContext();

		String hlsQulaityParam;
		int hlsQulaity = appcontext.getHlsQuality();

		// Only the high quality setting selects "a"; every other value, including 0, selects "c".
		if(hlsQulaity == PlanetTvConstants.HLS_QUALITY_HIGH) {
			hlsQulaityParam = "a";
		}
		else {
			hlsQulaityParam = "c";
		}
		
		//Rebuilds the URL from its host and first path segment, as MP4 or HLS depending on settings.
		
		int startIndex = vodUrl.indexOf("://") + "://".length();
		int endIndex = vodUrl.indexOf("/", startIndex);
		String host = vodUrl.substring(startIndex, endIndex);
		startIndex = endIndex + 1;

		endIndex = vodUrl.indexOf("/", startIndex);
		String name = vodUrl.substring(startIndex, endIndex);

		String result;
		
		// The format choice comes from PlanetTvUtils, independent of the quality parameter, which
		// only affects the HLS form.
		if (PlanetTvUtils.shouldPlayVODinMP4format()) {
			result = String.format("http://%1$s/%2$s/%3$s_and.mp4", host, name, name);
		}
		else {
			result = String.format("http://%1$s/%2$s/%3$s%4$s.ism/%5$s%6$s.m3u8", host, name, name, hlsQulaityParam, name, hlsQulaityParam);
		}

		return result;
	}
	
	//Picks a description from string resources based on the start of the show's name.
	private static String getHardcodedDescription(String vodShowName, Activity activity) {
		// Defaults to the generic description. "Danes s1" picks the Danes text and "paradise hotel
		// 2" the Paradise Hotel text, since both sides are lowercased before the prefix test.
		String result = activity.getString(R.string.vod_show_desc_other);

		if (vodShowName.toLowerCase().startsWith(VOD_SHOW_NAME_DANES.toLowerCase())) {
			result = activity.getString(R.string.vod_show_desc_danes);
		}
		else if (vodShowName.toLowerCase().startsWith(VOD_SHOW_NAME_PARADISE_HOTEL.toLowerCase())) {
			result = activity.getString(R.string.vod_show_desc_paradise_hotel);
		}
		return result;

	}

	public long getId() {
		return id;
	}
	public void setId(long id) {
		this.id = id;
	}
	
	public String getTitleNative() {
		return titleNative;
	}
	public void setTitleNative(String titleNative) {
		this.titleNative = titleNative;
	}

	public String getTitleOriginal() {
		return titleOriginal;
	}
	public void setTitleOriginal(String titleOriginal) {
		this.titleOriginal = titleOriginal;
	}

	public int getLengthMinutes() {
		return lengthMinutes;
	}
	public void setLengthMinutes(int lengthMinutes) {
		this.lengthMinutes = lengthMinutes;
	}

	public String getAdaptiveURL() {
		return adaptiveURL;
	}
	public void setAdaptiveURL(String adaptiveURL) {
		this.adaptiveURL = adaptiveURL;
	}

	public String getThumbnailURL() {
		return thumbnailURL;
	}
	public void setThumbnailURL(String thumbnailURL) {
		this.thumbnailURL = thumbnailURL;
	}

	public String getDescription() {
		return description;
	}
	public void setDescription(String description) {
		this.description = description;
	}
}
