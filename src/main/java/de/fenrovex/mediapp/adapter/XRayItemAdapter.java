/*
 * Shows a list of XRayItem entries as rows with a name, a date and a camera icon. The icon is
 * visible only when the item has a non-empty image URL. Each row's background depends on its
 * position: a single row, the first, the last, or one in the middle.
 */
package de.fenrovex.mediapp.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import de.fenrovex.mediapp.R;
import de.fenrovex.mediapp.data.XRayItem;

import java.util.List;

/**
 * Adapter for Custom ListView for XRays
 * 
 */
public class XRayItemAdapter extends BaseAdapter {

	/**
	 * This is the caller's list itself, so changes to it appear once the list view redraws.
	 */
	private List<XRayItem> mXRayItems;
	private LayoutInflater inflater = null;
	private Context mContext;

	public XRayItemAdapter(final Context context, final List<XRayItem> items) {
		mXRayItems = items;
		mContext = context;
	}

	@Override
	public int getCount() {
		return mXRayItems.size();
	}

	@Override
	public Object getItem(final int position) {
		return mXRayItems.get(position);
	}

	@Override
	public long getItemId(final int position) {
		// Every row reports id 0, whatever its position.
		return 0;
	}

	/**
	 * Gets View of xrays
	 */
	@Override
	public View getView(final int position, View convertView,
			final ViewGroup parent) {

		// The inflater is fetched only when a row has to be created; recycled views skip this.
		if (convertView == null) {
			inflater = (LayoutInflater) mContext
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

			convertView = inflater.inflate(R.layout.navigation_item_with_img,
					parent, false);
		}

		// background depends on the row position, so it is set for recycled
		// rows as well
		if (position == 0 && mXRayItems.size() == 1) {
			// The single-row case is tested first. With three items, rows 0, 1 and 2 get the top,
			// middle and bottom backgrounds; with two, they get top and bottom.
			convertView
					.setBackgroundResource(R.drawable.list_item_selector_single);
		} else if (position == 0) {
			convertView
					.setBackgroundResource(R.drawable.list_item_selector_top);
		} else if (position == mXRayItems.size() - 1) {
			convertView
					.setBackgroundResource(R.drawable.list_item_selector_bottom);
		} else {
			convertView
					.setBackgroundResource(R.drawable.list_item_selector);
		}

		TextView bodysubpart = (TextView) convertView
				.findViewById(R.id.navigation_item_with_img_name);
		bodysubpart.setText(mXRayItems.get(position).getBodysubpart());

		TextView date = (TextView) convertView
				.findViewById(R.id.navigation_item_with_img_value);
		date.setText(mXRayItems.get(position).getDate());

		ImageView camera = (ImageView) convertView
				.findViewById(R.id.navigation_item_with_img_camera);

		// camera icon is only shown if the item has a picture
		if (!mXRayItems.get(position).getImageUrl().equals("")) {
			camera.setVisibility(View.VISIBLE);
		} else {
			// INVISIBLE keeps the icon's space, so the text lines up in rows with and without a
			// picture; getImageUrl must not return null.
			camera.setVisibility(View.INVISIBLE);
		}

		return convertView;
	}

}
