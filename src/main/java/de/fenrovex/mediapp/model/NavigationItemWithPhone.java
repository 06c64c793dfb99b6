package de.fenrovex.mediapp.model;

import android.app.Activity;
import android.content.Intent;

/**
 * Same as {@link NavigationItem} but with a second text line, used for phone numbers.
 *
 */
public class NavigationItemWithPhone extends NavigationItem {

	private final String value;

	/**
	 * Creates a new {@link NavigationItemWithPhone}.
	 *
	 * @param name
	 *            The name of the item.
	 * @param intent
	 *            The {@link Intent} called on user click.
	 * @param activity
	 *            The corresponding {@link Activity}, the intent will then
	 *            start.
	 * @param requestCode
	 *            The RequestCode for startActivityForResult, -1 for startActivity.
	 * @param value
	 *            The shown value.
	 */
	public NavigationItemWithPhone(final String name, final Intent intent,
			final Activity activity, final int requestCode, final String value) {
		super(name, intent, activity, requestCode);
		this.value = value;
	}

	/** @return The text shown under the title; null or "" hides it. */
	public String getValue() {
		return value;
	}
}
