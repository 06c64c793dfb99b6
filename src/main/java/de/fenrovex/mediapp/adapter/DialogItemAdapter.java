/*
 * Backs a list of DialogItem rows: callers fill the list with add, addAll, removeItem or clear,
 * and getView turns each entry into a recycled row showing its name and value. Tapping a row calls
 * the item's showDialog. The row's background and bottom margin depend on its position and on the
 * list size, so the first, middle, last and only row each look different. Refreshing does not go
 * through adapter observers but through the hosting activity's refresh, so the adapter must be
 * built with a FenrovexActivity as its context.
 */
package de.fenrovex.mediapp.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import de.fenrovex.mediapp.R;
import de.fenrovex.mediapp.activity.FenrovexActivity;
import de.fenrovex.mediapp.model.DialogItem;

import java.util.ArrayList;
import java.util.List;

/**
 * Adapter for Custom Dialog
 * 
 */
public class DialogItemAdapter extends BaseAdapter {

	/**
	 * Owned by the adapter; the order of this list is the order of the rows.
	 */
	private final List<DialogItem> listItems = new ArrayList<DialogItem>();

	private final Context context;
	private final LayoutInflater inflater;

	public DialogItemAdapter(final Context context) {
		this.context = context;
		// The inflater is looked up once here and reused for every row that getView has to create.
		inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	/**
	 * None of the mutators notify anything, so a caller must call notifyDataSetChanged after
	 * changing the list; an index outside the list makes removeItem throw
	 * IndexOutOfBoundsException.
	 */
	public void add(final DialogItem item) {
		listItems.add(item);
	}

	public void addAll(final List<DialogItem> list) {
		listItems.addAll(list);
	}

	public void removeItem(final int position) {
		listItems.remove(position);
	}

	public void clear() {
		listItems.clear();
	}

	@Override
	public int getCount() {
		return listItems.size();
	}

	@Override
	public DialogItem getItem(final int position) {
		return listItems.get(position);
	}

	@Override
	public long getItemId(final int position) {
		// The id is just the position, so after removeItem every later row's id shifts down by
		// one.
		return position;
	}

	public LayoutInflater getInflater() {
		return inflater;
	}

	public Context getContext() {
		return context;
	}

	@Override
	public void notifyDataSetChanged() {
		// Registered observers are not notified here. The update goes through the activity's
		// refresh instead, so the context must be a FenrovexActivity or this cast throws
		// ClassCastException.
		final FenrovexActivity activity = (FenrovexActivity) context;
		activity.refresh();
	}

	@Override
	public View getView(final int position, View convertView,
			final ViewGroup parent) {

		final DialogItem item = getItem(position);
		ViewHolder viewHolder;
		// A new row gets its two TextViews looked up once and kept in a ViewHolder tag; a recycled
		// row reuses them without calling findViewById again.
		if (convertView == null) {

			viewHolder = new ViewHolder();

			convertView = inflater.inflate(
					R.layout.navigation_item_with_value, parent, false);
			viewHolder.title = (TextView) convertView
					.findViewById(R.id.navigation_item_with_value_name);
			viewHolder.value = (TextView) convertView
					.findViewById(R.id.navigation_item_with_value_value);

			convertView.setTag(viewHolder);
		} else {

			viewHolder = (ViewHolder) convertView.getTag();
		}

		// Value and click listener are bound on every call so recycled rows
		// show and open the current item
		if (!item.getValue().equals("")) {
			viewHolder.value.setText(item.getValue());
			// The scale is reset to 1 because a recycled row may still carry the stretch of 2 set
			// for an empty value.
			viewHolder.value.setTextScaleX(1);
		} else {
			// An empty value shows a dash stretched to twice its width; getValue must not return
			// null, or equals throws NullPointerException.
			viewHolder.value.setText("-");
			viewHolder.value.setTextScaleX(2);
		}

		// Set click listener
		convertView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(final View v) {
				item.showDialog();
			}
		});

		// Set background and margins
		int margin = (int) context.getResources().getDisplayMetrics().density;
		// The margin starts at 1 dp truncated to whole pixels (density 1.5 gives 1 px), and the
		// last or only row gets 16 dp instead (density 2.0 gives 32 px); the layout params must be
		// MarginLayoutParams for the cast below to succeed.
		if (listItems.size() != 1) {
			if (position == 0) {
				convertView
						.setBackgroundResource(R.drawable.list_item_selector_top);
			} else if (position == getCount() - 1) {
				convertView
						.setBackgroundResource(R.drawable.list_item_selector_bottom);
				margin = (int) (16 * context.getResources()
						.getDisplayMetrics().density);
			} else {
				convertView
						.setBackgroundResource(R.drawable.list_item_selector);
			}
		} else {
			convertView
					.setBackgroundResource(R.drawable.list_item_selector_single);
			margin = (int) (16 * context.getResources().getDisplayMetrics().density);
		}

		((ViewGroup.MarginLayoutParams) convertView.getLayoutParams())
				.setMargins(0, 0, 0, margin);

		// The title is bound on every call, so a recycled row never keeps the previous item's
		// name.
		viewHolder.title.setText(item.getName());
		return convertView;
	}

	/**
	 * Caches the row's name and value views; it is stored as the row view's tag.
	 */
	static class ViewHolder {
		TextView title;
		TextView value;
	}
}
