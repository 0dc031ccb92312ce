package tv.planet.controllers;

import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.fedorvlasov.lazylist.ImageLoader;

import java.util.ArrayList;
import java.util.Date;

import tv.planet.R;
import tv.planet.dao.TvShowDAO;
import tv.planet.rest.PlanetTvApi;
import tv.planet.utils.Log;
import tv.planet.utils.PlanetTvConstants;

/**
 * Adapter for holding the data to tv shows.
 * 
 * 
 */
public class TvShowAdapter extends ArrayAdapter<TvShowDAO> {

	/**
	 * Tag for logging.
	 */
	private static final String TAG = "TvShowAdapter";

	/**
	 * Fragment activity for this adapter.
	 */
	private FragmentActivity activity;

	/**
	 * View resource for this adapter.
	 */
	private int resource;

	/**
	 * List of tv shows.
	 */
	private ArrayList<TvShowDAO> list;

	/**
	 * Imageloader for picture loading and caching.
	 */
	private ImageLoader imageLoader;

	/**
	 * Reference to planet tv api.
	 */
	private PlanetTvApi planetTvApi;

	/**
	 * Currently playing tv show position.
	 */
	private int currentlyPlayingTvShowPosition;

	/**
	 * Max number of progress bar.
	 */
	private int progresSize;

	/**
	 * Progress bar current position.
	 */
	private int progressCurrent;

	/**
	 * Selected list item.
	 */
	private int selectedPosition = -1;

	/**
	 * Current tv show start and end date.
	 */
	private Date currentTvShowStartDate, currentTvShowEndDate;

	/**
	 * Constructor.
	 * 
	 * @param activity
	 *            Fragment activity to which the adapter is linked to.
	 * @param resource
	 *            View resource to be used.
	 * @param list
	 *            List of tv shows for adaption.
	 */
	public TvShowAdapter(FragmentActivity activity, int resource, ArrayList<TvShowDAO> list) {
		// The list passed in is shared with ArrayAdapter; after setList the count and items come
		// from the field, see getCount and getItem.
		super(activity, resource, list);
		this.activity = activity;
		this.resource = resource;
		this.list = list;
		planetTvApi = PlanetTvApi.getInstance(activity);
		imageLoader = new ImageLoader(activity, PlanetTvConstants.PATH_APP_TV_SHOW_IMAGES_DIR,
				R.drawable.ic_tv_guide);
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public TvShowDAO getItem(int position) {
		return list.get(position);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Rows read from the field list, as do getCount and getItem, so setList swaps all three.
		final TvShowDAO currentTvShow = list.get(position);
		ViewHolder holder;
		if (convertView == null) {
			LayoutInflater inflater = activity.getLayoutInflater();
			convertView = inflater.inflate(resource, parent, false);
			holder = new ViewHolder();
			holder.imageView = (ImageView) convertView.findViewById(R.id.imageViewTvShow);
			holder.tvShowTime = (TextView) convertView.findViewById(R.id.textViewTime);
			holder.tvShowTitle = (TextView) convertView.findViewById(R.id.textViewShowName);
			holder.tvShowDesc = (TextView) convertView.findViewById(R.id.textViewShowDesc);
			holder.progressBar = (ProgressBar) convertView.findViewById(R.id.progressBar);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
			// The bar starts hidden on every bind and is shown again below only for the currently
			// playing show, so recycled rows do not keep it.
			holder.progressBar.setVisibility(View.GONE);
		}
		holder.progressBar.setVisibility(View.GONE);

		// Set the tv show time.
		final String tvShowTime = currentTvShow.getTimeString();
		holder.tvShowTime.setText(tvShowTime);

		// Set the tvShowTitle.
		final String tvShowTitle = currentTvShow.getTitle();
		holder.tvShowTitle.setText(tvShowTitle);

		// Set the tvShowdescription.
		final String tvShowDesc = currentTvShow.getCategoryName() + " / " + currentTvShow.getGenderName();
		holder.tvShowDesc.setText(tvShowDesc);

		// Set image view for current tv show.
		String imageUrl = currentTvShow.getImageUrl();
		// Stored image URLs are relative paths joined to the CDN host; an empty path hides the
		// image but keeps its space.
		if (!"".equals(imageUrl)) {
			imageUrl = "http://cdn1.showimages.example" + currentTvShow.getImageUrl();
			// Set image in the view holder.
			imageLoader.DisplayImage(imageUrl, holder.imageView, null);
			holder.imageView.setVisibility(View.VISIBLE);
		} else
			holder.imageView.setVisibility(View.INVISIBLE);

		// Set progressbar for current tv show.
		if (currentlyPlayingTvShowPosition >= 0 && currentlyPlayingTvShowPosition < list.size()
				&& currentTvShow.equals(list.get(currentlyPlayingTvShowPosition))) {

			// The index is range checked before list.get, so a stale or unset position never
			// throws.
			Log.d(TAG, "selected position: " + currentlyPlayingTvShowPosition + ", max: " + progresSize
					+ ", progress: " + progressCurrent);
			holder.progressBar.setVisibility(View.VISIBLE);
			// Progress is worked out from the stored start and end dates; the size and current
			// values only appear in the log.
			planetTvApi.setTvShowProgressBar(currentTvShowStartDate, currentTvShowEndDate, holder.progressBar);
		}

		// Set selected color on selected tv show list item.
		if (position == selectedPosition)
			convertView.setBackgroundResource(R.color.list_item_selected);
		else
			convertView.setBackgroundResource(R.drawable.selector_list_item);

		// Rows before the playing show count as past: they get grey text and half alpha, 128 of
		// 255.
		if (position < currentlyPlayingTvShowPosition) {
			// Set color and alpha on all past tv show items.
			holder.tvShowTime.setTextColor(activity.getResources().getColor(R.color.color_grey_light));
			holder.tvShowTitle.setTextColor(activity.getResources().getColor(R.color.color_grey_light));
			holder.tvShowDesc.setTextColor(activity.getResources().getColor(R.color.color_grey_light));
			holder.imageView.setAlpha(128);
		} else {
			// Set colors and alpha to default state.
			holder.tvShowTime.setTextColor(activity.getResources().getColor(R.color.color_black));
			// Each branch sets all colors and alpha so a recycled row drops the past-show styling.
			holder.tvShowTitle.setTextColor(activity.getResources().getColor(R.color.color_blue));
			holder.tvShowDesc.setTextColor(activity.getResources().getColor(R.color.color_grey));
			holder.imageView.setAlpha(255);
		}

		return convertView;
	}

	/**
	 * Gets the list of tv shows.
	 * 
	 * @return List of tv shows.
	 */
	public ArrayList<TvShowDAO> getList() {
		return list;
	}

	/**
	 * Sets the list.
	 * 
	 * @param list
	 *            List of tv shows.
	 */
	public void setList(ArrayList<TvShowDAO> list) {
		// Only the adapter field changes; the caller must still call notifyDataSetChanged for the
		// list view to refresh.
		this.list = list;
	}

	/**
	 * Sets currently playing tv show position.
	 * 
	 * @param currentlyPlayingTvShowPosition
	 *            Currently playing tv show position.
	 */
	public void setCurrentlyPlayingTvShowPosition(int currentlyPlayingTvShowPosition) {
		// Defaults to 0, so with no playing show set no row is greyed and only row 0 can get the
		// progress bar.
		this.currentlyPlayingTvShowPosition = currentlyPlayingTvShowPosition;
	}

	/**
	 * Sets tv show progress bar size.
	 * 
	 * @param progresSize
	 *            Max progress bar number.
	 */
	public void setProgresSize(int progresSize) {
		this.progresSize = progresSize;
	}

	/**
	 * Sets tv show progress bar starting position.
	 * 
	 * @param progressCurrent
	 *            progress bar starting number.
	 */
	public void setProgressCurrent(int progressCurrent) {
		this.progressCurrent = progressCurrent;
	}

	/**
	 * Sets selected position.
	 * 
	 * @param selectedPosition
	 *            Selected list item position.
	 */
	public void setSelectedPosition(int selectedPosition) {
		// Starts at -1, so no row is highlighted until a position is set.
		this.selectedPosition = selectedPosition;
	}

	/**
	 * Sets current tv show start date.
	 * 
	 * @param currentTvShowStartDate
	 *            Current tv show start date.
	 */
	public void setCurrentTvShowStartDate(Date currentTvShowStartDate) {
		this.currentTvShowStartDate = currentTvShowStartDate;
	}

	/**
	 * Sets current tv show end date.
	 * 
	 * @param currentTvShowEndDate
	 *            Current tv show end date.
	 */
	public void setCurrentTvShowEndDate(Date currentTvShowEndDate) {
		this.currentTvShowEndDate = currentTvShowEndDate;
	}

	/**
	 * View holder.
	 */
	static class ViewHolder {
		/**
		 * Gui elements.
		 */
		public TextView tvShowTitle, tvShowTime, tvShowDesc;

		/**
		 * Image view.
		 */
		public ImageView imageView;

		/**
		 * Progressbar.
		 */
		public ProgressBar progressBar;

	}
}
