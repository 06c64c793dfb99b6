package de.fenrovex.mediapp.widget.adapters;

import android.content.Context;

/**
 * Holds the texts a {@link de.fenrovex.mediapp.widget.WheelView} shows, one per item.
 */
public class StringWheelAdapter {

	private final Context context;
	private final String[] items;
	/** Text size in sp; 0 keeps the wheel's default size. */
	private final int textSize;

	public StringWheelAdapter(final Context context, final String[] items) {
		this(context, items, 0);
	}

	public StringWheelAdapter(final Context context, final String[] items, final int textSize) {
		this.context = context;
		this.items = items;
		this.textSize = textSize;
	}

	public Context getContext() {
		return context;
	}

	public String[] getItems() {
		return items;
	}

	public int getItemsCount() {
		return items.length;
	}

	public int getTextSize() {
		return textSize;
	}
}
