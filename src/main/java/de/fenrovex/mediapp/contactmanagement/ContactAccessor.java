package de.fenrovex.mediapp.contactmanagement;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.Organization;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.ContactsContract.CommonDataKinds.StructuredPostal;
import android.provider.ContactsContract.Contacts;
import android.provider.ContactsContract.Data;

import de.fenrovex.mediapp.data.Contact;
import de.fenrovex.mediapp.data.FamilyMember;
import de.fenrovex.mediapp.util.PhoneNumber;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * Reads and writes the phone's contacts through the contacts provider. Contacts are referred to
 * by their Contacts._ID as a String. A doctor's type is kept as the contact's job title.
 */
public class ContactAccessor {

	/**
	 * Intent for choosing a contact; its result data is the contact URI.
	 */
	public Intent getPickContactIntent() {
		return new Intent(Intent.ACTION_PICK, Contacts.CONTENT_URI);
	}

	/**
	 * Intent for creating a new contact in the contacts app.
	 */
	public Intent getInsertContactIntent() {
		return new Intent(Intent.ACTION_INSERT, Contacts.CONTENT_URI);
	}

	/**
	 * Intent for creating a new doctor contact, with the doctor type filled in as job title.
	 */
	public Intent getInsertDoctorContactIntent(String type) {
		Intent intent = getInsertContactIntent();
		intent.putExtra(ContactsContract.Intents.Insert.JOB_TITLE, type);
		return intent;
	}

	/**
	 * Intent for showing the contact with the given id in the contacts app.
	 */
	public Intent getShowContactIntent(ContentResolver contentResolver, String contactId) {
		Uri contactUri = Contacts.getLookupUri(contentResolver, getContactUri(contactId));
		return new Intent(Intent.ACTION_VIEW, contactUri);
	}

	/**
	 * Returns the ids of all contacts whose display name contains the text.
	 */
	public List<String> filterContacts(ContentResolver contentResolver, CharSequence filter) {
		List<String> contactIds = new ArrayList<String>();
		Cursor cursor = contentResolver.query(Contacts.CONTENT_URI, new String[] { Contacts._ID },
				Contacts.DISPLAY_NAME + " LIKE ?", new String[] { "%" + filter + "%" }, null);
		if (cursor != null) {
			while (cursor.moveToNext()) {
				contactIds.add(cursor.getString(0));
			}
			cursor.close();
		}
		return contactIds;
	}

	public boolean contactExist(ContentResolver contentResolver, String contactId) {
		return getDisplayName(contentResolver, contactId) != null;
	}

	/**
	 * Contact with id and name of the picked contact.
	 */
	public Contact pickContactData(ContentResolver contentResolver, Uri contactUri) {
		return getContactDataWithId(contentResolver, getContactId(contentResolver, contactUri));
	}

	/**
	 * Contact with id and name of the newest contact, the one just created by the insert intent.
	 */
	public Contact insertContactData(ContentResolver contentResolver) {
		return getContactDataWithId(contentResolver, getNewestContactId(contentResolver));
	}

	/**
	 * Contact with id and name, or null if the contact no longer exists.
	 */
	public Contact getContactDataWithId(ContentResolver contentResolver, String contactId) {
		String name = getDisplayName(contentResolver, contactId);
		if (name == null) {
			return null;
		}
		return new Contact(contactId, name);
	}

	/**
	 * Doctor contact of the picked contact: id, name and the doctor type as extra.
	 */
	public Contact pickDoctorContactdata(ContentResolver contentResolver, Uri contactUri) {
		return getDoctorContactDataWithId(contentResolver, getContactId(contentResolver, contactUri));
	}

	/**
	 * Doctor contact of the newest contact, the one just created by the insert intent.
	 */
	public Contact insertDoctorContactData(ContentResolver contentResolver) {
		return getDoctorContactDataWithId(contentResolver, getNewestContactId(contentResolver));
	}

	/**
	 * Doctor contact with id, name and the doctor type (job title) as extra, or null if the contact
	 * no longer exists.
	 */
	public Contact getDoctorContactDataWithId(ContentResolver contentResolver, String contactId) {
		String name = getDisplayName(contentResolver, contactId);
		if (name == null) {
			return null;
		}
		return new Contact(contactId, name, getDoctorType(contentResolver, contactId));
	}

	/**
	 * Returns {id, display name, List&lt;PhoneNumber&gt;} of the picked contact, or null if it has no
	 * phone number.
	 */
	public Object[] pickEmergencyContactData(ContentResolver contentResolver, Uri contactUri, Context context) {
		String contactId = getContactId(contentResolver, contactUri);
		List<PhoneNumber> phoneNumbers = getPhoneNumbers(contentResolver, contactId, context);
		if (phoneNumbers.isEmpty()) {
			return null;
		}
		return new Object[] { contactId, getDisplayName(contentResolver, contactId), phoneNumbers };
	}

	/**
	 * Updates an emergency contact from the phone: its number (name), "Name (type)" (extra) and
	 * the number type. The stored number is looked up first, then a number of the stored type.
	 * Returns false if the contact or such a number no longer exists.
	 */
	public boolean syncPhoneContact(Context context, ContentResolver contentResolver, Contact contact) {
		String displayName = getDisplayName(contentResolver, contact.getContactId());
		if (displayName == null) {
			return false;
		}
		PhoneNumber found = null;
		for (PhoneNumber phoneNumber : getPhoneNumbers(contentResolver, contact.getContactId(), context)) {
			if (phoneNumber.getNumber().equals(contact.getName())) {
				found = phoneNumber;
				break;
			}
			if (found == null && phoneNumber.getType() == contact.getPhoneTyp()) {
				found = phoneNumber;
			}
		}
		if (found == null) {
			return false;
		}
		contact.setName(found.getNumber());
		contact.setExtra(displayName + " (" + found.getDescription() + ")");
		contact.setPhoneTyp(found.getType());
		return true;
	}

	/**
	 * Updates name and address of the family member from its contact. Returns false if the contact
	 * no longer exists.
	 */
	public boolean syncFamilyMember(ContentResolver contentResolver, FamilyMember familyMember) {
		String name = getDisplayName(contentResolver, familyMember.getContactId());
		if (name == null) {
			return false;
		}
		familyMember.setName(name);
		familyMember.setAddress(getAddress(contentResolver, familyMember.getContactId()));
		return true;
	}

	/**
	 * Returns {id, name, address, photo Bitmap or null} of the picked contact.
	 */
	public Object[] pickFamilyMemberContactdata(ContentResolver contentResolver, Uri contactUri) {
		return getFamilyMemberContactdatawithId(contentResolver, getContactId(contentResolver, contactUri));
	}

	/**
	 * Returns {id, name, address, photo Bitmap or null} of the newest contact, the one just
	 * created by the insert intent.
	 */
	public Object[] insertFamilyMemberContactdata(ContentResolver contentResolver) {
		return getFamilyMemberContactdatawithId(contentResolver, getNewestContactId(contentResolver));
	}

	/**
	 * Returns {id, name, address, photo Bitmap or null}. Name and address are "" when missing.
	 */
	public Object[] getFamilyMemberContactdatawithId(ContentResolver contentResolver, String contactId) {
		String name = getDisplayName(contentResolver, contactId);
		if (name == null) {
			name = "";
		}
		return new Object[] { contactId, name, getAddress(contentResolver, contactId),
				getPhoto(contentResolver, contactId) };
	}

	private Uri getContactUri(String contactId) {
		return ContentUris.withAppendedId(Contacts.CONTENT_URI, Long.parseLong(contactId));
	}

	/**
	 * Id of the contact a picked URI points to (contacts/ID or contacts/lookup/KEY/ID).
	 */
	private String getContactId(ContentResolver contentResolver, Uri contactUri) {
		String contactId = null;
		Cursor cursor = contentResolver.query(contactUri, new String[] { Contacts._ID }, null, null, null);
		if (cursor != null) {
			if (cursor.moveToFirst()) {
				contactId = cursor.getString(0);
			}
			cursor.close();
		}
		return contactId;
	}

	/**
	 * Id of the contact with the highest _ID, the one created last.
	 */
	private String getNewestContactId(ContentResolver contentResolver) {
		String contactId = null;
		Cursor cursor = contentResolver.query(Contacts.CONTENT_URI, new String[] { Contacts._ID }, null, null,
				Contacts._ID + " DESC");
		if (cursor != null) {
			if (cursor.moveToFirst()) {
				contactId = cursor.getString(0);
			}
			cursor.close();
		}
		return contactId;
	}

	/**
	 * Display name of the contact ("" if it has none), or null if there is no such contact.
	 */
	private String getDisplayName(ContentResolver contentResolver, String contactId) {
		String name = null;
		Cursor cursor = contentResolver.query(Contacts.CONTENT_URI, new String[] { Contacts.DISPLAY_NAME },
				Contacts._ID + " = ?", new String[] { contactId }, null);
		if (cursor != null) {
			if (cursor.moveToFirst()) {
				name = cursor.getString(0);
				if (name == null) {
					name = "";
				}
			}
			cursor.close();
		}
		return name;
	}

	/**
	 * Job title of the contact's organization entry, "" if there is none.
	 */
	private String getDoctorType(ContentResolver contentResolver, String contactId) {
		String type = "";
		Cursor cursor = contentResolver.query(Data.CONTENT_URI, new String[] { Organization.TITLE },
				Data.CONTACT_ID + " = ? AND " + Data.MIMETYPE + " = ?",
				new String[] { contactId, Organization.CONTENT_ITEM_TYPE }, null);
		if (cursor != null) {
			if (cursor.moveToFirst() && cursor.getString(0) != null) {
				type = cursor.getString(0);
			}
			cursor.close();
		}
		return type;
	}

	/**
	 * The contact's first postal address: its formatted address, else street, postcode and city
	 * joined. "" if there is none.
	 */
	private String getAddress(ContentResolver contentResolver, String contactId) {
		String address = "";
		Cursor cursor = contentResolver.query(StructuredPostal.CONTENT_URI, new String[] {
				StructuredPostal.FORMATTED_ADDRESS, StructuredPostal.STREET, StructuredPostal.POSTCODE,
				StructuredPostal.CITY }, StructuredPostal.CONTACT_ID + " = ?", new String[] { contactId }, null);
		if (cursor != null) {
			if (cursor.moveToFirst()) {
				address = cursor.getString(0);
				if (address == null || address.equals("")) {
					StringBuilder parts = new StringBuilder();
					for (int i = 1; i < 4; i++) {
						String part = cursor.getString(i);
						if (part != null && !part.equals("")) {
							if (parts.length() > 0) {
								parts.append(i == 3 ? " " : ", ");
							}
							parts.append(part);
						}
					}
					address = parts.toString();
				}
			}
			cursor.close();
		}
		return address;
	}

	/**
	 * All phone numbers of the contact, each with its type and the type's label as description.
	 */
	private List<PhoneNumber> getPhoneNumbers(ContentResolver contentResolver, String contactId, Context context) {
		List<PhoneNumber> phoneNumbers = new ArrayList<PhoneNumber>();
		Cursor cursor = contentResolver.query(Phone.CONTENT_URI, new String[] { Phone.NUMBER, Phone.TYPE,
				Phone.LABEL }, Phone.CONTACT_ID + " = ?", new String[] { contactId }, null);
		if (cursor != null) {
			while (cursor.moveToNext()) {
				int type = cursor.getInt(1);
				String description = Phone.getTypeLabel(context.getResources(), type, cursor.getString(2))
						.toString();
				phoneNumbers.add(new PhoneNumber(cursor.getString(0), description, type));
			}
			cursor.close();
		}
		return phoneNumbers;
	}

	/**
	 * The contact's photo, or null if it has none.
	 */
	private Bitmap getPhoto(ContentResolver contentResolver, String contactId) {
		InputStream inputStream = Contacts.openContactPhotoInputStream(contentResolver, getContactUri(contactId));
		if (inputStream == null) {
			return null;
		}
		Bitmap photo = BitmapFactory.decodeStream(inputStream);
		try {
			inputStream.close();
		} catch (IOException e) {
			// nothing to do, the photo is read already
		}
		return photo;
	}
}
