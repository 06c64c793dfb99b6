package de.fenrovex.mediapp.model;

import android.app.Activity;
import android.content.Intent;

/**
 * Same as {@link NavigationItem} but with centered text.
 *
 */
public class NavigationItemCentered extends NavigationItem {

	/**
	 * Creates a new {@link NavigationItemCentered}.
	 *
	 * @param name
	 *            The name of the item.
	 * @param intent
	 *            The {@link Intent} called on user click.
	 * @param activity
	 *            The corresponding {@link Activity}, the intent will then
	 *            start.
	 */
	public NavigationItemCentered(final String name, final Intent intent, final Activity activity) {
		// requestCode stays -1 and isOwner stays false, so clicking always uses a plain
		// startActivity.
		super(name, intent, activity);
	}

}
