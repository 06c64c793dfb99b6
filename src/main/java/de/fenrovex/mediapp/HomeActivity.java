/*
 * Builds the home screen as a list of navigation entries, each pairing a label with an Intent, and
 * then adds a separate share row to the content layout. onResume marks the home entry in the
 * action bar spinner. Tapping the share row sends a recommendation text through ACTION_SEND.
 */
package de.fenrovex.mediapp;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import de.fenrovex.mediapp.activity.FenrovexActivity;
import de.fenrovex.mediapp.adapter.FenrovexAdapter;
import de.fenrovex.mediapp.model.NavigationItem;

public class HomeActivity extends FenrovexActivity {

	private static final String RECOMMEND_LINK = "http://bit.ly/LIxkU6";

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		initContent();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Runs on every return to this screen, not just on creation, so the spinner again shows
		// the entry whose label equals the home menu string after another screen changed the
		// selection.
		getSupportActionBar().setSelectedNavigationItem(mActionBarSpinnerAdapter.getPosition(getString(R.string.menu_home)));
	}

	private void initContent() {
		FenrovexAdapter adapter = new FenrovexAdapter(this);
		adapter.add(new NavigationItem(getString(R.string.consulter_map_title), new Intent(this, BeraterActivity.class), this));
		
		adapter.add(new NavigationItem(getString(R.string.home_item_2), new Intent(this, BeraterDetailActivity.class), this));
		
		adapter.add(new NavigationItem(getString(R.string.servicehotlines_title),new Intent(this, ServiceHotlinesActivity.class), this));
		// Unlike the other entries, this one targets no class of the app: ACTION_VIEW on the
		// parsed URL resource lets whichever installed app handles that URI open it.
		adapter.add(new NavigationItem(getString(R.string.home_item_4), new Intent(Intent.ACTION_VIEW, Uri.parse(getString(R.string.FENROVEX_URL))), this));
		adapter.add(new NavigationItem(getString(R.string.request_infos_title), new Intent(this, RequestInfosActivity.class), this));
		adapter.add(new NavigationItem(getString(R.string.impressum_title), new Intent(this, ImpressumActivity.class), this));
		adapter.add(new NavigationItem(getString(R.string.disclaimer_title), new Intent(this, DisclaimerActivity.class), this));
		initList(adapter);
		// The share row is not part of the adapter; it is built by hand and added straight to
		// fenrovexContentLayout.
		initShareItem();
	}

	private void initShareItem() {
		// Inflated with a null parent, so the root's XML layout attributes are ignored and addView
		// on fenrovexContentLayout supplies the layout params.
		View shareItem = inflater.inflate(R.layout.navigation_item, null);
		shareItem.setBackgroundResource(R.drawable.list_item_selector_single);
		((TextView) shareItem.findViewById(R.id.navigation_item_name)).setText(R.string.home_share);
		shareItem.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// Share the app recommendation as plain text
				Intent sendIntent = new Intent();
				sendIntent.setAction(Intent.ACTION_SEND);
				// EXTRA_TEXT is the rate text and the rate URL joined by a single space.
				sendIntent.putExtra(Intent.EXTRA_TEXT, getResources().getString(R.string.home_rate_text) + " " + getResources().getString(R.string.home_rate_url));
				sendIntent.putExtra(Intent.EXTRA_TITLE, getResources().getString(R.string.home_rate_subject));
				sendIntent.putExtra(Intent.EXTRA_SUBJECT, getResources().getString(R.string.home_rate_subject));
				sendIntent.setType("text/plain");
				// Started directly, without a chooser; if no installed app accepts a text/plain
				// ACTION_SEND, startActivity throws ActivityNotFoundException.
				startActivity(sendIntent);
			}
		});

		fenrovexContentLayout.addView(shareItem);
	}

}
