package tv.planet.dao;

import android.app.Activity;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

import tv.planet.rest.HttpManager;
import tv.planet.utils.Log;

/**
 * Wrapper class for response that contains a list of items along with the
 * information whether this is all response.
 */
public class VodDataWrapper {

	private static final String TAG = "VodDataWrapper";

	/*
	 * 
	 * PARAMETER NAMES
	 * 
	 */
	
	public static final String JSON_FIELD_ALL_FOUND = "allContentsAvailable";

	private int allFound = 0;
	/** Wrapped list of objects */
	private ArrayList<?> dataList;	
	
	/**
	 * Converts JSON response from server about particular vod schedule into a DAO.
	 * 
	 * @param json json response
	 * @return DAO instance
	 */

	public static VodDataWrapper convertToObjectWithVodShow(final String json, final Activity activityRef) {
		JSONObject jsonResponse;
		VodDataWrapper serverResponse;
		try {
			jsonResponse = new JSONObject(json);
		} catch (JSONException e) {
			Log.e(TAG, "Something went wrong while converting json from server. \nJSON: " + json + "\n" + e.toString());
		    try {
				new JSONObject(HttpManager.UNEXPECTED_ERROR_JSON);
			} catch (JSONException e1) {
				Log.e(TAG, "Something went very wrong. This should never happen: " + e.toString());
			}
		    serverResponse = new VodDataWrapper();
			return serverResponse;
		}

		serverResponse = new VodDataWrapper();

		if (jsonResponse != null) {			
			try {						
				// A missing or non-numeric flag gives 0.
				serverResponse.setAllFound(jsonResponse.optInt(JSON_FIELD_ALL_FOUND));									
				// The raw text is parsed again by VodShowDAO, not the object parsed above; if that
				// throws, allFound stays set and the data list stays null.
				ArrayList<VodShowDAO> vodShowList = VodShowDAO.convertToList(json, activityRef);		
				serverResponse.setDataList(vodShowList);
			} catch (Exception e) {
				Log.e(TAG, "Something went wrong while parsing json from server. \nJSON: " + json, e);
			}
		}

		return serverResponse;
	}



	public int getAllFound() {
		return allFound;
	}

	public void setAllFound(int allFound) {
		this.allFound = allFound;
	}

	public ArrayList<?> getDataList() {
		return dataList;
	}

	public void setDataList(ArrayList<?> dataList) {
		this.dataList = dataList;
	}

}
