/*
 * Robolectric tests that drive the family list, the member screen and the contract data screen
 * through their views, then check the database and shared preferences directly. setUp sets a login
 * password from the home screen and keeps the controller of the family screen that opens next, so
 * tests can pause, restart or recreate it. Members are added from contacts placed in the test
 * contacts provider. backToFamily leaves a member screen and hands the family screen a cancelled
 * result before the next step acts on the list. storedMembers and emergencyData read fresh on each
 * call, so every assertion sees what the screens have just written.
 */
package de.fenrovex.mediapp;

import static de.fenrovex.mediapp.AppTestSupport.addFromContacts;
import static de.fenrovex.mediapp.AppTestSupport.app;
import static de.fenrovex.mediapp.AppTestSupport.click;
import static de.fenrovex.mediapp.AppTestSupport.clickDialogButton;
import static de.fenrovex.mediapp.AppTestSupport.clickDialogItem;
import static de.fenrovex.mediapp.AppTestSupport.clickMenu;
import static de.fenrovex.mediapp.AppTestSupport.clickRow;
import static de.fenrovex.mediapp.AppTestSupport.contactUri;
import static de.fenrovex.mediapp.AppTestSupport.count;
import static de.fenrovex.mediapp.AppTestSupport.examinations;
import static de.fenrovex.mediapp.AppTestSupport.follow;
import static de.fenrovex.mediapp.AppTestSupport.followController;
import static de.fenrovex.mediapp.AppTestSupport.idle;
import static de.fenrovex.mediapp.AppTestSupport.launch;
import static de.fenrovex.mediapp.AppTestSupport.navigate;
import static de.fenrovex.mediapp.AppTestSupport.pickDate;
import static de.fenrovex.mediapp.AppTestSupport.picked;
import static de.fenrovex.mediapp.AppTestSupport.prefs;
import static de.fenrovex.mediapp.AppTestSupport.row;
import static de.fenrovex.mediapp.AppTestSupport.setPasswordLogin;
import static de.fenrovex.mediapp.AppTestSupport.shownTexts;
import static de.fenrovex.mediapp.AppTestSupport.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.ContentUris;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyCharacterMap;
import android.view.KeyEvent;
import android.widget.CheckBox;
import android.widget.EditText;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.util.ArrayList;
import java.util.List;

import de.fenrovex.mediapp.app.FenrovexApp;
import de.fenrovex.mediapp.data.ContractData;
import de.fenrovex.mediapp.data.FamilyMember;
import de.fenrovex.mediapp.data.dao.FamilyMemberDAO;
import host.ContactsProvider;

/** Jobs of the family list, a family member and the member's contract data. */
@RunWith(RobolectricTestRunner.class)
public class MemberJobsTest {

	/**
	 * Set as the login password in setUp and typed again when the app is started anew in
	 * contractDataItemsAreSavedAndShownAgain, so both uses must match.
	 */
	private static final String PASSWORD = "geheim123";
	/**
	 * Examination names as they appear among the recommended precautions; the cervical screening
	 * is expected only once the member's sex is female.
	 */
	private static final String CERVICAL_SCREENING = "Gebärmutterhalskrebs-Früherkennung";
	private static final String CHECK_UP = "Gesundheits-Check-up";

	private FenrovexApp app;
	private ActivityController<FamilyActivity> familyController;
	private FamilyActivity family;

	@Before
	public void setUp() throws Exception {
		AppTestSupport.setUp();
		app = app();

		// launch opens the home screen, setPasswordLogin sets the password and goes on, and
		// followController takes the family screen started next; keeping its controller lets tests
		// drive its lifecycle.
		familyController = followController(setPasswordLogin(launch(), PASSWORD), FamilyActivity.class);
		family = familyController.get();
	}

	@After
	public void tearDown() {
		AppTestSupport.tearDown();
	}

	@Test
	public void familyListAddsPickedAndNewContactsAndTheFirstBecomesOwner() {
		// Only Anna gets an address, so the address assertion below shows the stored data come
		// from the picked contact.
		long anna = ContactsProvider.addContact(app.getContentResolver(), "Anna Muster", "Hauptstr. 1, 12345 Berlin");
		FamilyMemberActivity picked = addFromContacts(family, anna);
		assertTrue(shownTexts(picked).contains("Anna Muster"));
		backToFamily(picked);

		clickMenu(family, R.id.action_add);
		// Dialog item 1 creates a new contact through ACTION_INSERT; item 0 picks an existing one
		// (see familyListOutlivesPauseWhileLoadingAndRecreationWhilePicking).
		clickDialogItem(1);
		Intent insert = shadowOf(family).getNextStartedActivity();
		assertEquals(Intent.ACTION_INSERT, insert.getAction());
		// The contact is put into the provider before the result arrives, as the contacts app
		// would have created it; picked wraps its id in the result intent.
		long ben = ContactsProvider.addContact(app.getContentResolver(), "Ben Muster", null);
		shadowOf(family).receiveResult(insert, Activity.RESULT_OK, picked(ben));
		idle();
		ActivityController<FamilyMemberActivity> created = followController(family, FamilyMemberActivity.class);
		assertTrue(shownTexts(created.get()).contains("Ben Muster"));
		// the screen is turned: it shows the member again and adds no other
		created.recreate();
		assertTrue(shownTexts(created.get()).contains("Ben Muster"));
		backToFamily(created.get());

		assertTrue(shownTexts(family).containsAll(List.of("Anna Muster", "Ben Muster")));
		// Members are stored in the order they were added, so index 0 is Anna; only this first
		// member is made owner.
		List<FamilyMember> stored = storedMembers();
		assertEquals(2, stored.size());
		assertEquals("Hauptstr. 1, 12345 Berlin", stored.get(0).getAddress());
		assertTrue(stored.get(0).isOwner());
		assertFalse(stored.get(1).isOwner());
		// The flag and the emergency text are both written once an owner exists.
		assertTrue(prefs().getBoolean(app.getString(R.string.HAS_EMERGENCY_FAMILY_MEMBER_KEY), false));
		assertTrue(emergencyData().contains("Anna Muster"));
	}

	@Test
	public void memberWhoseContactWasDeletedIsRemovedWhenTheListComesBack() {
		long anna = ContactsProvider.addContact(app.getContentResolver(), "Anna Muster", null);
		backToFamily(addFromContacts(family, anna));
		long ben = ContactsProvider.addContact(app.getContentResolver(), "Ben Muster", null);
		backToFamily(addFromContacts(family, ben));

		// The contact is deleted behind the app's back; the stop and restart bring the family list
		// to the front again, where the member is expected to be gone.
		app.getContentResolver().delete(contactUri(ben), null, null);
		familyController.pause().stop().restart().resume();
		idle();

		List<String> texts = shownTexts(family);
		assertTrue(texts.contains("Anna Muster"));
		assertFalse(texts.contains("Ben Muster"));
		assertEquals(1, storedMembers().size());
		// Each member has one contract data row, so Ben's row must have gone with him and only
		// Anna's is left.
		assertEquals(1, count("SELECT * FROM ba_contract_data"));
	}

	@Test
	public void familyListOutlivesPauseWhileLoadingAndRecreationWhilePicking() {
		// the screen goes off and on while the list still loads: no progress dialog stays
		List<Runnable> loading = new ArrayList<Runnable>();
		ShadowPausedAsyncTask.overrideExecutor(loading::add);
		familyController.pause().resume();
		familyController.pause().resume();
		// Direct execution is restored before the queued loads are run late; afterwards no dialog
		// that was ever shown may still be showing.
		ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
		loading.forEach(Runnable::run);
		idle();
		for (Dialog dialog : ShadowDialog.getShownDialogs()) {
			assertFalse(dialog.isShowing());
		}

		// the system drops the list while the contacts app is open, and the user cancels there
		backToFamily(addFromContacts(family, ContactsProvider.addContact(app.getContentResolver(), "Anna Muster", null)));
		clickMenu(family, R.id.action_add);
		clickDialogItem(0);
		// The intent is taken from the started-for-result record because the result must later be
		// delivered to the new instance.
		Intent pick = shadowOf(family).getNextStartedActivityForResult().intent;
		Bundle saved = new Bundle();
		// The instance state is saved and the activity destroyed, as when the system drops it. The
		// new instance is created from that state and receives the cancelled result after start
		// and before postCreate and resume, following the platform's order.
		familyController.pause().stop().saveInstanceState(saved).destroy();
		familyController = Robolectric.buildActivity(FamilyActivity.class, family.getIntent()).create(saved).start();
		shadowOf(familyController.get()).receiveResult(pick, Activity.RESULT_CANCELED, null);
		familyController.postCreate(saved).resume().visible();
		assertTrue(shownTexts(familyController.get()).contains("Anna Muster"));
	}

	@Test
	public void sexAndDateOfBirthAreSavedAndThePrecautionsFollowThem() {
		FamilyMemberActivity member = addFromContacts(family, ContactsProvider.addContact(app.getContentResolver(), "Anna Muster", null));

		// A picked date is saved at once; pickDate takes day, month and year, stored here as
		// "15.06.1980".
		clickRow(member, R.string.familyMember_date_of_birth);
		pickDate(ShadowAlertDialog.getLatestAlertDialog(), 15, 6, 1980);

		FamilyMember stored = storedMembers().get(0);
		assertEquals("15.06.1980", stored.getDateOfBirth());
		assertTrue(examinations(stored.getMedicaldata().getRecommendedPrecautions()).contains(CHECK_UP));
		assertFalse(examinations(stored.getMedicaldata().getRecommendedPrecautions()).contains(CERVICAL_SCREENING));

		clickRow(member, R.string.familyMember_sex);
		// Item 1 of the sex dialog is female, as the assertion below shows.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
		clickDialogButton(DialogInterface.BUTTON_POSITIVE);

		stored = storedMembers().get(0);
		assertEquals(app.getString(R.string.familyMember_sex_female), stored.getSex());
		assertTrue(examinations(stored.getMedicaldata().getRecommendedPrecautions()).contains(CERVICAL_SCREENING));
		assertTrue(stored.hasRecommendedPrecautions());
		assertTrue(shownTexts(member).containsAll(List.of("15.06.1980", app.getString(R.string.familyMember_sex_female))));

		// opened again on a new screen, the dialog shows the choice checked, and OK keeps it
		backToFamily(member);
		member = openMember("Anna Muster");
		clickRow(member, R.string.familyMember_sex);
		// The reopened dialog must check position 1, the stored female choice.
		assertEquals(1, ShadowAlertDialog.getLatestAlertDialog().getListView().getCheckedItemPosition());
		clickDialogButton(DialogInterface.BUTTON_POSITIVE);
		assertEquals(app.getString(R.string.familyMember_sex_female), storedMembers().get(0).getSex());
		// nor is a choice tapped in a dialog then dismissed what a later OK without a tap saves
		clickRow(member, R.string.familyMember_sex);
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
		ShadowAlertDialog.getLatestAlertDialog().cancel();
		clickRow(member, R.string.familyMember_sex);
		clickDialogButton(DialogInterface.BUTTON_POSITIVE);
		assertEquals(app.getString(R.string.familyMember_sex_female), storedMembers().get(0).getSex());
	}

	@Test
	public void ownerCheckboxKeepsOneOwnerAndWritesTheEmergencyData() {
		backToFamily(addFromContacts(family, ContactsProvider.addContact(app.getContentResolver(), "Anna Muster", null)));
		backToFamily(addFromContacts(family, ContactsProvider.addContact(app.getContentResolver(), "Ben Muster", null)));
		FamilyMemberActivity ben = openMember("Ben Muster");

		// findViewById returns the first view with this id on the member screen, the owner box,
		// which is unchecked because Anna became owner first.
		CheckBox owner = (CheckBox) ben.findViewById(R.id.checkbox_item_cb);
		assertFalse(owner.isChecked());
		// Checking Ben moves ownership from Anna to him, so only one member is owner at a time,
		// and the emergency text now names Ben.
		owner.performClick();
		List<FamilyMember> stored = storedMembers();
		assertFalse(stored.get(0).isOwner());
		assertTrue(stored.get(1).isOwner());
		assertTrue(emergencyData().contains("Ben Muster"));
		assertTrue(prefs().getBoolean(app.getString(R.string.HAS_EMERGENCY_FAMILY_MEMBER_KEY), false));

		// Unchecking leaves no owner. The default true in getBoolean makes the assertion pass only
		// if false was actually written.
		owner.performClick();
		assertFalse(storedMembers().get(1).isOwner());
		assertFalse(prefs().getBoolean(app.getString(R.string.HAS_EMERGENCY_FAMILY_MEMBER_KEY), true));
	}

	@Test
	public void memberScreenShowsTheContactAndDeletesTheMemberWithItsData() {
		long anna = ContactsProvider.addContact(app.getContentResolver(), "Anna Muster", null);
		FamilyMemberActivity member = addFromContacts(family, anna);

		// The contact row opens ACTION_VIEW on a URI whose last segment is the contact id.
		clickRow(member, R.string.familyMember_contact_data);
		Intent show = shadowOf(member).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, show.getAction());
		assertEquals(anna, ContentUris.parseId(show.getData()));

		// Confirming delete finishes the screen and removes the member with its contract and
		// medical data. Anna was the only member and owner, so the emergency flag must be written
		// false.
		clickMenu(member, R.id.action_delete);
		clickDialogButton(DialogInterface.BUTTON_POSITIVE);
		assertTrue(member.isFinishing());
		assertEquals(0, storedMembers().size());
		assertEquals(0, count("SELECT * FROM ba_contract_data"));
		assertEquals(0, count("SELECT * FROM ba_medical_data"));
		assertFalse(prefs().getBoolean(app.getString(R.string.HAS_EMERGENCY_FAMILY_MEMBER_KEY), true));
	}

	@Test
	public void contractDataItemsAreSavedAndShownAgain() {
		FamilyMemberActivity member = addFromContacts(family, ContactsProvider.addContact(app.getContentResolver(), "Anna Muster", null));
		clickRow(member, R.string.contractData_title);
		ContractDataActivity contract = follow(member, ContractDataActivity.class);

		clickRow(contract, R.string.contractData_item_1);
		// Keys are typed one by one instead of setting the text, so whatever listens to key input
		// on the field runs.
		typeKeys((EditText) ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.input_dialog_edit_text_et), "A123456789");
		clickDialogButton(DialogInterface.BUTTON_POSITIVE);
		clickRow(contract, R.string.contractData_item_2);
		typeKeys((EditText) ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.input_dialog_edit_text_et), "Allianz");
		clickDialogButton(DialogInterface.BUTTON_POSITIVE);
		clickRow(contract, R.string.contractData_item_3);
		// Item 1 of the room type dialog is stored as contractData_roomTyp_2.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
		clickDialogButton(DialogInterface.BUTTON_POSITIVE);
		// The item_4 checkbox is stored as chief medical treatment; the therapy services box,
		// item_5, stays unchecked.
		checkBox(contract, R.string.contractData_item_4).performClick();

		ContractData stored = storedMembers().get(0).getContractdata();
		assertEquals("A123456789", stored.getInsuranceNumber());
		assertEquals("Allianz", stored.getRiskInsurance());
		assertEquals(app.getString(R.string.contractData_roomTyp_2), stored.getRoomTyp());
		assertTrue(stored.isHasChiefMedicalTreatment());
		assertFalse(stored.isHasTherapyServices());

		// the next start reads them from the database and shows them
		app.getDatabaseAdapter().close();
		// The new start goes through the login again with the same password before the family list
		// opens.
		HomeActivity home = launch();
		navigate(home, R.string.menu_family);
		LoginActivity login = follow(home, LoginActivity.class);
		type(login, R.id.login_activity_layout_edittext_1, PASSWORD);
		click(login, R.id.login_activity_layout_ok);
		family = follow(login, FamilyActivity.class);
		member = openMember("Anna Muster");
		clickRow(member, R.string.contractData_title);
		contract = follow(member, ContractDataActivity.class);
		assertTrue(shownTexts(contract).containsAll(List.of("A123456789", "Allianz", app.getString(R.string.contractData_roomTyp_2))));
		assertTrue(checkBox(contract, R.string.contractData_item_4).isChecked());
		assertFalse(checkBox(contract, R.string.contractData_item_5).isChecked());
	}

	// ---- helpers

	private String emergencyData() {
		// Defaults to an empty string, so contains checks fail when nothing was written.
		return prefs().getString(app.getString(R.string.EMERGENCY_FAMILY_MEMBER_KEY), "");
	}

	private List<FamilyMember> storedMembers() {
		// A new DAO reads all members from the database each time; tests rely on insertion order
		// for indexes.
		return new FamilyMemberDAO(app.getDatabaseAdapter()).readAll();
	}

	/** The member screen is left with Back; the family screen gets its (cancelled) result. */
	private void backToFamily(FamilyMemberActivity member) {
		// Robolectric does not route results between activities, so after Back the cancelled
		// result is handed to the family screen by hand, with the member's own intent. Each idle
		// runs the work the two steps post.
		member.onBackPressed();
		idle();
		assertTrue(member.isFinishing());
		shadowOf(family).receiveResult(member.getIntent(), Activity.RESULT_CANCELED, null);
		idle();
	}

	private FamilyMemberActivity openMember(String name) {
		// Taps the list row showing the name and follows the member screen it starts.
		clickRow(family, name);
		return follow(family, FamilyMemberActivity.class);
	}

	private static CheckBox checkBox(Activity activity, int label) {
		// Finds the row by its label text and returns the checkbox inside that row.
		return (CheckBox) row(activity, activity.getString(label)).findViewById(R.id.checkbox_item_cb);
	}

	/** Types the text key by key, as on the keyboard the field asks for. */
	private static void typeKeys(EditText field, String text) {
		// The virtual keyboard map turns each character into its key down and up events, plus any
		// modifier keys it needs.
		for (KeyEvent event : KeyCharacterMap.load(KeyCharacterMap.VIRTUAL_KEYBOARD).getEvents(text.toCharArray())) {
			field.dispatchKeyEvent(event);
		}
	}
}
