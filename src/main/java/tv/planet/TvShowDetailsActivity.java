/*
 * Screen that hosts the TV show details layout without a title bar, locked to portrait when
 * rotation is disabled by resource.
 */
package tv.planet;

import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.view.Window;

public class TvShowDetailsActivity extends BaseActivity {
	public static final String EXTRA_SELECTED_TV_SHOW = "selectedTvShow";
	
	private String eventId = "2354234645";

    @Override
    public void onCreate(Bundle savedInstanceState) {
    	// The orientation is requested before super.onCreate. requestWindowFeature must run before
    	// setContentView, or the title bar cannot be removed.
    	if (!getResources().getBoolean(R.bool.is_screen_rotation_enabled)) {
    		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
    	}
    	
        super.onCreate(savedInstanceState);
        
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        
        setContentView(R.layout.activity_tv_show_deatails);
    }
    
    private void editCalendarEvent() {
    }
}
