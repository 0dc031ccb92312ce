/*
 * Reads a flat JSON reply describing the mobile app version into one object with app name, OS,
 * response message, numeric response status and version. convertToObject copies each key only if
 * it is present. An absent key leaves its field null, or 0 for the status.
 */
package tv.planet.dao;

import org.json.JSONException;
import org.json.JSONObject;

import tv.planet.rest.HttpManager;
import tv.planet.utils.Log;

/**
 * Wrapper class for mobile app version data. Used to parse JSON.
 *
 */
public class MobileAppVersionDAO {

	private static final String TAG = "MobileAppVersionDAO";
	
	public static final int MOBILE_APP_PARAM_200 = 200;
	public static final int MOBILE_APP_PARAM_404 = 404;
	public static final String MOBILE_APP_PARAM_RESPONSE_MSG = "responseMsg";
	public static final String MOBILE_APP_PARAM_RESPONSE_STATUS = "responseStatus";
	public static final String MOBILE_APP_PARAM_OK = "ok";
	public static final String MOBILE_APP_PARAM_ANDROID = "android";
	public static final String MOBILE_APP_PARAM_OS = "os";
	public static final String MOBILE_APP_PARAM_VERSION = "version";
	public static final String MOBILE_APP_PARAM_APP_NAME = "appName";
	public static final String MOBILE_APP_PARAM_NAJDISI = "planet.tv";

	
	private String appName;
	private String os;
	private String responseMsg;
	/**
	 * Stays 0 when the reply has no "responseStatus" key, so 0 means either the key was absent or
	 * the server sent 0.
	 */
	private int responseStatus;
	private String version;

	/**
	 * Converts JSON response from server with app version data into a DAO.
	 * 
	 * @param json json response
	 * @return DAO instance
	 */
	public static MobileAppVersionDAO convertToObject(String json) {
		JSONObject jsonResponse;
		try {
			jsonResponse = new JSONObject(json);
		} catch (final Exception e) {
			Log.e(TAG, "Something went wrong while converting json app version data. "
					+ "\nJSON: " + json + ": " + e.toString());
		    try {
				new JSONObject(HttpManager.UNEXPECTED_ERROR_JSON);
			} catch (JSONException e1) {
				Log.e(TAG, "Something went very wrong. This shoult never happen: " + e.toString());
			}
			// Null here means the text was not a JSON object; any parsed object yields a non-null
			// instance.
			return null;
		}

		final MobileAppVersionDAO mobileAppVersion = new MobileAppVersionDAO();

		try {			
			// Keys are read in a fixed order inside one try block, so a failure stops the
			// remaining reads. For example, a non-numeric "responseStatus" makes getInt throw,
			// leaving version unset while appName, os and responseMsg keep their values.
			if(jsonResponse.has(MOBILE_APP_PARAM_APP_NAME))
				mobileAppVersion.setAppName(jsonResponse.getString(MOBILE_APP_PARAM_APP_NAME));

			if(jsonResponse.has(MOBILE_APP_PARAM_OS))
				mobileAppVersion.setOs(jsonResponse.getString(MOBILE_APP_PARAM_OS));

			if(jsonResponse.has(MOBILE_APP_PARAM_RESPONSE_MSG))
				mobileAppVersion.setResponseMsg(jsonResponse.getString(MOBILE_APP_PARAM_RESPONSE_MSG));
			
			// getInt accepts a JSON number or a numeric string, so both 200 and "200" give 200.
			if(jsonResponse.has(MOBILE_APP_PARAM_RESPONSE_STATUS))
				mobileAppVersion.setResponseStatus(jsonResponse.getInt(MOBILE_APP_PARAM_RESPONSE_STATUS));

			if(jsonResponse.has(MOBILE_APP_PARAM_VERSION))
				mobileAppVersion.setVersion(jsonResponse.getString(MOBILE_APP_PARAM_VERSION));
			
		} catch (final Exception e) {
			Log.e(TAG, "Something went wrong while parsing json with app version data from server. "
					+ "\nJSON: " + json + ": " + e.toString());
		}

		// Returned even when parsing stopped part way, carrying the fields set up to that point.
		return mobileAppVersion;
	}

	public String getAppName() {
		return appName;
	}

	public void setAppName(String appName) {
		this.appName = appName;
	}

	public String getOs() {
		return os;
	}

	public void setOs(String os) {
		this.os = os;
	}

	public String getResponseMsg() {
		return responseMsg;
	}

	public void setResponseMsg(String responseMsg) {
		this.responseMsg = responseMsg;
	}

	public int getResponseStatus() {
		return responseStatus;
	}

	public void setResponseStatus(int responseStatus) {
		this.responseStatus = responseStatus;
	}

	public String getVersion() {
		return version;
	}

	public void setVersion(String version) {
		this.version = version;
	}

}
