package de.fenrovex.mediapp;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import de.fenrovex.mediapp.activity.FenrovexActivity;
import de.fenrovex.mediapp.adapter.FenrovexAdapter;
import de.fenrovex.mediapp.model.NavigationItemWithValue;

/**
 * 
 * <u>Description:</u>
 * <p>
 * This activity shows a fixed list of emergency numbers. A press on a number
 * in this list opens the dialer with this number. These numbers can not be
 * edited.
 * </p>
 * 
 */
public class EmergencyCallnumbersActivity extends FenrovexActivity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setTitle(R.string.emergencyCallnumbers_title);
		initContent();
	}

	/**
	 * Method that initiate the content (fills the list).
	 */
	private void initContent() {

		// Four fixed entries, each made from three resources: label, tel URI and displayed number.
		// ACTION_DIAL only pre-fills the dialer and never places the call itself.
		FenrovexAdapter adapter = new FenrovexAdapter(this);
		adapter.add(new NavigationItemWithValue(getString(R.string.emergencyCallnumbers_item_1),
				new Intent(Intent.ACTION_DIAL, Uri
						.parse(getString(R.string.emergencyCallnumbers_item_1_uri))), this, -1,
				getString(R.string.emergencyCallnumbers_item_1_value)));
		adapter.add(new NavigationItemWithValue(getString(R.string.emergencyCallnumbers_item_2),
				new Intent(Intent.ACTION_DIAL, Uri
						.parse(getString(R.string.emergencyCallnumbers_item_2_uri))), this, -1,
				getString(R.string.emergencyCallnumbers_item_2_value)));
		adapter.add(new NavigationItemWithValue(getString(R.string.emergencyCallnumbers_item_3),
				new Intent(Intent.ACTION_DIAL, Uri
						.parse(getString(R.string.emergencyCallnumbers_item_3_uri))), this, -1,
				getString(R.string.emergencyCallnumbers_item_3_value)));
		adapter.add(new NavigationItemWithValue(getString(R.string.emergencyCallnumbers_item_4),
				new Intent(Intent.ACTION_DIAL, Uri
						.parse(getString(R.string.emergencyCallnumbers_item_4_uri))), this, -1,
				getString(R.string.emergencyCallnumbers_item_4_value)));

		initList(adapter);
	}

}
