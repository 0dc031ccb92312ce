/*
 * Converts between calendar values and the strings the app shows or sends: localized day labels,
 * dd.MM display dates, ddMMyyyy service keys, the hourly validation string and durations. It also
 * parses dd.MM.yyyy HH:mm strings and a server JSON time reply into a Date or epoch milliseconds.
 * Calendar.getInstance and SimpleDateFormat here use the device's default locale and time zone.
 */
package tv.planet.utils;

import android.content.Context;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

import tv.planet.R;
import tv.planet.rest.HttpManager;

public class CalendarUtils {
	
	public static final String ZERO = "0";

	/**
	 * Expects a Calendar.DAY_OF_WEEK constant; any other value returns an empty string.
	 */
	public static String getDayName(Context context, int day) {
		String result = "";
		switch (day) {
		case Calendar.SUNDAY:
			result = context.getString(R.string.day_sunday);
			break;
		case Calendar.MONDAY:
			result = context.getString(R.string.day_monday);
			break;
		case Calendar.TUESDAY:
			result = context.getString(R.string.day_tuesday);
			break;
		case Calendar.WEDNESDAY:
			result = context.getString(R.string.day_wednesday);
			break;
		case Calendar.THURSDAY:
			result = context.getString(R.string.day_thursday);
			break;
		case Calendar.FRIDAY:
			result = context.getString(R.string.day_friday);
			break;
		case Calendar.SATURDAY:
			result = context.getString(R.string.day_saturday);
			break;
			
		default:
			break;
		}
		return result;
	}
	
	/**
	 * Offsets -1, 0 and 1 get the yesterday, today and tomorrow labels. Any other offset gets the
	 * weekday name of today plus that many days, e.g. offset 3 on a Monday gives Thursday. The
	 * label is followed by the line separator and the dd.MM date of that day.
	 */
	public static String getDayNameWithOffset(Context context, int daysOffset) {
		Calendar date = Calendar.getInstance();
		String result = "";
		
		switch (daysOffset) {
			case -1:
				date.add(Calendar.DATE, daysOffset);
				result = context.getResources().getString(R.string.day_yesteday);
				break;
				
			case 0:
				date.add(Calendar.DATE, daysOffset);
				result = context.getResources().getString(R.string.day_today);
				break;
				
			case 1:
				date.add(Calendar.DATE, daysOffset);
				result = context.getResources().getString(R.string.day_tomorrow);
				break;
	
			default:
				date.add(Calendar.DATE, daysOffset);
				int dayOfWeek = date.get(Calendar.DAY_OF_WEEK);
				result = CalendarUtils.getDayName(context, dayOfWeek);
				break;
		}
				
		result += System.getProperty(PlanetTvConstants.LINE_SEPARATOR);
		result += CalendarUtils.getFormatedDateString(date.getTime());
		return result;
	}
	
	public static String getFormatedDateString(Date dateToFormat) {
		DateFormat df = new SimpleDateFormat("dd.MM"); //$NON-NLS-1$
		String result = df.format(dateToFormat);
		return result;
	}
	
	/**
	 * Gives ddMMyyyy; MONTH is zero-based, so 1 is added. Example: day 5 with MONTH 2 gives 05 and
	 * 03, then the four-digit year. This string keys the schedule map used by PlanetTvApi.
	 */
	public static String getDateStringForService(Calendar date) {
		String result = ""; //$NON-NLS-1$
		int day = date.get(Calendar.DAY_OF_MONTH);
		int month = date.get(Calendar.MONTH)+1;
		
		if (date != null) {
			result = getTwoDigitNumber(day) 
				+ getTwoDigitNumber(month)
					+ Integer.toString(date.get(Calendar.YEAR));
		}
		
		return result;
	}
	
	/**
	 * Shifts the current time back by serverTimestampDiff milliseconds and appends the 24-hour
	 * hour, giving ddMMyyyyHH. The result changes once per hour, which sets how long a request
	 * hash stays the same.
	 */
	public static String getDateTimeStringForValidation(long serverTimestampDiff) {
		Calendar calendar = Calendar.getInstance();
		calendar.add(Calendar.MILLISECOND, -(int)serverTimestampDiff);
		
		String result = getDateStringForService(calendar);
		int hour = calendar.getTime().getHours();
				
		String hourString = getTwoDigitNumber(hour);
		return result + hourString;
	}
	
	/**
	 * Left-pads 0 to 9 with a zero; negatives and values of 10 or more come back unchanged.
	 */
	private static String getTwoDigitNumber(int number) {
		String result;
		if (number>-1 && number<10) {
			result = "0" + number;
		} else {
			result = Integer.toString(number);
		}
		
		return result;
	}
	
	/**
	 * Expects dd.MM.yyyy and HH:mm; logs and returns null when parsing fails.
	 */
	public static Date getDateFromDateTimeString(String dateStr, String timeStr) {
		String dateTimeStr = dateStr + " " + timeStr; //$NON-NLS-1$
		DateFormat df = new SimpleDateFormat("dd.MM.yyyy HH:mm"); //$NON-NLS-1$
		Date date = null;
		try {
			date = df.parse(dateTimeStr);
		} catch (Exception e) {
			Log.e("CalendarUtils",  "Error while converting string " + dateTimeStr + " to date object." + e); //$NON-NLS-1$ //$NON-NLS-2$
		}
		return date;
	}
	
	private final static long HOUR = (long) 1000 * 60 * 60;
	/**
	 * Formats the long as a date-time and takes its minutes and seconds, e.g. 125000 ms gives
	 * 02:05. From one hour on, the unpadded whole-hour count comes first: 3725000 ms gives
	 * 1:02:05.
	 */
	public static String getTimeFromMillis(long millisecond) {
		String result;
		if (millisecond < HOUR) {
			result = String.format("%1$TM:%1$TS", millisecond); //$NON-NLS-1$
		} else {
			result = String.format("%d:%2$TM:%2$TS", millisecond / HOUR, millisecond % HOUR); //$NON-NLS-1$
		}
		return result;
	}
	
	/**
	 * Expects an object whose time member has exactly one entry, t, holding dd.MM.yyyy and HH:mm
	 * separated by a space. Returns that moment in epoch milliseconds, read in the local time
	 * zone. Malformed JSON, other shapes and parse errors all return 0.
	 */
	public static long convertToTimestamp (String json) {
        
		long result = 0;
		
        JSONObject jsonResponse;
        try { 
        	jsonResponse = new JSONObject(json); 
        }
        catch (Exception e) {
        	Log.e("CalendarUtils", "Something went wrong while converting json with timestamp server. \nJSON: "  + json + "\n" + e.toString());
        	
			try {
				new JSONObject(HttpManager.UNEXPECTED_ERROR_JSON);
			} catch (JSONException ex1) {
				Log.e("CalendarUtils", "Something went very wrong. This should never happen: " + e.toString());
			}
			return result;
        }
        
        try {
        	if (jsonResponse.optJSONObject("time") != null) {
            	JSONObject childJsonObject = jsonResponse.optJSONObject("time");
            	if (childJsonObject.length() == 1) {
            		String dateTime = childJsonObject.optString("t");
            		
            		// A value without a space throws here; the catch below handles it and the
            		// result stays 0.
            		String date = dateTime.split(" ")[0];
            		String time = dateTime.split(" ")[1];
            		
            		Date newDate = CalendarUtils.getDateFromDateTimeString(date, time);
            		result = newDate.getTime();
            	}
            }
        } catch (Exception e) {
        	Log.e("CalendarUtils", "Something went wrong while parsing json with timestamp from server. \nJSON: " + json + ": " + e.toString());
        }
        
        return result;
    }
}
