package de.fenrovex.mediapp;

import static de.fenrovex.mediapp.AppTestSupport.follow;
import static de.fenrovex.mediapp.AppTestSupport.launch;
import static de.fenrovex.mediapp.AppTestSupport.navigate;
import static de.fenrovex.mediapp.AppTestSupport.shownTexts;
import static de.fenrovex.mediapp.AppTestSupport.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentUris;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.net.Uri;
import android.os.Looper;
import android.provider.ContactsContract.Contacts;
import android.view.KeyCharacterMap;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.util.ArrayList;
import java.util.List;

import de.fenrovex.mediapp.app.FenrovexApp;
import de.fenrovex.mediapp.data.ContractData;
import de.fenrovex.mediapp.data.FamilyMember;
import de.fenrovex.mediapp.data.PrecautionDate;
import de.fenrovex.mediapp.data.dao.DatabaseAdapter;
import de.fenrovex.mediapp.data.dao.FamilyMemberDAO;
import de.fenrovex.mediapp.widget.WheelView;
import host.ContactsProvider;

/** Jobs of the family list, a family member and the member's contract data. */
@RunWith(RobolectricTestRunner.class)
public class MemberJobsTest {

	private static final String PASSWORD = "geheim123";
	private static final String CERVICAL_SCREENING = "Gebärmutterhalskrebs-Früherkennung";
	private static final String CHECK_UP = "Gesundheits-Check-up";

	private FenrovexApp app;
	private ActivityController<FamilyActivity> familyController;
	private FamilyActivity family;

	@Before
	public void setUp() throws Exception {
		// Robolectric's spinner shadow reports every setSelection as a user's choice, even of the entry
		// already selected; the platform reports only changes, on layout.
		System.setProperty("robolectric.useRealSpinnerSelection", "true");
		AppTestSupport.registerHost();
		// AsyncTasks run their background part at once; onPostExecute waits for the main looper.
		ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
		app = (FenrovexApp) RuntimeEnvironment.getApplication();

		HomeActivity home = launch();
		navigate(home, R.string.menu_family);
		LoginActivity login = follow(home, LoginActivity.class);
		type(login, R.id.login_activity_layout_edittext_1, PASSWORD);
		type(login, R.id.login_activity_layout_edittext_3, PASSWORD);
		type(login, R.id.login_activity_layout_edittext_safety_question, "Lieblingsfarbe?");
		type(login, R.id.login_activity_layout_edittext_safety_question_answer, "Blau");
		click(login, R.id.login_activity_layout_ok);
		familyController = followController(login, FamilyActivity.class);
		family = familyController.get();
	}

	@After
	public void tearDown() {
		System.clearProperty("robolectric.useRealSpinnerSelection");
	}

	@Test
	public void familyListAddsPickedAndNewContactsAndTheFirstBecomesOwner() {
		long anna = ContactsProvider.addContact(app.getContentResolver(), "Anna Muster", "Hauptstr. 1, 12345 Berlin");
		FamilyMemberActivity picked = addFromContacts(anna);
		assertTrue(shownTexts(picked).contains("Anna Muster"));
		backToFamily(picked);

		clickMenu(family, R.id.action_add);
		clickDialogItem(1);
		Intent insert = shadowOf(family).getNextStartedActivity();
		assertEquals(Intent.ACTION_INSERT, insert.getAction());
		long ben = ContactsProvider.addContact(app.getContentResolver(), "Ben Muster", null);
		shadowOf(family).receiveResult(insert, Activity.RESULT_OK, new Intent().setData(contactUri(ben)));
		idle();
		FamilyMemberActivity created = follow(family, FamilyMemberActivity.class);
		assertTrue(shownTexts(created).contains("Ben Muster"));
		backToFamily(created);

		assertTrue(shownTexts(family).containsAll(List.of("Anna Muster", "Ben Muster")));
		List<FamilyMember> stored = storedMembers();
		assertEquals(2, stored.size());
		assertEquals("Hauptstr. 1, 12345 Berlin", stored.get(0).getAddress());
		assertTrue(stored.get(0).isOwner());
		assertFalse(stored.get(1).isOwner());
		assertTrue(prefs().getBoolean(app.getString(R.string.HAS_EMERGENCY_FAMILY_MEMBER_KEY), false));
		assertTrue(emergencyData().contains("Anna Muster"));
	}

	@Test
	public void memberWhoseContactWasDeletedIsRemovedWhenTheListComesBack() {
		long anna = ContactsProvider.addContact(app.getContentResolver(), "Anna Muster", null);
		backToFamily(addFromContacts(anna));
		long ben = ContactsProvider.addContact(app.getContentResolver(), "Ben Muster", null);
		backToFamily(addFromContacts(ben));

		app.getContentResolver().delete(contactUri(ben), null, null);
		familyController.pause().stop().restart().resume();
		idle();

		List<String> texts = shownTexts(family);
		assertTrue(texts.contains("Anna Muster"));
		assertFalse(texts.contains("Ben Muster"));
		assertEquals(1, storedMembers().size());
		assertEquals(1, count("ba_contract_data"));
	}

	@Test
	public void sexAndDateOfBirthAreSavedAndThePrecautionsFollowThem() {
		FamilyMemberActivity member = addFromContacts(ContactsProvider.addContact(app.getContentResolver(), "Anna Muster", null));

		clickRow(member, R.string.familyMember_date_of_birth);
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		((WheelView) dialog.findViewById(R.id.pick_dialog_wheel_view_3)).setCurrentItem(1980 - 1900);
		((WheelView) dialog.findViewById(R.id.pick_dialog_wheel_view_2)).setCurrentItem(5);
		((WheelView) dialog.findViewById(R.id.pick_dialog_wheel_view_1)).setCurrentItem(14);
		clickDialogButton(DialogInterface.BUTTON_POSITIVE);

		FamilyMember stored = storedMembers().get(0);
		assertEquals("15.06.1980", stored.getDateOfBirth());
		assertTrue(precautions(stored).contains(CHECK_UP));
		assertFalse(precautions(stored).contains(CERVICAL_SCREENING));

		clickRow(member, R.string.familyMember_sex);
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
		clickDialogButton(DialogInterface.BUTTON_POSITIVE);

		stored = storedMembers().get(0);
		assertEquals(app.getString(R.string.familyMember_sex_female), stored.getSex());
		assertTrue(precautions(stored).contains(CERVICAL_SCREENING));
		assertTrue(stored.hasRecommendedPrecautions());
		assertTrue(shownTexts(member).containsAll(List.of("15.06.1980", app.getString(R.string.familyMember_sex_female))));
	}

	@Test
	public void ownerCheckboxKeepsOneOwnerAndWritesTheEmergencyData() {
		backToFamily(addFromContacts(ContactsProvider.addContact(app.getContentResolver(), "Anna Muster", null)));
		backToFamily(addFromContacts(ContactsProvider.addContact(app.getContentResolver(), "Ben Muster", null)));
		FamilyMemberActivity ben = openMember("Ben Muster");

		CheckBox owner = (CheckBox) ben.findViewById(R.id.checkbox_item_cb);
		assertFalse(owner.isChecked());
		owner.performClick();
		List<FamilyMember> stored = storedMembers();
		assertFalse(stored.get(0).isOwner());
		assertTrue(stored.get(1).isOwner());
		assertTrue(emergencyData().contains("Ben Muster"));
		assertTrue(prefs().getBoolean(app.getString(R.string.HAS_EMERGENCY_FAMILY_MEMBER_KEY), false));

		owner.performClick();
		assertFalse(storedMembers().get(1).isOwner());
		assertFalse(prefs().getBoolean(app.getString(R.string.HAS_EMERGENCY_FAMILY_MEMBER_KEY), true));
	}

	@Test
	public void memberScreenShowsTheContactAndDeletesTheMemberWithItsData() {
		long anna = ContactsProvider.addContact(app.getContentResolver(), "Anna Muster", null);
		FamilyMemberActivity member = addFromContacts(anna);

		clickRow(member, R.string.familyMember_contact_data);
		Intent show = shadowOf(member).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, show.getAction());
		assertEquals(anna, ContentUris.parseId(show.getData()));

		clickMenu(member, R.id.action_delete);
		clickDialogButton(DialogInterface.BUTTON_POSITIVE);
		assertTrue(member.isFinishing());
		assertEquals(0, storedMembers().size());
		assertEquals(0, count("ba_contract_data"));
		assertEquals(0, count("ba_medical_data"));
		assertFalse(prefs().getBoolean(app.getString(R.string.HAS_EMERGENCY_FAMILY_MEMBER_KEY), true));
	}

	@Test
	public void contractDataItemsAreSavedAndShownAgain() {
		FamilyMemberActivity member = addFromContacts(ContactsProvider.addContact(app.getContentResolver(), "Anna Muster", null));
		clickRow(member, R.string.contractData_title);
		ContractDataActivity contract = follow(member, ContractDataActivity.class);

		clickRow(contract, R.string.contractData_item_1);
		typeKeys((EditText) ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.input_dialog_edit_text_et), "A123456789");
		clickDialogButton(DialogInterface.BUTTON_POSITIVE);
		clickRow(contract, R.string.contractData_item_2);
		typeKeys((EditText) ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.input_dialog_edit_text_et), "Allianz");
		clickDialogButton(DialogInterface.BUTTON_POSITIVE);
		clickRow(contract, R.string.contractData_item_3);
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
		clickDialogButton(DialogInterface.BUTTON_POSITIVE);
		checkBox(contract, R.string.contractData_item_4).performClick();

		ContractData stored = storedMembers().get(0).getContractdata();
		assertEquals("A123456789", stored.getInsuranceNumber());
		assertEquals("Allianz", stored.getRiskInsurance());
		assertEquals(app.getString(R.string.contractData_roomTyp_2), stored.getRoomTyp());
		assertTrue(stored.isHasChiefMedicalTreatment());
		assertFalse(stored.isHasTherapyServices());

		// the next start reads them from the database and shows them
		app.getDatabaseAdapter().close();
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

	private SharedPreferences prefs() {
		return app.getSettings();
	}

	private String emergencyData() {
		return prefs().getString(app.getString(R.string.EMERGENCY_FAMILY_MEMBER_KEY), "");
	}

	private List<FamilyMember> storedMembers() {
		return new FamilyMemberDAO(app.getDatabaseAdapter()).readAll();
	}

	private static List<String> precautions(FamilyMember member) {
		List<String> names = new ArrayList<String>();
		for (PrecautionDate precaution : member.getMedicaldata().getRecommendedPrecautions()) {
			names.add(precaution.getExamination());
		}
		return names;
	}

	private int count(String table) {
		DatabaseAdapter db = app.getDatabaseAdapter();
		Cursor cursor = db.debugQuery("SELECT COUNT(*) FROM " + table);
		cursor.moveToFirst();
		int count = cursor.getInt(0);
		cursor.close();
		return count;
	}

	private static Uri contactUri(long id) {
		return ContentUris.withAppendedId(Contacts.CONTENT_URI, id);
	}

	/** Family menu → add → from contacts; the contacts app returns the picked contact. */
	private FamilyMemberActivity addFromContacts(long contactId) {
		clickMenu(family, R.id.action_add);
		clickDialogItem(0);
		Intent pick = shadowOf(family).getNextStartedActivity();
		assertEquals(Intent.ACTION_PICK, pick.getAction());
		shadowOf(family).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(contactUri(contactId)));
		idle();
		return follow(family, FamilyMemberActivity.class);
	}

	/** The member screen is left with Back; the family screen gets its (cancelled) result. */
	private void backToFamily(FamilyMemberActivity member) {
		member.onBackPressed();
		idle();
		assertTrue(member.isFinishing());
		shadowOf(family).receiveResult(member.getIntent(), Activity.RESULT_CANCELED, null);
		idle();
	}

	private FamilyMemberActivity openMember(String name) {
		clickRow(family, name);
		return follow(family, FamilyMemberActivity.class);
	}

	private static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static void click(Activity activity, int id) {
		activity.findViewById(id).performClick();
		idle();
	}

	private static void clickMenu(Activity activity, int id) {
		shadowOf(activity).clickMenuItem(id);
		idle();
	}

	private static void clickDialogItem(int index) {
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(index);
		idle();
	}

	private static void clickDialogButton(int which) {
		ShadowAlertDialog.getLatestAlertDialog().getButton(which).performClick();
		idle();
	}

	private static void clickRow(Activity activity, int label) {
		clickRow(activity, activity.getString(label));
	}

	/** Clicks the row of the screen's list whose title is the given text. */
	private static void clickRow(Activity activity, String label) {
		row(activity, label).performClick();
		idle();
	}

	private static CheckBox checkBox(Activity activity, int label) {
		return (CheckBox) row(activity, activity.getString(label)).findViewById(R.id.checkbox_item_cb);
	}

	private static View row(Activity activity, String label) {
		ViewGroup content = (ViewGroup) activity.findViewById(R.id.fenrovex_content_layout);
		for (int i = 0; i < content.getChildCount(); i++) {
			if (hasText(content.getChildAt(i), label)) {
				return content.getChildAt(i);
			}
		}
		throw new AssertionError("no row " + label + " in " + shownTexts(activity));
	}

	private static boolean hasText(View view, String text) {
		if (view instanceof TextView) {
			return ((TextView) view).getText().toString().equals(text);
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				if (hasText(((ViewGroup) view).getChildAt(i), text)) {
					return true;
				}
			}
		}
		return false;
	}

	/** Types the text key by key, as on the keyboard the field asks for. */
	private static void typeKeys(EditText field, String text) {
		for (KeyEvent event : KeyCharacterMap.load(KeyCharacterMap.VIRTUAL_KEYBOARD).getEvents(text.toCharArray())) {
			field.dispatchKeyEvent(event);
		}
	}

	/** Like AppTestSupport.follow, but gives the controller, to take the screen through its lifecycle. */
	private static <T extends Activity> ActivityController<T> followController(Activity from, Class<T> expected) {
		Intent intent = shadowOf(from).getNextStartedActivity();
		assertNotNull(intent);
		assertEquals(expected.getName(), intent.getComponent().getClassName());
		return Robolectric.buildActivity(expected, intent).setup();
	}
}
