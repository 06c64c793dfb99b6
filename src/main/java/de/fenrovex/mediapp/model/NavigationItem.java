package de.fenrovex.mediapp.model;

import android.app.Activity;
import android.content.Intent;
import android.widget.Toast;

import de.fenrovex.mediapp.R;

/**
 * one single navigation item which starts an {@link Intent} from its {@link Activity}
 *
 */
public class NavigationItem extends FenrovexItem {
	/**
	 * -1 means start without a result. Any other value uses startActivityForResult.
	 */
	int requestCode = -1;
	private Intent intent;
	private Activity activity;
	/**
	 * Defaults to false unless the five-argument constructor is used.
	 */
	private boolean isOwner;

	/**
	 * Creates a new {@link NavigationItem}.
	 *
	 * @param name
	 *            The name of the item.
	 * @param intent
	 *            The {@link Intent} called on user click.
	 * @param activity
	 *            The corresponding {@link Activity}, the intent will then
	 *            start.
	 */
	public NavigationItem(final String name, final Intent intent,
			final Activity activity) {
		super(name);
		this.intent = intent;
		this.activity = activity;
	}
	
	public NavigationItem(final String name, final Intent intent,
			final Activity activity, final int requestCode) {
		super(name);
		this.intent = intent;
		this.activity = activity;
		this.requestCode = requestCode;
	}
	
	public NavigationItem(final String name, final Intent intent,
			final Activity activity, final int requestCode, final boolean isOwner) {
		super(name);
		this.intent = intent;
		this.activity = activity;
		this.requestCode = requestCode;
		this.isOwner = isOwner;
	}

	/**
	 * @return The {@link Intent} called on user click.
	 */
	public Intent getIntent() {
		return intent;
	}

	/**
	 * Sets the {@link Intent} for the item.
	 *
	 * @param intent
	 *            The {@link Intent} called on user click.
	 */
	public void setIntent(final Intent intent) {
		this.intent = intent;
	}

	/**
	 * @return The activity called when the {@link Intent} gets started.
	 */
	public Activity getActivity() {
		return activity;
	}

	/** Sets the {@link Activity} called when the {@link Intent} gets started. */
	public void setActivity(final Activity activity) {
		this.activity = activity;
	}

	public int getRequestCode() {
		return requestCode;
	}

	public void setRequestCode(final int requestCode) {
		this.requestCode = requestCode;
	}
	
	public boolean isOwner() {
		return isOwner;
	}

	public void setOwner(final boolean isOwner) {
		this.isOwner = isOwner;
	}

	/** Starts {@link Activity} which was set with intent. */
	public void startActivity() {
		if (intent != null) {
			if (requestCode != -1) {
				activity.startActivityForResult(intent, requestCode);
			} else {
				activity.startActivity(intent);
			}
		} else {
			Toast.makeText(activity, R.string.toast_not_implemented, Toast.LENGTH_SHORT).show();
		}
	}

	@Override
	public String toString() {
		final StringBuffer sb = new StringBuffer();
	    sb.append("NavigationItem( ");
	    sb.append("name:" + super.getName());
	    sb.append(", ");
	    sb.append("intent:" + getIntent());
	    sb.append(" )\n");
		return sb.toString();
	}
}
