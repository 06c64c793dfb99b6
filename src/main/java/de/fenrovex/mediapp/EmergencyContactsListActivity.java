package de.fenrovex.mediapp;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.InputType;
import android.view.Menu;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.Toast;

import de.fenrovex.mediapp.activity.ContactsListActivity;
import de.fenrovex.mediapp.adapter.ContactsListAdapter;
import de.fenrovex.mediapp.data.Contact;
import de.fenrovex.mediapp.util.PhoneNumber;

import java.util.ArrayList;
import java.util.List;

/**
 * 
 * <u>Description:</u>
 * <p>
 * This activity display all emergency contacts. A contact can be
 * deleted by pressing on it.
 * </p>
 * 
 */
public class EmergencyContactsListActivity extends ContactsListActivity {

	private EditText inputDialogEditText;
	private View inputDialogView;
	private RelativeLayout topBar;
	/**
	 * true makes onResume re-sync the list. onActivityResult clears it, so returning from the
	 * contact picker skips one sync, and onPause sets it again.
	 */
	private boolean toSync = true;


	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setTitle(R.string.emergency_contacts_list_title);

		// inititalize and load previous saved emergency contact list
		final List<Contact> contactList = initContactList(getString(R.string.CONTACTS_EMERGENCY_CALLNUMBERS_LIST_KEY));
		// initialize and add the contact item adapter
		adapter = new ContactsListAdapter(this);
		adapter.addAll(contactList);
		setListAdapter(adapter);

		// set item click listener
		getListView().setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				final Contact selectedContact = (Contact) getListAdapter().getItem(position);
				
				// The dialog has a single entry, so any choice deletes the contact and the saved
				// list is rewritten.
				CharSequence[] items = {
						getString(R.string.dialog_delete)
				};
				
				builder = new AlertDialog.Builder(EmergencyContactsListActivity.this);
				builder.setTitle(R.string.emergency_contacts_list_call_number);
				builder.setItems(items, new DialogInterface.OnClickListener() {
					
					@Override
					public void onClick(DialogInterface dialog, int item) {
						adapter.removeItem(selectedContact);
						// save contactlist and refresh adapter
						persistContactList(getString(R.string.CONTACTS_EMERGENCY_CALLNUMBERS_LIST_KEY));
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
		// This assumes the superclass menu contains action_search. Otherwise findItem returns
		// null.
		menu.findItem(R.id.action_search).setVisible(false);
		return true;
	}

	/**
	 * 
	 * Adds a new entry to the emergency contact list.
	 * First dialog. A New contact can be added from list or it can be
	 * directly entered.
	 * 
	 */
	@Override
	protected void showAddContactDialog() {
		CharSequence[] items = { 
				getString(R.string.dialog_from_contacts),
				getString(R.string.emergency_contacts_list_enter_call_number) };

		builder = new AlertDialog.Builder(EmergencyContactsListActivity.this);
		builder.setTitle(R.string.emergency_contacts_list_new_emergency_contact);
		builder.setItems(items, new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int item) {
				switch (item) {
				case 0:
					startActivityForResult(
							contactAccessor.getPickContactIntent(),
							PICK_CONTACT_REQUEST_CODE);
					break;
				case 1:
					showInputDialog();
					break;
				}

			}

		});
		builder.setNegativeButton(R.string.dialog_item_button_cancel, null);
		builder.show();
	}

	private void showInputDialog() {
		inputDialogView = getLayoutInflater().inflate(R.layout.input_dialog_edit_text,
						null);

		inputDialogEditText = (EditText) inputDialogView.findViewById(R.id.input_dialog_edit_text_et);
		// Shows a numeric keyboard for typing a call number.
		inputDialogEditText.setInputType(InputType.TYPE_CLASS_NUMBER);

		builder = new AlertDialog.Builder(EmergencyContactsListActivity.this);
		builder.setTitle(getString(R.string.emergency_contacts_list_enter_call_number));
		builder.setView(inputDialogView);
		builder.setNegativeButton(R.string.dialog_item_button_cancel, null);
		builder.setPositiveButton(R.string.dialog_item_button_ok,
				new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						String value = inputDialogEditText.getText()
								.toString();

						// Empty input is ignored. The typed number becomes the contact's name,
						// which EmergencyActivity dials.
						if (!value.equals("")) {
							// set data to object
							adapter.add(new Contact(value));
							// save contactlist and refresh adapter
							persistContactList(getString(R.string.CONTACTS_EMERGENCY_CALLNUMBERS_LIST_KEY));
						}
					}
				});

		builder.show();
	}
	
	/**
	 * Updates the list of contact and controls, if the contact no longer exist in phone contact list, in this case this item will be deleted from the emergency contact list.
	 * */
	protected void syncContactlist() {
		List<Contact> contactList = new ArrayList<Contact>();
		// Contacts without a contactId were typed in by hand and are always kept. Picked contacts
		// stay only while syncPhoneContact returns true. The list is then rebuilt and saved.
		for (Contact contact : adapter.getListItems()) {
			final String contactId = contact.getContactId();
			if(contactId != null){
				if(contactAccessor.syncPhoneContact(this, contentResolver, contact)){
					contactList.add(contact);	
				}
			}else {
				contactList.add(contact);	
			}
		}
		adapter.clear();
		adapter.addAll(contactList);
		persistContactList(getString(R.string.CONTACTS_EMERGENCY_CALLNUMBERS_LIST_KEY));
	}

	/**
	 * 
	 * Shows a dialog with all found Phone numbers for this contact. These
	 * numbers will be displayed with their description.
	 * 
	 * @param result
	 */
	private void showPhoneNumbersDialog(final Object[] result) {
		// The result holds [0] the contact id as a String, [1] the display name and [2] a
		// List<PhoneNumber>.
		final String contactId = (String) result[0];
		final List<PhoneNumber> phoneNumbers = (List<PhoneNumber>)result[2];
				
		CharSequence[] items = new CharSequence[phoneNumbers.size()];
		for (PhoneNumber phoneNumber : phoneNumbers) {
			// Items follow list order, so the clicked index maps back to phoneNumbers.get(item).
			items[phoneNumbers.indexOf(phoneNumber)] = phoneNumber
					.getDescription() + ": " + phoneNumber.getNumber();
		}
		builder = new AlertDialog.Builder(EmergencyContactsListActivity.this);
		builder.setTitle(R.string.dialog_title_choice);
		builder.setItems(items, new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int item) {
				// The chosen number is stored as the contact name. The description joins display
				// name and number type: "X" with "Mobile" gives "X (Mobile)". A null display name
				// becomes the text "null".
				String contactName = phoneNumbers.get(item).getNumber();
				String possibleContactName = String.valueOf(result[1]);
				String contactDescription = possibleContactName + " ("+ phoneNumbers.get(item).getDescription() +")";
				
				adapter.add(new Contact(contactId, contactName,
						contactDescription, phoneNumbers.get(item).getType()));
				persistContactList(getString(R.string.CONTACTS_EMERGENCY_CALLNUMBERS_LIST_KEY));
			}

		});
		builder.setNegativeButton(R.string.dialog_item_button_cancel, null);
		builder.show();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// after pick contact from list
		toSync = false;
		if (resultCode == RESULT_OK) {
			if (requestCode == PICK_CONTACT_REQUEST_CODE) {
				pickContactData(data.getDataString());
			}
		}
	}

	/**
	 * 
	 * Collect information about the contact picked from contact list.
	 * @param contactUri
	 */
	private void pickContactData(final String contactUri) {
		// The contact query runs off the main thread. onPostExecute runs on the UI thread, where
		// the dialog or the toast is shown.
		AsyncTask<Void, Void, Object[]> task = new AsyncTask<Void, Void, Object[]>() {

			@Override
			protected Object[] doInBackground(Void... params) {
				return contactAccessor.pickEmergencyContactData(contentResolver, Uri.parse(contactUri), EmergencyContactsListActivity.this);
			}

			@Override
			protected void onPostExecute(Object[] result) {
				// A null result means no phone number was found for the picked contact.
				if (result != null) {
					// shows all phone numbers
					showPhoneNumbersDialog(result);
				} else {
					// if no match found, show toast
					Toast.makeText(
							EmergencyContactsListActivity.this,
							R.string.emergency_contacts_no_phone_number_found_case,
							Toast.LENGTH_LONG).show();
				}
			}
		};
		task.execute();
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		if(toSync){
			// sync saved contacts
			syncContactlist();
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		toSync = true;
	}


}
