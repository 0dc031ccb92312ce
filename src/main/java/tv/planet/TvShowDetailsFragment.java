/*
 * Shows the details of one TV event whose id is read from the hosting activity's intent. If the
 * app context already holds that event it is drawn at once; otherwise PlanetTvApi fetches it over
 * REST and tvShowDetailsHandler receives the JSON. The handler parses the JSON, stores the result
 * in the app context and the intent, and fills the views. initFragment must run before
 * initInterfaceElements, showError or isError, because it looks up the progress bar, scroll view
 * and error text those methods touch. The reminder button hands the event to a calendar app.
 */
package tv.planet;

import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.fedorvlasov.lazylist.ImageLoader;

import java.text.DateFormat;
import java.text.SimpleDateFormat;

import tv.planet.dao.TvShowDetailsDAO;
import tv.planet.rest.HttpManager;
import tv.planet.rest.PlanetTvApi;
import tv.planet.utils.CommonDialogs;
import tv.planet.utils.PlanetTvConstants;
import tv.planet.utils.PlanetTvUtils;

public class TvShowDetailsFragment extends Fragment {

	// Variables
	private View view;
	/**
	 * Set in onCreateView, or by loadEventDetails when that runs before any view exists.
	 */
	private FragmentActivity activity;
	private PlanetTvApi planetTvApi;
	private PlanetTvAppContext appContext;
	/**
	 * The event being shown, taken from the app-context cache or from the handler;
	 * initInterfaceElements and addCalendarEvent dereference it without a null check.
	 */
	private TvShowDetailsDAO currentTvShow;

	// Interface Elements
	private ProgressBar progressBar, progressBarTop;
	private TextView textViewErrorMsg, titleText, categoryText, startDateTimeText, descriptionText;
	private RelativeLayout relativeLayoutMain;
	private ScrollView scrollViewBasic;
	private ImageButton buttonReminder;
	private ImageLoader imageLoader;
	private ImageView imageView;

	/**
	 * Intent extra holding the selected event id as a long; the other key carries the parsed event
	 * object written back by the handler.
	 */
	public static final String EXTRA_SELECTED_TV_SHOW = "selectedTvShow";
	public static final String EXTRA_SELECTED_TV_SHOW_OBJECT = "selectedTvShowObject";

	public static TvShowDetailsFragment newInstance(int index) {
		TvShowDetailsFragment tvShowDetailsFragment = new TvShowDetailsFragment();
		return tvShowDetailsFragment;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		activity = getActivity();
		view = inflater.inflate(R.layout.view_tv_show_details, null);
		
		// -1 is the default when no id was passed, and it means there is nothing to load.
		long tvShowId = activity.getIntent().getLongExtra(EXTRA_SELECTED_TV_SHOW, -1);
		
		// loadEventDetails calls initFragment again, so on the load path the lookups run twice,
		// which is harmless.
		initFragment();
		
		if(tvShowId != -1) {
			loadEventDetails(tvShowId, activity);
		}
		else {
			// INVISIBLE rather than GONE keeps the layout's space while showing nothing.
			relativeLayoutMain.setVisibility(View.INVISIBLE);
		}
		
		return view;
	}
	
	/**
	 * Resets the screen to its loading state: content scroll view gone, spinner shown, error text
	 * hidden. The cast requires the host activity to be a BaseActivity.
	 */
	private void initFragment() {
		planetTvApi = PlanetTvApi.getInstance(activity);
		appContext = ((BaseActivity)activity).getAppContext();
		
		imageLoader = new ImageLoader(activity, PlanetTvConstants.PATH_APP_TV_SHOW_IMAGES_DIR, R.drawable.splash_screen_logo);
		
		relativeLayoutMain = (RelativeLayout)view.findViewById(R.id.relativeLayoutMain);
		relativeLayoutMain.setVisibility(View.VISIBLE);
		
		scrollViewBasic = (ScrollView)view.findViewById(R.id.scrollViewBasic);
		scrollViewBasic.setVisibility(View.GONE);
		
		progressBar = (ProgressBar)view.findViewById(R.id.progressBar);
		progressBar.setVisibility(View.VISIBLE);
		
		textViewErrorMsg = (TextView)view.findViewById(R.id.textViewErrorMsg);
		textViewErrorMsg.setVisibility(View.GONE);
	}
	
	/**
	 * Public so a host can load another event into this fragment; when no view was created yet it
	 * inflates its own layout and adopts the given activity. The result comes either straight from
	 * the cache or later through tvShowDetailsHandler.
	 */
	public void loadEventDetails(long eventId, FragmentActivity fragmentActivity) {
		if(view == null) {
			view = fragmentActivity.getLayoutInflater().inflate(R.layout.view_tv_show_details, null);
			activity = fragmentActivity;
		}
		
		initFragment();
		
		final String eventIdString = String.valueOf(eventId);
		final String url = "http://pub-apps.tvprovider.example/EpgRest/Rest.svc/event/" + eventIdString;
		
		// Reuse the cached tv show if it is the requested one
		currentTvShow = appContext.getCurrentTvShow();
		// A cache hit needs the same event id, so a cached event for another id still triggers a
		// request.
		if(currentTvShow != null && eventId == currentTvShow.getEventId()) {
			initInterfaceElements();
		}
		else {
			// The id string is passed as the extra value so the handler gets it back with the
			// response and can stamp it onto the parsed event.
			planetTvApi.callRestService(tvShowDetailsHandler, url, null, true, eventIdString);
		}
	}
	
	/**
	 * Swaps the spinner for the content and binds every field of currentTvShow to its view.
	 */
	private void initInterfaceElements() {
		progressBar.setVisibility(View.GONE);
		scrollViewBasic.setVisibility(View.VISIBLE);
		
		progressBarTop = (ProgressBar)view.findViewById(R.id.progressBarTop);
		titleText = (TextView)view.findViewById(R.id.titleText);
		categoryText = (TextView)view.findViewById(R.id.categoryText);
		startDateTimeText = (TextView)view.findViewById(R.id.startDateTimeText);
		buttonReminder = (ImageButton)view.findViewById(R.id.buttonReminder);
		imageView = (ImageView)view.findViewById(R.id.imageView);
		descriptionText = (TextView)view.findViewById(R.id.descriptionText);
		
		// The reminder needs calendar access, so the button is removed when there is none.
		if(!PlanetTvUtils.isCalendarAccessilble()) {
			buttonReminder.setVisibility(View.GONE);
		}
		
		// On non-tablet layouts the image is sized from the display width in a 3:2 ratio, e.g. a
		// 720 px wide display gives 360 x 240.
		if(!activity.getResources().getBoolean(R.bool.is_tablet)) {
			int displayWidth = PlanetTvUtils.getDisplayWidth(activity);
			
			imageView.getLayoutParams().width = displayWidth/2;
			imageView.getLayoutParams().height = displayWidth/3;
		}
		
		planetTvApi.setTvShowProgressBar(currentTvShow.getStartDateTime(), currentTvShow.getEndDateTime(), progressBarTop);
		
		titleText.setText(currentTvShow.getTitle());
		
		// Builds "category / genre" and then appends each optional part only when it is non-empty,
		// and the play year also only when it is not "0". For example, with only country "USA" and
		// year "1999" set, the result is "Film / Drama, USA, 1999".
		String categoryTextString = currentTvShow.getCategoryName() + " / " + currentTvShow.getGenderName();
		
		if(! "".equals(currentTvShow.getSessionName())) {
			categoryTextString += ", " + currentTvShow.getSessionName() + ". sezona";
		}
		if(! "".equals(currentTvShow.getEpisodeName())) {
			categoryTextString += ", " + currentTvShow.getEpisodeName() + ". del";
		}
		if(! "".equals(currentTvShow.getCountry())) {
			categoryTextString += ", " + currentTvShow.getCountry();
		}
		if(! "".equals(currentTvShow.getPlayYear()) && !"0".equals(currentTvShow.getPlayYear())) {
			categoryTextString += ", " + currentTvShow.getPlayYear();
		}
		if(! "".equals(currentTvShow.getLanguage())) {
			categoryTextString += ", " + currentTvShow.getLanguage();
		}
		if(! "".equals(currentTvShow.getImdbRating())) {
			categoryTextString += ", IMDB ocena: " + currentTvShow.getImdbRating();
		}
		
		categoryText.setText(categoryTextString);
		
		// Day.month.year of the start, followed by the start-end time range from PlanetTvUtils.
		DateFormat dateFormat = new SimpleDateFormat("dd.MM.yyyy");
		String dateString = dateFormat.format(currentTvShow.getStartDateTime());
		
		dateString += ", " + PlanetTvUtils.getStartEndTime(currentTvShow.getStartDateTime(), currentTvShow.getEndDateTime());
		
		startDateTimeText.setText(dateString);
		
		// An empty description hides the text view but keeps its space.
		if(! "".equals(currentTvShow.getDescription())) {
			descriptionText.setVisibility(View.VISIBLE);
			descriptionText.setText(currentTvShow.getDescription());
		}
		else {
			descriptionText.setVisibility(View.INVISIBLE);
		}
		
		buttonReminder.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				addCalendarEvent();
			}
		});
		
		// The stored image URL is a path that is prefixed with the CDN host before ImageLoader
		// fetches it into imageView.
		if(! "".equals(currentTvShow.getImageUrl())) {
			String imageUrl = "http://cdn1.tvprovider.example" + currentTvShow.getImageUrl();
			
			imageView.setVisibility(View.VISIBLE);
			imageLoader.DisplayImage(imageUrl, imageView, null);
		}
		else {
			imageView.setVisibility(View.INVISIBLE);
		}
	}
	
	/**
	 * Opens a calendar editor prefilled with the event; begin and end are passed as epoch
	 * milliseconds from the Date values. When no app can handle the intent, an OK dialog is shown
	 * instead of a crash.
	 */
	private void addCalendarEvent() {
		Intent intent = new Intent(Intent.ACTION_EDIT);
		intent.setType("vnd.android.cursor.item/event");
		
		intent.putExtra("title", currentTvShow.getTitle());
		intent.putExtra("eventLocation", "Planet TV");
		intent.putExtra("description", currentTvShow.getDescription());
		intent.putExtra("beginTime", currentTvShow.getStartDateTime().getTime());
		intent.putExtra("endTime", currentTvShow.getEndDateTime().getTime());
		
		// NEW_TASK and the clear flags launch the editor in its own task, and NO_HISTORY keeps it
		// off the back stack once the user leaves it.
		intent.setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY | Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_WHEN_TASK_RESET);
		
		try {
			activity.startActivity(intent);
		} catch (ActivityNotFoundException e1) {
			// Reuses the geo-IP dialog's title and OK button strings, with a calendar-specific
			// message.
			AlertDialog okDialog = (AlertDialog) CommonDialogs.getOkDialog(
					activity,
					R.string.dialog_geo_ip_title,
					R.string.dialog_calendar_not_found,
					R.string.dialog_geo_ip_ok);
			okDialog.setIcon(android.R.drawable.ic_dialog_alert);
			okDialog.show();
		}
	}
	
	/**
	 * Detects the two sentinel error JSON strings from HttpManager and shows the error state as a
	 * side effect. A null response matches neither and counts as no error.
	 */
	private boolean isError(String jsonResponse) {
		boolean error = false;
		
		if(HttpManager.CONNECTION_ERROR_JSON.equals(jsonResponse) || HttpManager.UNEXPECTED_ERROR_JSON.equals(jsonResponse)) {
			showError();
			error = true;
		}
		
		return error;
	}
	
	
	/**
	 * The scroll content stays GONE from initFragment, so only the error text remains visible.
	 */
	private void showError() {
		progressBar.setVisibility(View.GONE);
		textViewErrorMsg.setVisibility(View.VISIBLE);
	}
	
	
	/**
	 * Receives the REST result on the thread that created the fragment, so it can touch views
	 * directly. The call thread is marked done before anything else.
	 */
	final Handler tvShowDetailsHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// Reset the rest call thread state
			planetTvApi.getRestCallThread().setState(PlanetTvConstants.STATE_DONE);
			
			String tvShowDetailsJson = msg.getData().getString(PlanetTvConstants.REST_PARAM_REST_RESPONSE);
			
			if(! isError(tvShowDetailsJson)) {
				// The id echoed back from the callRestService extra argument.
				String eventIdString = msg.getData().getString(PlanetTvConstants.REST_PARAM_REST_RESPONSE_ADDITIONAL);
				
				currentTvShow = TvShowDetailsDAO.convertToObject(tvShowDetailsJson);
				// A failed conversion leaves currentTvShow null and reaches showError below.
				if (currentTvShow != null) {
					// The id always comes from String.valueOf(long), so parseLong gets a numeric
					// string.
					currentTvShow.setEventId(Long.parseLong(eventIdString));
				}
				
				// Save the tvShow to the app context
				appContext.setCurrentTvShow(currentTvShow);
				// Save tvShow to the intent
				activity.getIntent().putExtra(EXTRA_SELECTED_TV_SHOW_OBJECT, currentTvShow);
				
				// By this point the cache and the intent already hold this value, so a null here
				// also leaves them holding null.
				if (currentTvShow == null) { // If the API fails
					showError();
				} else {
					initInterfaceElements();
				}
			}
		}
	};
}
