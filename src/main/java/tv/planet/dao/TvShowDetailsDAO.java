/*
 * Holds the details of one broadcast event and is Serializable. convertToObject reads the object
 * under "evt" and copies its short keys into the fields, turning literal backslash-n sequences in
 * the description into line breaks. When a start time is given, it parses that time through
 * CalendarUtils. It then derives the end time by adding the duration, read as minutes. Text that
 * is not a JSON object gives null; otherwise an instance comes back, possibly with fields left
 * unset.
 */
package tv.planet.dao;

import java.io.Serializable;
import java.util.Calendar;
import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

import tv.planet.rest.HttpManager;
import tv.planet.utils.CalendarUtils;
import tv.planet.utils.Log;

/**
 * Wrapper class for Event details 
 * 
 */
public class TvShowDetailsDAO implements Serializable {

	/**
	 * Fixed serial id; changing it, or making incompatible field changes, stops earlier serialized
	 * instances from being read back.
	 */
	private static final long serialVersionUID = -4076507239695249146L;

	public static final String TAG = "TvShowDetailsDAO";
	
	public static final String EPISODE_NAME = "epn";

	public static final String SESSION_NAME = "snn";

	public static final String IMDB_RATING = "imdbr";

	public static final String IMDB_URL = "imdbu";

	public static final String DIRECTOR = "dir";

	public static final String CAST = "cast";

    public static final String PLAY_YEAR = "py";

    /**
     * The key "c" means country here, while TvShowDAO reads the same key as the category name; the
     * two key sets are separate.
     */
    public static final String COUNTRY = "c";

	public static final String IMAGE_URL = "img";

	public static final String DURATION = "dur";

	public static final String LANGUAGE = "lng";

	public static final String TITLE = "t";

    public static final String START_DATE_TIME = "sdt";

    public static final String STATION_NAME = "n";

    public static final String DESCRIPTION = "desc";

	public static final String GENDER_ID = "gid";

	public static final String GENDER_NAME = "gidn";

	/**
	 * Key "cid" is the category id here, whereas TvShowDAO reads "cid" as the channel id.
	 */
	public static final String CATEGORY_ID = "cid";

	public static final String CATEGORY_NAME = "cidn";
	
	public static final String CONTENT_TYPE_EVENT = "evt";
	
	private String stationName;
	/**
	 * Kept as text from "dur"; convertToObject parses it as whole minutes only to compute
	 * endDateTime.
	 */
	private String duration;
	private String title;
	private String description;
	private String language;
	private int genderId;
	private String genderName;
	private int categoryId;
	private String categoryName;
	private String episodeName;
	private String sessionName;
	private String imdbRating;
	private String imdbUrl;
	private String director;
	private String cast;
	private String playYear;
	private String country;
	private String imageUrl;
	private Date startDateTime;
	/**
	 * Not read from JSON. It is computed as startDateTime plus duration minutes, and left null
	 * when there is no start time or the duration is not an integer.
	 */
	private Date endDateTime;
	private long eventId;

	public String getStationName() {
		return stationName;
	}

	public void setStationName(String stationName) {
		this.stationName = stationName;
	}

	public String getDuration() {
		return duration;
	}

	public void setDuration(String duration) {
		this.duration = duration;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getLanguage() {
		return language;
	}

	public void setLanguage(String language) {
		this.language = language;
	}

	public int getGenderId() {
		return genderId;
	}

	public void setGenderId(int genderId) {
		this.genderId = genderId;
	}

	public String getGenderName() {
		return genderName;
	}

	public void setGenderName(String genderName) {
		this.genderName = genderName;
	}

	public int getCategoryId() {
		return categoryId;
	}

	public void setCategoryId(int categoryId) {
		this.categoryId = categoryId;
	}

	public String getCategoryName() {
		return categoryName;
	}

	public void setCategoryName(String categoryName) {
		this.categoryName = categoryName;
	}

	public String getEpisodeName() {
		return episodeName;
	}

	public void setEpisodeName(String episodeName) {
		this.episodeName = episodeName;
	}

	public String getSessionName() {
		return sessionName;
	}

	public void setSessionName(String sessionName) {
		this.sessionName = sessionName;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public String getImdbRating() {
		return imdbRating;
	}

	public void setImdbRating(String imdbRating) {
		this.imdbRating = imdbRating;
	}

	public String getImdbUrl() {
		return imdbUrl;
	}

	public void setImdbUrl(String imdbUrl) {
		this.imdbUrl = imdbUrl;
	}

	public String getDirector() {
		return director;
	}

	public void setDirector(String director) {
		this.director = director;
	}

	public String getCast() {
		return cast;
	}

	public void setCast(String cast) {
		this.cast = cast;
	}

	public String getPlayYear() {
		return playYear;
	}

	public void setPlayYear(String playYear) {
		this.playYear = playYear;
	}

	public String getCountry() {
		return country;
	}

	public void setCountry(String country) {
		this.country = country;
	}

	public String getImageUrl() {
		return imageUrl;
	}

	public void setImageUrl(String imageUrl) {
		this.imageUrl = imageUrl;
	}

	public Date getStartDateTime() {
		return startDateTime;
	}

	public void setStartDateTime(Date startDateTime) {
		this.startDateTime = startDateTime;
	}

	public Date getEndDateTime() {
		return endDateTime;
	}

	public void setEndDateTime(Date endDateTime) {
		this.endDateTime = endDateTime;
	}

	public long getEventId() {
		return eventId;
	}

	public void setEventId(long eventId) {
		this.eventId = eventId;
	}
	

	public static TvShowDetailsDAO convertToObject(String json) {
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
			// Null only for text that is not a JSON object; a valid object without an "evt" object
			// gives an instance whose strings and dates are null and whose ids are 0.
			return null;
		}
		
		TvShowDetailsDAO tvShowDetailsDAO = new TvShowDetailsDAO();

		try {
			if (jsonResponse.optJSONObject(CONTENT_TYPE_EVENT) != null) {
	             final JSONObject childJsonObject = jsonResponse.getJSONObject(CONTENT_TYPE_EVENT);
	             tvShowDetailsDAO.setStationName(childJsonObject.optString(STATION_NAME));
	             tvShowDetailsDAO.setDuration(childJsonObject.optString(DURATION));
	             tvShowDetailsDAO.setTitle(childJsonObject.optString(TITLE));
	             tvShowDetailsDAO.setLanguage(childJsonObject.optString(LANGUAGE));
	             // optInt gives 0 for a missing or non-numeric id, so 0 cannot be told apart from
	             // an absent value.
	             tvShowDetailsDAO.setGenderId(childJsonObject.optInt(GENDER_ID));
	             tvShowDetailsDAO.setGenderName(childJsonObject.optString(GENDER_NAME));
	             tvShowDetailsDAO.setCategoryId(childJsonObject.optInt(CATEGORY_ID));
	             tvShowDetailsDAO.setCategoryName(childJsonObject.optString(CATEGORY_NAME));
	             tvShowDetailsDAO.setEpisodeName(childJsonObject.optString(EPISODE_NAME));
	             tvShowDetailsDAO.setSessionName(childJsonObject.optString(SESSION_NAME));
	             tvShowDetailsDAO.setImdbRating(childJsonObject.optString(IMDB_RATING));
	             tvShowDetailsDAO.setImdbUrl(childJsonObject.optString(IMDB_URL));
	             tvShowDetailsDAO.setDirector(childJsonObject.optString(DIRECTOR));
	             tvShowDetailsDAO.setCast(childJsonObject.optString(CAST));
	             tvShowDetailsDAO.setPlayYear(childJsonObject.optString(PLAY_YEAR));
	             tvShowDetailsDAO.setCountry(childJsonObject.optString(COUNTRY));
	             tvShowDetailsDAO.setImageUrl(childJsonObject.optString(IMAGE_URL));
	             // Replaces each two-character sequence of a backslash followed by n with a
	             // newline character. A missing key gives an empty string, so this never runs on
	             // null.
	             String desc = childJsonObject.optString(DESCRIPTION).replace("\\n", "\n");
	             tvShowDetailsDAO.setDescription(desc);
	             
	             if (childJsonObject.has(START_DATE_TIME)) {
					String dateTime = childJsonObject.optString(START_DATE_TIME);
					// The start value is split on spaces: the first part is the date and the
					// second the time. With no space, index 1 throws and the catch below leaves
					// both start and end times null.
					String date = dateTime.split(" ")[0];
					String time = dateTime.split(" ")[1];
					Date newDate = CalendarUtils.getDateFromDateTimeString(date, time);
					tvShowDetailsDAO.setStartDateTime(newDate);
					
					// Parsed after startDateTime is set, so a duration that is empty or not an
					// integer throws here, keeping the start time but leaving endDateTime null.
					int duration = Integer.parseInt(tvShowDetailsDAO.getDuration());
					
					Calendar cal = Calendar.getInstance();
					cal.setTime(newDate);
			        // Calendar.add rolls over hour and day boundaries: a start at 23:30 with
			        // duration "90" gives an end of 01:00 on the next day.
			        cal.add(Calendar.MINUTE, duration);
			        tvShowDetailsDAO.setEndDateTime(cal.getTime());
				}
			}
		} catch (final Exception e) {
			// The partly filled instance is still returned, so callers must allow for null fields
			// after a parse error.
			Log.e(TAG, "Something went wrong while parsing json with event data from server. \nJSON: " + json + ": " + e.toString());
		}

		return tvShowDetailsDAO;
	}

}
