/*
 * Walks through the dental status, prosthesis, glasses, X-ray and treatment screens the way a user
 * would, starting each time from the medical data screen. A test taps a row, follows the started
 * activity, fills its dialogs through the AppTestSupport helpers, then checks both the texts shown
 * and the stored rows read with queryOne. Results of child screens are handed back to the overview
 * by hand with receiveResult. So each test peeks the starting intent before following it and
 * passes it back once the child finishes. AppTestSupport.setUp and tearDown run around every test,
 * so each test starts from its own prepared state.
 */
package de.fenrovex.mediapp;

import static de.fenrovex.mediapp.AppTestSupport.back;
import static de.fenrovex.mediapp.AppTestSupport.clickMenu;
import static de.fenrovex.mediapp.AppTestSupport.find;
import static de.fenrovex.mediapp.AppTestSupport.followForResult;
import static de.fenrovex.mediapp.AppTestSupport.idle;
import static de.fenrovex.mediapp.AppTestSupport.idleFor;
import static de.fenrovex.mediapp.AppTestSupport.input;
import static de.fenrovex.mediapp.AppTestSupport.medicalData;
import static de.fenrovex.mediapp.AppTestSupport.ok;
import static de.fenrovex.mediapp.AppTestSupport.pickContact;
import static de.fenrovex.mediapp.AppTestSupport.pickDate;
import static de.fenrovex.mediapp.AppTestSupport.pickFromGallery;
import static de.fenrovex.mediapp.AppTestSupport.pickWheels;
import static de.fenrovex.mediapp.AppTestSupport.queryOne;
import static de.fenrovex.mediapp.AppTestSupport.takePhoto;
import static de.fenrovex.mediapp.AppTestSupport.tapRow;
import static de.fenrovex.mediapp.AppTestSupport.type;
import static de.fenrovex.mediapp.AppTestSupport.wheel;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Environment;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.nio.file.Files;
import java.util.List;

import host.ContactsProvider;
import host.MediaImagesProvider;
import uk.co.senab.photoview.PhotoView;

/** The jobs of dental status, prosthesis, glasses, X-ray and treatments, from the medical data screen. */
@RunWith(RobolectricTestRunner.class)
public class DentalXRayJobsTest {

	@Before
	public void setUp() throws Exception {
		AppTestSupport.setUp();
	}

	@After
	public void tearDown() {
		AppTestSupport.tearDown();
	}

	@Test
	public void dentalStatusShowsTheTeethAndSavesAPickedStatus() {
		MedicalDataActivity medicalData = medicalData();
		tapRow(medicalData, "Zahnstatus");
		DentalStatusActivity dental = AppTestSupport.follow(medicalData, DentalStatusActivity.class);
		List<String> texts = AppTestSupport.shownTexts(dental);
		// The labels are built by string concatenation, so quadrant 2 and tooth 6 give "26", not
		// 8; the loops expect all 32 labels from "11" to "48".
		for (int quadrant = 1; quadrant <= 4; quadrant++) {
			for (int tooth = 1; tooth <= 8; tooth++) {
				assertTrue(texts.contains("" + quadrant + tooth));
			}
		}

		// The label view sits inside its row, so its parent is the row. That row's own status view
		// is clicked, not the first one in the layout.
		View tooth26 = (View) find(dental.getWindow().getDecorView(), "26").getParent();
		tooth26.findViewById(R.id.dental_status_item_status).performClick();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		// The dialog heading names the jaw side and tooth number of the tapped row.
		assertTrue(AppTestSupport.shownTexts(dental).contains("Oberkiefer links - Zahn 26"));
		ImageView jaw = (ImageView) dialog.findViewById(R.id.dentalstatus_picker_imageview);
		assertEquals(R.drawable.upper_jaw, shadowOf(jaw.getDrawable()).getCreatedFromResId());
		// Turning the wheel to index 3 must show "Krone" in the dialog before it is confirmed.
		wheel(dialog, R.id.dental_status_picker_wheel_view).setCurrentItem(3);
		assertEquals("Krone", ((TextView) dialog.findViewById(R.id.dentalstatus_picker_textview)).getText().toString());
		ok(dialog);

		// The picked status is shown and stored as "k". Tooth 36, which was not touched, keeps an
		// empty status, so only the tapped tooth changes.
		assertEquals("k", ((TextView) tooth26.findViewById(R.id.dental_status_item_status)).getText().toString());
		assertEquals("k", queryOne("SELECT status FROM ba_tooth WHERE number = ?", "26"));
		assertEquals("", queryOne("SELECT status FROM ba_tooth WHERE number = ?", "36"));
	}

	@Test
	public void prosthesisIsAddedNamedAndDeletedAndItsPassOpens() {
		MedicalDataActivity medicalData = medicalData();
		tapRow(medicalData, "Zahnersatz");
		ProstheseActivity prosthese = AppTestSupport.follow(medicalData, ProstheseActivity.class);
		// With no prosthesis stored, the list shows only its introduction text.
		assertTrue(AppTestSupport.shownTexts(prosthese).contains("Tippen Sie auf +, um einen Zahnersatz hinzuzufügen."));

		clickMenu(prosthese, R.id.action_add);
		tapRow(prosthese, "Art der Prothese");
		input(ShadowAlertDialog.getLatestAlertDialog(), "Teilprothese Oberkiefer");
		assertTrue(AppTestSupport.shownTexts(prosthese).contains("Teilprothese Oberkiefer"));
		// The typed name appears in the list at once and is written to the typ column.
		assertEquals("Teilprothese Oberkiefer", queryOne("SELECT typ FROM ba_prosthese"));

		prosthese.findViewById(R.id.prosthese_item_delete).performClick();
		// Deleting asks for confirmation; only after the OK does the row go and the introduction
		// text come back.
		ok(ShadowAlertDialog.getLatestAlertDialog());
		assertEquals("0", queryOne("SELECT count(*) FROM ba_prosthese"));
		assertTrue(AppTestSupport.shownTexts(prosthese).contains("Tippen Sie auf +, um einen Zahnersatz hinzuzufügen."));

		tapRow(prosthese, "Zahnersatzpass");
		PassActivity pass = AppTestSupport.follow(prosthese, PassActivity.class);
		idle();
		// The pass screen is given an idle pass before its title is read.
		assertEquals("Zahnersatzpass", pass.getTitle().toString());
	}

	@Test
	public void glassesAreListedNewestFirstEditedAndDeletedWithTheirPass() throws Exception {
		MedicalDataActivity medicalData = medicalData();
		tapRow(medicalData, "Brillen");
		GlassesOverviewActivity overview = AppTestSupport.follow(medicalData, GlassesOverviewActivity.class);
		assertTrue(AppTestSupport.shownTexts(overview).contains("Tippen Sie auf +, um eine Brille hinzuzufügen."));

		clickMenu(overview, R.id.action_add);
		// The intent is peeked, not consumed, so it can be handed back to the overview when this
		// pair is left.
		Intent first = shadowOf(overview).peekNextStartedActivity();
		GlassesActivity glasses = AppTestSupport.follow(overview, GlassesActivity.class);
		tapRow(glasses, "Marke");
		input(ShadowAlertDialog.getLatestAlertDialog(), "Fielmann");
		tapRow(glasses, "Kaufdatum");
		pickDate(ShadowAlertDialog.getLatestAlertDialog(), 15, 3, 2023);
		tapRow(glasses, "Gläser");
		input(ShadowAlertDialog.getLatestAlertDialog(), "Gleitsicht");
		tapRow(glasses, "Fassung");
		input(ShadowAlertDialog.getLatestAlertDialog(), "Titan");
		// The numeric fields are opened by clicking their views. Each wheel pick must end up as
		// the value asserted below: +2.25 for the right sphere, -0.50 for the left cylinder and
		// 1.75 for the right addition.
		glasses.findViewById(R.id.glasses_item_sphere_right).performClick();
		pickWheels(ShadowAlertDialog.getLatestAlertDialog(), 1, 2, 1);
		glasses.findViewById(R.id.glasses_item_cylinder_left).performClick();
		pickWheels(ShadowAlertDialog.getLatestAlertDialog(), 0, 0, 2);
		glasses.findViewById(R.id.glasses_item_addition_right).performClick();
		pickWheels(ShadowAlertDialog.getLatestAlertDialog(), -1, 1, 3);
		glasses.findViewById(R.id.glasses_item_axis_right).performClick();
		input(ShadowAlertDialog.getLatestAlertDialog(), "90");
		glasses.findViewById(R.id.glasses_item_pd_left).performClick();
		input(ShadowAlertDialog.getLatestAlertDialog(), "32");

		List<String> texts = AppTestSupport.shownTexts(glasses);
		for (String value : new String[] { "Fielmann", "15.03.2023", "Gleitsicht", "Titan", "+2.25", "-0.50", "1.75",
				"90°", "32" }) {
			assertTrue(value + " in " + texts, texts.contains(value));
		}
		// All columns are joined with '|' so one query checks every field. The axis is stored as
		// 90, while the screen shows 90°.
		assertEquals("Fielmann|15.03.2023|Gleitsicht|Titan|+2.25|-0.50|1.75|90|32",
				queryOne("SELECT mark || '|' || buyDate || '|' || glass || '|' || frame || '|' || sphereRight || '|'"
						+ " || cylinderLeft || '|' || additionRight || '|' || axisRight || '|' || pdLeft FROM ba_glasses"));

		// the pass of this pair holds its photo
		tapRow(glasses, "Brillenpass");
		PassActivity pass = AppTestSupport.follow(glasses, PassActivity.class);
		idle();
		clickMenu(pass, R.id.action_add);
		pickFromGallery(pass);
		String glassesId = queryOne("SELECT _id FROM ba_glasses");
		// The photo row points to this pair's _id as its parent and records the pass name as its
		// type.
		assertEquals(glassesId + "|Brillenpass", queryOne("SELECT parent_id || '|' || typ FROM ba_foto_url"));
		back(glasses, overview, first);

		// a second pair is listed above the first
		clickMenu(overview, R.id.action_add);
		Intent second = shadowOf(overview).peekNextStartedActivity();
		glasses = AppTestSupport.follow(overview, GlassesActivity.class);
		tapRow(glasses, "Marke");
		input(ShadowAlertDialog.getLatestAlertDialog(), "Apollo");
		back(glasses, overview, second);
		texts = AppTestSupport.shownTexts(overview);
		// The newer pair must be listed above the older one.
		assertTrue(texts.indexOf("Apollo") >= 0 && texts.indexOf("Apollo") < texts.indexOf("Fielmann"));
		// In the overview, the entry two places after the first pair's brand is its right sphere
		// value.
		assertEquals("+2.25", texts.get(texts.indexOf("Fielmann") + 2));

		// deleting the first pair deletes its photos too
		tapRow(overview, "Fielmann");
		Intent edit = shadowOf(overview).peekNextStartedActivity();
		glasses = AppTestSupport.follow(overview, GlassesActivity.class);
		assertTrue(AppTestSupport.shownTexts(glasses).contains("Gleitsicht"));
		clickMenu(glasses, R.id.action_delete);
		ok(ShadowAlertDialog.getLatestAlertDialog());
		// Deleting after the confirmation finishes the edit screen.
		assertTrue(glasses.isFinishing());
		// The overview is given a cancelled result, and the assertions below still require it to
		// have reloaded the list.
		shadowOf(overview).receiveResult(edit, Activity.RESULT_CANCELED, null);
		texts = AppTestSupport.shownTexts(overview);
		assertFalse(texts.contains("Fielmann"));
		assertTrue(texts.contains("Apollo"));
		assertEquals("Apollo", queryOne("SELECT group_concat(mark) FROM ba_glasses"));
		// The photo attached through the pass is deleted together with its pair.
		assertEquals("0", queryOne("SELECT count(*) FROM ba_foto_url"));
	}

	@Test
	public void xRayIsRecordedWithAllFieldsAndACameraPicture() throws Exception {
		MedicalDataActivity medicalData = medicalData();
		// A contact with a work phone is added to the test contacts provider; its returned id is
		// what pickContact hands back to the X-ray screen.
		long doctor = ContactsProvider.addContact(medicalData.getContentResolver(), "Dr. Hans Röntgen", null,
				"0301111", Phone.TYPE_WORK);
		tapRow(medicalData, "Röntgenpass");
		XRayOverviewActivity overview = AppTestSupport.follow(medicalData, XRayOverviewActivity.class);
		clickMenu(overview, R.id.action_add);
		Intent add = shadowOf(overview).peekNextStartedActivity();
		XRayActivity xray = AppTestSupport.follow(overview, XRayActivity.class);

		select(xray, R.id.xray_item_bodypart_item, "Kopf");
		select(xray, R.id.xray_item_bodysubpart_item, "Schädel");
		select(xray, R.id.xray_item_type_item, "Computertomographie (CT)");
		xray.findViewById(R.id.xray_item_date_item).performClick();
		pickDate(ShadowAlertDialog.getLatestAlertDialog(), 2, 5, 2022);
		xray.findViewById(R.id.xray_item_doctor_item).performClick();
		// The first entry of the doctor dialog starts the contact pick, answered by pickContact
		// with the contact added above.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
		pickContact(xray, doctor);
		type(xray, R.id.xray_item_reason, "Sturz vom Fahrrad");
		type(xray, R.id.xray_item_note, "Keine Fraktur");
		xray.findViewById(R.id.xray_item_add_picture_btn).performClick();
		takePhoto(xray);

		List<String> texts = AppTestSupport.shownTexts(xray);
		assertTrue(texts.contains("02.05.2022"));
		assertTrue(texts.contains("Dr. Hans Röntgen"));
		assertTrue(texts.contains("Neues Bild"));

		xray.findViewById(R.id.xray_item_image_view).performClick();
		// getNextStartedActivity consumes the intent. Its "photo" extra holds the path of the
		// picture taken above.
		Intent show = shadowOf(xray).getNextStartedActivity();
		String path = show.getStringExtra("photo");
		// The camera picture must be saved as an existing file named Roentgenpass followed by
		// digits and .jpg.
		assertTrue(path, new File(path).getName().matches("Roentgenpass\\d+\\.jpg") && new File(path).exists());
		// Building PhotoActivity from the same intent checks that the full view loads a drawable
		// from that path.
		PhotoActivity photo = Robolectric.buildActivity(PhotoActivity.class, show).setup().get();
		PhotoView full = (PhotoView) ((ViewGroup) photo.findViewById(android.R.id.content)).getChildAt(0);
		assertNotNull(full.getDrawable());

		clickMenu(xray, R.id.action_save);
		// Saving sets RESULT_CODE_SAVED and finishes; that code is then passed to the overview,
		// which shows the saved message and the body part and subpart.
		assertEquals(XRayActivity.RESULT_CODE_SAVED, shadowOf(xray).getResultCode());
		assertTrue(xray.isFinishing());
		shadowOf(overview).receiveResult(add, XRayActivity.RESULT_CODE_SAVED, null);
		texts = AppTestSupport.shownTexts(overview);
		assertTrue(texts.contains("Die Aufnahme wurde gespeichert."));
		assertTrue(texts.contains("Kopf"));
		assertTrue(texts.contains("Schädel"));
		// Every field is joined with '|' in one query. The image column must hold exactly the path
		// passed to the photo view.
		assertEquals("Kopf|Schädel|Computertomographie (CT)|02.05.2022|Dr. Hans Röntgen|Sturz vom Fahrrad|Keine Fraktur|" + path,
				queryOne("SELECT bodypart || '|' || bodysubpart || '|' || type || '|' || date || '|' || doctor || '|'"
						+ " || reason || '|' || note || '|' || image FROM ba_xrayitem"));
	}

	@Test
	public void xRaysAreGroupedByBodypartWithoutOneLastAndAnEditedOneIsDeleted() throws Exception {
		MedicalDataActivity medicalData = medicalData();
		tapRow(medicalData, "Röntgenpass");
		XRayOverviewActivity overview = AppTestSupport.follow(medicalData, XRayOverviewActivity.class);
		clickMenu(overview, R.id.action_add);
		Intent add = shadowOf(overview).peekNextStartedActivity();
		XRayActivity xray = AppTestSupport.follow(overview, XRayActivity.class);
		xray.findViewById(R.id.xray_item_add_picture_btn).performClick();
		// The first recording gets only a gallery picture and no body part; the second gets only
		// the neck.
		pickFromGallery(xray);
		assertTrue(AppTestSupport.shownTexts(xray).contains("Neues Bild"));
		clickMenu(xray, R.id.action_save);
		shadowOf(overview).receiveResult(add, shadowOf(xray).getResultCode(), null);
		clickMenu(overview, R.id.action_add);
		add = shadowOf(overview).peekNextStartedActivity();
		xray = AppTestSupport.follow(overview, XRayActivity.class);
		select(xray, R.id.xray_item_bodypart_item, "Hals");
		clickMenu(xray, R.id.action_save);
		shadowOf(overview).receiveResult(add, shadowOf(xray).getResultCode(), null);

		List<String> texts = AppTestSupport.shownTexts(overview);
		int neck = texts.indexOf("Hals");
		int none = texts.indexOf("Kein Körperteil angegeben");
		// The group for recordings without a body part must come after the neck group.
		assertTrue(texts.toString(), neck >= 0 && none > neck);
		// A gallery pick is also stored under a Roentgenpass file name, not under the picked
		// file's own path.
		assertTrue(queryOne("SELECT image FROM ba_xrayitem WHERE bodypart = ''").matches(".*/Roentgenpass\\d+\\.jpg"));

		// the recording without body part, opened, edited and deleted (once the earlier croutons are gone)
		idleFor(10000);
		ListView list = (ListView) overview.findViewById(R.id.xray_overview_list);
		// Position 3 is taken as the recording without a body part, which the assertion above
		// places after the neck group.
		list.performItemClick(null, 3, 0);
		idle();
		Intent edit = shadowOf(overview).peekNextStartedActivity();
		xray = AppTestSupport.follow(overview, XRayActivity.class);
		assertTrue(AppTestSupport.shownTexts(xray).contains("Neues Bild"));
		// The note is changed before deleting, so deleting an edited recording must still remove
		// it rather than save it.
		type(xray, R.id.xray_item_note, "doppelt");
		clickMenu(xray, R.id.action_delete);
		ok(ShadowAlertDialog.getLatestAlertDialog());
		assertEquals(XRayActivity.RESULT_CODE_DELETED, shadowOf(xray).getResultCode());
		// The deleted result code makes the overview show the deleted message; only the neck
		// recording is left.
		shadowOf(overview).receiveResult(edit, XRayActivity.RESULT_CODE_DELETED, null);
		texts = AppTestSupport.shownTexts(overview);
		assertTrue(texts.contains("Die Aufnahme wurde gelöscht."));
		assertFalse(texts.toString(), texts.contains("Kein Körperteil angegeben"));
		assertTrue(texts.contains("Hals"));
		assertEquals("Hals", queryOne("SELECT group_concat(bodypart) FROM ba_xrayitem"));
	}

	@Test
	@GraphicsMode(GraphicsMode.Mode.NATIVE) // the start's graphics, in which a file that is no picture decodes to nothing
	public void aNewXRayLeavesNothingWhenThePickIsCancelledAndSavingDeclined() throws Exception {
		MedicalDataActivity medicalData = medicalData();
		tapRow(medicalData, "Röntgenpass");
		XRayOverviewActivity overview = AppTestSupport.follow(medicalData, XRayOverviewActivity.class);
		clickMenu(overview, R.id.action_add);
		Intent add = shadowOf(overview).peekNextStartedActivity();
		XRayActivity xray = AppTestSupport.follow(overview, XRayActivity.class);
		xray.findViewById(R.id.xray_item_doctor_item).performClick();
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
		// The doctor dialog's first entry starts a pick, which is answered as cancelled. The
		// picture button must still offer to add a picture.
		shadowOf(xray).receiveResult(shadowOf(xray).getNextStartedActivityForResult().intent, Activity.RESULT_CANCELED,
				null);
		idle();
		assertTrue(AppTestSupport.shownTexts(xray).contains("Bild hinzufügen"));
		// a gallery entry whose file is no picture (a web page saved as .jpg) attaches nothing
		xray.findViewById(R.id.xray_item_add_picture_btn).performClick();
		// The first entry of the picture dialog starts the pick, which is answered below with a
		// gallery entry.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
		File broken = new File(Environment.getExternalStorageDirectory(), "Download/befund.jpg");
		broken.getParentFile().mkdirs();
		// The file holds text bytes under a .jpg name. Once registered in the media provider, it
		// is returned as the pick result.
		Files.write(broken.toPath(), "<html>".getBytes());
		shadowOf(xray).receiveResult(shadowOf(xray).getNextStartedActivityForResult().intent, Activity.RESULT_OK,
				new Intent().setData(MediaImagesProvider.addImage(broken.getPath())));
		// The button text is unchanged, so no picture was attached from the undecodable file.
		assertTrue(AppTestSupport.shownTexts(xray).contains("Bild hinzufügen"));

		type(xray, R.id.xray_item_reason, "Husten");
		// A typed reason makes leaving with back ask whether to save. The negative button
		// declines, and the screen finishes without storing anything.
		xray.onBackPressed();
		AlertDialog save = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(AppTestSupport.shownTexts(xray).contains("Möchten Sie Ihre Änderungen speichern?"));
		save.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		idle();
		assertTrue(xray.isFinishing());
		// The overview must still show its introduction, an empty list and no stored row.
		shadowOf(overview).receiveResult(add, shadowOf(xray).getResultCode(), null);
		assertEquals(View.VISIBLE, overview.findViewById(R.id.xray_overview_introduction_tv).getVisibility());
		assertEquals(0, ((ListView) overview.findViewById(R.id.xray_overview_list)).getAdapter().getCount());
		assertEquals("0", queryOne("SELECT count(*) FROM ba_xrayitem"));
	}

	@Test
	public void treatmentsAreListedByDateAddedEditedAndDeleted() {
		MedicalDataActivity medicalData = medicalData();
		tapRow(medicalData, "Behandlungen");
		TreatmentOverviewActivity overview = AppTestSupport.follow(medicalData, TreatmentOverviewActivity.class);
		assertTrue(AppTestSupport.shownTexts(overview).contains("Tippen Sie auf +, um eine Behandlung hinzuzufügen."));

		clickMenu(overview, R.id.action_add);
		Intent add = shadowOf(overview).peekNextStartedActivity();
		// Unlike the other screens, this one is followed through followForResult.
		TreatmentActivity treatment = followForResult(overview, TreatmentActivity.class);
		assertEquals("Behandlung", treatment.getTitle().toString());
		treatment.findViewById(R.id.treatment_item_date_item).performClick();
		pickDate(ShadowAlertDialog.getLatestAlertDialog(), 10, 2, 2024);
		treatment.findViewById(R.id.treatment_item_typ_item).performClick();
		AlertDialog typ = ShadowAlertDialog.getLatestAlertDialog();
		// The entry at index 16 is followed by a text dialog, and the text typed there becomes the
		// type shown.
		wheel(typ, R.id.pick_dialog_wheel_view_1).setCurrentItem(16);
		ok(typ);
		input(ShadowAlertDialog.getLatestAlertDialog(), "Physiotherapie");
		treatment.findViewById(R.id.treatment_item_doctor_item).performClick();
		// The second entry of the doctor dialog asks for a name as text instead of picking a
		// contact.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
		input(ShadowAlertDialog.getLatestAlertDialog(), "Dr. Berg");
		treatment.findViewById(R.id.treatment_item_diagnosis).performClick();
		input(ShadowAlertDialog.getLatestAlertDialog(), "Rückenschmerzen");
		List<String> texts = AppTestSupport.shownTexts(treatment);
		assertTrue(texts.containsAll(java.util.Arrays.asList("10.02.2024", "Physiotherapie", "Dr. Berg", "Rückenschmerzen")));
		back(treatment, overview, add);
		// one left without a date keeps the dated ones in order
		clickMenu(overview, R.id.action_add);
		add = shadowOf(overview).peekNextStartedActivity();
		// A treatment left with no date or type is opened and left at once. The final count of 2
		// shows it is still stored.
		back(followForResult(overview, TreatmentActivity.class), overview, add);

		clickMenu(overview, R.id.action_add);
		add = shadowOf(overview).peekNextStartedActivity();
		treatment = followForResult(overview, TreatmentActivity.class);
		treatment.findViewById(R.id.treatment_item_date_item).performClick();
		pickDate(ShadowAlertDialog.getLatestAlertDialog(), 1, 12, 2020);
		treatment.findViewById(R.id.treatment_item_typ_item).performClick();
		typ = ShadowAlertDialog.getLatestAlertDialog();
		// Index 1 on the type wheel must appear as "Blutuntersuchung" in the overview.
		wheel(typ, R.id.pick_dialog_wheel_view_1).setCurrentItem(1);
		ok(typ);
		back(treatment, overview, add);
		texts = AppTestSupport.shownTexts(overview);
		// The earlier date must be listed before the later one, even with an undated treatment
		// among them.
		assertTrue(texts.toString(), texts.indexOf("01.12.2020") >= 0 && texts.indexOf("01.12.2020") < texts.indexOf("10.02.2024"));
		assertTrue(texts.contains("Blutuntersuchung"));
		assertEquals("Physiotherapie|Dr. Berg|10.02.2024|Rückenschmerzen",
				queryOne("SELECT typ || '|' || doctor || '|' || date || '|' || diagnosis FROM ba_treatment WHERE typ = ?",
						"Physiotherapie"));

		tapRow(overview, "Blutuntersuchung");
		Intent edit = shadowOf(overview).peekNextStartedActivity();
		treatment = followForResult(overview, TreatmentActivity.class);
		assertTrue(AppTestSupport.shownTexts(treatment).contains("01.12.2020"));
		// Deleting a treatment needs no confirmation; the screen finishes straight away.
		clickMenu(treatment, R.id.action_delete);
		assertTrue(treatment.isFinishing());
		shadowOf(overview).receiveResult(edit, Activity.RESULT_CANCELED, null);
		texts = AppTestSupport.shownTexts(overview);
		assertFalse(texts.contains("Blutuntersuchung"));
		assertTrue(texts.contains("Physiotherapie"));
		// Two rows remain: the typed treatment and the undated one.
		assertEquals("2", queryOne("SELECT count(*) FROM ba_treatment"));
	}

	// ---------------------------------------------------------------------------------------------

	/** Picks the entry with the given text in the spinner of a form row. */
	private static void select(Activity activity, int row, String text) {
		Spinner spinner = (Spinner) activity.findViewById(row).findViewById(R.id.navigation_item_with_spinner_spinner);
		// Entries are compared with equals, so only an entry equal to the given String matches.
		// The first match is selected.
		for (int i = 0; i < spinner.getCount(); i++) {
			if (text.equals(spinner.getItemAtPosition(i))) {
				spinner.setSelection(i);
				// The looper is run after setSelection so the spinner's selection handling takes
				// effect before the caller goes on.
				idle();
				return;
			}
		}
		// Reaching here means no entry matched, and the test fails with the missing text.
		throw new AssertionError("no entry " + text);
	}
}
