package tv.planet.controllers;

import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.fedorvlasov.lazylist.ImageLoader;

import java.util.ArrayList;

import tv.planet.R;
import tv.planet.dao.VodShowDAO;
import tv.planet.utils.PlanetTvConstants;

/**
 * Adapter for holding the data to vod tv shows.
 * 
 * 
 */
public class VodShowAdapter extends ArrayAdapter<VodShowDAO> {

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
	private ArrayList<VodShowDAO> list;

	/**
	 * Imageloader for picture loading and caching.
	 */
	private ImageLoader imageLoader;

	/**
	 * Selected list item.
	 */
	private int selectedPosition = -1;

	/**
	 * View holder.
	 */
	static class ViewHolder {
		/**
		 * Gui elements.
		 */
		public TextView vodShowTitle, vodShowDuration, vodShowDesc;

		/**
		 * Image view.
		 */
		public ImageView imageView;

	}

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
	public VodShowAdapter(FragmentActivity activity, int resource, ArrayList<VodShowDAO> list) {
		super(activity, resource, list);
		this.activity = activity;
		this.resource = resource;
		this.list = list;
		// The extra true argument gives this loader a different setup from the three-argument
		// loaders in the other adapters.
		imageLoader = new ImageLoader(activity, PlanetTvConstants.PATH_APP_TV_SHOW_IMAGES_DIR,
				R.drawable.ic_tv_guide, true);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		final VodShowDAO currentVodShow = list.get(position);
		ViewHolder holder;
		if (convertView == null) {
			LayoutInflater inflater = activity.getLayoutInflater();
			convertView = inflater.inflate(resource, parent, false);
			holder = new ViewHolder();
			holder.imageView = (ImageView) convertView.findViewById(R.id.imageViewVodShow);
			holder.vodShowTitle = (TextView) convertView.findViewById(R.id.textViewVodName);
			holder.vodShowDuration = (TextView) convertView.findViewById(R.id.textViewVodDuration);
			holder.vodShowDesc = (TextView) convertView.findViewById(R.id.textViewVodDesc);
			convertView.setTag(holder);
		} else
			holder = (ViewHolder) convertView.getTag();

		// Set the tv showTitle.
		final String vodShowTitle = currentVodShow.getTitleNative();
		holder.vodShowTitle.setText(vodShowTitle);

		// Set the tv show duration.
		final String vodShowDuration = String.valueOf(currentVodShow.getLengthMinutes()) + "min";
		holder.vodShowDuration.setText(vodShowDuration);

		// Set the vodShowdescription.
		final String vodShowDescription = currentVodShow.getDescription();
		holder.vodShowDesc.setText(vodShowDescription);

		// Set image view for current tv show.
		String imageUrl = currentVodShow.getThumbnailURL();
		// Unlike the tv show adapter, the thumbnail URL is used as given with no host prefix;
		// empty hides the image but keeps its space.
		if (!"".equals(imageUrl)) {
			// Set image in the view holder.
			imageLoader.DisplayImage(imageUrl, holder.imageView, null);
			holder.imageView.setVisibility(View.VISIBLE);
		} else
			holder.imageView.setVisibility(View.INVISIBLE);

		return convertView;
	}

	/**
	 * Gets the list of tv shows.
	 * 
	 * @return List of tv shows.
	 */
	public ArrayList<VodShowDAO> getList() {
		// Returns the live list, not a copy, so changes through it alter what the adapter shows.
		return list;
	}

}
