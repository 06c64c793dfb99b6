/*
 * Checks the emergency screen under Robolectric by building data through the ordinary screens,
 * then reading what the emergency view shows and which intents its rows start. The owner's data
 * come from AppTestSupport.medicalData. Emergency contacts are added through the contacts screen's
 * emergency list, and contacts to pick from are put into Robolectric's content resolver through
 * ContactsProvider. The contacts field links two helpers: emergencyNumbers sets it, so
 * emergency(contacts) can only be called after that. Dial checks take the next started activity
 * and compare its action and tel: URI.
 */
package de.fenrovex.mediapp;

import static de.fenrovex.mediapp.AppTestSupport.addMember;
import static de.fenrovex.mediapp.AppTestSupport.click;
import static de.fenrovex.mediapp.AppTestSupport.clickDialogItem;
import static de.fenrovex.mediapp.AppTestSupport.family;
import static de.fenrovex.mediapp.AppTestSupport.find;
import static de.fenrovex.mediapp.AppTestSupport.idle;
import static de.fenrovex.mediapp.AppTestSupport.input;
import static de.fenrovex.mediapp.AppTestSupport.medicalData;
import static de.fenrovex.mediapp.AppTestSupport.ok;
import static de.fenrovex.mediapp.AppTestSupport.pickContact;
import static de.fenrovex.mediapp.AppTestSupport.pickFromGallery;
import static de.fenrovex.mediapp.AppTestSupport.tapRow;
import static de.fenrovex.mediapp.AppTestSupport.wheel;
import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.ContentResolver;
import android.content.Intent;
import android.net.Uri;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.List;

import de.fenrovex.mediapp.activity.FenrovexActivity;
import host.ContactsProvider;

/** The emergency jobs: the emergency screen with the owner's data and contacts, and the emergency call numbers. */
@RunWith(RobolectricTestRunner.class)
public class EmergencyJobsTest {

	/**
	 * Set anew in each setUp, after AppTestSupport.setUp, and used to add contacts that can be
	 * picked.
	 */
	private ContentResolver resolver;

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
	public void theEmergencyScreenShowsTheOwnerAndDialsTheOneEmergencyContact() {
		MedicalDataActivity medicalData = medicalData();
		tapRow(medicalData, "Blutgruppe");
		AlertDialog bloodGroup = ShadowAlertDialog.getLatestAlertDialog();
		// Value item 3 with sign item 1 is expected to show as "AB+" on the emergency screen
		// below.
		wheel(bloodGroup, R.id.blood_group_picker_values_wheel_view).setCurrentItem(3);
		wheel(bloodGroup, R.id.blood_group_picker_signs_wheel_view).setCurrentItem(1);
		ok(bloodGroup);
		EmergencyContactsListActivity numbers = emergencyNumbers();
		typeNumber(numbers, "0301234");

		// Started from the contacts screen that emergencyNumbers left in the contacts field.
		EmergencyActivity emergency = emergency(contacts);
		List<String> shown = AppTestSupport.shownTexts(emergency);
		assertTrue(shown.toString(), shown.containsAll(asList("Meine Daten für den Notfall", "Anna Muster",
				"Hauptstr. 1, 10115 Berlin", "AB+", "\u260F 0301234")));
		// With a single emergency contact, the row starts ACTION_DIAL with that number directly
		// rather than opening a list.
		tapRow(emergency, "Im Notfall anrufen");
		Intent dial = shadowOf(emergency).getNextStartedActivity();
		assertEquals(Intent.ACTION_DIAL, dial.getAction());
		assertEquals(Uri.parse("tel:0301234"), dial.getData());
	}

	@Test
	public void withSeveralEmergencyContactsTheRowOpensTheListToDial() {
		// The contact gets a home number and a mobile number. The returned id is what pickContact
		// uses below.
		long eva = ContactsProvider.addContact(resolver, "Eva Notfall", null, "030111", Phone.TYPE_HOME,
				"0172222", Phone.TYPE_MOBILE);
		medicalData();
		EmergencyContactsListActivity numbers = emergencyNumbers();
		// no emergency contact yet: the row shows a dash and dials nothing (seen from the family screen, so
		// that the contacts screen's spinner still changes to the emergency entry below, as on a device)
		View none = (View) find(emergency(family), "Im Notfall anrufen").getParent();
		assertEquals("-", ((TextView) none.findViewById(R.id.navigation_item_with_value_value)).getText().toString());
		assertFalse(none.hasOnClickListeners());

		click(numbers, R.id.action_add);
		// Item 0 of the add dialog picks from the contacts, while typeNumber uses item 1 to enter
		// a number by hand.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
		pickContact(numbers, eva);
		// Of the contact's numbers, item 1 is expected to be the mobile 0172222, as the list check
		// below shows.
		clickDialogItem(1);
		// A second emergency contact makes the emergency row open a list instead of dialing.
		typeNumber(numbers, "0301234");

		EmergencyActivity emergency = emergency(contacts);
		tapRow(emergency, "Im Notfall anrufen");
		InEmergencyToCallNumbersActivity list = AppTestSupport.follow(emergency, InEmergencyToCallNumbersActivity.class);
		List<String> shown = AppTestSupport.shownTexts(list);
		assertTrue(shown.toString(), shown.containsAll(asList("0172222", "Eva Notfall (Mobile)", "0301234")));
		// Each tap is followed by taking the next started activity, so each dial check sees
		// exactly one intent.
		tapRow(list, "0172222");
		assertEquals(Uri.parse("tel:0172222"), shadowOf(list).getNextStartedActivity().getData());
		tapRow(list, "0301234");
		Intent dial = shadowOf(list).getNextStartedActivity();
		assertEquals(Intent.ACTION_DIAL, dial.getAction());
		assertEquals(Uri.parse("tel:0301234"), dial.getData());
	}

	@Test
	public void theOwnersPassesAndAllergiesOpenReadOnly() throws Exception {
		MedicalDataActivity medicalData = medicalData();
		// The gallery photo added here is the single page that the pass pager is expected to hold
		// further down.
		addOrganDonationPass(medicalData);
		tapRow(medicalData, "Allergien");
		AllergyActivity allergies = AppTestSupport.follow(medicalData, AllergyActivity.class);
		idle();
		click(allergies, R.id.action_add);
		tapRow(allergies, "Allergie gegen …");
		input(ShadowAlertDialog.getLatestAlertDialog(), "Penicillin");

		AppTestSupport.navigate(family, R.string.menu_emergency);
		EmergencyActivity emergency = AppTestSupport.follow(family, EmergencyActivity.class);
		tapRow(emergency, "Organspendeausweis");
		PassActivity pass = AppTestSupport.follow(emergency, PassActivity.class);
		idle();
		assertEquals("Organspendeausweis", pass.getTitle().toString());
		// There is one page for the one photo, and no add action, so the pass opens view-only.
		assertEquals(1, ((ViewPager) pass.findViewById(R.id.pass_layout_view_pager)).getAdapter().getCount());
		assertNull(pass.findViewById(R.id.action_add));
		tapRow(emergency, "Patientenverfügung");
		PassActivity provision = AppTestSupport.follow(emergency, PassActivity.class);
		idle();
		// The patient provision has no photo added, yet it opens the same view-only pass screen
		// with its hint text.
		assertTrue(AppTestSupport.shownTexts(provision).contains("Hier sehen Sie die hinterlegten Fotos."));
		assertNull(provision.findViewById(R.id.action_add));

		tapRow(emergency, "Allergien");
		AllergyActivity shown = AppTestSupport.follow(emergency, AllergyActivity.class);
		idle();
		assertTrue(AppTestSupport.shownTexts(shown).contains("Penicillin"));
		// The allergy row has no click listener, so the allergy cannot be edited from the
		// emergency side.
		assertFalse(find(shown, "Penicillin").hasOnClickListeners());
		assertNull(shown.findViewById(R.id.action_add));
	}

	@Test
	public void aPassOfAnotherFamilyMemberLeavesTheOwnersEmergencyData() throws Exception {
		medicalData();
		// The pass goes to a second member through that member's own medical data screen.
		addOrganDonationPass(medicalData(addMember("Ben Muster", "Nebenstr. 2, 10117 Berlin")));

		EmergencyActivity emergency = emergency(family);
		List<String> shown = AppTestSupport.shownTexts(emergency);
		// The emergency screen keeps showing the owner, not the member whose pass was just added.
		assertTrue(shown.toString(), shown.contains("Anna Muster"));
		assertFalse(shown.toString(), shown.contains("Ben Muster"));
		tapRow(emergency, "Organspendeausweis");
		PassActivity pass = AppTestSupport.follow(emergency, PassActivity.class);
		// The owner has no photo, so the hint text is expected here, as for the photo-less
		// provision in the test above.
		assertTrue(AppTestSupport.shownTexts(pass).contains("Hier sehen Sie die hinterlegten Fotos."));
	}

	@Test
	public void theEmergencyCallNumbersDialTheirNumbers() {
		HomeActivity home = AppTestSupport.launch();
		EmergencyActivity emergency = emergency(home);
		tapRow(emergency, "Notrufnummern");
		EmergencyCallnumbersActivity callNumbers = AppTestSupport.follow(emergency, EmergencyCallnumbersActivity.class);

		// Each pair holds a row label and the tel: URI its tap must dial. The loop takes one
		// started intent per row.
		String[][] rows = { { "Rettungsdienst und Feuerwehr", "tel:112" }, { "Polizei", "tel:110" },
				{ "Ärztlicher Bereitschaftsdienst", "tel:116117" }, { "Giftnotruf", "tel:03019240" } };
		for (String[] row : rows) {
			tapRow(callNumbers, row[0]);
			Intent dial = shadowOf(callNumbers).getNextStartedActivity();
			assertEquals(Intent.ACTION_DIAL, dial.getAction());
			assertEquals(Uri.parse(row[1]), dial.getData());
		}
	}

	// ---------------------------------------------------------------------------------------------

	private ContactsActivity contacts;

	/** Medical data → organ donation pass → a photo from the gallery. */
	private static void addOrganDonationPass(MedicalDataActivity medicalData) throws Exception {
		tapRow(medicalData, "Organspendeausweis");
		PassActivity organDonation = AppTestSupport.follow(medicalData, PassActivity.class);
		idle();
		click(organDonation, R.id.action_add);
		pickFromGallery(organDonation);
	}

	/** Through the spinner to the contacts screen and its emergency numbers list. */
	private EmergencyContactsListActivity emergencyNumbers() {
		// Stores the contacts screen in the contacts field, from which tests later open the
		// emergency screen.
		AppTestSupport.navigate(family, R.string.menu_contacts);
		contacts = AppTestSupport.follow(family, ContactsActivity.class);
		tapRow(contacts, "Im Notfall anrufen");
		EmergencyContactsListActivity numbers = AppTestSupport.follow(contacts, EmergencyContactsListActivity.class);
		idle();
		return numbers;
	}

	/**
	 * Adds an emergency contact by hand: item 1 of the add dialog leads to a text input for the
	 * number.
	 */
	private static void typeNumber(EmergencyContactsListActivity numbers, String number) {
		click(numbers, R.id.action_add);
		clickDialogItem(1);
		input(ShadowAlertDialog.getLatestAlertDialog(), number);
	}

	/**
	 * Opens the emergency screen through the menu of whichever screen is given, such as family,
	 * contacts or home.
	 */
	private static EmergencyActivity emergency(FenrovexActivity from) {
		AppTestSupport.navigate(from, R.string.menu_emergency);
		return AppTestSupport.follow(from, EmergencyActivity.class);
	}
}
