/*
 * Models one TV schedule entry and builds lists of them from the server's day-schedule JSON.
 * convertToList reads the array under "content" and fills each entry from short keys. It splits
 * the "d" value into a date part and a time part: both go to CalendarUtils for the Date, and the
 * time text is also kept. getNowPlaylingList then cuts such a list into runs of consecutive
 * entries sharing a channel id.
 */
package tv.planet.dao;

import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashSet;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import tv.planet.rest.HttpManager;
import tv.planet.utils.CalendarUtils;
import tv.planet.utils.Log;

/**
 * Wrapper class for TV show details. Used to parse JSON.
 * 
 */
public class TvShowDAO {

	public static final String FIELD_NAME_ID = "id";

    public static final String FIELD_NAME_DATE = "d";

    public static final String FIELD_NAME_CHANNEL_ID = "cid";

    public static final String FIELD_NAME_CHANNEL_NAME = "n";

    public static final String FIELD_NAME_TITLE = "t";
	
    public static final String FIELD_CATEGORY_NAME = "c";
	
    public static final String FIELD_GENDER_NAME = "g";

	public static final String FIELD_IMAGE_URL = "i";
	
	public static final String CONTENT_TYPE_TV_SHOW_SCHEDULE = "content";

	private long id;
	private Date date;
	private String channelId;
	private String channelName;
	private String title;
	private String genderName;
	private String categoryName;
	private String imageUrl;
	/**
	 * Raw time text taken from the second part of "d", kept alongside the parsed Date.
	 */
	private String timeString;
	/**
	 * Set only through the three-argument constructor or its setter; JSON parsing leaves it 0.
	 */
	private int imageResource;
	private String descUrl;
	

	public TvShowDAO() {
	}

	public TvShowDAO(String title, int imageResource, String descUrl) {
		this.title = title;
		this.imageResource = imageResource;
		this.descUrl = descUrl;
	}

	public long getId() {
		return id;
	}

	public void setId(long id) {
		this.id = id;
	}

	public Date getDate() {
		return date;
	}

	public void setDate(Date date) {
		this.date = date;
	}

	public String getChannelId() {
		return channelId;
	}

	public void setChannelId(String channelId) {
		this.channelId = channelId;
	}

	public String getChannelName() {
		return channelName;
	}

	public void setChannelName(String channelName) {
		this.channelName = channelName;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getTimeString() {
		return timeString;
	}

	public void setTimeString(String timeString) {
		this.timeString = timeString;
	}
	

	public String getGenderName() {
		return genderName;
	}

	public void setGenderName(String genderName) {
		this.genderName = genderName;
	}

	public String getCategoryName() {
		return categoryName;
	}

	public void setCategoryName(String categoryName) {
		this.categoryName = categoryName;
	}

	public String getImageUrl() {
		return imageUrl;
	}

	public void setImageUrl(String imageUrl) {
		this.imageUrl = imageUrl;
	}
	
	public int getImageResource() {
		return imageResource;
	}

	public void setImageResource(int imageResource) {
		this.imageResource = imageResource;
	}

	public String getDescUrl() {
		return descUrl;
	}
	
	public void setDescUrl(String descUrl) {
		this.descUrl = descUrl;
	}

	@Override
	public String toString() {
		return "id: " + id + ", date: " + date + ", title: " + title;
	}

	/**
	 * Converts JSON response from server about particular day TV schedule into list.
	 * 
	 * @param json json response
	 * @return List of TV show DAO instances
	 */
	public static ArrayList<TvShowDAO> convertToList(String json) {
		JSONObject jsonResponse;
		try {
			jsonResponse = new JSONObject(json);
		} catch (final Exception e) {
			Log.e("TvShowDAO", "Something went wrong while converting json with stations schedule from server. \nJSON: " + json + "\n" + e.toString());
		    try {
				new JSONObject(HttpManager.UNEXPECTED_ERROR_JSON);
			} catch (JSONException e1) {
				Log.e("TvShowDAO", "Something went very wrong. This should never happen: " + e.toString());
			}
			// Null signals text that is not a JSON object; a parsed object without "content" gives
			// an empty list.
			return null;
		}

		final ArrayList<TvShowDAO> tvShowList = new ArrayList<TvShowDAO>();

		try {
			if (jsonResponse.optJSONArray(CONTENT_TYPE_TV_SHOW_SCHEDULE) != null) {
				JSONArray tvShowJsonArray = jsonResponse.getJSONArray(CONTENT_TYPE_TV_SHOW_SCHEDULE);

				for (int i = 0; i < tvShowJsonArray.length(); i++) {
					final JSONObject childJsonObject = tvShowJsonArray.optJSONObject(i);
					TvShowDAO tvShowDao = new TvShowDAO();
					// optLong gives 0 when "id" is missing or not numeric, so several entries may
					// share id 0.
					tvShowDao.setId(childJsonObject.optLong(FIELD_NAME_ID));
					tvShowDao.setChannelId(childJsonObject.optString(FIELD_NAME_CHANNEL_ID));
					tvShowDao.setChannelName(childJsonObject.optString(FIELD_NAME_CHANNEL_NAME));
					tvShowDao.setTitle(childJsonObject.optString(FIELD_NAME_TITLE));
					tvShowDao.setCategoryName(childJsonObject.optString(FIELD_CATEGORY_NAME));
					tvShowDao.setGenderName(childJsonObject.optString(FIELD_GENDER_NAME));
					tvShowDao.setImageUrl(childJsonObject.optString(FIELD_IMAGE_URL));
					// Without a "d" key, date and timeString stay null. With the key, the text
					// before the first space becomes the date and the text after it the time. With
					// no space, index 1 throws, the exception is caught below and the loop stops
					// with the entries added so far.
					if (childJsonObject.has(FIELD_NAME_DATE)) {
						String dateTime = childJsonObject.optString(FIELD_NAME_DATE);
						String date = dateTime.split(" ")[0];
						String time = dateTime.split(" ")[1];
						Date newDate = CalendarUtils.getDateFromDateTimeString(date, time);
						tvShowDao.setDate(newDate);
						tvShowDao.setTimeString(time);
					}
				
					tvShowList.add(tvShowDao);
				}
				return tvShowList;
			}
		} catch (final Exception e) {
			// Reached for a malformed element or date value; tvShowList still holds the entries
			// completed before it.
			Log.e("TvShowDAO", "Something went wrong while parsing json with stations from server. \nJSON: " + json + ": " + e.toString());
		}
		return tvShowList;
	}
		
	/**
	 * Groups consecutive TV shows of the same channel into sets.
	 * 
	 * @param nowPlayingList TV shows ordered by channel
	 * @return list of TV show sets, one per consecutive channel run
	 */
	public static ArrayList<LinkedHashSet<TvShowDAO>> getNowPlaylingList(ArrayList<TvShowDAO> nowPlayingList) {
		ArrayList<LinkedHashSet<TvShowDAO>> result = new ArrayList<LinkedHashSet<TvShowDAO>>();
		// Null until the first show, so the first show always opens a new set. This holds even
		// when its channel id is the empty string that optString gives for a missing "cid", which
		// previousChannelId also starts with.
		LinkedHashSet<TvShowDAO> tvShowNowPlayingList = null;
		String previousChannelId = "";
		
		for (TvShowDAO tvShowDAO : nowPlayingList) {
			String channelId = tvShowDAO.getChannelId();
			// Only adjacent shows are merged. Channel ids A, A, B, A produce three sets, {A, A},
			// {B} and {A}, so a list not ordered by channel spreads one channel over several sets.
			if (tvShowNowPlayingList != null && previousChannelId.equals(channelId)) {
				//same channel as the previous show
				tvShowNowPlayingList.add(tvShowDAO);
			} else {
				tvShowNowPlayingList = new LinkedHashSet<TvShowDAO>();
				// TvShowDAO does not override equals or hashCode, so a set drops only the very
				// same instance added twice, never two distinct shows with equal fields.
				tvShowNowPlayingList.add(tvShowDAO);
				result.add(tvShowNowPlayingList);
			}
			previousChannelId = channelId;
		}

		return result;
	}

}
