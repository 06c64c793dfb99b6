package de.fenrovex.mediapp.adapter;

import android.content.Context;
import android.widget.ArrayAdapter;

/**
 * Spinner adapter showing the given texts, one per entry; getItem returns the text.
 *
 */
public class ListSpinnerAdapter extends ArrayAdapter<String> {

	public ListSpinnerAdapter(final Context context, final String[] items) {
		super(context, android.R.layout.simple_spinner_item, items);
		setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
	}
}
