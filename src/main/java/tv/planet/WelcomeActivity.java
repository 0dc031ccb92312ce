/*
 * Runs the startup sequence behind a progress bar, then shows four tiles that open live TV, the
 * EPG, VOD or the about tab. Each step starts a REST call whose reply handler starts the next
 * step. The chain goes from the geo IP check, to the stream URL list (with today's EPG requested
 * alongside), to a health check of a randomly picked stream that is retried up to a set count, and
 * then to server time. The server-time step stores the clock offset, may start a once-a-day app
 * version check, and reveals the tiles. Results such as the region flag, the EPG map, the HLS URL
 * and quality, and the time offset go into the shared app context. When there is no connection at
 * start or on the geo IP reply, a retry button restarts the chain.
 */
package tv.planet;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Random;

import tv.planet.dao.HlsStreamDAO;
import tv.planet.dao.MobileAppVersionDAO;
import tv.planet.dao.TvShowDAO;
import tv.planet.rest.HttpManager;
import tv.planet.utils.CalendarUtils;
import tv.planet.utils.CommonDialogs;
import tv.planet.utils.Log;
import tv.planet.utils.PlanetTvConstants;
import tv.planet.utils.PlanetTvUtils;

/**
 * The lint warning about handler leaks is suppressed for the anonymous handlers below, which hold
 * the activity. The geo IP handler holds it through a WeakReference instead.
 */
@SuppressLint("HandlerLeak")
public class WelcomeActivity extends BaseActivity {

    private static final String TAG = "WelcomeActivity";

    private ProgressBar progressBar;
    private RelativeLayout relativeLayoutMain;
    private TextView textNoConnection;
    private Button buttonTryAgain;

    /**
     * Stream URLs from the last stream-list reply. prepareForHealthCheck picks one at random from
     * this list on each attempt.
     */
    private ArrayList<String> liveStreamUrlList;

    private Random random;

    private Activity activity;

    // checking health of video stream
    private int healthCheckCounter = 0;

    private InnerGeoIpHandler geoIpHandler = new InnerGeoIpHandler(this);

    /**
     * Receives the geo IP reply and holds the activity only weakly, so a reply that arrives after
     * the activity is collected is ignored.
     */
    static class InnerGeoIpHandler extends Handler {

        WeakReference<WelcomeActivity> activityWeakReference;

        InnerGeoIpHandler(WelcomeActivity activity){
            activityWeakReference = new WeakReference<WelcomeActivity>(activity);
        }
        public void handleMessage(Message msg) {
            WelcomeActivity activity = activityWeakReference.get();
            if (activity == null) {
                return;
            }
            String geoIpCountry = msg.getData().getString(PlanetTvConstants.REST_PARAM_REST_RESPONSE);

            Log.d(TAG, "GeoIp response: "+geoIpCountry);

            // On a connection error the tiles stay hidden and the retry button is shown, which
            // ends the chain until it is tapped. Otherwise the region flag, which getCountry reset
            // to false, is set for the two listed country answers. It is also set for an
            // unexpected-error body that is not treated as a connection error.
            if (! activity.isConnectionError(geoIpCountry)) {
                if (PlanetTvConstants.URL_GEO_IP_RESPONSE_SI.equals(geoIpCountry)
                        ||PlanetTvConstants.URL_GEO_IP_RESPONSE_UNKNOWN.equals(geoIpCountry)
                        || HttpManager.UNEXPECTED_ERROR_JSON.equals(geoIpCountry)){

                    activity.getAppContext().setSlovenianRegion(true);
                }

                // Ko dobimo geoIp, klicemo video stream url.
                activity.getVideoStreamUrl();
                // Today's EPG is requested right after the stream list, without waiting for its
                // reply. The EPG branch ends in its own handler and does not lead to the tiles.
                activity.loadEpgTodaysData();
            }else{
                activity.relativeLayoutMain.setVisibility(View.INVISIBLE);
                activity.textNoConnection.setVisibility(View.VISIBLE);
                activity.buttonTryAgain.setVisibility(View.VISIBLE);
                activity.progressBar.setVisibility(View.INVISIBLE);
            }
        }
    }


    /**
     * Stores today's programme list in the shared map, keyed by the date string that
     * loadEpgTodaysData passed as the additional value. The map is created on first use, and an
     * existing entry for the same date is replaced.
     */
    final Handler epgDataHandler = new Handler() {
        public void handleMessage(Message msg) {
            planetTvApi.getRestCallThread().setState(PlanetTvConstants.STATE_DONE);

            String tvShowsJson = msg.getData()
                    .getString(PlanetTvConstants.REST_PARAM_REST_RESPONSE);
            String dateString = msg.getData()
                    .getString(PlanetTvConstants.REST_PARAM_REST_RESPONSE_ADDITIONAL);
            ArrayList<TvShowDAO> tvShowList = TvShowDAO
                    .convertToList(tvShowsJson);

            // Shranjujemo vse ključe (datume, za katere želimo podatke)
            HashMap<String, ArrayList<TvShowDAO>> tvShowHashMap = appContext.getTvShowHashMap();
            if (tvShowHashMap == null){
                // No global TV Shows
                tvShowHashMap = new HashMap<String, ArrayList<TvShowDAO>>();
            }

            tvShowHashMap.put(dateString, tvShowList);
            appContext.setTvShowHashMap(tvShowHashMap);

        }

    };

    /**
     * Handler, ki prejme seznam video stream url-jev.
     */
    final Handler videoStreamUrlHandler = new Handler() {

        public void handleMessage(Message msg) {
            planetTvApi.getRestCallThread().setState(PlanetTvConstants.STATE_DONE);

            String response = msg.getData().getString(
                    PlanetTvConstants.REST_PARAM_REST_RESPONSE);

            // The parsed list replaces any earlier one. Health-check retries all pick from this
            // same list.
            liveStreamUrlList = HlsStreamDAO.convertToList(response);

            prepareForHealthCheck();
        }
    };


    /**
     * Handler, ki zadrzi health check url... true/false
     */
    final Handler healthCheckUrlHandler = new Handler() {

        // A reply containing the expected marker moves on to the server time. Otherwise another
        // random URL is checked while healthCheckCounter is below
        // VIDEO_STREAM_HEALTH_CHECK_RETRY_COUNT, and startup continues anyway once the counter
        // reaches it. Example with a count of 3: the counter goes 0 to 1 to 2 to 3 over three
        // retries, and the fourth failed check moves on.
        public void handleMessage(Message msg) {
            planetTvApi.getRestCallThread().setState(PlanetTvConstants.STATE_DONE);

            String healthCheck = msg.getData().getString(
                    PlanetTvConstants.REST_PARAM_REST_RESPONSE);

            // Če prejmemo true.
            if (healthCheck.contains(PlanetTvConstants.VIDEO_STREAM_HEALTH_CHECK_RESPONSE)) {
                // Če je OK, naprej na main screen.
                getServerTime();
            } else if (PlanetTvConstants.VIDEO_STREAM_HEALTH_CHECK_RETRY_COUNT > healthCheckCounter) {
                // Če je poskusov manj kot 10, zaženemo še enkrat
                healthCheckCounter++;
                // Each retry draws a new random index, which can land on the same URL again.
                prepareForHealthCheck();
            } else{
                // Ko pridemo do maximum poskusov, nadaljujemo.
                getServerTime();
            }
        }
    };

    /**
     * Handler, ki prejme cas streznika.
     */
    final Handler serverTimeHandler = new Handler() {

        public void handleMessage(Message msg) {
            planetTvApi.getRestCallThread().setState(PlanetTvConstants.STATE_DONE);

            // The offset is stored as local time minus server time, in milliseconds. Example: a
            // phone 5000 ms ahead of the server stores 5000, so subtracting it from local time
            // gives server time.
            String serverTimeString = msg.getData().getString(PlanetTvConstants.REST_PARAM_REST_RESPONSE);

            // Pretvorimo timestamp v long (UTC time)
            long serverTimetamp = CalendarUtils.convertToTimestamp(serverTimeString);
            // Izracunamo razliko v millisekundah.
            long serverTimestampDiff = System.currentTimeMillis() - serverTimetamp;

            // Shranimo v global state to casovno razliko.
            appContext.setServerTimestampDiff(serverTimestampDiff);

            // Preverimo, ce je potrebno pozvati servis za update aplikacije.
            if (isAppUpdateCheckTime()) {
                // The version request is not awaited. The tiles are shown right away, and the
                // update dialog may appear over them when the reply comes.
                planetTvApi.callRestService(appVersionResultsHandler,
                        "http://app-versions.example/rest-service/mobileappservice/1/getMobileAppVersion?os=android&appName=planet.tv",
                        null);
            }

            // Naprej na main screen.
            initInterfaceElements();
        }
    };

    /**
     * Handler, ki zadrzi informacijo in novih verzijah aplikacije.
     */
    final Handler appVersionResultsHandler = new Handler() {

        public void handleMessage(Message msg) {
            planetTvApi.getRestCallThread().setState(PlanetTvConstants.STATE_DONE);

            String appVersionhResultsJson = msg.getData().getString(
                    PlanetTvConstants.REST_PARAM_REST_RESPONSE);

            // A null result is skipped. Otherwise the reply must carry the OK message, status 200
            // and the expected app name and OS before the versions are compared.
            MobileAppVersionDAO mobileAppVersionDAO = MobileAppVersionDAO.convertToObject(appVersionhResultsJson);

            // V diaolog prikazemo samo v primeru,da je vse OK.
            if (null != mobileAppVersionDAO
                    && MobileAppVersionDAO.MOBILE_APP_PARAM_OK.equals(mobileAppVersionDAO.getResponseMsg())
                    && MobileAppVersionDAO.MOBILE_APP_PARAM_200 == mobileAppVersionDAO.getResponseStatus()
                    && MobileAppVersionDAO.MOBILE_APP_PARAM_NAJDISI.equals(mobileAppVersionDAO.getAppName())
                    && MobileAppVersionDAO.MOBILE_APP_PARAM_ANDROID.equals(mobileAppVersionDAO.getOs())) {

                String serverAppVersion = mobileAppVersionDAO.getVersion();

                String installedAppVersion;
                try {
                    // Vzamemo verzijo aplikacije, trenutno nameščene.
                    installedAppVersion = getPackageManager().getPackageInfo(getPackageName(), 0).versionName;

                    // Versions are compared as floats: "2.1" against "2.0" shows the dialog. A
                    // value that is not a plain number, such as "1.2.3", throws
                    // NumberFormatException, which is only logged, so no dialog appears.
                    float serverAppVersionNumber = Float.parseFloat(serverAppVersion);
                    float installedAppVersionNumber = Float.parseFloat(installedAppVersion);

                    Log.d(TAG,"ServerAppVersion: "+serverAppVersion+", installedAppVersion: "+installedAppVersion);

                    if (serverAppVersionNumber > installedAppVersionNumber) {
                        showNewVersionDialog();
                    }

                } catch (Exception e) {
                    Log.e(TAG, "Error while trying to compare local and server app version: "+e.toString());
                }
            }
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_welcome);

        activity = this;
        random = new Random();

        if (!getResources().getBoolean(R.bool.is_screen_rotation_enabled)) {
            // Force lock app to portrait if screen rotation isn't intended.
            this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }

        relativeLayoutMain = (RelativeLayout)findViewById(R.id.relativeLayoutMain);
        relativeLayoutMain.setVisibility(View.INVISIBLE);

        textNoConnection = (TextView)findViewById(R.id.TextNoConnection);
        progressBar = (ProgressBar)findViewById(R.id.progressBar);
        buttonTryAgain = (Button)findViewById(R.id.buttonTryAgain);
        // The retry button restarts the whole chain from the geo IP check.
        buttonTryAgain.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startCallingServices();
            }
        });

        // Without a connection no call is made, and the retry screen is shown straight away.
        if(isDataConnectionActive(false)) {

            startCallingServices();
        } else {

            relativeLayoutMain.setVisibility(View.INVISIBLE);
            textNoConnection.setVisibility(View.VISIBLE);
            buttonTryAgain.setVisibility(View.VISIBLE);

            progressBar.setVisibility(View.INVISIBLE);
        }
    }

    private void startCallingServices() {
        textNoConnection.setVisibility(View.INVISIBLE);
        buttonTryAgain.setVisibility(View.INVISIBLE);
        progressBar.setVisibility(View.VISIBLE);

        // Ob zagonu aplikacije že pridobimo svoj IP.
        getCountry();
    }

    /**
     * Called only from the server-time reply. It hides the progress bar, reveals the tiles, and
     * wires each background and icon pair to one shared listener.
     */
    private void initInterfaceElements() {

        progressBar.setVisibility(View.INVISIBLE);
        relativeLayoutMain.setVisibility(View.VISIBLE);

        View.OnClickListener liveOnClickListener = new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                if (isDataConnectionActive(true)) {

                    // Ob kliku preverimo regijo.
                    if (appContext.isSlovenianRegion()) {

                        Intent intent = new Intent(WelcomeActivity.this,	LiveTvActivity.class);
                        startActivity(intent);
                    } else {

                        AlertDialog dialog = (AlertDialog) CommonDialogs.getOkDialog(
                                activity,
                                R.string.dialog_geo_ip_title,
                                R.string.dialog_geo_ip_message,
                                R.string.dialog_geo_ip_ok);

                        dialog.setIcon(android.R.drawable.ic_dialog_alert);
                        dialog.show();
                    }
                }
            }
        };

        ImageView liveBackground = (ImageView)findViewById(R.id.liveBackground);
        ImageView imageViewLive = (ImageView)findViewById(R.id.imageViewLive);
        liveBackground.setOnClickListener(liveOnClickListener);
        imageViewLive.setOnClickListener(liveOnClickListener);

        // The EPG, VOD and about tiles open HomeActivity on tabs 0, 1 and 2.
        View.OnClickListener epgOnClickListener = new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                openHomeScreen(0);
            }
        };
        ImageView epgBackground = (ImageView)findViewById(R.id.epgBackground);
        ImageView imageViewEpg = (ImageView)findViewById(R.id.imageViewEpg);
        epgBackground.setOnClickListener(epgOnClickListener);
        imageViewEpg.setOnClickListener(epgOnClickListener);

        View.OnClickListener vodOnClickListener = new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                openHomeScreen(1);

            }
        };
        ImageView vodBackground = (ImageView)findViewById(R.id.vodBackground);
        ImageView imageViewVod = (ImageView)findViewById(R.id.imageViewVod);
        vodBackground.setOnClickListener(vodOnClickListener);
        imageViewVod.setOnClickListener(vodOnClickListener);

        View.OnClickListener aboutUsOnClickListener = new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                openHomeScreen(2);
            }
        };
        ImageView abputUsBackground = (ImageView)findViewById(R.id.aboutUsBackground);
        ImageView imageViewAboutUs = (ImageView)findViewById(R.id.imageViewAboutUs);
        abputUsBackground.setOnClickListener(aboutUsOnClickListener);
        imageViewAboutUs.setOnClickListener(aboutUsOnClickListener);
    }


    /**
     * Init home activity and open selected tab.
     *
     * @param tabPosition
     */
    private void openHomeScreen(int tabPosition) {
        // Remove current tv show
        appContext.setCurrentTvShow(null);

        // Start home screen
        Intent intent = new Intent(this, HomeActivity.class);
        intent.putExtra(HomeActivity.EXTRA_SELECTED_TAB, tabPosition);
        startActivity(intent);
    }


    /**
     * Ob zagonu aplikacije ugotovimo, če je iz Slovenije ali ne.
     */
    private void getCountry() {
        // nastavimo default
        getAppContext().setSlovenianRegion(false);

        // The flag is reset before the request, so a retry starts from false and only the geo IP
        // reply can set it again.
        planetTvApi.callRestService(geoIpHandler,
                "https://geo-service.example/script/mobile/geoip_check", null, false, "");
    }


    /**
     * Klicemo servis za porocilo o programu. Klicemo vedno danasnji datum. I
     * klicemo ob zagonu aplikacije.
     */
    private void loadEpgTodaysData() {

        Calendar currentDate = Calendar.getInstance();

        // Parse date Url
        String dateString = CalendarUtils.getDateStringForService(currentDate);

        // Work with data
        HashMap<String, String> urlParams = new HashMap<String, String>();
        // The same date string is sent as the date parameter and also as the extra value that
        // returns with the reply, where epgDataHandler uses it as the map key.
        urlParams.put("date", dateString);

        // Call methods
        planetTvApi.callRestService(epgDataHandler,
                "http://epg-service.example/EpgRest/Rest.svc/content/PLANETTV", urlParams, true,
                dateString);
    }

    /**
     * Pridobimo video stream Url
     */
    private void getVideoStreamUrl() {

        planetTvApi.callRestService(videoStreamUrlHandler, "http://stream-service.example/planet-tv/v_zivo.aspx?src=hls", null,
                false, "");
    }


    /**
     * Returns a pseudo-random number between min and max, inclusive. The
     * difference between min and max can be at most <code>Integer.MAX_VALUE -
     * 1</code>.
     *
     * @param max
     *            Maximum value
     * @return Integer between min and max, inclusive.
     * @see Random#nextInt(int)
     */

    private int getNextRandom(int max) {
        int min = 0;
        // nextInt is normally exclusive of the top value,
        // so add 1 to make it inclusive
        return random.nextInt(max + 1) + min;
    }

    /**
     * Ob aplikaciji izberemo random url. Ob random number generatorju dobimo
     * random url iz sezama. Nato naredimo Health Check tega url-ja.
     */
    private void prepareForHealthCheck() {

        // With a null or empty list, nothing is requested or stored.
        if (liveStreamUrlList != null && !liveStreamUrlList.isEmpty()) {

            // Using size() - 1 as max keeps the index in range. Example: a list of 4 URLs gives
            // nextInt(4), so an index from 0 to 3.
            int index = getNextRandom(liveStreamUrlList.size() - 1);
            String liveStreamUrl = liveStreamUrlList.get(index);
            String healthCheckUrl = PlanetTvUtils.getHealthCheckUrl(liveStreamUrl);

            // The health-check reply is delivered on this thread only after this method returns,
            // so the quality and HLS URL below are stored before the reply is handled. Each retry
            // overwrites them, so the last URL picked is the one kept.
            getVideoStreamHealthCheck(healthCheckUrl);

            // Poiscemo kvaliteto videa.
            // Shranimo v global settings.
            int hlsQuality = PlanetTvUtils.getHLSquality(activity);
            appContext.setHlsQuality(hlsQuality);

            // stream HLS video quality
            // Naredimo vsem urlju pravo kvaliteto.
            liveStreamUrl = PlanetTvUtils.getLiveStreamHlsUrl(liveStreamUrl, hlsQuality);
            // Shranimo v global state
            appContext.setVideoStreamHLSurl(liveStreamUrl);
        }
    }

    /**
     * Poklicemo health check za izbrani stream url.
     */
    private void getVideoStreamHealthCheck(String healthCheckUrl) {
        planetTvApi.callRestService(healthCheckUrlHandler,
                healthCheckUrl, null, false, "");

    }

    private void getServerTime() {
        planetTvApi.callRestService(serverTimeHandler,
                "http://epg-service.example/EpgRest/Rest.svc/t",
                null, true, "");
    }


    /**
     * The dialog cannot be dismissed by back or by an outside touch, so the user must choose. Yes
     * opens ANDROID_MARKET_URL in a viewing activity, and No closes the dialog.
     */
    private void showNewVersionDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage(getString(R.string.dialog_update_app))
                .setIcon(android.R.drawable.ic_dialog_alert)
                .setTitle(R.string.dialog_update_app_title)
                .setCancelable(false)
                .setPositiveButton(R.string.msgYes, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        startActivity(new Intent(
                                Intent.ACTION_VIEW,
                                Uri.parse(PlanetTvConstants.ANDROID_MARKET_URL)));

                    }
                })
                .setNegativeButton(R.string.msgNo, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.cancel();
                    }
                });

        AlertDialog alert = builder.create();
        alert.show();

    }

    /**
     * Preverjamo iz timestamp-a, cas zadnjega preverjanja updatov aplikacije.
     * Globalno stanje.
     *
     * Preverjamo samo 1 krat na 24 ur.
     */
    private boolean isAppUpdateCheckTime() {
        // Example: if DAYS_1 is one day in milliseconds, a last check 25 hours ago returns true
        // and records now, while one 23 hours ago returns false.
        boolean result = false;

        long lastAppUpdateCheck = appContext.getLastAppUpdateCheck();

        long now = System.currentTimeMillis();
        // The new time is saved here, before the version request is sent, so a failed request is
        // not retried until a day later.
        if ((now - lastAppUpdateCheck) > PlanetTvConstants.DAYS_1) {
            // Shranimo zadnji cas pregleda.
            appContext.setLastAppUpdateCheck(now);
            result = true;
        }
        Log.d(TAG,"Should check: "+result+"? Last check timestamp: "+lastAppUpdateCheck+", current timestamp: "+now);

        return result;
    }

}
