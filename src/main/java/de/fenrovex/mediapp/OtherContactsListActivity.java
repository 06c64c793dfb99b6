/*
 * Keeps a persisted list of device contacts stored under the LIST_KEY extra, on top of
 * ContactsListActivity. Tapping a row offers to show or delete the contact. The menu's search view
 * swaps in a filtered adapter, and new contacts come from the pick or insert screens through
 * contactAccessor. Results from the pick and insert screens are loaded in background tasks that
 * add the contact to adapter and call persistContactList. The toSync flag links the lifecycle
 * steps. onPause sets it, onActivityResult clears it, and onResume resyncs the whole list only
 * while it is still set, so returning from a launched screen skips the full sync.
 */
package de.fenrovex.mediapp;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.view.MenuItemCompat;
import android.support.v7.widget.SearchView;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;

import de.fenrovex.mediapp.activity.ContactsListActivity;
import de.fenrovex.mediapp.adapter.ContactsListAdapter;
import de.fenrovex.mediapp.data.Contact;

import java.util.ArrayList;
import java.util.List;

public class OtherContactsListActivity extends ContactsListActivity {

	protected ContactsListAdapter filteredContactsAdapter;
	private String title;
	private String listKey;
	/**
	 * Starts as true so that the first onResume syncs the stored list with the device contacts.
	 */
	private boolean toSync = true;
	/**
	 * True while filteredContactsAdapter is shown. A deletion or refresh must then remove the
	 * contact from both adapters.
	 */
	private boolean filtered = false;
	/**
	 * The last tapped contact. The dialog handler and the task in getContactDataWithId use it
	 * after the click handler has returned.
	 */
	private Contact selectedContact;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		filteredContactsAdapter = new ContactsListAdapter(this);
		
		title = getIntent().getStringExtra(getString(R.string.TITEL_KEY));
		setTitle(title);
		listKey = getIntent().getStringExtra(getString(R.string.LIST_KEY));
		// Stored contacts for listKey are loaded and added sorted to the full adapter.
		List<Contact> contactList = initContactList(listKey);

		adapter = new ContactsListAdapter(this);
		adapter.addAllAndSort(contactList);
		setListAdapter(adapter);

		getListView().setOnItemClickListener(new AdapterView.OnItemClickListener() {
					@Override
					public void onItemClick(AdapterView<?> parent, View view,
							int position, long id) {
							// The item is read from whichever adapter is shown, so the position is
							// correct in both the filtered and the full list.
							selectedContact = (Contact) getListAdapter().getItem(position);
							CharSequence[] items = {getString(R.string.contacts_list_dialog_contact_infos),
													getString(R.string.dialog_delete)};
							builder = new AlertDialog.Builder(OtherContactsListActivity.this);
							builder.setTitle(R.string.dialog_title_choice);
							builder.setItems(items, new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog, int item) {
									switch (item) {
									case 0:
										// The SHOW_CONTACT_REQUEST_CODE result sends control to
										// the refresh branch in onActivityResult.
										startActivityForResult(contactAccessor.getShowContactIntent(contentResolver, selectedContact.getContactId()), SHOW_CONTACT_REQUEST_CODE);
										break;
									case 1:
										// The contact is removed from the full adapter and the
										// list is persisted. It is also removed from the filtered
										// adapter if that one is on screen.
										adapter.removeItem(selectedContact);
										persistContactList(listKey);
										if (filtered) {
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
					public boolean onQueryTextSubmit(String s) {
						return false;
					}

					@Override
					public boolean onQueryTextChange(String s) {
						// A non-empty query rebuilds the filtered list: contactAccessor returns
						// matching ids, and getContactListForFilteredIds turns them into contacts.
						// An empty query shows the full adapter again. The method returns the new
						// value of filtered.
						if (s.length() != 0) {
							filteredContactsAdapter.clear();
							List<String> filteredContactIds = contactAccessor.filterContacts(contentResolver, s);
							List<Contact> filteredContactList = getContactListForFilteredIds(filteredContactIds);
							filteredContactsAdapter.addAll(filteredContactList);
							setListAdapter(filteredContactsAdapter);
							filtered = true;
						} else {
							setListAdapter(adapter);
							filtered = false;
						}

						return filtered;
					}
				});

		// Collapsing the search shows the full list again. Both callbacks return true, which lets
		// the action view expand and collapse.
		MenuItemCompat.setOnActionExpandListener(mSearchViewMenuItem, new MenuItemCompat.OnActionExpandListener() {
					@Override
					public boolean onMenuItemActionExpand(MenuItem item) {
						return true;
					}

					@Override
					public boolean onMenuItemActionCollapse(MenuItem item) {
						setListAdapter(adapter);
						filtered = false;
						return true;
					}
				});

		return true;
	}

	@Override
	protected void showAddContactDialog() {
		CharSequence[] items = {getString(R.string.dialog_from_contacts),
								getString(R.string.dialog_new_contact)};
		builder = new AlertDialog.Builder(this);
		builder.setTitle(R.string.other_contacts_list_new_contact);
		builder.setItems(items, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int item) {
						switch (item) {
						case 0:
							startActivityForResult(contactAccessor.getPickContactIntent(), PICK_CONTACT_REQUEST_CODE);
							break;
						case 1:
							startActivityForResult(contactAccessor.getInsertContactIntent(), INSERT_CONTACT_REQUEST_CODE);
							break;
						}
					}
				});
		builder.setNegativeButton(R.string.dialog_item_button_cancel, null);
		builder.show();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Cleared on every result. Android delivers the result before onResume, so the resume that
		// follows skips the full sync.
		toSync = false;
		if (resultCode == RESULT_OK) { // nach der Rückkehr von ausgewähltem Kontakt
			// Clears the search before the list changes, so the new contact appears in the full,
			// unfiltered list. A list created anew gets the result before its menu exists.
			if (mSearchView != null) {
				mSearchView.setQuery("", true);
			}
			// The full adapter is shown before the new contact is added to it.
			setListAdapter(adapter);
			switch (requestCode) {
			case PICK_CONTACT_REQUEST_CODE:
				// Only the URI string of the picked contact is passed on. Its data is read in the
				// background task.
				pickContactData(data.getDataString());
				break;
			case INSERT_CONTACT_REQUEST_CODE:
				insertContactData();
				break;
			}
		} else if (requestCode == SHOW_CONTACT_REQUEST_CODE) {
			// A list created anew has lost the tapped contact, so its onResume syncs them all.
			if (selectedContact == null)
				toSync = true;
			else
				getContactDataWithId(selectedContact.getContactId());
		}
	}

	/**
	 * Keeps only stored contacts that still exist on the device and reloads each one's data, then
	 * persists the result. For example, three stored contacts with one deleted from the device
	 * leave two, both with fresh data. It runs on the calling thread, which is the main thread
	 * when called from onResume.
	 */
	protected void syncContactlist() {
		List<Contact> contactList = new ArrayList<Contact>();
		for (Contact contact : adapter.getListItems()) {
			if (contactAccessor.contactExist(contentResolver, contact.getContactId())) {
				contact = contactAccessor.getContactDataWithId(contentResolver, contact.getContactId());
				contactList.add(contact);
			}
		}

		adapter.clear();
		adapter.addAll(contactList);
		persistContactList(listKey);
	}

	private void pickContactData(String contactUri) {
		final String contactUri_final = contactUri;

		// The contact is read on a background thread. onPostExecute adds it in sorted order and
		// persists the list on the UI thread.
		AsyncTask<Void, Void, Contact> task = new AsyncTask<Void, Void, Contact>() {
			@Override
			protected Contact doInBackground(Void... args) {
				return contactAccessor.pickContactData(contentResolver, Uri.parse(contactUri_final));
			}

			@Override
			protected void onPostExecute(final Contact result) {
				adapter.addAndSort(result);
				persistContactList(listKey);
			}
		};

		task.execute();
	}

	private void insertContactData() {
		// The insert screen returns no data here, so contactAccessor.insertContactData finds the
		// new contact from the content resolver alone.
		AsyncTask<Void, Void, Contact> task = new AsyncTask<Void, Void, Contact>() {
			@Override
			protected Contact doInBackground(Void... args) {
				return contactAccessor.insertContactData(contentResolver);
			}

			@Override
			protected void onPostExecute(final Contact result) {
				adapter.addAndSort(result);
				persistContactList(listKey);
			}
		};

		task.execute();
	}

	private void getContactDataWithId(String contactId) {
		final String contactId_final = contactId;
		
		AsyncTask<Void, Void, Contact> task = new AsyncTask<Void, Void, Contact>() {
			@Override
			protected Contact doInBackground(Void... args) {
				return contactAccessor.getContactDataWithId(contentResolver, contactId_final);
			}

			@Override
			protected void onPostExecute(final Contact result) {
				// The old entry is always removed first. If the reload returns null, the contact
				// stays removed and the list is persisted without it. Otherwise the search is
				// cleared and the full list is shown with the fresh entry.
				adapter.removeItem(selectedContact);
				if (filtered) {
					filteredContactsAdapter.removeItem(selectedContact);
				}
				if (result != null) {
					mSearchView.setQuery("", true);
					adapter.addAndSort(result);
					setListAdapter(adapter);
				}
				persistContactList(listKey);
			}
		};

		task.execute();
	}

	@Override
	protected void onResume() {
		super.onResume();
		if (toSync) {
			syncContactlist();
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Set on every pause, so onResume resyncs unless onActivityResult clears the flag first.
		toSync = true;
	}
}
