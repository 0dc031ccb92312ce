/*
 * Issues signed HTTP GET requests on background threads and posts each JSON reply back through a
 * caller's Handler. It also picks the show airing now from a day's schedule and sizes a progress
 * bar for it. The callRestService variants can add a hash parameter from gatValidationParams, then
 * start a RestCallThread. That thread checks connectivity with NetworkTester, builds the URL with
 * RestClientUrlBuilder and sends a Bundle message to the Handler. The VOD retrieve methods fill
 * their own query parameters and sign with the VOD key. The single instance comes from
 * getInstance, and its context must be a BaseActivity whenever default params are requested.
 */
package tv.planet.rest;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ProgressBar;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;

import org.json.JSONObject;

import tv.planet.BaseActivity;
import tv.planet.PlanetTvAppContext;
import tv.planet.dao.TvShowDAO;
import tv.planet.utils.CalendarUtils;
import tv.planet.utils.Crypto;
import tv.planet.utils.Log;
import tv.planet.utils.NetworkTester;
import tv.planet.utils.PlanetTvConstants;

public class PlanetTvApi {
	
	private static final String TAG = PlanetTvApi.class.getSimpleName();
	/**
	 * Created lazily by getInstance and kept, together with the first caller's context, for all
	 * later calls.
	 */
	private static PlanetTvApi instance;
	private Context context;
	
	/**
	 * Selects both the signing key and the name of the hash parameter in gatValidationParams.
	 */
	private enum ContentType {SIOL, VOD};
	
	private PlanetTvApi(Context context) {
		this.context = context;
	}
	
	/**
	 * When addDefaultParams is true, a hash entry is added in place to the passed map.
	 * additionalResponseParam is echoed back in the reply Bundle, so one Handler can tell calls
	 * apart. Returns at once; the result arrives later as a Handler message.
	 */
	public void callRestService(Handler handler, String url, HashMap<String, String> urlParams, boolean addDefaultParams, String additionalResponseParam) {
		HashMap<String, String> map;
		
		if (addDefaultParams)
			map = gatValidationParams(urlParams, ContentType.SIOL);
		else
			map = urlParams;
		
		// Each call replaces this field, so getRestCallThread reaches only the most recently
		// started request.
		restCallThread = new RestCallThread(handler, url, map, additionalResponseParam);
		restCallThread.start();
	}
	
	public void callRestServiceVOD(Handler handler, String url, HashMap<String, String> urlParams, boolean addDefaultParams, String additionalResponseParam) {
		HashMap<String, String> map;
		
		if (addDefaultParams)
			map = gatValidationParams(urlParams, ContentType.VOD);
		else
			map = urlParams;
		
		restCallThread = new RestCallThread(handler, url, map, additionalResponseParam);
		restCallThread.start();
	}
	
	/**
	 * Builds the hash as sha1(sha1(time string) + key), where the time string is ddMMyyyyHH
	 * shifted by the server clock difference, so the hash stays the same within one clock hour.
	 * Mutates and returns the caller's map, or a new map when it is null. Casts the context to
	 * BaseActivity, so any other context type throws ClassCastException here.
	 */
	private HashMap<String, String> gatValidationParams(HashMap<String, String> urlParams, ContentType contentType) {
		if (urlParams == null)
			urlParams = new HashMap<String, String>();
		
		BaseActivity baseActivity = (BaseActivity) context;
		long serverTimestampDiff = baseActivity.getAppContext().getServerTimestampDiff();
		
		String dateTimeString = CalendarUtils.getDateTimeStringForValidation(serverTimestampDiff);
		
		String sha1 = Crypto.sha1(dateTimeString);
		
		String key;
		if (ContentType.VOD.equals(contentType)) {
			key = "YOUR_VOD_HASH_KEY"; 
		} else {
			key = "YOUR_HASH_KEY";
		}
		
		String secretKey = Crypto.sha1(sha1 + key);
		
		// VOD calls send the value as _hashCheck, all others as hash.
		urlParams.put((ContentType.VOD.equals(contentType))? "_hashCheck" : "hash", secretKey);
		return urlParams;
	}
	
	
	/**
	 * Shorthand that signs with the default key and echoes an empty additional parameter.
	 */
	public void callRestService(Handler handler, String url, HashMap<String, String> urlParams) {
		callRestService(handler, url, urlParams, true, "");
	}
	
	/**
	 * Looks up today's list by its ddMMyyyy key in the app context's schedule map; returns null
	 * when the map or that day is missing.
	 */
	public TvShowDAO getCurrentlyPlayingTvShow(PlanetTvAppContext appContext) {
		TvShowDAO result = null;
		Calendar currentDate = Calendar.getInstance();
		String dateString = CalendarUtils.getDateStringForService(currentDate);
		
		HashMap<String, ArrayList<TvShowDAO>> tvShowHashMap = appContext.getTvShowHashMap();
		if (tvShowHashMap != null && tvShowHashMap.containsKey(dateString)) {
			ArrayList<TvShowDAO> tvShowList = tvShowHashMap.get(dateString);
			result= getCurrentlyPlayingTvShow(tvShowList);
		}
		
		return result;
	}
	
	/**
	 * Counts shows that start before now, steps back one at the first show starting at or after
	 * now, and stops at the next such show. Example: starts 18:00, 19:00, 20:00 with now 19:30
	 * give position 1+1-1 = 1, the 19:00 show. If every show starts after now, position ends at
	 * -1; if all start before now, it equals the list size. Both cases return null unless the list
	 * has exactly one entry, which is then returned.
	 */
	public TvShowDAO getCurrentlyPlayingTvShow(ArrayList<TvShowDAO> tvShowList) {
		TvShowDAO result = null;
		Date now = new Date();
			
		boolean found = false;
		int position = 0;
		
		if (tvShowList != null) {
			for (TvShowDAO tvShowDAO : tvShowList) {
				Date date = tvShowDAO.getDate();
				
				if ((date.after(now) || date.equals(now)) && (found == true)) {
					break;
				} else if (now.before(date) || now.equals(date)) {
					found = true;
					position--;
				} else {
					position++;
				}
			}
		}
		
		if (tvShowList != null && 0 <= position && position < tvShowList.size()) {
			result = tvShowList.get(position);
		} else if (tvShowList != null && tvShowList.size() == 1) {
			result = tvShowList.get(0);
		}
		
		return result;
	}
	
	/**
	 * Works in whole seconds. Example: a show from 20:00 to 21:00 viewed at 20:15 gives max 3600,
	 * progress 900 and secondary progress 36 + 900 = 936, one percent of the length ahead. Before
	 * the start or after the end the bar is hidden; nothing changes if either date is null.
	 */
	public void setTvShowProgressBar(Date tvshowStart, Date tvshowEnd, ProgressBar progressBar) {
		
		if (tvshowStart != null && tvshowEnd != null) {
			// Progress values are in seconds
			Date now = new Date();
			
			long progresStart = tvshowStart.getTime();
			long progresEnd = tvshowEnd.getTime();
			
			int progresSize = (int) ((progresEnd - progresStart) / 1000);
			int progressCurrent = (int) ((now.getTime() - progresStart) / 1000);

			if ((progressCurrent < 0) || (progresSize < progressCurrent)) {
				progressBar.setVisibility(View.INVISIBLE);
			}
			else {
				progressBar.setMax(progresSize);
				progressBar.setProgress(progressCurrent);
				progressBar.setSecondaryProgress( (int) (progresSize * 0.01) + progressCurrent);
				progressBar.setVisibility(View.VISIBLE);
			}
			
		}
	}

	private RestCallThread restCallThread;
	
	public RestCallThread getRestCallThread() {
		return restCallThread;
	}
	
	
	/**
	 * Runs one GET request off the calling thread and ends by sending exactly one message to its
	 * Handler, whether or not the request succeeded.
	 */
	public class RestCallThread extends Thread {
		Handler handler;
		String url;
		HashMap<String, String> urlParams;
		String additionalResponseParam;
				
		RestCallThread(Handler handler, String url, HashMap<String, String> urlParams, String additionalResponseParam) {
			this.handler = handler;
			this.url = url;
			this.urlParams = urlParams;
			this.additionalResponseParam = additionalResponseParam;
		}
		
		@Override
		public void run() {
			mState = PlanetTvConstants.STATE_RUNNING;
			// Without a connection the Bundle carries only the connection-error JSON under the
			// response key, with no additional parameter.
			Bundle bundle = new Bundle();
			
			// check network connection
			if (!NetworkTester.testConnection(context)) {
				// no network connection available
				bundle.putString(PlanetTvConstants.REST_PARAM_REST_RESPONSE, HttpManager.CONNECTION_ERROR_JSON);
				
			} else {
				RestClientUrlBuilder urlBuilder = new RestClientUrlBuilder();
				String urlWithParams = urlBuilder.getUrl(url, urlParams);
				
				long now = System.currentTimeMillis();
				JSONObject json = null;
				try {
					Log.d(TAG,"Loading data from server. URL: "+ urlWithParams);
					HttpManager httpManager = new HttpManager();
					// Any failure during the request leaves json null, which is passed on as an
					// empty response string.
					json = httpManager.execHttpGetJson(urlWithParams);
				} catch (Exception e) {
					Log.e(TAG, "Failed to get data from server: "+ e.toString());
				}
				Log.d(TAG, "Loading data from server takes: "+ String.valueOf(System.currentTimeMillis() - now) +"ms");
				String jsonResponseString = json != null ? json.toString() : "";
				Log.d(TAG, "Data from server: " + (json != null? jsonResponseString : "EMPTY!!!"));
				bundle.putString(PlanetTvConstants.REST_PARAM_REST_RESPONSE, jsonResponseString);
				bundle.putString(PlanetTvConstants.REST_PARAM_REST_RESPONSE_ADDITIONAL, additionalResponseParam);
			}
			
			// obtainMessage binds the message to this Handler, so it is processed on the Handler's
			// own thread rather than this one.
			Message msg = handler.obtainMessage();
			msg.setData(bundle);
			handler.sendMessage(msg);
		}
		
		
		int mState;
		/* Set the state of the thread. */
		public void setState(int state) {
			mState = state;
		}
		/* Set the state of the thread. */
		public void setTheradState(int state) {
			mState = state;
		}
		/* Get the state of the thread. */
		public int getTheradStat() {
			return mState;
		}
	}
	
	/**
	 * The context passed on the first call is kept; contexts passed later are ignored.
	 */
	public static PlanetTvApi getInstance(Context context) {
    	if( instance == null ) {
    		instance = new PlanetTvApi(context);
    	}
    	return instance;
    }
	
	
	/**
	 * Requests one page of a VOD category; _limit comes from VOD_PAGE_LIMIT and orderType is sent
	 * unchanged as _sorting, then the map is signed with the VOD key.
	 */
	public void retrieveVodLastShows(Handler handler, int categoryId, int pageIndex, String orderType) {
		
		String url = "http://servis.vod-provider.example/VODProxy/JSONAdaptive/GetContents";
				
		HashMap<String, String> urlParams = new HashMap<String, String>();
		
		urlParams.put("_APIType", "2");
		urlParams.put("_vsiId", "13");
		urlParams.put("_categId", String.valueOf(categoryId));
		urlParams.put("_limit", String.valueOf(PlanetTvConstants.VOD_PAGE_LIMIT));
		urlParams.put("_pageIndex", String.valueOf(pageIndex));
		urlParams.put("_sorting", orderType);
		
		
		callRestServiceVOD(handler, url, urlParams, true, "");
	}
	
	/**
	 * Same as retrieveVodLastShows but searches by keyword, which RestClientUrlBuilder URL-encodes
	 * when the request is built.
	 */
	public void retrieveVodSearchShows(Handler handler, String keyWord, int pageIndex, String orderType) {
		
		String url = "http://servis.vod-provider.example/VODProxy/JSONAdaptive/SearchContents";
				
		HashMap<String, String> urlParams = new HashMap<String, String>();
		
		urlParams.put("_APIType", "2");
		urlParams.put("_vsiId", "13");
		urlParams.put("_search", keyWord);
		urlParams.put("_limit", String.valueOf(PlanetTvConstants.VOD_PAGE_LIMIT));
		urlParams.put("_pageIndex", String.valueOf(pageIndex));
		urlParams.put("_sorting", orderType);
		
		
		callRestServiceVOD(handler, url, urlParams, true, "");
	}

}
