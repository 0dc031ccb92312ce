package tv.planet.controllers;

import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;

import tv.planet.R;
import tv.planet.dao.VodInternalShowDAO;

/**
 * Adapter for holding vod tv shows.
 * 
 * 
 */
public class VodInternalShowAdapter extends ArrayAdapter<VodInternalShowDAO> {

	/**
	 * Fragment activity for this adapter.
	 */
	private FragmentActivity activity;

	/**
	 * View resource for this adapter.
	 */
	private int resource;

	/**
	 * List of vod tv shows.
	 */
	private ArrayList<VodInternalShowDAO> list;

	/**
	 * Id of selected tv show.
	 */
	private long selectedTvShowId;

	/**
	 * View holder.
	 */
	static class ViewHolder {
		/**
		 * Gui elements.
		 */
		public TextView vodInternalShowName;

		/**
		 * Check box show.
		 */
		public ImageView checkBoxVodShow;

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
	public VodInternalShowAdapter(FragmentActivity activity, int resource, ArrayList<VodInternalShowDAO> list) {
		// The list is shared with ArrayAdapter, so outside changes to it appear after
		// notifyDataSetChanged.
		super(activity, resource, list);
		this.activity = activity;
		this.resource = resource;
		this.list = list;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Each bind sets the name and the tick again, so recycled rows never show a previous
		// show's state.
		final VodInternalShowDAO currentVodShow = list.get(position);
		ViewHolder holder;
		if (convertView == null) {
			LayoutInflater inflater = activity.getLayoutInflater();
			convertView = inflater.inflate(resource, parent, false);
			holder = new ViewHolder();
			holder.vodInternalShowName = (TextView) convertView.findViewById(R.id.textViewInternalShowName);
			holder.checkBoxVodShow = (ImageView) convertView.findViewById(R.id.checkBoxVodShow);
			convertView.setTag(holder);
		} else
			holder = (ViewHolder) convertView.getTag();

		// Set the internal tv show title.
		final String vodInternalShowTitle = currentVodShow.getName();
		holder.vodInternalShowName.setText(vodInternalShowTitle);

		// Visibility for tick.
		if (selectedTvShowId == currentVodShow.getId()) {
			holder.checkBoxVodShow.setVisibility(View.VISIBLE);
		} else {
			// INVISIBLE keeps the tick's space, so names line up whether or not a row is ticked.
			holder.checkBoxVodShow.setVisibility(View.INVISIBLE);

		}

		return convertView;
	}

	/**
	 * Sets selected tv show ID.
	 * 
	 * @param selectedTvShowId
	 *            Id of the selected tv show.
	 */
	public void setSelectedTvShowId(long selectedTvShowId) {
		// Takes effect only on the next bind, so the caller must refresh the list for ticks to
		// move.
		this.selectedTvShowId = selectedTvShowId;
	}

}
