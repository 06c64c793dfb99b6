/*
 * Shows the contacts menu: one list with five contact categories and a second list with a single
 * emergency-numbers entry. Each entry pairs a label with the intent it launches. Doctors and
 * emergency contacts open their own activities. The other four categories share one list screen
 * that a ContactsListActivityIntent sets up with a title and a storage key.
 */
package de.fenrovex.mediapp;

import android.content.Intent;
import android.os.Bundle;

import de.fenrovex.mediapp.activity.FenrovexActivity;
import de.fenrovex.mediapp.adapter.FenrovexAdapter;
import de.fenrovex.mediapp.model.NavigationItem;
import de.fenrovex.mediapp.util.ContactsListActivityIntent;

public class ContactsActivity extends FenrovexActivity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setTitle(R.string.contacts_title);
		initContent();
		
	}
	
	@Override
    protected void onResume() {
        super.onResume();
        // Selects the navigation spinner entry whose label equals the contacts menu text, so the
        // spinner shows this screen whenever it becomes visible again.
        getSupportActionBar().setSelectedNavigationItem(mActionBarSpinnerAdapter.getPosition(getString(R.string.menu_contacts)));
    }
	
	public void initContent(){
		
		FenrovexAdapter contactsAdapter = new FenrovexAdapter(this);
		// Doctors get a dedicated activity; the next four entries reuse one list screen and differ
		// only in title and list key.
		contactsAdapter.add(new NavigationItem(getString(R.string.contacts_item_1),new Intent(this, DoctorsContactsListActivity.class),this));
		contactsAdapter.add(new NavigationItem(getString(R.string.contacts_item_2),new ContactsListActivityIntent(this, getString(R.string.contacts_item_2), getString(R.string.CONTACTS_HOSPITALS_LIST_KEY)),this));
		contactsAdapter.add(new NavigationItem(getString(R.string.contacts_item_3),new ContactsListActivityIntent(this, getString(R.string.contacts_item_3), getString(R.string.CONTACTS_PHARMACY_LIST_KEY)),this));
		contactsAdapter.add(new NavigationItem(getString(R.string.contacts_item_4),new ContactsListActivityIntent(this, getString(R.string.contacts_item_4), getString(R.string.CONTACTS_ASSURANCES_LIST_KEY)),this));
		contactsAdapter.add(new NavigationItem(getString(R.string.contacts_item_5),new ContactsListActivityIntent(this, getString(R.string.contacts_item_5), getString(R.string.CONTACTS_OTHERS_LIST_KEY)),this));
		// The emergency entry is put in its own adapter, so it forms a second, separate list.
		initList(contactsAdapter);
		
		FenrovexAdapter emergencyAdapter = new FenrovexAdapter(this);
		emergencyAdapter.add(new NavigationItem(getString(R.string.in_emergency_to_call_numbers_activity_title),new Intent(this, EmergencyContactsListActivity.class),this));
		initList(emergencyAdapter);
	}
	
}
