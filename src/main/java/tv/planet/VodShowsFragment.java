/*
 * Shows a paged list of VOD shows, fetched either by category or by search string in a chosen sort
 * order, and starts playback when an item is tapped. loadVodData stores the query in fields and
 * asks PlanetTvApi for one page. The reply arrives on VodInnerHandler, which parses it and hands
 * the list to initVodShowList. That method installs a new adapter for a new search or appends the
 * page to the current one. Scrolling to the bottom while the loading footer is shown asks for the
 * next page with the stored query. The list shown is cached in the app context and reused when the
 * view is created again.
 */
package tv.planet;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;

import tv.planet.controllers.VodShowAdapter;
import tv.planet.dao.VodDataWrapper;
import tv.planet.dao.VodShowDAO;
import tv.planet.rest.HttpManager;
import tv.planet.rest.PlanetTvApi;
import tv.planet.utils.CommonDialogs;
import tv.planet.utils.Log;
import tv.planet.utils.PlanetTvConstants;
import tv.planet.utils.PlanetTvUtils;

public class VodShowsFragment extends Fragment {

    private static final String TAG= "VodShowsFragment";

    private ListView vodListView;
    private FragmentActivity activity;

    private VodShowAdapter adapter;

    /**
     * Created with the fragment, not with its view, so it survives view recreation. It holds the
     * fragment only weakly, so a reply that arrives after the fragment is gone is dropped.
     */
    private VodInnerHandler vodDataHandler = new VodInnerHandler(this);
    private PlanetTvApi planetTvApi;
    private PlanetTvAppContext appContext;

    private TextView textViewErrorMsg;
    private TextView textViewTitle;
    private ProgressBar progressBar;

    /**
     * The last query sent. The scroll listener reuses these three fields to ask for further pages
     * of the same result set, and each loadVodData call overwrites all of them.
     */
    private String sortOrderType = PlanetTvConstants.VOD_SORTING_DATE;
    private String searchString = "";
    private int internalShowId = 0;

    /**
     * True from the moment a page request is sent until its reply has been applied, or until the
     * connection check fails. The scroll listener reads it so it does not request the same page
     * again while one is pending.
     */
    private boolean loadingMoreDataInProgress;
    private View footerItemView;
    /**
     * True when the last page received was full, meaning more rows may follow. It decides both
     * whether the loading footer is shown and whether scrolling to the end asks for another page.
     */
    private boolean shouldAddFooterView;

    /**
     * Set on every page-0 request and cleared once a new adapter is installed. While it is true,
     * the next reply replaces the list instead of being appended to it.
     */
    private boolean isNewSearch;

    private View view;

    public static VodShowsFragment newInstance(int choosedItem) {
        VodShowsFragment fragmet = new VodShowsFragment();

        return fragmet;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        activity = getActivity();
        appContext = ((HomeActivity)activity).getAppContext();
        planetTvApi = PlanetTvApi.getInstance(activity);

        // Reset on each view creation, so a recreated view starts as a fresh search, with no
        // footer and no request marked as pending.
        shouldAddFooterView = false;
        loadingMoreDataInProgress = false;
        isNewSearch = true;

        view = inflater.inflate(R.layout.view_vod_shows, null);
        initInterfaceElements(view);

        // Rows cached by an earlier view are shown directly. Only when the cache is null or empty
        // is page 0 requested, using the query fields, which start as category 0, an empty search
        // and date order.
        ArrayList<VodShowDAO> vodShowsFragmentData = appContext.getVodShowsFragmentData();
        if(vodShowsFragmentData != null && ! vodShowsFragmentData.isEmpty()){
            initVodShowList(vodShowsFragmentData);
        } else{
            loadVodData(internalShowId, searchString, 0, sortOrderType, "");
        }


        return view;
    }

    private void initInterfaceElements(View view) {

        vodListView = (ListView) view.findViewById(R.id.vodListView);
        progressBar = (ProgressBar)view.findViewById(R.id.progressBar);

        textViewTitle = (TextView) view.findViewById(R.id.textViewTitle);
        textViewTitle.setText(R.string.vod_show_all_title);
        textViewErrorMsg = (TextView) view.findViewById(R.id.textViewErrorMsg);

        LayoutInflater inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Inflated once and reused. initVodShowList adds it to the list view or removes it,
        // depending on whether more pages are expected.
        footerItemView = inflater.inflate(R.layout.list_item_vod_pending, null);

        vodListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                // Preverjanje, ali naprava lahko predvaja VOD
                if(! PlanetTvUtils.shouldPlayVOD()){
                    Log.d(TAG,"VOD isn't be available!!");
                    AlertDialog dialog = (AlertDialog) CommonDialogs.getOkDialog(
                            activity,
                            R.string.dialog_geo_ip_title,
                            R.string.vod_cannot_play_old_device,
                            R.string.dialog_geo_ip_ok);
                    dialog.setIcon(android.R.drawable.ic_dialog_alert);
                    dialog.show();

                } else{

                    // The list view's adapter wraps VodShowAdapter once a footer is added. A tap
                    // on the footer row then yields no show, and the null check below ignores it.
                    VodShowDAO selectedVodShow = (VodShowDAO) parent.getAdapter().getItem(position);
                    if (selectedVodShow != null){
                        String vodUrl = selectedVodShow.getAdaptiveURL();
                        String vodTitle = selectedVodShow.getTitleNative();
                        // The view is reported through noteVodShowView before the player starts.
                        // Its reply is handled on its own by vodCountViewHandler and does not
                        // delay playback.
                        long vodId = selectedVodShow.getId();

                        // Poslemo JSON request s tab-om APIType=2 na streznik.
                        noteVodShowView(vodId);

                        Intent intent = new Intent(activity, LiveTvActivity.class);
                        intent.putExtra(LiveTvActivity.EXTRA_VOD_URL, vodUrl);
                        intent.putExtra(LiveTvActivity.EXTRA_VOD_TITLE, vodTitle);
                        Log.d(TAG,"Start playing VOD from "+vodUrl);
                        startActivity(intent);

                    }
                }
            }
        });

        vodListView.setOnScrollListener(new AbsListView.OnScrollListener() {

            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {

            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem,
                                 int visibleItemCount, int totalItemCount) {

                if (shouldAddFooterView) {
                    // lastInScreen equals totalItemCount once the last row, which is the footer
                    // while it is shown, is on screen. Example: rows 40 to 49 visible out of 50
                    // gives 40 + 10 = 50, so the next page is requested.
                    int lastInScreen = firstVisibleItem + visibleItemCount;
                    if ((lastInScreen == totalItemCount) && !(loadingMoreDataInProgress)) {

                        // Calculate current page number
                        int pageIndex = (totalItemCount - vodListView.getFooterViewsCount()) / PlanetTvConstants.VOD_PAGE_LIMIT;

                        // The footer is not a data row, so it is subtracted before dividing.
                        // Example with a limit of 20: after two full pages, totalItemCount is 41,
                        // and (41 - 1) / 20 = 2, the zero-based index of the third page.
                        loadVodData(internalShowId, searchString, pageIndex,sortOrderType, "");
                    }
                }
            }
        });
    }

    /**
     * Posileme request na server z APIType-om=2. To zabelezi, da je bil VOD video
     * gledan.
     *
     * @param productId
     */
    private void noteVodShowView(long productId) {
        // The show id goes out as _titId together with _APIType 2. The reply body is never read.
        HashMap<String, String> urlParams = new HashMap<String, String>();
        urlParams.put("_APIType", "2");
        urlParams.put("_titId", String.valueOf(productId));

        planetTvApi.callRestServiceVOD(vodCountViewHandler,
                "http://vod-service.example/VODProxy/JSONAdaptive/StoreNewContentView",
                urlParams, true, "");

    }

    // Simple handler, just to reset the restCallThread state.
    final Handler vodCountViewHandler = new Handler(){
        public void handleMessage(Message msg) {
            // Only marks the shared REST call thread as done, as the reply handlers of the welcome
            // screen also do first.
            planetTvApi.getRestCallThread().setState(PlanetTvConstants.STATE_DONE);
        }
    };

    /**
     * Nalaganje novih podatkov pri VOD
     *
     * @param internalShowId, id kategorije
     * @param searchString, iskalni niz
     * @param pageIndex, pageIndex - parameter za paging results
     * @param sortOrderType, nacin razvrscanja
     */
    public void loadVodData(int internalShowId, String searchString, int pageIndex, String sortOrderType, String vodTitle) {

        // The query is stored before the connection check, so even a request that is not sent
        // changes what later scroll loads ask for.
        this.searchString = searchString;
        this.sortOrderType = sortOrderType;
        this.internalShowId = internalShowId;

        if (! ((BaseActivity)activity).isDataConnectionActive(true)) {
            // Ce ni interneta, prekinemo.
            loadingMoreDataInProgress = false;
            return;
        }
        textViewErrorMsg.setVisibility(View.GONE);
        // An empty title keeps the current heading. The scroll listener passes "" so that further
        // pages never change it.
        if (! "".equals(vodTitle)) {
            textViewTitle.setText(vodTitle);
        }

        loadingMoreDataInProgress = true;

        // Page 0 starts a new result set. The shown rows are cleared at once, the progress bar
        // appears, and isNewSearch makes the reply build a new adapter instead of appending.
        if (pageIndex == 0 && adapter != null) {
            adapter.getList().clear();
            adapter.notifyDataSetChanged();
        }


        if (pageIndex == 0) {
            dataIsLoading();
            isNewSearch = true;
        }

        // An empty search string means browsing the category in internalShowId. Otherwise the
        // search call is used, and the category is not sent.
        if ("".equals(searchString)) {
            planetTvApi.retrieveVodLastShows(vodDataHandler, internalShowId ,pageIndex, sortOrderType);
        } else {
            planetTvApi.retrieveVodSearchShows(vodDataHandler, searchString, pageIndex, sortOrderType);
        }

    }


    private void initVodShowList(ArrayList<VodShowDAO> vodShowList) {

        // An empty list still goes through the steps below, so the adapter, cache and progress bar
        // are updated too. An empty further page leaves the rows already shown without the text.
        if (vodShowList.isEmpty() && (adapter == null || isNewSearch)){
            // For a first page, this replaces the list with the empty-results text. checkForErrors
            // runs afterwards and may overwrite that text.
            emptyResults();
        }

        // A full page suggests that more may follow, while a shorter one marks the end. Example
        // with a limit of 20: 20 items keep the footer and paging on, and 7 items turn both off.
        if (vodShowList.size() >= PlanetTvConstants.VOD_PAGE_LIMIT) {
            shouldAddFooterView = true;
        } else {
            shouldAddFooterView = false;
        }

        // Ce smo dodali nov list in ne nov search
        if (adapter != null && !isNewSearch) {
            // The page is added to the adapter's own list. notifyDataSetChanged further down makes
            // the new rows appear.
            adapter.getList().addAll(vodShowList);

            // Ce ni vec podatkov, odstranimo footer.
            if (!shouldAddFooterView) {
                vodListView.removeFooterView(footerItemView);
            }

        } else {
            // Ce smo kliknili nov search
            adapter = new VodShowAdapter(activity, R.layout.list_item_vod, vodShowList);

            // Dodamo footer view (loading more view)
            if (shouldAddFooterView) {

                // The count check keeps a second copy of the footer from being added when a new
                // search follows one that already showed it. The footer is added before setAdapter
                // is called.
                if (vodListView.getFooterViewsCount() == 0) {
                    vodListView.addFooterView(footerItemView);
                }

            } else {
                vodListView.removeFooterView(footerItemView);
            }

            vodListView.setAdapter(adapter);
            isNewSearch = false;
        }
        // Nastavimo zadnji podatek
        appContext.setVodShowsFragmentData(adapter.getList());

        adapter.notifyDataSetChanged();

        vodListView.requestLayout();
        dataFinishedLoading();

        // Cleared only after the new rows are in the adapter, so the next page is worked out from
        // the updated row count.
        loadingMoreDataInProgress = false;
    }


    private void dataIsLoading() {
        progressBar.setVisibility(View.VISIBLE);
    }

    private void dataFinishedLoading() {
        progressBar.setVisibility(View.GONE);
    }

    /**
     * Poskrbimo, ce je search prazen in nimamo zadetkov.
     */
    private void emptyResults() {
        textViewErrorMsg.setVisibility(View.VISIBLE);
        textViewErrorMsg.setText(R.string.vod_search_results_empty);
    }

    private void checkForErrors(String jsonResponse) {

        // Only these two exact reply bodies count as connection errors; the list has been parsed
        // and passed on before.
        if (HttpManager.CONNECTION_ERROR_JSON.equals(jsonResponse)
                || HttpManager.UNEXPECTED_ERROR_JSON.equals(jsonResponse)) {

            textViewErrorMsg.setVisibility(View.VISIBLE);
            textViewErrorMsg.setText(R.string.connection_error);
        }
    }

    /**
     * Handler, ki počaka rezultata in naloži podatke na glavni thread.
     */
    static class VodInnerHandler extends Handler {

        WeakReference<VodShowsFragment> mFrag;
        VodInnerHandler(VodShowsFragment aFragment) {
            mFrag = new WeakReference<VodShowsFragment>(aFragment);
        }

        @Override
        public void handleMessage(Message msg) {
            // A null result means the fragment has been collected, and the reply is ignored.
            VodShowsFragment vodFragment = mFrag.get();
            if (vodFragment == null) {
                return;
            }

            String vodShowsJson = msg.getData().getString(PlanetTvConstants.REST_PARAM_REST_RESPONSE);

            // The progress bar is hidden before parsing, so it also goes away when the reply is an
            // error body.
            vodFragment.dataFinishedLoading();

            // Convertamo JSON v VOD list.
            VodDataWrapper vodDataWrapper = VodDataWrapper.convertToObjectWithVodShow(vodShowsJson, vodFragment.activity);
            ArrayList<VodShowDAO> vodShowList = (ArrayList<VodShowDAO>) vodDataWrapper.getDataList();

            // Error bodies are parsed too, and whatever list results from them goes through
            // initVodShowList before checkForErrors runs.
            vodFragment.initVodShowList(vodShowList);
            // After the list, whose empty-result text an error reply must not leave in place.
            vodFragment.checkForErrors(vodShowsJson);
        }

    }

}
