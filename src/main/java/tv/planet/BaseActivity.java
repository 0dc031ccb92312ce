package tv.planet;

import android.app.Dialog;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.widget.Toast;

import tv.planet.rest.HttpManager;
import tv.planet.rest.PlanetTvApi;
import tv.planet.utils.CommonDialogs;
import tv.planet.utils.NetworkTester;

/**
 * Base class for activities.
 * <p/>
 * Each activity in Planet TV application have some commons operations, for ex. testing conditions, showing popups, etc.
 * This class should provide most commons needs. If some condition should be applied for most activities here would be
 * a right place to add such code.
 *
 */
public class BaseActivity extends FragmentActivity {
    /**
     * Both fields are set in onCreate and stay null before it runs, so subclasses must call
     * super.onCreate first.
     */
    protected PlanetTvAppContext appContext;
    protected PlanetTvApi planetTvApi;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        appContext = (PlanetTvAppContext) getApplication();
        planetTvApi = PlanetTvApi.getInstance(this);
    }

    /**
     * Returns false when the test fails, and shows an OK dialog only if asked. Without a title, -1
     * is passed.
     */
    protected boolean isDataConnectionActive(boolean showPopupIfNot) {
        boolean networkConnected = true;

        if (!NetworkTester.testConnection(this)) {
            networkConnected = false;
            if (showPopupIfNot) {
                Dialog dialog = CommonDialogs.getOkDialog(this, -1, R.string.dialog_no_connection, R.string.str_okay);
                dialog.show();
            }
        }
        return networkConnected;
    }

    /**
     * Only these two exact response strings count as errors. Any other text, including null or the
     * same JSON with spaces, returns false.
     */
    protected boolean isConnectionError(String jsonResponse) {
        boolean isConnError = false;
        if (HttpManager.CONNECTION_ERROR_JSON.equals(jsonResponse) || HttpManager.UNEXPECTED_ERROR_JSON.equals(jsonResponse)) {
            isConnError = true;
        }
        return isConnError;
    }

    public PlanetTvAppContext getAppContext() {
        return appContext;
    }

    public void setAppContext(PlanetTvAppContext appContext) {
        this.appContext = appContext;
    }

    /**
     * Orientation is locked only when the resource flag turns rotation off; otherwise the system
     * keeps control.
     */
    protected void setLandscapeOrientationIfNecessary() {
        if (!getResources().getBoolean(R.bool.is_screen_rotation_enabled)) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        }
    }

    protected void setPortraitOrientationIfNecessary() {
        if (!getResources().getBoolean(R.bool.is_screen_rotation_enabled)) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
    }

    protected static void showToastMsg(Context context, String msg) {
        Toast toast = Toast.makeText(context, msg, Toast.LENGTH_LONG);
        toast.show();
    }

}
