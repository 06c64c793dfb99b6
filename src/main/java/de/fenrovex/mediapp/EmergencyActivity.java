package de.fenrovex.mediapp;

import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.widget.TextView;

import com.google.gson.reflect.TypeToken;

import de.fenrovex.mediapp.activity.FenrovexActivity;
import de.fenrovex.mediapp.adapter.FenrovexAdapter;
import de.fenrovex.mediapp.data.Contact;
import de.fenrovex.mediapp.model.NavigationItem;
import de.fenrovex.mediapp.model.NavigationItemWithValue;
import de.fenrovex.mediapp.model.ValueItem;
import de.fenrovex.mediapp.util.EmergencyFamilyMember;
import de.fenrovex.mediapp.util.PassIntent;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

/**
 * <u>Description:</u>
 * <p>
 * For security, this Activity show the emergency data that can allow, if it is
 * necessary, the rescue service to get help effortlessly.
 * </p>
 * 
 */
public class EmergencyActivity extends FenrovexActivity {

	// fields to collect the emergency data
	private EmergencyFamilyMember emergencyFamilyMember;
	private SharedPreferences settings;
	private List<Contact> contactList = new ArrayList<Contact>();

	private FenrovexAdapter navigationAdapter;
	private FenrovexAdapter valueAdapter;

	private TextView deviceOwnerDataTextView;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		initDeviceOwnerDataTextView();

		// if EmergencyFamilyMember exists in settings, load it
		settings = mediApp.getSettings();
		// The flag must be set only when the JSON under EMERGENCY_FAMILY_MEMBER_KEY is stored too.
		// For an empty string Gson returns null, and initContent would fail on it.
		if (settings.getBoolean(getString(R.string.HAS_EMERGENCY_FAMILY_MEMBER_KEY), false)) {
			String jsonString = settings.getString(
					getString(R.string.EMERGENCY_FAMILY_MEMBER_KEY), "");
			this.emergencyFamilyMember = mediApp.getGson().fromJson(
					jsonString, EmergencyFamilyMember.class);

		}
		// create a new one
		else {
			this.emergencyFamilyMember = new EmergencyFamilyMember();
		}
		// inititalize and load saved contact list
		contactList = new ArrayList<Contact>();
		String jsonString = mediApp.getSettings()
				.getString(getString(R.string.CONTACTS_EMERGENCY_CALLNUMBERS_LIST_KEY), "");
		// An empty string means no list was saved, and contactList stays empty. TypeToken keeps
		// the generic List<Contact> type, which erasure would otherwise lose.
		if (!jsonString.equals("")){
			Type fenrovexContactListType = new TypeToken<List<Contact>>() {
			}.getType();
			contactList = mediApp.getGson().fromJson(jsonString,
					fenrovexContactListType);
		}

		initContent();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// set menu activity according to it self.
		getSupportActionBar().setSelectedNavigationItem(
				mActionBarSpinnerAdapter.getPosition(getString(R.string.menu_emergency)));
	}

	/**
	 * Method that initiate the content (fills the list).
	 */
	private void initContent() {
		// initialize and fill all Navigation items

		navigationAdapter = new FenrovexAdapter(this);

		navigationAdapter.add(new NavigationItem(getString(R.string.emergency_item_1),
				new Intent(this, EmergencyCallnumbersActivity.class), this));

		initList(navigationAdapter);

		// add textview to the content layout
		fenrovexContentLayout.addView(deviceOwnerDataTextView);

		// initialize adapter
		valueAdapter = new FenrovexAdapter(this);

		valueAdapter.add(new ValueItem(getString(R.string.emergency_item_2),
				emergencyFamilyMember.getName()));
		valueAdapter.add(new ValueItem(getString(R.string.emergency_item_3),
				emergencyFamilyMember.getAddress()));

		// if contact list is empty
		if (contactList.size() == 0) {
			valueAdapter.add(new ValueItem(getString(R.string.in_emergency_to_call_numbers_activity_title), ""));
		} 
		// if contact list has only 1 entry
		else if (contactList.size() == 1) {
			// The dial URI is the tel prefix plus getName(), because the contacts list stores the
			// phone number in the name field.
			valueAdapter.add(new NavigationItemWithValue(getString(R.string.in_emergency_to_call_numbers_activity_title), new Intent(Intent.ACTION_DIAL, Uri.parse(getString(R.string.in_emergency_to_call_numbers_activity_tel) +  contactList.get(0).getName())), this,  -1, "\u260F "+ contactList.get(0).getName()));
		}else {
			valueAdapter.add(new NavigationItem(getString(R.string.in_emergency_to_call_numbers_activity_title), new Intent(this, InEmergencyToCallNumbersActivity.class), this));
		}
		valueAdapter.add(new ValueItem(getString(R.string.emergency_item_5),
				emergencyFamilyMember.getBloodGroup()));
		valueAdapter.add(new NavigationItem(getString(R.string.emergency_item_6),
				new PassIntent(this, getString(R.string.medicalData_organ_donation_pass),
						emergencyFamilyMember.getOrganDonationPass()), this));
		valueAdapter.add(new NavigationItem(getString(R.string.emergency_item_7),
				new PassIntent(this, getString(R.string.medicalData_patient_provision_pass),
						emergencyFamilyMember.getPatientProvisionPass()), this));

		Intent viewAllergyIntent = new Intent(this, AllergyActivity.class);
		viewAllergyIntent.putExtra(getString(R.string.ACTIVITY_MODE_KEY), AllergyActivity.VIEW_MODE);
		valueAdapter.add(new NavigationItem(getString(R.string.emergency_item_8),
				viewAllergyIntent, this));
		// set adapter to ListView
		initList(valueAdapter);
	}

	/**
	 * Init the Textview for the DeviceOwner Information.
	 */
	private void initDeviceOwnerDataTextView() {
		// Inflated against the content layout without attaching, so the XML layout params are
		// kept. initContent adds the view later.
		deviceOwnerDataTextView = (TextView) inflater.inflate(R.layout.list_header, fenrovexContentLayout, false);
		deviceOwnerDataTextView.setText(R.string.emergency_textview_text);

	}

	@Override
	protected void onDestroy() {
		valueAdapter = null;
		navigationAdapter = null;
		super.onDestroy();
	}

}
