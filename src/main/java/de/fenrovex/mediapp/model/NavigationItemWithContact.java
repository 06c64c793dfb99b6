package de.fenrovex.mediapp.model;

import android.app.Activity;
import android.content.Intent;

/**
 * Same as {@link NavigationItem} but with phone and info.
 * 
 */
public class NavigationItemWithContact extends NavigationItem {
	public String tel;
	public String info;

	/**
	 * Creates a new {@link NavigationItemWithContact}.
	 * 
	 * @param title
	 *            The name of the item.
	 * @param intent
	 *            The {@link Intent} called on user click.
	 * @param activity
	 *            The corresponding {@link Activity}, the intent will then
	 *            start.
	 * @param tel
	 *            The phone number.
	 * @param info
	 *            The info text.
	 */
	public NavigationItemWithContact(final String title, final Intent intent,
			final Activity activity, final String tel, final String info) {
		// requestCode stays -1, so the intent is started without a result.
		super(title, intent, activity);
		this.tel = tel;
		this.info = info;
	}

	@Override
	public String toString() {
		// Shows only tel and info, not the name or intent.
		return "NavigationItemWithContact (tel:" + tel + ", info:" + info + ")";
	}
}
