package host;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.ContentResolver;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.Organization;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.ContactsContract.CommonDataKinds.StructuredPostal;

import java.util.List;

/**
 * Stand-in for the phone book, the host's contacts provider (authority com.android.contacts), which
 * Robolectric lacks. It keeps its own SQLite data: a contacts table (_id, display_name, lookup) and a data
 * table (contact_id, mimetype, data1..data10, the columns of ContactsContract.Data), and answers the
 * ContactsContract URIs that the app's ContactAccessor uses: contacts, contacts/ID,
 * contacts/lookup/KEY/ID, contacts/ID/photo (no photos), data, data/phones and data/postals.
 * Register it with Robolectric.setupContentProvider(ContactsProvider.class, ContactsContract.AUTHORITY);
 * addContact plays the contacts app that saves a new contact, addJobTitle the job title it saves with it.
 */
public class ContactsProvider extends ContentProvider {

	private SQLiteDatabase db;

	@Override
	public boolean onCreate() {
		db = SQLiteDatabase.create(null);
		db.execSQL("CREATE TABLE contacts (_id INTEGER PRIMARY KEY AUTOINCREMENT, display_name TEXT, lookup TEXT)");
		db.execSQL("CREATE TABLE data (_id INTEGER PRIMARY KEY AUTOINCREMENT, contact_id INTEGER, mimetype TEXT,"
				+ " data1 TEXT, data2 TEXT, data3 TEXT, data4 TEXT, data5 TEXT, data6 TEXT, data7 TEXT, data8 TEXT,"
				+ " data9 TEXT, data10 TEXT)");
		return true;
	}

	/** Saves a contact as the contacts app would: name, phone numbers (type "Mobil" etc. as Phone.TYPE), address. */
	public static long addContact(ContentResolver resolver, String name, String address, Object... numbersAndTypes) {
		ContentValues contact = new ContentValues();
		contact.put(ContactsContract.Contacts.DISPLAY_NAME, name);
		long id = Long.parseLong(resolver.insert(ContactsContract.Contacts.CONTENT_URI, contact).getLastPathSegment());
		if (address != null) {
			ContentValues postal = new ContentValues();
			postal.put(StructuredPostal.CONTACT_ID, id);
			postal.put(StructuredPostal.MIMETYPE, StructuredPostal.CONTENT_ITEM_TYPE);
			postal.put(StructuredPostal.FORMATTED_ADDRESS, address);
			resolver.insert(ContactsContract.Data.CONTENT_URI, postal);
		}
		for (int i = 0; i + 1 < numbersAndTypes.length; i += 2) {
			ContentValues phone = new ContentValues();
			phone.put(Phone.CONTACT_ID, id);
			phone.put(Phone.MIMETYPE, Phone.CONTENT_ITEM_TYPE);
			phone.put(Phone.NUMBER, (String) numbersAndTypes[i]);
			phone.put(Phone.TYPE, (Integer) numbersAndTypes[i + 1]);
			resolver.insert(ContactsContract.Data.CONTENT_URI, phone);
		}
		return id;
	}

	/** Saves the contact's job title (an organization row), as the contacts app does with the Insert.JOB_TITLE extra. */
	public static void addJobTitle(ContentResolver resolver, long contactId, String title) {
		ContentValues organization = new ContentValues();
		organization.put(Organization.CONTACT_ID, contactId);
		organization.put(Organization.MIMETYPE, Organization.CONTENT_ITEM_TYPE);
		organization.put(Organization.TITLE, title);
		resolver.insert(ContactsContract.Data.CONTENT_URI, organization);
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
		List<String> path = uri.getPathSegments();
		if (path.get(path.size() - 1).equals(ContactsContract.Contacts.Photo.CONTENT_DIRECTORY)) {
			return new MatrixCursor(projection);
		}
		String[] where = where(uri, selection, selectionArgs);
		return db.query(table(uri), projection, where[0], selectionArgs, null, null, sortOrder);
	}

	@Override
	public Uri insert(Uri uri, ContentValues values) {
		long id = db.insert(table(uri), null, values);
		if (table(uri).equals("contacts")) {
			ContentValues lookup = new ContentValues();
			lookup.put(ContactsContract.Contacts.LOOKUP_KEY, "lookup" + id);
			db.update("contacts", lookup, "_id = ?", new String[] { String.valueOf(id) });
		}
		return Uri.withAppendedPath(uri, String.valueOf(id));
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
		String[] where = where(uri, selection, selectionArgs);
		return db.update(table(uri), values, where[0], selectionArgs);
	}

	@Override
	public int delete(Uri uri, String selection, String[] selectionArgs) {
		String[] where = where(uri, selection, selectionArgs);
		if (table(uri).equals("contacts") && where[1] != null) {
			db.delete("data", "contact_id = ?", new String[] { where[1] });
		}
		return db.delete(table(uri), where[0], selectionArgs);
	}

	@Override
	public String getType(Uri uri) {
		return null;
	}

	private static String table(Uri uri) {
		return uri.getPathSegments().get(0).equals("contacts") ? "contacts" : "data";
	}

	/** The selection narrowed by the URI: a contact id at the end, or the kind of data row. Returns {selection, id}. */
	private static String[] where(Uri uri, String selection, String[] selectionArgs) {
		List<String> path = uri.getPathSegments();
		String last = path.get(path.size() - 1);
		String clause = null;
		String id = null;
		if (table(uri).equals("contacts") && last.matches("\\d+")) {
			id = last;
			clause = "_id = " + id;
		} else if (last.equals("phones")) {
			clause = "mimetype = '" + Phone.CONTENT_ITEM_TYPE + "'";
		} else if (last.equals("postals")) {
			clause = "mimetype = '" + StructuredPostal.CONTENT_ITEM_TYPE + "'";
		}
		if (clause == null) {
			return new String[] { selection, null };
		}
		return new String[] { selection == null ? clause : "(" + selection + ") AND " + clause, id };
	}
}
