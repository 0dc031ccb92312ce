/*
 * Holds the app's shared settings: logging flags, REST and video endpoints, live stream HLS
 * quality options, state codes, storage paths and canned JSON bodies. Several URLs are built by
 * appending a path to a base URL declared above them.
 */
package tv.planet.utils;

/** Planet TV constants. */
public interface PlanetTvConstants {
  boolean DEBUG_LOGGING_ENABLED = false;
  boolean LOGGING_ENABLED = true;

  String REST_PARAM_REST_RESPONSE = "restResponse";
  String REST_PARAM_REST_RESPONSE_ADDITIONAL = "restResponseAdditional";

  /**
   * URL_EVENT_DETAILS, URL_EPG and URL_SERVER_TIMESTAMP append directly to this base, so it needs
   * its trailing slash; for example, BASIC_URL + "event" ends in "Rest.svc/event".
   */
  String BASIC_URL = "http://pub-apps.tvnews.example/EpgRest/Rest.svc/";
  String API_URL_IMAGE_PREFIX_TV = "http://cdn1.tvportal.example";

  String URL_MOBILE_APP_SERVICE = "http://www.searchportal.example/rest-service/mobileappservice/1/";

  String URL_NAJDI_BASIC = "http://www.searchportal.example/rest-service/";

  String URL_EVENT_DETAILS = BASIC_URL + "event";

  String URL_EPG = BASIC_URL + "content/PLANETTV";

  String VIDEO_STREAM_RTSP = "rtsp://origin.streamhost.example/live/planet?k=planettv-public";

  String VIDEO_STREAM_HLS_LIST = "http://www.tvnews.example/planet-tv/v_zivo.aspx?src=hls";

  // stream health check
  int VIDEO_STREAM_HEALTH_CHECK_RETRY_COUNT = 10;
  /**
   * A JSON fragment, with its quotes escaped, from a successful stream health check response.
   */
  String VIDEO_STREAM_HEALTH_CHECK_RESPONSE = "\"success\":true";

  /**
   * PlanetTvUtils.getLiveStreamHlsUrl appends the high suffix only when the quality equals
   * HLS_QUALITY_HIGH, and any other value gets the low suffix.
   */
  int HLS_QUALITY_HIGH = 1;
  int HLS_QUALITY_LOW = 2;
  /**
   * Both suffixes begin with "?", so they fit a stream URL that has no query string yet; high caps
   * the bitrate at 3000000 and low at 1000000.
   */
  String HLS_QUALITY_HIGH_SUFFIX = "?hls_no_audio_only=1&max_bitrate=3000000&start_index=2";
  String HLS_QUALITY_LOW_SUFFIX = "?hls_no_audio_only=1&max_bitrate=1000000&start_index=1";

  int STATE_RUNNING = 1;
  int STATE_STOPPED = 2;
  /**
   * An int field left at Java's default of 0 equals STATE_DONE.
   */
  int STATE_DONE = 0;

  /**
   * 24 × 60 × 60 × 1000 = 86400000 milliseconds, which is one day.
   */
  long DAYS_1 = 86400000;

  String APP_PACKAGE = "tv.planet";
  String EMPTY_STRING = "";
  String SPACE_STRING = " ";
  /**
   * This is the system property key, not the separator itself.
   */
  String LINE_SEPARATOR = "line.separator";
  String DRAWABLE_RESOURCE = "drawable";

  /**
   * getHLSquality lowercases Build.DEVICE and Build.PRODUCT and checks them against both prefixes;
   * a match forces low quality even when the shorter side is at least 720.
   */
  String DEVICE_NAME_SAMSUNG_GALAXY_TAB_PREFIX = "gt-p"; // Special device
  // exceptions for HLS stream and tablets
  String DEVICE_NAME_SAMSUNG_GALAXY_NOTE_PREFIX = "gt-n"; // Special device
  // exceptions for HLS stream and tablets
  String PATH_APP_SD_CARD_DIR = "Android/data/" + APP_PACKAGE;
  /** Images */
  String PATH_APP_TV_SHOW_IMAGES_DIR = PATH_APP_SD_CARD_DIR + "/.tvshowimages";
  String ANDROID_MARKET_URL = "market://details?id=tv.planet";
  String URL_APP_VERSION =
      "http://www.searchportal.example/rest-service/mobileappservice/1/getMobileAppVersion?os=android" + "&appName=planet.tv";
  String REST_REQUEST_HEADER_ACCEPT_CHARSET = "utf-8";
  String URL_GEO_IP = "https://www.tvportal.example/script/mobile/geoip_check";
  String URL_GEO_IP_RESPONSE_SI = "{\"ctry\":\"SI\"}";
  String URL_GEO_IP_RESPONSE_UNKNOWN = "{\"ctry\":\"undefined\"}";
  String URL_INTERNAL_SHOWS = "http://tvnews.example/planet-tv/oddaje_in_serije.aspx?format=json&type=planettv";

  String URL_SERVER_TIMESTAMP = BASIC_URL + "t";

  // VOD
  String BASIC_URL_VOD = "http://servis.tvportal.example/VODProxy/JSONAdaptive/";

  String URL_VOD_SHOWS = BASIC_URL_VOD + "AllCategories";
  String URL_VOD_SEARCH = BASIC_URL_VOD + "SearchContents";
  String URL_VOD_LAST_SHOWS = BASIC_URL_VOD + "GetContents";
  String URL_VOD_STORE_NEW_CONTENT = BASIC_URL_VOD + "StoreNewContentView";
  int VOD_PAGE_LIMIT = 10;
  String VOD_SORTING_DATE = "1";
  String VOD_SORTING_ALPHABETICAL = "0";
  String VOD_SORTING_VIEWS = "3";
  /** REST API error codes */
  String REST_RESPONSE_CONNECTION_ERROR_JSON = "{\"opr_code\":-1}";

  String REST_RESPONSE_UNEXPECTED_ERROR_JSON = "{\"opr_code\":1}";
}
