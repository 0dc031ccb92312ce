/*
 * Side panel for browsing video-on-demand: it lists show categories and offers "show all", three
 * sort orders and a text search. Every choice updates the shared fields (category id, search text,
 * sort order, title), closes the slide holder and passes those four values to the host through
 * OnVodSearchClickListener. The category list is cached in the app context and is fetched over
 * REST only when that cache is null or empty, with the result arriving in vodDataHandler. The host
 * must be a HomeActivity that implements the listener.
 */
package tv.planet;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.agimind.widget.SlideHolder;

import java.util.ArrayList;
import java.util.HashMap;

import tv.planet.controllers.VodInternalShowAdapter;
import tv.planet.dao.VodInternalShowDAO;
import tv.planet.rest.PlanetTvApi;
import tv.planet.utils.PlanetTvConstants;
import tv.planet.utils.PlanetTvUtils;

@SuppressLint("HandlerLeak") public class VodSearchFragment extends Fragment {
	
	private View view;
	private FragmentActivity activity;
	private PlanetTvApi planetTvApi;
	private PlanetTvAppContext appContext;
	
	/**
	 * The sort order persists across category, show-all and search choices and changes only
	 * through the sort rows.
	 */
	private String sortOrderType = PlanetTvConstants.VOD_SORTING_DATE; // 3=BY_WATCH , 1=BY_CREATION, 0=BY_NAME
	private String searchString = "";
	/**
	 * 0 means no category is selected, which is the "show all" state that updateCheckBoxes marks.
	 */
	private int vodInternalShowId = 0;
	/**
	 * Heading text sent with each selection, set from the picked category name or from a string
	 * resource.
	 */
	private String title = "";
	
	// Interface Elements
	private ListView vodListView;
	private ImageView checkBoxShowAll, checkBoxSortAlphabetically, checkBoxSortPublishDate, checkBoxSortWatch;
	private VodInternalShowAdapter vodInternalShowAdapter;
	
	/**
	 * editTextDummy is a focus sink: focus is moved to it to pull focus away from the search
	 * field.
	 */
	private EditText editTextSearch, editTextDummy;
	
	public interface OnVodSearchClickListener {
        public void onVodSearchClickListener(int vodInternShowId, String searchQuery, String orderBy, String title);
    }
	/**
	 * Set in onAttach; the host activity itself.
	 */
	private OnVodSearchClickListener mCallback;
	
	public static VodSearchFragment newInstance(int index) {
		VodSearchFragment vodSearchFragment = new VodSearchFragment();
		return vodSearchFragment;
	}
	
	@Override
	public void onAttach(Activity activity) {
	    super.onAttach(activity);
	    try {
	        // A host that does not implement the interface fails at attach time with a message
	        // naming it.
	        mCallback = (OnVodSearchClickListener) activity;
	    } catch (ClassCastException e) {
	        throw new ClassCastException(activity.toString() + " must implement OnVodSearchClickListener");
	    }
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		activity = getActivity();
		// The cast requires a HomeActivity host, which updateVodShowsFragmentContent also relies
		// on for the slide holder.
		appContext = ((HomeActivity)activity).getAppContext();
		planetTvApi = PlanetTvApi.getInstance(activity);
		
		view = inflater.inflate(R.layout.view_vod_search, null);
		
		// Views must be looked up before updateCheckBoxes, which at this point only sets
		// checkboxes because the adapter does not exist until data loads.
		initInterfaceElements(view);
		updateCheckBoxes();
		loadVodShowsData();

		return view;
	}
	
	private void initInterfaceElements(View view) {
		vodListView = (ListView) view.findViewById(R.id.listViewVodShows);
		
		vodListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parentAdapter, View arg1, int itemPos, long itemId) {
				VodInternalShowDAO selectedInternalVodShow = (VodInternalShowDAO) parentAdapter.getAdapter().getItem(itemPos);
				
				// The category id is narrowed from long to int; the search text is cleared while
				// the sort order is kept.
				vodInternalShowId = (int) selectedInternalVodShow.getId();
				title = selectedInternalVodShow.getName();
				searchString = "";
				updateCheckBoxes();
				updateVodShowsFragmentContent();

			}
		});
		
		checkBoxShowAll = (ImageView) view.findViewById(R.id.checkBoxShowAll);
		checkBoxSortAlphabetically = (ImageView) view.findViewById(R.id.checkBoxSortAlphabetically);
		checkBoxSortPublishDate = (ImageView) view.findViewById(R.id.checkBoxSortPublishDate);
		checkBoxSortWatch = (ImageView) view.findViewById(R.id.checkBoxSortWatch);
		editTextDummy = (EditText) view.findViewById(R.id.editTextDummy);
		
		editTextSearch = (EditText) view.findViewById(R.id.editTextSearch);
		editTextSearch.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View view, int keyCode, KeyEvent event) {
                // Only the key-down of Enter triggers a search, so the matching key-up falls
                // through and returns false. The current category id and sort order are sent along
                // with the query.
                if (keyCode == KeyEvent.KEYCODE_ENTER && event.getAction() == KeyEvent.ACTION_DOWN) {
                	searchString = editTextSearch.getText().toString();
                	title = activity.getString(R.string.vod_search_results);
                	updateVodShowsFragmentContent();
                	// Focus moves to the dummy field before the keyboard is hidden through it, so
                	// the search field does not keep focus.
                	editTextDummy.requestFocus();
                	hideSoftKeyboard(editTextDummy);
                	return true;
                }
                return false;
            }
        });
		
		TextView textViewShowAll = (TextView) view.findViewById(R.id.textViewShowAll);
		
		textViewShowAll.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				searchString = "";
				title = activity.getString(R.string.vod_show_all_title);
				// Show all resets the category to 0 and keeps the current sort order.
				vodInternalShowId = 0;
				updateCheckBoxes();
				updateVodShowsFragmentContent();
			}
		});
		
		TextView textViewSortAlphabetically = (TextView) view.findViewById(R.id.textViewSortAlphabetically);
		
		textViewSortAlphabetically.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// Each sort row clears the search text but keeps the selected category.
				searchString = "";
				sortOrderType = PlanetTvConstants.VOD_SORTING_ALPHABETICAL;
				updateCheckBoxes();
				updateVodShowsFragmentContent();
			}
		});
		
		TextView textViewSortPublishDate = (TextView) view.findViewById(R.id.textViewSortPublishDate);
		
		textViewSortPublishDate.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				searchString = "";
				sortOrderType = PlanetTvConstants.VOD_SORTING_DATE;
				updateCheckBoxes();
				updateVodShowsFragmentContent();
			}
		});
		
		TextView textViewSortWatch = (TextView) view.findViewById(R.id.textViewSortWatch);
		
		textViewSortWatch.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				searchString = "";
				sortOrderType = PlanetTvConstants.VOD_SORTING_VIEWS;
				updateCheckBoxes();
				updateVodShowsFragmentContent();
			}
		});
	}
	
	/**
	 * Reads the fields at call time, so callers must update them before calling.
	 */
	private void updateVodShowsFragmentContent() {
		// Hide the view
		SlideHolder slideHolder = ((HomeActivity) activity).getSlideHolder();
		slideHolder.toggle();
		// Update the VodShowsFragment
		mCallback.onVodSearchClickListener(vodInternalShowId, searchString, sortOrderType, title);
	}
	
	private void loadVodShowsData() {
		ArrayList<VodInternalShowDAO> vodSearchFragmentData = appContext.getVodSearchFragmentData();
		
		// A null or empty cache both cause a fetch; the fixed API type and id parameters go to the
		// all-categories endpoint and the reply reaches vodDataHandler.
		if (vodSearchFragmentData != null && !vodSearchFragmentData.isEmpty()) {
			initVodShowList(vodSearchFragmentData);
		} else {
			HashMap<String, String> urlParams = new HashMap<String, String>();
			urlParams.put("_APIType", "2");
			urlParams.put("_vsiId", "13");
			dataIsLoading();
			planetTvApi.callRestServiceVOD(vodDataHandler, "http://servis.tvprovider.example/VODProxy/JSONAdaptive/AllCategories", urlParams, true, "");
		}
	}
	
	/**
	 * Marks show-all only when the category id is 0, and at most one sort checkbox: none is shown
	 * for a sort value matching no constant. The adapter, once created, gets the selected id and
	 * is redrawn.
	 */
	private void updateCheckBoxes() {
		if(vodInternalShowId == 0) {
			checkBoxShowAll.setVisibility(View.VISIBLE);
		}
		else {
			checkBoxShowAll.setVisibility(View.INVISIBLE);
		}
		
		checkBoxSortAlphabetically.setVisibility(View.INVISIBLE);
		checkBoxSortPublishDate.setVisibility(View.INVISIBLE);
		checkBoxSortWatch.setVisibility(View.INVISIBLE);
		
		if(PlanetTvConstants.VOD_SORTING_ALPHABETICAL.equals(sortOrderType)) {
			checkBoxSortAlphabetically.setVisibility(View.VISIBLE);
		}
		else if(PlanetTvConstants.VOD_SORTING_DATE.equals(sortOrderType)) {
			checkBoxSortPublishDate.setVisibility(View.VISIBLE);
		}
		else if(PlanetTvConstants.VOD_SORTING_VIEWS.equals(sortOrderType)) {
			checkBoxSortWatch.setVisibility(View.VISIBLE);
		}
		
		if(vodInternalShowAdapter != null) {
			vodInternalShowAdapter.setSelectedTvShowId(vodInternalShowId);
			vodInternalShowAdapter.notifyDataSetChanged();
		}
	}
	
	/**
	 * The list gets a fixed height of 48 dp per row, converted to pixels, e.g. 10 categories give
	 * 480 dp, so all rows are laid out at once. It is placed below the list heading.
	 */
	private void initVodShowList(ArrayList<VodInternalShowDAO> vodShowList) {
		vodInternalShowAdapter = new VodInternalShowAdapter(activity, R.layout.list_item_vod_internal, vodShowList);
		
		vodListView.setAdapter(vodInternalShowAdapter);
		
		// Calculate the required height
		int height = vodShowList.size() * 48;
		height = (int) PlanetTvUtils.convertDpToPixel(height, activity);
		RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, height);
		layoutParams.addRule(RelativeLayout.BELOW, R.id.textViewVodShows);

		vodListView.setLayoutParams(layoutParams);

		// Keeps initial focus off the search field after the list appears.
		editTextDummy.requestFocus();
	}
	
	/**
	 * Handler called when Rest call finished successfully.
	 */
	final Handler vodDataHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// Reset the rest call thread state
			planetTvApi.getRestCallThread().setState(PlanetTvConstants.STATE_DONE);

			// No error sentinel is checked here, so whatever convertToList returns is cached and
			// shown.
			String vodShowsJson = msg.getData().getString(PlanetTvConstants.REST_PARAM_REST_RESPONSE);

			ArrayList<VodInternalShowDAO> vodShowList = VodInternalShowDAO.convertToList(vodShowsJson);
			// Cache the list at the app context level
			appContext.setVodSearchFragmentData(vodShowList);

			dataFinishedLoading();
			initVodShowList(vodShowList);
		}
	};
	
	private void dataIsLoading() {
	}

	private void dataFinishedLoading() {
	}
	
	/**
	 * Hides the soft keyboard for the window that holds the given field.
	 */
	private void hideSoftKeyboard(EditText et){
		InputMethodManager imm = (InputMethodManager)activity.getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(et.getWindowToken(), 0); 
	}
}
