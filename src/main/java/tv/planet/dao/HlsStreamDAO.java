/*
 * Holds one stream URL and turns a server JSON reply into a list of URL strings. convertToList
 * reads the array under "list" and collects each element's "url" value in array order. It returns
 * null when the text is not a JSON object.
 */
package tv.planet.dao;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import tv.planet.rest.HttpManager;
import tv.planet.utils.Log;

/**
 * Wrapper class for HLS links details 
 * 
 */
public class HlsStreamDAO {

	private static final String TAG = "HlsStreamDAO";
	
    public static final String FIELD_NAME_URL = "url";

	public static final String CONTENT_TYPE_LIST = "list";

	private String url;

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public static ArrayList<String> convertToList(String json) {
		JSONObject jsonResponse;
		try {
			jsonResponse = new JSONObject(json);
		} catch (final Exception e) {
			Log.e(TAG, "Something went wrong while converting json from server. \nJSON: " + json + "\n" + e.toString());
		    try {
				new JSONObject(HttpManager.UNEXPECTED_ERROR_JSON);
			} catch (JSONException e1) {
				Log.e(TAG, "Something went very wrong. This should never happen: " + e.toString());
			}
			// Null marks unparseable text, whereas a valid object without a "list" array gives an
			// empty list.
			return null;
		}

		final ArrayList<String> urlList = new ArrayList<String>();

		try {
			if (jsonResponse.optJSONArray(CONTENT_TYPE_LIST) != null) {
				JSONArray urlJsonArray = jsonResponse.getJSONArray(CONTENT_TYPE_LIST);

				for (int i = 0; i < urlJsonArray.length(); i++) {
					final JSONObject childJsonObject = urlJsonArray.optJSONObject(i);
					// optString yields an empty string when an element has no "url", so the list
					// keeps one entry per array element.
					String url = childJsonObject.optString(FIELD_NAME_URL);
					urlList.add(url);
				}
				return urlList;
			}
		} catch (final Exception e) {
			// An element that is not an object ends the loop here, and the URLs collected before
			// it are still returned.
			Log.e(TAG, "Something went wrong while parsing json from server. \nJSON: " + json + ": " + e.toString());
		}
		return urlList;
	}


}
