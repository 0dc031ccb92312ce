package tv.planet.utils;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Rect;
import android.os.Build;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.Window;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;

import tv.planet.PlanetTvAppContext;

/** Planet TV Utils */
public class PlanetTvUtils {
  /** PlanetTvUtils Log tag */
  private static final String TAG = "PlanetTvUtils";

  /**
   * Checks if calendar is accessible on device with Android 4.0 or later
   * 
   * @return true if calendar is accessible on device with Android 4.0 or later
   */
  public static final boolean isCalendarAccessilble() {
    boolean result = false;

    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
      result = true;
    }
    return result;
  }

  /**
   * Checks if HLS playback is possible on this device, based on OS and HLS playback support
   * 
   * @param appcontext application context that knows whether HLS is supported
   * 
   * @return true if HLS playback is possible. false otherwise
   */
  public static boolean shouldPlayHLS(PlanetTvAppContext appcontext) {
    // API 8 and below never play HLS and API 11 and up always do; only API 9 and 10 depend on the
    // app context.
    if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.FROYO) {
      return false;
    } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
      return true;
    } else {
      return appcontext.isHlsSupported();
    }
  }

  /**
   * Checks if VOD playback is possible on this device Only Android version 3.0 and later support VOD playback
   * 
   * @return true if VOD playback is possible. false otherwise
   */
  public static boolean shouldPlayVOD() {
    return Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB;
  }

  /**
   * Checks if VOD should be played in MP4 format, which is the case on Android versions lower than 4 (Ice cream
   * sandwich)
   * 
   * @return true if Android version is lower than 4, false otherwise
   */
  public static boolean shouldPlayVODinMP4format() {
    // API 13 and below; VOD itself needs API 11, so MP4 applies in effect to API 11 to 13.
    return Build.VERSION.SDK_INT <= Build.VERSION_CODES.HONEYCOMB_MR2;
  }

  /**
   * Checks if this device is Android version 2.3
   * 
   * @return true if this device is Android version 2.3
   */
  public static boolean isGingerbread() {
    return Build.VERSION.SDK_INT == Build.VERSION_CODES.GINGERBREAD || Build.VERSION.SDK_INT == Build.VERSION_CODES.GINGERBREAD_MR1;
  }

  /**
   * Get HLS quality for the device display
   * 
   * @return HLS high if the shorter display side is >=720 and the device is not a Samsung Galaxy Tab or Note, low
   *         otherwise
   */
  public static int getHLSquality(Activity activity) {
    int result = PlanetTvConstants.HLS_QUALITY_LOW;
    Display display = activity.getWindowManager().getDefaultDisplay();
    int width = display.getWidth();
    int height = display.getHeight();

    // The shorter side decides quality, so rotation does not change the result.
    int shorterSide = width > height ? height : width;

    if (shorterSide >= 720) {
      result = PlanetTvConstants.HLS_QUALITY_HIGH;
    }

    // These device prefixes are forced back to low even when the display qualifies for high.
    if (shorterSide >= 720
        && (Build.DEVICE.toLowerCase().startsWith(PlanetTvConstants.DEVICE_NAME_SAMSUNG_GALAXY_TAB_PREFIX)
            || Build.PRODUCT.toLowerCase().startsWith(PlanetTvConstants.DEVICE_NAME_SAMSUNG_GALAXY_TAB_PREFIX)
            || Build.DEVICE.toLowerCase().startsWith(PlanetTvConstants.DEVICE_NAME_SAMSUNG_GALAXY_NOTE_PREFIX) || Build.PRODUCT
              .toLowerCase().startsWith(PlanetTvConstants.DEVICE_NAME_SAMSUNG_GALAXY_NOTE_PREFIX))) {
      // Special device exceptions for HLS stream and tablets
      result = PlanetTvConstants.HLS_QUALITY_LOW;
    }

    return result;
  }

  /**
   * Show start (hours and minutes) - end TV show time in format HH:mm - HH:mm
   * 
   * @param startDate TV show start
   * @param endDate TV show end
   * @return start-end time
   */
  public static String getStartEndTime(Date startDate, Date endDate) {
    String dateString = PlanetTvConstants.EMPTY_STRING;
    try {
      // Built on each call, as SimpleDateFormat is not thread safe; it uses the default time zone,
      // and HH gives a 24 hour clock.
      DateFormat timeFormat = new SimpleDateFormat("HH:mm");
      String startTimeString = timeFormat.format(startDate);
      String endTimeString = timeFormat.format(endDate);

      dateString = new StringBuilder(startTimeString).append(" - ").append(endTimeString).toString();
    } catch (Exception e) {
      Log.e(TAG, "Error while getting start/end tv show time", e);
    }

    return dateString;
  }

  /**
   * Get current device display width
   * 
   * @param activity
   * @return current display width
   */
  public static int getDisplayWidth(Activity activity) {
    Display display = activity.getWindowManager().getDefaultDisplay();
    int width = display.getWidth();
    return width;
  }

  /**
   * This method converts dp unit to equivalent pixels, depending on device density.
   * 
   * @param dp A value in dp (density independent pixels) unit. Which we need to convert into pixels
   * @param context Context to get resources and device specific display metrics
   * @return A float value to represent px equivalent to dp depending on device density
   */
  public static float convertDpToPixel(float dp, Context context) {
    Resources resources = context.getResources();
    DisplayMetrics metrics = resources.getDisplayMetrics();
    // 160 dpi is the baseline density, e.g. 10 dp at 320 dpi gives 20 px.
    float px = dp * (metrics.densityDpi / 160f);
    return px;
  }

  /**
   * This method converts device specific pixels to density independent pixels.
   * 
   * @param px A value in px (pixels) unit. Which we need to convert into dp
   * @param context Context to get resources and device specific display metrics
   * @return A float value to represent dp equivalent to px value
   */
  public static float convertPixelsToDp(float px, Context context) {
    Resources resources = context.getResources();
    DisplayMetrics metrics = resources.getDisplayMetrics();
    // Inverse of convertDpToPixel, e.g. 30 px at 240 dpi gives 20 dp.
    float dp = px / (metrics.densityDpi / 160f);
    return dp;
  }

  /**
   * Calculates the Title-bar height
   * 
   * @param activity
   * @return calculated Title-Bar height
   */
  public static int getTitleBarHeight(Activity activity) {
    Rect rectgle = new Rect();
    Window window = activity.getWindow();
    window.getDecorView().getWindowVisibleDisplayFrame(rectgle);
    // Top of the visible frame is the status bar height; the difference to the content view top is
    // the title bar. The result is only meaningful after layout, since getTop is 0 before that.
    int statusBarHeight = rectgle.top;
    int contentViewTop = window.findViewById(Window.ID_ANDROID_CONTENT).getTop();
    int titleBarHeight = contentViewTop - statusBarHeight;

    return titleBarHeight;
  }

  /**
   * Builds the heartbeat URL on the host of the given live stream URL
   * 
   * @param liveStreamUrl live stream URL
   * @return scheme and host of the live stream URL followed by /heartbeat
   */
  public static String getHealthCheckUrl(String liveStreamUrl) {
    int startIndex = liveStreamUrl.indexOf("://") + "://".length();
    int endIndex = liveStreamUrl.indexOf("/", startIndex);

    String host = liveStreamUrl.substring(0, endIndex);

    return new StringBuilder(host).append("/heartbeat").toString();
  }

  public static String getLiveStreamHlsUrl(String liveStreamUrl, int hlsQuality) {
    String hlsSuffix = PlanetTvConstants.HLS_QUALITY_HIGH == hlsQuality ? PlanetTvConstants.HLS_QUALITY_HIGH_SUFFIX
        : PlanetTvConstants.HLS_QUALITY_LOW_SUFFIX;

    String result = new StringBuilder(liveStreamUrl).append(hlsSuffix).toString();

    return result;
  }
}
