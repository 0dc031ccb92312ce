/*
 * Parses a server JSON reply into show entries, each holding a name, path, image URL, air time and
 * description as plain strings. convertToList reads the array under "elements" and builds one
 * instance per element except the first. The instances come back in array order. Null is returned
 * only when the text is not a JSON object.
 */
package tv.planet.dao;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import tv.planet.rest.HttpManager;
import tv.planet.utils.Log;

/**
 * Wrapper class for TV show details. Used to parse JSON.
 * 
 */
public class InternalTvShowDAO {

	private static final String TAG = "InternalTvShowDAO";
	
    public static final String FIELD_NAME_NAME = "name";

	public static final String FIELD_NAME_IMAGE_URL = "image";

	public static final String FIELD_NAME_PATH = "path";
	
	public static final String FIELD_NAME_AIR_TIME= "airtime";
	
	public static final String FIELD_NAME_DESCRIPTION = "desc";
	
	public static final String CONTENT_TYPE_ELEMENTS = "elements";
	
	private String name;
	private String path;
	private String imageUrl;
	private String description;
	/**
	 * Kept as the raw string from the "airtime" key; no time parsing is done on it here.
	 */
	private String airtime;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getPath() {
		return path;
	}

	public void setPath(String path) {
		this.path = path;
	}

	public String getImageUrl() {
		return imageUrl;
	}

	public void setImageUrl(String imageUrl) {
		this.imageUrl = imageUrl;
	}
	
	public String getAirtime() {
		return airtime;
	}

	public void setAirtime(String airtime) {
		this.airtime = airtime;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	
	/**
	 * Converts JSON response from server about particular internal TV show scheuld into list.
	 * 
	 * @param json json response
	 * @return List of internalShow DAO instances
	 */
	public static ArrayList<InternalTvShowDAO> convertToList(String json) {
		JSONObject jsonResponse;
		try {
			jsonResponse = new JSONObject(json);
		} catch (final Exception e) {
			Log.e(TAG, "Something went wrong while converting json with stations schedule from server. \nJSON: " + json + "\n" + e.toString());
		    try {
				new JSONObject(HttpManager.UNEXPECTED_ERROR_JSON);
			} catch (JSONException e1) {
				Log.e(TAG, "Something went very wrong. This should never happen: " + e.toString());
			}
			// Callers can tell unparseable text (null) from an object lacking "elements" (empty
			// list).
			return null;
		}

		final ArrayList<InternalTvShowDAO> internalShowList = new ArrayList<InternalTvShowDAO>();

		try {
			if (jsonResponse.optJSONArray(CONTENT_TYPE_ELEMENTS) != null) {
				JSONArray tvShowJsonArray = jsonResponse.getJSONArray(CONTENT_TYPE_ELEMENTS);

				for (int i = 0; i < tvShowJsonArray.length(); i++) {
					// Index 0 is skipped, so an array of three elements yields two entries and a
					// one-element array yields an empty list.
					if(i!=0)
					{
						final JSONObject childJsonObject = tvShowJsonArray.optJSONObject(i);
						InternalTvShowDAO internalshowDao = new InternalTvShowDAO();
						// Each optString call falls back to an empty string for a missing key, so
						// no field of a built entry is left null.
						internalshowDao.setName(childJsonObject.optString(FIELD_NAME_NAME));
						internalshowDao.setPath(childJsonObject.optString(FIELD_NAME_PATH));
						internalshowDao.setImageUrl(childJsonObject.optString(FIELD_NAME_IMAGE_URL));					
						internalshowDao.setAirtime(childJsonObject.optString(FIELD_NAME_AIR_TIME));
						internalshowDao.setDescription(childJsonObject.optString(FIELD_NAME_DESCRIPTION));
						internalShowList.add(internalshowDao);
					}
				}
				return internalShowList;
			}
		} catch (final Exception e) {
			// An element that is not an object ends the loop here; entries built before it stay in
			// the returned list.
			Log.e(TAG, "Something went wrong while parsing json with stations from server. \nJSON: " + json + ": " + e.toString());
		}
		return internalShowList;
	}


}
