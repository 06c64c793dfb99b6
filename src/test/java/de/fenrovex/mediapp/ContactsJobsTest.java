/*
 * Robolectric tests for the contact lists reached through the contacts screen: doctors, hospitals,
 * pharmacies, another plain list and emergency numbers. Contacts are written into the Robolectric
 * contacts provider through host.ContactsProvider and the application's resolver. The helpers open
 * a list from the contacts screen, pick actions from its alert dialogs, and play back the return
 * from the contacts app: comeBack for a list that was only stopped, returnToRecreated for one that
 * was destroyed and built again. Each test opens a fresh instance of a list to show that its
 * entries are stored. Changes made to the phone book while a list is stopped are expected to show
 * once it restarts.
 */
package de.fenrovex.mediapp;

import static de.fenrovex.mediapp.AppTestSupport.click;
import static de.fenrovex.mediapp.AppTestSupport.clickDialogItem;
import static de.fenrovex.mediapp.AppTestSupport.clickRow;
import static de.fenrovex.mediapp.AppTestSupport.contactUri;
import static de.fenrovex.mediapp.AppTestSupport.find;
import static de.fenrovex.mediapp.AppTestSupport.idle;
import static de.fenrovex.mediapp.AppTestSupport.input;
import static de.fenrovex.mediapp.AppTestSupport.ok;
import static de.fenrovex.mediapp.AppTestSupport.picked;
import static de.fenrovex.mediapp.AppTestSupport.wheel;
import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.support.v7.widget.SearchView;
import android.widget.ListView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

import de.fenrovex.mediapp.activity.ContactsListActivity;
import host.ContactsProvider;

/** The contact list jobs: doctors, hospitals and the other lists, and the emergency numbers. */
@RunWith(RobolectricTestRunner.class)
public class ContactsJobsTest {

	/**
	 * The application's resolver, fetched after AppTestSupport.setUp; it both seeds contacts and
	 * edits or deletes them behind a list's back.
	 */
	private ContentResolver resolver;

	/**
	 * The contacts screen is opened once per test by openList and reused for every later list;
	 * JUnit's new instance per test starts it at null.
	 */
	private ContactsActivity contacts;

	@Before
	public void setUp() throws Exception {
		AppTestSupport.setUp();
		resolver = RuntimeEnvironment.getApplication().getContentResolver();
	}

	@After
	public void tearDown() {
		AppTestSupport.tearDown();
	}

	@Test
	public void doctorsAreAddedFromContactsOrAsNewContactAndStored() {
		long berg = doctor("Dr. Anna Berg", "Augenarzt");
		ActivityController<DoctorsContactsListActivity> list = openList(R.string.contacts_item_1,
				DoctorsContactsListActivity.class);

		add(list.get(), "Aus Kontakten wählen");
		assertEquals(Intent.ACTION_PICK, started(list.get()).getAction());
		// The picker's result is delivered as if the contacts app had just closed with the chosen
		// contact.
		comeBack(list, Activity.RESULT_OK, picked(berg));

		add(list.get(), "Neuen Kontakt anlegen");
		AlertDialog type = ShadowAlertDialog.getLatestAlertDialog();
		// Wheel item 2 is the doctor type that ends up as "Chirurg" in the rows checked below.
		wheel(type, R.id.pick_dialog_wheel_view_1).setCurrentItem(2);
		ok(type);
		Intent insert = started(list.get());
		assertEquals(Intent.ACTION_INSERT, insert.getAction());
		// the contacts app saves the new contact with the job title the app handed it
		long cramer = ContactsProvider.addContact(resolver, "Dr. Carl Cramer", null, "030222", Phone.TYPE_WORK);
		ContactsProvider.addJobTitle(resolver, cramer,
				insert.getStringExtra(ContactsContract.Intents.Insert.JOB_TITLE));
		comeBack(list, Activity.RESULT_OK, picked(cramer));

		// Each doctor takes two rows' worth of texts: the name, then the doctor type read from the
		// job title.
		List<String> shown = asList("Dr. Anna Berg", "Augenarzt", "Dr. Carl Cramer", "Chirurg");
		assertEquals(shown, rows(list.get()));
		// A freshly opened list shows the same entries, so the two doctors were stored and not
		// only held in memory.
		assertEquals(shown, rows(openList(R.string.contacts_item_1, DoctorsContactsListActivity.class).get()));
	}

	@Test
	public void doctorsAreShownSearchedAndDeleted() {
		long berg = doctor("Dr. Anna Berg", "Augenarzt");
		long cramer = doctor("Dr. Carl Cramer", "Chirurg");
		ActivityController<DoctorsContactsListActivity> list = openList(R.string.contacts_item_1,
				DoctorsContactsListActivity.class);
		pick(list, berg);
		pick(list, cramer);

		// A lower-case fragment is expected to match "Cramer".
		search(list.get(), "cram");
		assertEquals(asList("Dr. Carl Cramer", "Chirurg"), rows(list.get()));
		tap(list.get(), "Dr. Carl Cramer", "Kontaktdaten anzeigen");
		Intent show = started(list.get());
		assertEquals(Intent.ACTION_VIEW, show.getAction());
		// The view intent's URI resolves back to the very contact id that was picked.
		assertEquals(cramer, contactOf(show.getData()));
		comeBack(list, Activity.RESULT_CANCELED, null);
		// After coming back from the contacts app, both doctors are expected again and the "cram"
		// filter no longer applies.
		assertEquals(asList("Dr. Anna Berg", "Augenarzt", "Dr. Carl Cramer", "Chirurg"), rows(list.get()));

		search(list.get(), "Berg");
		tap(list.get(), "Dr. Anna Berg", "Löschen");
		// Deleting the only filtered row leaves the list empty, and clearing the search shows what
		// remains.
		assertEquals(asList(), rows(list.get()));
		search(list.get(), "");
		assertEquals(asList("Dr. Carl Cramer", "Chirurg"), rows(list.get()));
		assertEquals(asList("Dr. Carl Cramer", "Chirurg"),
				rows(openList(R.string.contacts_item_1, DoctorsContactsListActivity.class).get()));
	}

	@Test
	public void doctorsFollowThePhoneBookWhenTheListComesBack() {
		long berg = doctor("Dr. Anna Berg", "Augenarzt");
		long cramer = doctor("Dr. Carl Cramer", "Chirurg");
		ActivityController<DoctorsContactsListActivity> list = openList(R.string.contacts_item_1,
				DoctorsContactsListActivity.class);
		pick(list, berg);
		pick(list, cramer);

		// the contact shown is renamed in the contacts app before the user comes back
		tap(list.get(), "Dr. Anna Berg", "Kontaktdaten anzeigen");
		// The rename happens after the view intent was started but before its result arrives.
		rename(berg, "Dr. Anna Berg-Ost");
		comeBack(list, Activity.RESULT_CANCELED, null);
		assertEquals(asList("Dr. Anna Berg-Ost", "Augenarzt", "Dr. Carl Cramer", "Chirurg"), rows(list.get()));

		// while the user is elsewhere, one is renamed and the other deleted in the phone book
		list.pause().stop();
		rename(berg, "Dr. Anna Ost");
		resolver.delete(contactUri(cramer), null, null);
		// restart and resume, followed by idle, give the list its chance to reload from the phone
		// book before the rows are read.
		list.restart().resume();
		idle();
		assertEquals(asList("Dr. Anna Ost", "Augenarzt"), rows(list.get()));
		assertEquals(asList("Dr. Anna Ost", "Augenarzt"),
				rows(openList(R.string.contacts_item_1, DoctorsContactsListActivity.class).get()));
	}

	@Test
	public void aListRecreatedWhileTheContactsAppIsOpenTakesItsResult() {
		long berg = doctor("Dr. Anna Berg", "Augenarzt");
		ActivityController<DoctorsContactsListActivity> doctors = openList(R.string.contacts_item_1,
				DoctorsContactsListActivity.class);
		add(doctors.get(), "Aus Kontakten wählen");
		// The list is rebuilt from saved state and receives the picker's result before it resumes;
		// the picked doctor must still appear.
		doctors = returnToRecreated(doctors, Activity.RESULT_OK, picked(berg));
		assertEquals(asList("Dr. Anna Berg", "Augenarzt"), rows(doctors.get()));
		tap(doctors.get(), "Dr. Anna Berg", "Kontaktdaten anzeigen");
		rename(berg, "Dr. Anna Berg-Ost");
		assertEquals(asList("Dr. Anna Berg-Ost", "Augenarzt"),
				rows(returnToRecreated(doctors, Activity.RESULT_CANCELED, null).get()));

		ActivityController<OtherContactsListActivity> others = openList(R.string.contacts_item_5,
				OtherContactsListActivity.class);
		add(others.get(), "Aus Kontakten wählen");
		others = returnToRecreated(others, Activity.RESULT_OK, picked(berg));
		// The other list shows only the name, with no job title row underneath it.
		assertEquals(asList("Dr. Anna Berg-Ost"), rows(others.get()));
		tap(others.get(), "Dr. Anna Berg-Ost", "Kontaktdaten anzeigen");
		rename(berg, "Dr. Anna Ost");
		assertEquals(asList("Dr. Anna Ost"), rows(returnToRecreated(others, Activity.RESULT_CANCELED, null).get()));
	}

	@Test
	public void theOtherListsAreStoredEachOnItsOwnWithAddShowSearchAndDelete() {
		long charite = ContactsProvider.addContact(resolver, "Charité", "Charitéplatz 1, 10117 Berlin",
				"03045050", Phone.TYPE_WORK);
		ActivityController<OtherContactsListActivity> hospitals = openList(R.string.contacts_item_2,
				OtherContactsListActivity.class);
		// The row that opened the list decides the title: item 2 is the hospital list.
		assertEquals("Krankenhäuser", hospitals.get().getTitle().toString());

		add(hospitals.get(), "Aus Kontakten wählen");
		comeBack(hospitals, Activity.RESULT_OK, picked(charite));
		add(hospitals.get(), "Neuen Kontakt anlegen");
		assertEquals(Intent.ACTION_INSERT, started(hospitals.get()).getAction());
		long vivantes = ContactsProvider.addContact(resolver, "Vivantes Klinikum", null, "0301301", Phone.TYPE_WORK);
		comeBack(hospitals, Activity.RESULT_OK, picked(vivantes));
		// Both the picked contact and the one created through insert are kept, in the order they
		// were added.
		assertEquals(asList("Charité", "Vivantes Klinikum"), rows(hospitals.get()));

		search(hospitals.get(), "klinik");
		assertEquals(asList("Vivantes Klinikum"), rows(hospitals.get()));
		tap(hospitals.get(), "Vivantes Klinikum", "Kontaktdaten anzeigen");
		assertEquals(vivantes, contactOf(started(hospitals.get()).getData()));
		comeBack(hospitals, Activity.RESULT_CANCELED, null);
		tap(hospitals.get(), "Charité", "Löschen");
		assertEquals(asList("Vivantes Klinikum"), rows(hospitals.get()));

		ActivityController<OtherContactsListActivity> pharmacies = openList(R.string.contacts_item_3,
				OtherContactsListActivity.class);
		// Pharmacies come from a different row and start empty, so every list is stored on its
		// own.
		assertEquals(asList(), rows(pharmacies.get()));
		pick(pharmacies, charite);
		assertEquals(asList("Charité"), rows(pharmacies.get()));
		// Adding Charité to pharmacies leaves the hospital list, from which it was deleted,
		// unchanged.
		assertEquals(asList("Vivantes Klinikum"),
				rows(openList(R.string.contacts_item_2, OtherContactsListActivity.class).get()));

		// a contact deleted in the phone book leaves the list when it comes back
		pharmacies.pause().stop();
		resolver.delete(contactUri(charite), null, null);
		pharmacies.restart().resume();
		idle();
		assertEquals(asList(), rows(pharmacies.get()));
	}

	@Test
	public void emergencyNumbersArePickedTypedAndDeleted() {
		long eva = ContactsProvider.addContact(resolver, "Eva Notfall", null, "030111", Phone.TYPE_HOME,
				"0172222", Phone.TYPE_MOBILE);
		ActivityController<EmergencyContactsListActivity> list = openList(
				R.string.in_emergency_to_call_numbers_activity_title, EmergencyContactsListActivity.class);

		add(list.get(), "Aus Kontakten wählen");
		comeBack(list, Activity.RESULT_OK, picked(eva));
		AlertDialog numbers = ShadowAlertDialog.getLatestAlertDialog();
		// Each item reads "type: number" for one of the contact's numbers; item 1 is the mobile
		// number.
		assertEquals(asList("Home: 030111", "Mobile: 0172222"), texts(shadowOf(numbers).getItems()));
		clickDialogItem(1);

		add(list.get(), "Rufnummer eingeben");
		input(ShadowAlertDialog.getLatestAlertDialog(), "0301234");
		// A picked number shows the number, then the name with its type in brackets; a typed
		// number shows only itself.
		assertEquals(asList("0172222", "Eva Notfall (Mobile)", "0301234"), rows(list.get()));

		tap(list.get(), "0172222", "Löschen");
		assertEquals(asList("0301234"), rows(list.get()));
		assertEquals(asList("0301234"), rows(openList(R.string.in_emergency_to_call_numbers_activity_title,
				EmergencyContactsListActivity.class).get()));
	}

	@Test
	public void aPickedContactWithoutNumberShowsItsMessageAndAnEmptyNumberIsNotAdded() {
		long otto = ContactsProvider.addContact(resolver, "Otto Ohnenummer", "Weg 1, 10115 Berlin");
		ActivityController<EmergencyContactsListActivity> list = openList(
				R.string.in_emergency_to_call_numbers_activity_title, EmergencyContactsListActivity.class);

		add(list.get(), "Aus Kontakten wählen");
		comeBack(list, Activity.RESULT_OK, picked(otto));
		assertEquals("Für diesen Kontakt ist keine Telefonnummer gespeichert.", ShadowToast.getTextOfLatestToast());

		add(list.get(), "Rufnummer eingeben");
		// Confirming with an empty field is expected to add no entry.
		ok(ShadowAlertDialog.getLatestAlertDialog());
		assertEquals(asList(), rows(list.get()));
	}

	@Test
	public void emergencyNumbersFollowThePhoneBookWhenTheListComesBack() {
		long eva = ContactsProvider.addContact(resolver, "Eva Notfall", null, "030111", Phone.TYPE_HOME,
				"0172222", Phone.TYPE_MOBILE);
		ActivityController<EmergencyContactsListActivity> list = openList(
				R.string.in_emergency_to_call_numbers_activity_title, EmergencyContactsListActivity.class);
		add(list.get(), "Aus Kontakten wählen");
		comeBack(list, Activity.RESULT_OK, picked(eva));
		clickDialogItem(1);
		add(list.get(), "Rufnummer eingeben");
		input(ShadowAlertDialog.getLatestAlertDialog(), "0301234");

		// the mobile number changes: the entry keeps the number of the same type
		list.pause().stop();
		ContentValues number = new ContentValues();
		number.put(Phone.NUMBER, "0173333");
		// The mobile number is changed in its data row, matched by the old number, while the list
		// is stopped.
		resolver.update(ContactsContract.Data.CONTENT_URI, number, Phone.NUMBER + " = ?", new String[] { "0172222" });
		list.restart().resume();
		idle();
		// The entry follows the new number of the Mobile type, while the typed number stays
		// untouched.
		assertEquals(asList("0173333", "Eva Notfall (Mobile)", "0301234"), rows(list.get()));

		// the contact is deleted: its entry goes, the typed number stays
		list.pause().stop();
		resolver.delete(contactUri(eva), null, null);
		list.restart().resume();
		idle();
		assertEquals(asList("0301234"), rows(list.get()));
	}

	// ---------------------------------------------------------------------------------------------

	/** A doctor in the phone book, with its doctor type as job title. */
	private long doctor(String name, String type) {
		// Every doctor gets the same work number, since these tests never check it.
		long id = ContactsProvider.addContact(resolver, name, null, "030999", Phone.TYPE_WORK);
		ContactsProvider.addJobTitle(resolver, id, type);
		return id;
	}

	/** From the launcher through the spinner to the contacts screen, then its row with the given label. */
	private <T extends ContactsListActivity> ActivityController<T> openList(int row, Class<T> type) {
		// The first call launches home and navigates to the contacts screen; later calls reuse it,
		// so its rows lead to further lists.
		if (contacts == null) {
			HomeActivity home = AppTestSupport.launch();
			AppTestSupport.navigate(home, R.string.menu_contacts);
			contacts = AppTestSupport.follow(home, ContactsActivity.class);
		}
		clickRow(contacts, row);
		// Consumes the intent the row click started and builds the list from it, so the list gets
		// the same extras it would in the app.
		Intent intent = shadowOf(contacts).getNextStartedActivity();
		assertEquals(type.getName(), intent.getComponent().getClassName());
		// setup runs create, start and resume, making the list visible before the rows are read.
		ActivityController<T> list = Robolectric.buildActivity(type, intent).setup();
		idle();
		return list;
	}

	/** The add action in the action bar, then the given choice. */
	private static void add(Activity list, String choice) {
		click(list, R.id.action_add);
		choose(choice);
	}

	private static void choose(String choice) {
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		// Finds the dialog item by its label; -1 means the label is missing and fails here rather
		// than clicking a wrong item.
		int item = texts(shadowOf(dialog).getItems()).indexOf(choice);
		assertNotEquals(-1, item);
		shadowOf(dialog).clickOnItem(item);
		idle();
	}

	/** Taps the list row showing the name, then the given choice. */
	private static void tap(ContactsListActivity list, String name, String choice) {
		ListView view = list.getListView();
		// Only child views that are on screen are searched; the adapter position is the first
		// visible position plus the child's index.
		for (int i = 0; i < view.getChildCount(); i++) {
			if (AppTestSupport.texts(view.getChildAt(i)).contains(name)) {
				view.performItemClick(view.getChildAt(i), view.getFirstVisiblePosition() + i, 0);
				idle();
				choose(choice);
				return;
			}
		}
		throw new AssertionError("no row " + name);
	}

	/** Opens the search in the action bar and types the text. */
	private static void search(Activity list, String text) {
		click(list, R.id.action_search);
		// The search view exists only after the action is clicked, so it is looked up in the
		// window's decor view at that point.
		SearchView searchView = find(list.getWindow().getDecorView(), SearchView.class);
		assertNotNull("no search field", searchView);
		// Setting the query without submitting it is enough for the filter; idle lets the filter
		// apply.
		searchView.setQuery(text, false);
		idle();
	}

	/** The intent the list started last for a result, left for comeBack to answer. */
	private static Intent started(Activity list) {
		// Peeks without removing the intent, so comeBack can still take the same request and
		// answer it.
		return shadowOf(list).peekNextStartedActivityForResult().intent;
	}

	/** The outside app the list started returns: the list is left, gets the result, and shows again. */
	private static void comeBack(ActivityController<? extends Activity> list, int resultCode, Intent data) {
		// Takes the pending request off the queue so the result can be matched to it; the list is
		// stopped while the result arrives, then restarted.
		Intent request = shadowOf(list.get()).getNextStartedActivityForResult().intent;
		list.pause().stop();
		shadowOf(list.get()).receiveResult(request, resultCode, data);
		list.restart().resume();
		idle();
	}

	/**
	 * The system drops the list while the contacts app is open; coming back, it creates the list anew and
	 * hands it the result before it is resumed.
	 */
	private static <T extends Activity> ActivityController<T> returnToRecreated(ActivityController<T> list,
			int resultCode, Intent data) {
		// The request is taken before the list is destroyed, because the new instance has no
		// record of it.
		Intent request = shadowOf(list.get()).getNextStartedActivityForResult().intent;
		Bundle saved = new Bundle();
		// State is saved before destroy so the new instance can be created from it, as the system
		// would do.
		list.pause().stop().saveInstanceState(saved).destroy();
		// Same class and intent as the dropped list; the result is delivered after create and
		// start but before postCreate and resume.
		ActivityController<T> again = Robolectric.buildActivity((Class<T>) list.get().getClass(),
				list.get().getIntent()).create(saved).start();
		shadowOf(again.get()).receiveResult(request, resultCode, data);
		again.postCreate(saved).resume().visible();
		idle();
		return again;
	}

	/** Adds the contact through the contacts picker. */
	private static void pick(ActivityController<? extends Activity> list, long contact) {
		add(list.get(), "Aus Kontakten wählen");
		comeBack(list, Activity.RESULT_OK, picked(contact));
	}

	private void rename(long contact, String name) {
		ContentValues values = new ContentValues();
		values.put(ContactsContract.Contacts.DISPLAY_NAME, name);
		resolver.update(contactUri(contact), values, null, null);
	}

	/** The contact that a URI given to the contacts app opens. */
	private long contactOf(Uri uri) {
		// Asks the URI only for the contact's _ID; the first row is read, so the URI must match
		// one contact.
		Cursor cursor = resolver.query(uri, new String[] { ContactsContract.Contacts._ID }, null, null, null);
		try {
			cursor.moveToFirst();
			return cursor.getLong(0);
		} finally {
			cursor.close();
		}
	}

	/** The texts the list's rows show, in order. */
	private static List<String> rows(ContactsListActivity list) {
		// Idle first so pending loads and filters are done before the list's texts are read.
		idle();
		return AppTestSupport.texts(list.getListView());
	}

	/**
	 * Dialog items are CharSequences; turning them into strings lets them be compared with plain
	 * labels.
	 */
	private static List<String> texts(CharSequence[] items) {
		List<String> texts = new ArrayList<String>();
		for (CharSequence item : items) {
			texts.add(item.toString());
		}
		return texts;
	}
}
