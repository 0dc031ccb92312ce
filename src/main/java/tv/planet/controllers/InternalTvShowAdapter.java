package tv.planet.controllers;

import android.content.Intent;
import android.net.Uri;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.fedorvlasov.lazylist.ImageLoader;

import java.util.ArrayList;

import tv.planet.R;
import tv.planet.dao.InternalTvShowDAO;
import tv.planet.utils.PlanetTvConstants;

/**
 * Adapter for holding the data to internal tv show serials.
 * 
 * 
 */
public class InternalTvShowAdapter extends ArrayAdapter<InternalTvShowDAO> {

	/**
	 * Fragment activity for this adapter.
	 */
	private FragmentActivity activity;

	/**
	 * View resource for this adapter.
	 */
	private int resource;

	/**
	 * List of internal tv shows.
	 */
	private ArrayList<InternalTvShowDAO> list;

	/**
	 * Imageloader for picture loading and caching.
	 */
	private ImageLoader imageLoader;

	/**
	 * View holder.
	 */
	static class ViewHolder {
		/**
		 * Gui elements.
		 */
		public TextView tvShowTitle, airTime, description;

		/**
		 * Image view.
		 */
		public ImageView imageView;
		
		public RelativeLayout relativeLayoutMain;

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
	public InternalTvShowAdapter(FragmentActivity activity, int resource, ArrayList<InternalTvShowDAO> list) {
		// The same list is handed to ArrayAdapter and kept here, so changes made through the
		// adapter's add or remove and through this field affect one list.
		super(activity, resource, list);
		this.activity = activity;
		this.resource = resource;
		this.list = list;
		this.imageLoader = new ImageLoader(activity, PlanetTvConstants.PATH_APP_TV_SHOW_IMAGES_DIR,
				R.drawable.empty_photo);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Reads from the field list rather than getItem, so the row always reflects this list even
		// if it is later replaced.
		final InternalTvShowDAO currentTvShow = list.get(position);
		ViewHolder holder;
		// A recycled row already carries its ViewHolder as a tag, so view lookups happen only once
		// per inflated row.
		if (convertView == null) {
			LayoutInflater inflater = activity.getLayoutInflater();
			convertView = inflater.inflate(resource, parent, false);
			holder = new ViewHolder();
			holder.relativeLayoutMain = (RelativeLayout) convertView.findViewById(R.id.relativeLayoutMain);
			holder.imageView = (ImageView) convertView.findViewById(R.id.imageViewTvShow);
			holder.tvShowTitle = (TextView) convertView.findViewById(R.id.textViewShowName);
			holder.airTime = (TextView) convertView.findViewById(R.id.textViewAirTime);
			holder.description = (TextView) convertView.findViewById(R.id.textViewDescription);
			convertView.setTag(holder);
		} else
			holder = (ViewHolder) convertView.getTag();

		// Every field is set on each call because a recycled row still shows the previous show's
		// text and image.
		holder.tvShowTitle.setText(currentTvShow.getName());
		holder.airTime.setText(currentTvShow.getAirtime());
		holder.description.setText(currentTvShow.getDescription());

		final String imageUrl = currentTvShow.getImageUrl();
		// Set image in the view holder.
		imageLoader.DisplayImage(imageUrl, holder.imageView, null);

		// Add click listener.
		View.OnClickListener onClickListener = new View.OnClickListener() {
			// The listener captures this position's show, so it is rebuilt on every bind; reusing
			// an old listener would open the wrong show.
			@Override
			public void onClick(View v) {
				// The path is parsed as a URI and opened with a view intent, so whichever app
				// handles that URI scheme receives it.
				Uri uri = Uri.parse(currentTvShow.getPath());
				Intent intent = new Intent(Intent.ACTION_VIEW, uri);
				activity.startActivity(intent);
			}
		};
		// Both the row layout and the image get the same listener so a tap on either opens the
		// show.
		holder.relativeLayoutMain.setOnClickListener(onClickListener);
		holder.imageView.setOnClickListener(onClickListener);
		return convertView;
	}

}
