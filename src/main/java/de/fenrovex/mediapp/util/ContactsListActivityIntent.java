/*
 * An Intent that opens OtherContactsListActivity with a title and a contacts string as extras,
 * keyed by two string resources.
 */
package de.fenrovex.mediapp.util;

import android.content.Context;
import android.content.Intent;

import de.fenrovex.mediapp.OtherContactsListActivity;
import de.fenrovex.mediapp.R;

public class ContactsListActivityIntent extends Intent {

	public ContactsListActivityIntent(Context context, String titleText, String contacts) {
		super(context, OtherContactsListActivity.class);
		
		putExtra(context.getString(R.string.TITEL_KEY), titleText);
		putExtra(context.getString(R.string.LIST_KEY), contacts);
	}
}
