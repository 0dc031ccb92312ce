/*
 * Parses a JSON response holding a "data" array into VodInternalShowDAO objects, each carrying an
 * id, name and priority read from the fields named by the FIELD_NAME_ constants. The static
 * convertToList builds every object through its setters. The selection flag is never set by
 * parsing and starts false, so it is left to callers.
 */
package tv.planet.dao;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import tv.planet.rest.HttpManager;
import tv.planet.utils.Log;

public class VodInternalShowDAO {
	public static final String CONTENT_TYPE_VOD_SHOW_DATA = "data";

	public static final String FIELD_NAME_ID = "ID";
	public static final String FIELD_NAME_NAME = "Name";
	public static final String FIELD_NAME_PRIORITY = "Priority";

	private static final String TAG = "VodInternalShowDAO";

	private long id;
	private String name;
	private int priority;

	private boolean isSelected = false;

	/**
	 * Converts JSON (represented by <code>json</code> string) holding a <code>data</code> array to <code>List</code> of <code>VodInternalShowDAO</code> objects.
	 * Returns <code>null</code> if the JSON string itself cannot be parsed.
	 * @param json JSON to be converted
	 * @return parsed list of VodInternalShowDAO objects
	 */
	public static ArrayList<VodInternalShowDAO> convertToList(String json) {
		// There are three outcomes: null when the string is not a JSON object, an empty list when
		// there is no "data" array, and otherwise one object per array element.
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

		ArrayList<VodInternalShowDAO> vodInternalShowList = new ArrayList<VodInternalShowDAO>();

		try {
			// optJSONArray returns null for a missing or non-array "data" value, so that case
			// skips the loop and falls through to the empty list returned below.
			if (jsonResponse.optJSONArray(CONTENT_TYPE_VOD_SHOW_DATA) != null) {
				JSONArray tvShowJsonArray = jsonResponse.getJSONArray(CONTENT_TYPE_VOD_SHOW_DATA);

				JSONObject childJsonObject;
				VodInternalShowDAO vodInternalShowDao;
				for (int i = 0; i < tvShowJsonArray.length(); i++) {
					// A missing field gives 0 or an empty string through the opt getters. An
					// element that is not an object gives null here, so the next call throws and
					// the catch below returns the items added up to that point.
					childJsonObject = tvShowJsonArray.optJSONObject(i);
					vodInternalShowDao = new VodInternalShowDAO();

					vodInternalShowDao.setId(childJsonObject.optLong(FIELD_NAME_ID));
					vodInternalShowDao.setName(childJsonObject.optString(FIELD_NAME_NAME));
					vodInternalShowDao.setPriority(childJsonObject.optInt(FIELD_NAME_PRIORITY));

					vodInternalShowList.add(vodInternalShowDao);
				}
				return vodInternalShowList;
			}
		} catch (Exception e) {
			Log.e(TAG, "Something went wrong while parsing json with stations from server. \nJSON: " + json + ": " + e.toString());
		}
		return vodInternalShowList;
	}

	public long getId() {
		return id;
	}
	public void setId(long id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}
	public void setName(String name) {
		this.name = name;
	}

	public int getPriority() {
		return priority;
	}
	public void setPriority(int priority) {
		this.priority = priority;
	}

	public boolean isSelected() {
		return isSelected;
	}
	public void setSelected(boolean isSelected) {
		this.isSelected = isSelected;
	}
}
