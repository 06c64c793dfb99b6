package de.fenrovex.mediapp;

import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.MediaStore;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.awt.image.BufferedImage;
import java.io.File;
import java.util.List;

import javax.imageio.ImageIO;

import de.fenrovex.mediapp.activity.FenrovexActivity;
import de.fenrovex.mediapp.widget.WheelView;
import host.ContactsProvider;
import host.MediaImagesProvider;

/** The emergency jobs: the emergency screen with the owner's data and contacts, and the emergency call numbers. */
@RunWith(RobolectricTestRunner.class)
public class EmergencyJobsTest {

	private ContentResolver resolver;

	private FamilyActivity family;

	@Before
	public void setUp() throws Exception {
		AppTestSupport.registerHost();
		// AsyncTasks run at once; their onPostExecute waits for the main looper to idle.
		ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
		resolver = RuntimeEnvironment.getApplication().getContentResolver();
	}

	@Test
	public void theEmergencyScreenShowsTheOwnerAndDialsTheOneEmergencyContact() {
		MedicalDataActivity medicalData = ownersMedicalData();
		tapRow(medicalData, "Blutgruppe");
		AlertDialog bloodGroup = ShadowAlertDialog.getLatestAlertDialog();
		((WheelView) bloodGroup.findViewById(R.id.blood_group_picker_values_wheel_view)).setCurrentItem(3);
		((WheelView) bloodGroup.findViewById(R.id.blood_group_picker_signs_wheel_view)).setCurrentItem(1);
		ok(bloodGroup);
		EmergencyContactsListActivity numbers = emergencyNumbers();
		typeNumber(numbers, "0301234");

		EmergencyActivity emergency = emergency(contacts);
		List<String> shown = AppTestSupport.shownTexts(emergency);
		assertTrue(shown.toString(), shown.containsAll(asList("Meine Daten für den Notfall", "Anna Muster",
				"Hauptstr. 1, 10115 Berlin", "AB+", "\u260F 0301234")));
		tapRow(emergency, "Im Notfall anrufen");
		Intent dial = shadowOf(emergency).getNextStartedActivity();
		assertEquals(Intent.ACTION_DIAL, dial.getAction());
		assertEquals(Uri.parse("tel:0301234"), dial.getData());
	}

	@Test
	public void withSeveralEmergencyContactsTheRowOpensTheListToDial() {
		long eva = ContactsProvider.addContact(resolver, "Eva Notfall", null, "030111", Phone.TYPE_HOME,
				"0172222", Phone.TYPE_MOBILE);
		ownersMedicalData();
		EmergencyContactsListActivity numbers = emergencyNumbers();
		// no emergency contact yet: the row shows a dash and dials nothing
		View none = (View) find(emergency(contacts), "Im Notfall anrufen").getParent();
		assertEquals("-", ((TextView) none.findViewById(R.id.navigation_item_with_value_value)).getText().toString());
		assertFalse(none.hasOnClickListeners());

		numbers.findViewById(R.id.action_add).performClick();
		idle();
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
		Intent pick = shadowOf(numbers).getNextStartedActivityForResult().intent;
		shadowOf(numbers).receiveResult(pick, Activity.RESULT_OK,
				new Intent().setData(ContentUris.withAppendedId(ContactsContract.Contacts.CONTENT_URI, eva)));
		idle();
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
		idle();
		typeNumber(numbers, "0301234");

		EmergencyActivity emergency = emergency(contacts);
		tapRow(emergency, "Im Notfall anrufen");
		InEmergencyToCallNumbersActivity list = AppTestSupport.follow(emergency, InEmergencyToCallNumbersActivity.class);
		List<String> shown = AppTestSupport.shownTexts(list);
		assertTrue(shown.toString(), shown.containsAll(asList("0172222", "Eva Notfall (Mobile)", "0301234")));
		tapRow(list, "0172222");
		assertEquals(Uri.parse("tel:0172222"), shadowOf(list).getNextStartedActivity().getData());
		tapRow(list, "0301234");
		Intent dial = shadowOf(list).getNextStartedActivity();
		assertEquals(Intent.ACTION_DIAL, dial.getAction());
		assertEquals(Uri.parse("tel:0301234"), dial.getData());
	}

	@Test
	public void theOwnersPassesAndAllergiesOpenReadOnly() throws Exception {
		MedicalDataActivity medicalData = ownersMedicalData();
		addOrganDonationPass(medicalData);
		tapRow(medicalData, "Allergien");
		AllergyActivity allergies = AppTestSupport.follow(medicalData, AllergyActivity.class);
		idle();
		allergies.findViewById(R.id.action_add).performClick();
		idle();
		tapRow(allergies, "Allergie gegen …");
		AlertDialog against = ShadowAlertDialog.getLatestAlertDialog();
		((EditText) against.findViewById(R.id.input_dialog_edit_text_et)).setText("Penicillin");
		ok(against);

		AppTestSupport.navigate(family, R.string.menu_emergency);
		EmergencyActivity emergency = AppTestSupport.follow(family, EmergencyActivity.class);
		tapRow(emergency, "Organspendeausweis");
		PassActivity pass = AppTestSupport.follow(emergency, PassActivity.class);
		idle();
		assertEquals("Organspendeausweis", pass.getTitle().toString());
		assertEquals(1, ((ViewPager) pass.findViewById(R.id.pass_layout_view_pager)).getAdapter().getCount());
		assertNull(pass.findViewById(R.id.action_add));
		tapRow(emergency, "Patientenverfügung");
		PassActivity provision = AppTestSupport.follow(emergency, PassActivity.class);
		idle();
		assertTrue(AppTestSupport.shownTexts(provision).contains("Hier sehen Sie die hinterlegten Fotos."));
		assertNull(provision.findViewById(R.id.action_add));

		tapRow(emergency, "Allergien");
		AllergyActivity shown = AppTestSupport.follow(emergency, AllergyActivity.class);
		idle();
		assertTrue(AppTestSupport.shownTexts(shown).contains("Penicillin"));
		assertFalse(find(shown, "Penicillin").hasOnClickListeners());
		assertNull(shown.findViewById(R.id.action_add));
	}

	@Test
	public void aPassOfAnotherFamilyMemberLeavesTheOwnersEmergencyData() throws Exception {
		ownersMedicalData();
		addOrganDonationPass(membersMedicalData("Ben Muster", "Nebenstr. 2, 10117 Berlin"));

		EmergencyActivity emergency = emergency(family);
		List<String> shown = AppTestSupport.shownTexts(emergency);
		assertTrue(shown.toString(), shown.contains("Anna Muster"));
		assertFalse(shown.toString(), shown.contains("Ben Muster"));
		tapRow(emergency, "Organspendeausweis");
		PassActivity pass = AppTestSupport.follow(emergency, PassActivity.class);
		assertTrue(AppTestSupport.shownTexts(pass).contains("Hier sehen Sie die hinterlegten Fotos."));
	}

	@Test
	public void theEmergencyCallNumbersDialTheirNumbers() {
		HomeActivity home = AppTestSupport.launch();
		EmergencyActivity emergency = emergency(home);
		tapRow(emergency, "Notrufnummern");
		EmergencyCallnumbersActivity callNumbers = AppTestSupport.follow(emergency, EmergencyCallnumbersActivity.class);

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

	/**
	 * From the start to a password and a first family member, the owner; returns the owner's medical
	 * data screen.
	 */
	private MedicalDataActivity ownersMedicalData() {
		family = AppTestSupport.setPassword(AppTestSupport.launch(), "geheim123");
		idle();
		return membersMedicalData("Anna Muster", "Hauptstr. 1, 10115 Berlin");
	}

	/** A family member added from the phone book as FamilyActivity does; returns its medical data screen. */
	private MedicalDataActivity membersMedicalData(String name, String address) {
		long contact = ContactsProvider.addContact(resolver, name, address, "030123456", Phone.TYPE_HOME);
		family.findViewById(R.id.action_add).performClick();
		idle();
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
		Intent pick = shadowOf(family).getNextStartedActivityForResult().intent;
		shadowOf(family).receiveResult(pick, Activity.RESULT_OK,
				new Intent().setData(ContentUris.withAppendedId(ContactsContract.Contacts.CONTENT_URI, contact)));
		FamilyMemberActivity member = AppTestSupport.follow(family, FamilyMemberActivity.class);
		idle();
		tapRow(member, "Medizinische Daten");
		return AppTestSupport.follow(member, MedicalDataActivity.class);
	}

	/** Medical data → organ donation pass → a photo from the gallery. */
	private static void addOrganDonationPass(MedicalDataActivity medicalData) throws Exception {
		tapRow(medicalData, "Organspendeausweis");
		PassActivity organDonation = AppTestSupport.follow(medicalData, PassActivity.class);
		idle();
		organDonation.findViewById(R.id.action_add).performClick();
		idle();
		pickFromGallery(organDonation);
	}

	/** Through the spinner to the contacts screen and its emergency numbers list. */
	private EmergencyContactsListActivity emergencyNumbers() {
		AppTestSupport.navigate(family, R.string.menu_contacts);
		contacts = AppTestSupport.follow(family, ContactsActivity.class);
		tapRow(contacts, "Im Notfall anrufen");
		EmergencyContactsListActivity numbers = AppTestSupport.follow(contacts, EmergencyContactsListActivity.class);
		idle();
		return numbers;
	}

	private static void typeNumber(EmergencyContactsListActivity numbers, String number) {
		numbers.findViewById(R.id.action_add).performClick();
		idle();
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
		idle();
		AlertDialog input = ShadowAlertDialog.getLatestAlertDialog();
		((EditText) input.findViewById(R.id.input_dialog_edit_text_et)).setText(number);
		ok(input);
	}

	private static EmergencyActivity emergency(FenrovexActivity from) {
		AppTestSupport.navigate(from, R.string.menu_emergency);
		return AppTestSupport.follow(from, EmergencyActivity.class);
	}

	/** The gallery: the user picks a picture from the photo source dialog's first item. */
	private static void pickFromGallery(Activity activity) throws Exception {
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
		Intent gallery = shadowOf(activity).getNextStartedActivityForResult().intent;
		assertEquals(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, gallery.getData());
		File picture = new File(Environment.getExternalStorageDirectory(), "DCIM/IMG_" + System.nanoTime() + ".jpg");
		picture.getParentFile().mkdirs();
		assertTrue(ImageIO.write(new BufferedImage(60, 40, BufferedImage.TYPE_INT_RGB), "jpg", picture));
		shadowOf(activity).receiveResult(gallery, Activity.RESULT_OK,
				new Intent().setData(MediaImagesProvider.addImage(picture.getPath())));
		idle();
	}

	/** Taps the row (or view) that shows the given text. */
	private static void tapRow(Activity activity, String text) {
		View view = find(activity, text);
		assertNotNull("no view shows " + text, view);
		while (!view.hasOnClickListeners()) {
			view = (View) view.getParent();
		}
		view.performClick();
		idle();
	}

	private static View find(Activity activity, String text) {
		idle();
		return find(activity.getWindow().getDecorView(), text);
	}

	private static View find(View view, String text) {
		if (view instanceof TextView && view.isShown() && ((TextView) view).getText().toString().equals(text)) {
			return view;
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				View found = find(((ViewGroup) view).getChildAt(i), text);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}

	private static void ok(AlertDialog dialog) {
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle();
	}

	private static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}
}
