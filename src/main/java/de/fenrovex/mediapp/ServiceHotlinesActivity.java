/*
 * Lists seven service hotlines from string resources. Each entry has a title, a shown number and
 * an info text, plus an ACTION_DIAL intent built from a separate tel URI resource. ACTION_DIAL
 * opens the dialer with the number filled in rather than placing the call. A footer with
 * explanatory subtext is added below the list. The content is built once in onCreate, and this
 * class has no refresh override.
 */
package de.fenrovex.mediapp;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import de.fenrovex.mediapp.activity.FenrovexActivity;
import de.fenrovex.mediapp.adapter.FenrovexAdapter;
import de.fenrovex.mediapp.model.NavigationItemWithContact;

public class ServiceHotlinesActivity extends FenrovexActivity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Set service hotlines titel
		setTitle(R.string.servicehotlines_title);

		// Inits Items to call hotlines
		initContent();
	}

	/**
	 * Inits Activity Content
	 */
	private void initContent() {
		// Entries are added in resource order, 1 to 7. Adding a hotline means adding one more
		// block with its four matching resources.
		FenrovexAdapter adapter = new FenrovexAdapter(this);
		// Inits Navigation Items with phone numbers
		adapter.add(new NavigationItemWithContact(getString(R.string.servicehotlines_listItemTitle1), new Intent(
				Intent.ACTION_DIAL, Uri.parse(getString(R.string.servicehotlines_listItemTelUri1))), this,
				getString(R.string.servicehotlines_listItemTel1), getString(R.string.servicehotlines_listItemInfo1)));
		// The dialed number comes from the TelUri resource, while the shown number comes from the
		// Tel resource. When a number changes, both must be updated together or the dialer will
		// not match the label.
		adapter.add(new NavigationItemWithContact(getString(R.string.servicehotlines_listItemTitle2), new Intent(
				Intent.ACTION_DIAL, Uri.parse(getString(R.string.servicehotlines_listItemTelUri2))), this,
				getString(R.string.servicehotlines_listItemTel2), getString(R.string.servicehotlines_listItemInfo2)));
		adapter.add(new NavigationItemWithContact(getString(R.string.servicehotlines_listItemTitle3), new Intent(
				Intent.ACTION_DIAL, Uri.parse(getString(R.string.servicehotlines_listItemTelUri3))), this,
				getString(R.string.servicehotlines_listItemTel3), getString(R.string.servicehotlines_listItemInfo3)));
		adapter.add(new NavigationItemWithContact(getString(R.string.servicehotlines_listItemTitle4), new Intent(
				Intent.ACTION_DIAL, Uri.parse(getString(R.string.servicehotlines_listItemTelUri4))), this,
				getString(R.string.servicehotlines_listItemTel4), getString(R.string.servicehotlines_listItemInfo4)));
		adapter.add(new NavigationItemWithContact(getString(R.string.servicehotlines_listItemTitle5), new Intent(
				Intent.ACTION_DIAL, Uri.parse(getString(R.string.servicehotlines_listItemTelUri5))), this,
				getString(R.string.servicehotlines_listItemTel5), getString(R.string.servicehotlines_listItemInfo5)));
		adapter.add(new NavigationItemWithContact(getString(R.string.servicehotlines_listItemTitle6), new Intent(
				Intent.ACTION_DIAL, Uri.parse(getString(R.string.servicehotlines_listItemTelUri6))), this,
				getString(R.string.servicehotlines_listItemTel6), getString(R.string.servicehotlines_listItemInfo6)));
		adapter.add(new NavigationItemWithContact(getString(R.string.servicehotlines_listItemTitle7), new Intent(
				Intent.ACTION_DIAL, Uri.parse(getString(R.string.servicehotlines_listItemTelUri7))), this,
				getString(R.string.servicehotlines_listItemTel7), getString(R.string.servicehotlines_listItemInfo7)));
		// addFooter runs after initList so its view is added after the list.
		initList(adapter);
		addFooter();
	}

	/**
	 * Initiates footer of activity
	 */
	private void addFooter() {
		// Inflate footer and set text of TextView to footer text
		View v = inflater.inflate(R.layout.footer, null);
		// The footer is inflated with a null parent, so its root layout attributes are dropped.
		// addView then applies default layout parameters.
		TextView tvFooter = (TextView) v.findViewById(R.id.txtFooter);
		tvFooter.setText(getString(R.string.servicehotlines_subtext));
		fenrovexContentLayout.addView(v);
	}
}
