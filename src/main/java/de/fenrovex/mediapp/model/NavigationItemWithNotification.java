package de.fenrovex.mediapp.model;

import android.app.Activity;
import android.content.Intent;

/**
 * Same as {@link NavigationItem} but with a notification view.
 *
 */
public class NavigationItemWithNotification extends NavigationItem {

	/**
	 * Creates a new {@link NavigationItemWithNotification}.
	 *
	 * @param name
	 *            The name of the item.
	 * @param intent
	 *            The {@link Intent} called on user click.
	 * @param activity
	 *            The corresponding {@link Activity}, the intent will then
	 *            start.
	 */
	public NavigationItemWithNotification(final String name, final Intent intent,
			final Activity activity) {
		// requestCode stays -1 and isOwner stays false.
		super(name, intent, activity);
	}

	/**
	 * Creates a new {@link NavigationItemWithNotification}.
	 * 
	 * @param name
	 *            The name of the item.
	 * @param intent
	 *            The {@link Intent} called on user click.
	 * @param activity
	 *            The corresponding {@link Activity}, the intent will then
	 *            start.
	 * @param requestCode
	 *            The RequestCode for startActivityForResult if intent provided.
	 * @param isOwner
	 *            The owner flag of the item.
	 */
	public NavigationItemWithNotification(final String name, final Intent intent,
			final Activity activity, final int requestCode, final boolean isOwner) {
		// Pass -1 as requestCode to start without a result.
		super(name, intent, activity, requestCode, isOwner);
	}

}
