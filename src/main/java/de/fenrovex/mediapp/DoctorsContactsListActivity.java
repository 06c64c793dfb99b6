package de.fenrovex.mediapp;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.view.MenuItemCompat;
import android.support.v7.widget.SearchView;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;

import de.fenrovex.mediapp.activity.ContactsListActivity;
import de.fenrovex.mediapp.adapter.ContactsListAdapter;
import de.fenrovex.mediapp.data.Contact;
import de.fenrovex.mediapp.util.TextPicker;

import java.util.ArrayList;
import java.util.List;

/**
 * list of doctors contacts
 * 
 * 
 */
public class DoctorsContactsListActivity extends ContactsListActivity {
	
	/**
	 * Holds only the current search results, so clearing the search can switch back to adapter
	 * without reloading.
	 */
	protected ContactsListAdapter filteredContactsAdapter;
	
	private Contact selectedContact;
	
	private TextPicker textPicker;
	
	/**
	 * When true, onResume re-reads every listed contact from the device. onActivityResult clears
	 * it so the resume right after a result skips that sync.
	 */
	private boolean toSync = true;
	
	/**
	 * True while filteredContactsAdapter is shown; deletes and updates must then remove the
	 * contact from both adapters.
	 */
	private boolean filtered = false;

	//filter Contacts while text is typed
	private TextWatcher searchFilter = new TextWatcher() {

		@Override
		public void afterTextChanged(Editable s) {
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {
		}

		// Same logic as onQueryTextChange. Empty text shows the full list again.
		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {
			if(s.length() != 0){
				filteredContactsAdapter.clear();
				List<String> filteredContactIds = contactAccessor.filterContacts(contentResolver, s);
				List<Contact> filteredContactList = getContactListForFilteredIds(filteredContactIds);
				filteredContactsAdapter.addAll(filteredContactList);
				setListAdapter(filteredContactsAdapter);
				filtered = true;
			}
			else {
				setListAdapter(adapter);
				filtered = false;
			}
		}
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setTitle(R.string.doctors_contacts_list_title);
		
		//initialize Adapter for filtered Contacts 
		this.filteredContactsAdapter = new ContactsListAdapter(this);
		//initialize List of Contacts stored under the doctors list key
		List<Contact> contactList = initContactList(getString(R.string.CONTACTS_DOCTORS_LIST_KEY));
		//initialize Adapter for all Contacts
		this.adapter =  new ContactsListAdapter(this);
		//add filled Contactlist to Adapter
		this.adapter.addAllAndSort(contactList);
		//set Adapter with all Contacts for ListView
		setListAdapter(this.adapter);
		
		//set onItemClick Listener 
		getListView().setOnItemClickListener(new AdapterView.OnItemClickListener() {
			
			// selectedContact is a field because the dialog choice and the SHOW_CONTACT_REQUEST_CODE
			// result use it after this method returns.
			public void onItemClick(AdapterView<?> adapterView, View view, int position, long l) {

				//get selected Contact item from ListView
				selectedContact = (Contact) getListAdapter().getItem(position);
				
				//get dialog content
				CharSequence[] items = {getString(R.string.contacts_list_dialog_contact_infos), getString(R.string.dialog_delete)};
				
				//build and show Dialog
				builder = new AlertDialog.Builder(DoctorsContactsListActivity.this);
				builder.setTitle(R.string.dialog_title_choice);
				builder.setItems(items, new DialogInterface.OnClickListener() {
					
					public void onClick(DialogInterface dialog, int item) {
						switch (item) {
						
						case 0: //CONTACT_INFOS
							// onActivityResult reloads this contact only when the result is not
							// RESULT_OK.
							startActivityForResult(contactAccessor.getShowContactIntent(contentResolver, selectedContact.getContactId()), SHOW_CONTACT_REQUEST_CODE);
							break;
							
						case 1: //DELETE_ANSWER
							// The full list is changed and persisted first, so the stored list
							// matches it even when a filter is active.
							adapter.removeItem(selectedContact);
							persistContactList(getString(R.string.CONTACTS_DOCTORS_LIST_KEY));
							if(filtered){
								filteredContactsAdapter.removeItem(selectedContact);
							}
							break;
						}
					}
				});
				builder.setNegativeButton(R.string.dialog_item_button_cancel, null);
				builder.show();
				
			}
		});
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		super.onCreateOptionsMenu(menu);
		mSearchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
			@Override
			public boolean onQueryTextSubmit(String arg0) {
				return false;
			}

			@Override
			public boolean onQueryTextChange(String query) {
				if(query.length() != 0){
					//clear Filtered Contacts Adapter
					filteredContactsAdapter.clear();
					//get ids for filtered contacts
					List<String> filteredContactIds = contactAccessor.filterContacts(contentResolver, query);
					//get filtered Contacts as List
					List<Contact> filteredContactList = getContactListForFilteredIds(filteredContactIds);
					//add all filtered Contacts to filteredContactsAdapter
					filteredContactsAdapter.addAll(filteredContactList);
					setListAdapter(filteredContactsAdapter);
					filtered = true;
				}
				else {
					// show all Contacts again
					setListAdapter(adapter);
					filtered = false;
				}
				// Returns true only while a non-empty query is filtering.
				return filtered;
			}
		});
		MenuItemCompat.setOnActionExpandListener(mSearchViewMenuItem, new MenuItemCompat.OnActionExpandListener() {
			
			 @Override
			 public boolean onMenuItemActionExpand(MenuItem item) {
			     return true;
			 }
			
			 @Override
			 public boolean onMenuItemActionCollapse(MenuItem item) {
				 // Collapsing the search view always restores the full list, whatever the last
				 // query was.
				 setListAdapter(adapter);
				 filtered = false;
			     return true;
			 }
		});
		return true;
	}

	@Override
	protected void showAddContactDialog() {
		
		//get dialog content
		CharSequence[] items = {getString(R.string.dialog_from_contacts), getString(R.string.dialog_new_contact)};
		
		//build and show Dialog
		builder = new AlertDialog.Builder(this);
		builder.setTitle(R.string.doctors_contacts_list_new_doctor);
		builder.setItems(items, new DialogInterface.OnClickListener() {
			
			public void onClick(DialogInterface dialog, int item) {
				switch (item) {
				
				case 0: //CONTACTS
					startActivityForResult(contactAccessor.getPickContactIntent(), PICK_CONTACT_REQUEST_CODE);
					break;
					
				case 1: //NEW_CONTACT
					showDoctorTitlePicker();
					break;
				}
			}
		});
		builder.setNegativeButton(R.string.dialog_item_button_cancel, null);
		builder.show();
	}
	
	private void showDoctorTitlePicker(){
		
		//initialize TextPicker
		this.textPicker = null;
		this.textPicker = new TextPicker(this, getResources().getStringArray(R.array.doctor_values));
		this.textPicker.setValue("");
		
		//initialize Alert Dialog
		this.builder = new AlertDialog.Builder(this);
		this.builder.setTitle(R.string.treatment_typ);
		this.builder.setView(this.textPicker.getView());
		
		//set Button for AlertDialog
		this.builder.setPositiveButton(R.string.dialog_item_button_ok, new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				startActivityForResult(contactAccessor.getInsertDoctorContactIntent(textPicker.getValue()), INSERT_CONTACT_REQUEST_CODE);
			}
		});
		this.builder.setNegativeButton(R.string.dialog_item_button_cancel, null);
		
		//show Dialog
		this.builder.show();
		
	}

	/*
	 * synchronize all contacts of Contactlist if they exist
	 */
	protected void syncContactlist(){
		// Drops contacts that no longer exist on the device and replaces the rest with freshly
		// read data. List order is kept, not re-sorted, and the result is persisted.
		List<Contact> contactList = new ArrayList<Contact>();
		for (Contact contact : this.adapter.getListItems()) {
			if(this.contactAccessor.contactExist(contentResolver, contact.getContactId())){
				//update Contact
				contact = this.contactAccessor.getDoctorContactDataWithId(contentResolver, contact.getContactId());
				contactList.add(contact);
			}
		}
		this.adapter.clear();
		this.adapter.addAll(contactList);
		persistContactList(getString(R.string.CONTACTS_DOCTORS_LIST_KEY));
	}
	
	/*
	 * @see de.fenrovex.mediapp.activity.ContactsListActivity#onActivityResult(int, int, android.content.Intent)
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		//avoid synchronization in onResume 
		this.toSync = false;
		// The search is cleared and the full list shown before the new contact is added, so it
		// appears in the visible list.
		if(resultCode == RESULT_OK){
			//clear search query (a list created anew gets the result before its menu exists)
			if(this.mSearchView != null){
				this.mSearchView.setQuery("", true);
			}
			setListAdapter(this.adapter);
			switch (requestCode){
			case PICK_CONTACT_REQUEST_CODE:
				pickContactData(data.getDataString());
				break;
			case INSERT_CONTACT_REQUEST_CODE:
				insertContactData();
				break;
			}	
		}
		else if(requestCode == SHOW_CONTACT_REQUEST_CODE){
			// With RESULT_OK, SHOW_CONTACT_REQUEST_CODE matches no case in the switch and nothing is
			// reloaded.
			// A list created anew has lost the tapped contact, so its onResume syncs them all.
			if(this.selectedContact == null)
				this.toSync = true;
			else
				getContactDataWithId(this.selectedContact.getContactId());
		}
	}
	
	private void pickContactData(final String contactUri){
		
		//start AsyncTask to get ContactData in background
		AsyncTask<Void, Void, Contact> task = new AsyncTask<Void, Void, Contact>() {

			//load ContactData in background
			@Override
			protected Contact doInBackground(Void... args) {
				// Runs off the UI thread; the adapter is touched only in onPostExecute on the UI
				// thread.
				return DoctorsContactsListActivity.this.contactAccessor.pickDoctorContactdata(contentResolver, Uri.parse(contactUri));
			}
			
			//sort new Contact in Contacts on UI-Thread
			@Override
			protected void onPostExecute(Contact result) {
				DoctorsContactsListActivity.this.adapter.addAndSort(result);
				persistContactList(getString(R.string.CONTACTS_DOCTORS_LIST_KEY));
			}
		};
		
		//start AsyncTask
		task.execute();
	}
	
private void insertContactData(){
		
		//start AsyncTask to get ContactData in background
		AsyncTask<Void, Void, Contact> task = new AsyncTask<Void, Void, Contact>() {

			//load ContactData in background
			@Override
			protected Contact doInBackground(Void... args) {
				// Reads the contact created by the insert intent, off the UI thread.
				return DoctorsContactsListActivity.this.contactAccessor.insertDoctorContactData(contentResolver);
			}
			
			//sort inserted contact in doctors contacts on UI-Thread
			@Override
			protected void onPostExecute(Contact result) {
				DoctorsContactsListActivity.this.adapter.addAndSort(result);
				persistContactList(getString(R.string.CONTACTS_DOCTORS_LIST_KEY));
			}
		};
		
		//start AsyncTask
		task.execute();
	}
	
private void getContactDataWithId(final String contactId){
		
		//start AsyncTask to get ContactData in background
		AsyncTask<Void, Void, Contact> task = new AsyncTask<Void, Void, Contact>() {

			//load ContactData in background
			@Override
			protected Contact doInBackground(Void... args) {
				return contactAccessor.getDoctorContactDataWithId(contentResolver, contactId);
			}
			
			//sort updated Contact on UI-Thread
			@Override
			protected void onPostExecute(Contact result) {
				// The old entry is removed first. If the reload returns null, the contact stays
				// removed, and the list is persisted either way.
				adapter.removeItem(selectedContact);
				if(filtered){
					filteredContactsAdapter.removeItem(selectedContact);
				}
				if(result != null){
					// Clearing the query switches back to the full list, so the updated contact is
					// visible.
					mSearchView.setQuery("", true);
					adapter.addAndSort(result);
					setListAdapter(adapter);
				}
				persistContactList(getString(R.string.CONTACTS_DOCTORS_LIST_KEY));
			}
		};
		
		//start AsyncTask
		task.execute();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// onActivityResult runs before onResume, so a returned result suppresses exactly one sync.
		if(this.toSync){
			//reimport Contact Data
			syncContactlist();
		}
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		// Re-enables the sync so any later resume re-reads the device contacts.
		this.toSync = true;
	}
	
}
