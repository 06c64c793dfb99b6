/*
 * Exercises the medical data screens reached through AppTestSupport.medicalData(), with the family
 * screen kept in AppTestSupport.family. Each test enters values through the pickers and dialogs a
 * user would use. It then checks the rows written to the database with count and queryOne, the
 * texts on screen, and, where the data is used elsewhere, the emergency screen or the CSV file
 * offered for sharing. Wheel pickers are set by index and confirmed with ok(); text dialogs are
 * filled with input() and date dialogs with pickDate(). The helpers at the end bundle the steps
 * for a blood pressure entry, a glucose cell and reading the shared CSV.
 */
package de.fenrovex.mediapp;

import static de.fenrovex.mediapp.AppTestSupport.app;
import static de.fenrovex.mediapp.AppTestSupport.click;
import static de.fenrovex.mediapp.AppTestSupport.clickDialogItem;
import static de.fenrovex.mediapp.AppTestSupport.clickMenu;
import static de.fenrovex.mediapp.AppTestSupport.count;
import static de.fenrovex.mediapp.AppTestSupport.endActionMode;
import static de.fenrovex.mediapp.AppTestSupport.family;
import static de.fenrovex.mediapp.AppTestSupport.find;
import static de.fenrovex.mediapp.AppTestSupport.idle;
import static de.fenrovex.mediapp.AppTestSupport.idleFor;
import static de.fenrovex.mediapp.AppTestSupport.input;
import static de.fenrovex.mediapp.AppTestSupport.medicalData;
import static de.fenrovex.mediapp.AppTestSupport.ok;
import static de.fenrovex.mediapp.AppTestSupport.pickDate;
import static de.fenrovex.mediapp.AppTestSupport.queryOne;
import static de.fenrovex.mediapp.AppTestSupport.tapRow;
import static de.fenrovex.mediapp.AppTestSupport.wheel;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Matrix;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.Transformation;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.nio.file.Files;
import java.nio.file.Paths;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

/** The medical data jobs: blood group, allergies, blood pressure, blood glucose and BMI. */
@RunWith(RobolectricTestRunner.class)
public class MedicalJobsTest {

	@Before
	public void setUp() throws Exception {
		AppTestSupport.setUp();
	}

	@After
	public void tearDown() {
		AppTestSupport.tearDown();
	}

	@Test
	public void bloodGroupIsSavedAndGoesIntoTheEmergencyData() {
		MedicalDataActivity medicalData = medicalData();

		tapRow(medicalData, "Blutgruppe");
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		// Value index 3 and sign index 1 give "AB+", as the next assertions require.
		wheel(dialog, R.id.blood_group_picker_values_wheel_view).setCurrentItem(3);
		wheel(dialog, R.id.blood_group_picker_signs_wheel_view).setCurrentItem(1);
		ok(dialog);

		assertTrue(AppTestSupport.shownTexts(medicalData).contains("AB+"));
		assertEquals("AB+", queryOne("SELECT bloodGroup FROM ba_medical_data"));
		// The blood group reaches the emergency screen, opened through the family screen's
		// spinner.
		AppTestSupport.navigate(family, R.string.menu_emergency);
		EmergencyActivity emergency = AppTestSupport.follow(family, EmergencyActivity.class);
		assertTrue(AppTestSupport.shownTexts(emergency).contains("AB+"));
	}

	@Test
	public void allergiesAreAddedEditedDeletedAndShownReadOnlyInTheEmergencyData() {
		MedicalDataActivity medicalData = medicalData();
		tapRow(medicalData, "Allergien");
		AllergyActivity allergies = AppTestSupport.follow(medicalData, AllergyActivity.class);

		// Two adds give two empty allergy rows: the first is filled below and the second is
		// deleted.
		shadowOf(allergies).clickMenuItem(R.id.action_add);
		shadowOf(allergies).clickMenuItem(R.id.action_add);
		idle();
		// tapRow picks the first row showing the placeholder, which is the first allergy.
		tapRow(allergies, "Allergie gegen …");
		input(ShadowAlertDialog.getLatestAlertDialog(), "Pollen");
		tapRow(allergies, "Festgestellt am …");
		// The arguments are day, month and year, stored as "14.03.2020".
		pickDate(ShadowAlertDialog.getLatestAlertDialog(), 14, 3, 2020);
		tapRow(allergies, "Festgestellt bei …");
		input(ShadowAlertDialog.getLatestAlertDialog(), "Hausarzt");
		// the other, still empty allergy is deleted
		View empty = (View) find(allergies.getWindow().getDecorView(), "Allergie gegen …").getParent().getParent();
		// Only the unfilled row still shows the placeholder, so find hits it. The two getParent
		// steps climb from that text to the item view that holds its delete button.
		empty.findViewById(R.id.allergy_item_delete).performClick();
		ok(ShadowAlertDialog.getLatestAlertDialog());

		assertEquals(1, count("SELECT * FROM ba_allergy"));
		// One query joins the three columns with '|', so a single comparison checks the whole row.
		assertEquals("Pollen|14.03.2020|Hausarzt", queryOne("SELECT against || '|' || foundAt || '|' || foundIn FROM ba_allergy"));
		AppTestSupport.navigate(family, R.string.menu_emergency);
		EmergencyActivity emergency = AppTestSupport.follow(family, EmergencyActivity.class);
		// The emergency screen's allergy entry opens the same AllergyActivity.
		tapRow(emergency, emergency.getString(R.string.emergency_item_8));
		AllergyActivity shown = AppTestSupport.follow(emergency, AllergyActivity.class);
		List<String> texts = AppTestSupport.shownTexts(shown);
		assertTrue(texts.toString(), texts.containsAll(Arrays.asList("Pollen", "14.03.2020", "Hausarzt")));
		View pollen = find(shown.getWindow().getDecorView(), "Pollen");
		// Read-only mode: the rows take no clicks and their delete buttons are GONE.
		assertFalse(pollen.hasOnClickListeners());
		assertEquals(View.GONE, ((View) pollen.getParent().getParent()).findViewById(R.id.allergy_item_delete).getVisibility());
	}

	@Test
	public void bloodPressureValuesAreAddedEditedExportedAndDeleted() throws Exception {
		MedicalDataActivity medicalData = medicalData();
		tapRow(medicalData, "Blutdruckwerte");
		BloodPressureActivity pressure = AppTestSupport.follow(medicalData, BloodPressureActivity.class);
		Calendar today = Calendar.getInstance();
		// The month is not zero-padded: month index 2 gives "15.3." followed by the year, the form
		// the app stores.
		String day = "15." + (today.get(Calendar.MONTH) + 1) + "." + today.get(Calendar.YEAR);

		// Selects day 15 of the current month; both entries below go to that day.
		tapRow(pressure, "15");
		addBloodPressure(pressure, 7, 30, 125, 80, 70);
		addBloodPressure(pressure, 19, 0, 135, 85, 75);
		tapRow(pressure, "07:30");
		// Item 0 of the entry's menu edits the time: wheel indexes 8 and 15 make 08:15.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
		AlertDialog time = ShadowAlertDialog.getLatestAlertDialog();
		wheel(time, R.id.pick_dialog_wheel_view_1).setCurrentItem(8);
		wheel(time, R.id.pick_dialog_wheel_view_2).setCurrentItem(15);
		ok(time);
		tapRow(pressure, "08:15");
		// Item 1 edits the values; only the systolic wheel moves to 120, so diastolic and pulse
		// keep 80 and 70.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
		AlertDialog values = ShadowAlertDialog.getLatestAlertDialog();
		wheel(values, R.id.blood_pressure_values_picker_systolisch).setCurrentItem(120);
		ok(values);

		// One day row holds both entries.
		assertEquals(day, queryOne("SELECT date FROM ba_blood_pressure_day"));
		assertEquals("08:15;120;80;70", queryOne("SELECT time || ';' || systolisch || ';' || diastolisch || ';' || puls"
				+ " FROM ba_blood_pressure WHERE time = ?", "08:15"));
		assertTrue(AppTestSupport.shownTexts(pressure).containsAll(Arrays.asList("08:15", "120", "19:00", "135")));
		// The day's pointer is visible while it has values.
		assertEquals(View.VISIBLE, pointer(pressure, "15").getVisibility());

		shadowOf(pressure).clickMenuItem(R.id.action_tocsv);
		// The header comes first, then one line per entry in time order, each starting with the
		// day.
		assertEquals("Datum;Uhrzeit;Systolisch;Diastolisch;Puls\n" + day + ";08:15;120;80;70\n" + day + ";19:00;135;85;75\n",
				sharedCsv(pressure));

		// Deleting one entry keeps the day row; deleting the last one also removes the day row and
		// hides its pointer.
		deleteBloodPressure(pressure, "08:15");
		assertEquals(1, count("SELECT * FROM ba_blood_pressure_day"));
		deleteBloodPressure(pressure, "19:00");
		assertEquals(0, count("SELECT * FROM ba_blood_pressure_day"));
		assertEquals(0, count("SELECT * FROM ba_blood_pressure"));
		assertEquals(View.INVISIBLE, pointer(pressure, "15").getVisibility());
		// Exporting an empty day shows the message and starts no share.
		shadowOf(pressure).clickMenuItem(R.id.action_tocsv);
		assertTrue(AppTestSupport.shownTexts(pressure).contains("Für diesen Tag sind keine Blutdruckwerte vorhanden."));
		assertEquals(null, shadowOf(pressure).getNextStartedActivity());
	}

	@Test
	public void bloodGlucoseValuesAreSavedWhenEditingEndsAndExported() throws Exception {
		// the app was first started two days ago
		Calendar first = Calendar.getInstance();
		// The stored first-start date, in dd.MM.yyyy, sets how far back the day rows go. Here that
		// makes three rows: today, yesterday and that day.
		first.add(Calendar.DAY_OF_MONTH, -2);
		SimpleDateFormat format = new SimpleDateFormat("dd.MM.yyyy");
		app().getSettings().edit().putString(app().getString(R.string.FIRST_CALL_DATE_KEY), format.format(first.getTime())).commit();
		MedicalDataActivity medicalData = medicalData();
		tapRow(medicalData, "Blutzuckerwerte");
		BloodGlucoseActivity glucose = AppTestSupport.follow(medicalData, BloodGlucoseActivity.class);
		ViewGroup rows = (ViewGroup) glucose.findViewById(R.id.fenrovex_content_layout);
		String today = format.format(new Date());
		Calendar day = Calendar.getInstance();
		day.add(Calendar.DAY_OF_MONTH, -1);
		String yesterday = format.format(day.getTime());

		// The newest day comes first. substring(0, 5) is the "dd.MM" part shown in each row.
		assertEquals(3, rows.getChildCount());
		assertEquals(today.substring(0, 5), text(rows.getChildAt(0), R.id.blood_glucose_day_and_month));
		assertEquals(format.format(first.getTime()).substring(0, 5), text(rows.getChildAt(2), R.id.blood_glucose_day_and_month));
		// With no values, exporting shows the message instead of sharing.
		shadowOf(glucose).clickMenuItem(R.id.action_tocsv);
		assertTrue(AppTestSupport.shownTexts(glucose).contains("Es sind keine Blutzuckerwerte vorhanden."));

		clickMenu(glucose, R.id.action_edit);
		// Row 0 (today) gets a breakfast-before value with carbohydrate and insulin. Row 1
		// (yesterday) gets a night value with the other two fields empty.
		enterGlucose(glucose, 0, R.id.blood_glucose_breakfast_before, "110", "4", "6");
		enterGlucose(glucose, 1, R.id.blood_glucose_night, "95", "", "");
		// Nothing is saved while editing.
		assertEquals(0, count("SELECT * FROM ba_blood_glucose_day"));
		// Ending the action mode saves both days at once.
		endActionMode(glucose);

		assertEquals(2, count("SELECT * FROM ba_blood_glucose_day"));
		// bloodGlucoseId 0 is the breakfast-before slot and 6 the night slot, as the two queries
		// pair them.
		assertEquals("110|4|6", queryOne("SELECT glucose || '|' || carbohydrate || '|' || insulin FROM ba_blood_glucose b"
				+ " JOIN ba_blood_glucose_day d ON b.parent_id = d._id WHERE d.date = ? AND b.bloodGlucoseId = 0", today));
		assertEquals("95", queryOne("SELECT glucose FROM ba_blood_glucose b JOIN ba_blood_glucose_day d"
				+ " ON b.parent_id = d._id WHERE d.date = ? AND b.bloodGlucoseId = 6", yesterday));
		// Once editing ends, the cells are disabled again.
		assertFalse(((ViewGroup) glucose.findViewById(R.id.fenrovex_content_layout)).getChildAt(0)
				.findViewById(R.id.blood_glucose_breakfast_before).isEnabled());

		shadowOf(glucose).clickMenuItem(R.id.action_tocsv);
		// The four lines are the header and the three day rows. Each line has 22 fields: the date
		// plus 7 slots of 3 values. Today fills slot 1 and leaves six empty triples; yesterday has
		// six empty triples, then the night slot.
		String[] csv = sharedCsv(glucose).split("\n");
		assertEquals(4, csv.length);
		assertEquals(22, csv[0].split(";").length);
		assertEquals(today + ";110;4;6" + ";;;".repeat(6), csv[1]);
		assertEquals(yesterday + ";;;".repeat(6) + ";95;;", csv[2]);
	}

	@Test
	public void bmiIsComputedAndClassifiedWithThePointerAtItsPlace() {
		MedicalDataActivity medicalData = medicalData();
		tapRow(medicalData, "BMI-Rechner");
		BMICounterActivity counter = AppTestSupport.follow(medicalData, BMICounterActivity.class);

		// nothing, no height and a height of 0 each get the message
		calculate(counter);
		assertTrue(AppTestSupport.shownTexts(counter).contains("Bitte geben Sie Gewicht und Größe ein."));
		tapRow(counter, "Gewicht");
		input(ShadowAlertDialog.getLatestAlertDialog(), "74");
		calculate(counter);
		tapRow(counter, "Größe");
		input(ShadowAlertDialog.getLatestAlertDialog(), "0");
		calculate(counter);
		assertEquals(3, ShadowToast.shownToastCount());
		// None of these attempts opens the result screen.
		assertEquals(null, shadowOf(counter).getNextStartedActivity());
		tapRow(counter, "Größe");
		input(ShadowAlertDialog.getLatestAlertDialog(), "175");
		tapRow(counter, "Geschlecht");
		AlertDialog sex = ShadowAlertDialog.getLatestAlertDialog();
		// Item 1 of the sex dialog is "Weiblich", as the shown texts confirm.
		shadowOf(sex).clickOnItem(1);
		ok(sex);
		assertTrue(AppTestSupport.shownTexts(counter).containsAll(Arrays.asList("74 kg", "175 cm", "Weiblich")));
		calculate(counter);
		BMIResultActivity result = AppTestSupport.follow(counter, BMIResultActivity.class);
		// The clock is advanced before the pointer's animation is read.
		idleFor(100);

		// 74 kg / 1.75² = 24.2: for a woman overweight, the pointer at step 10 of 20 below its start
		assertTrue(AppTestSupport.shownTexts(result).contains("Ihr BMI beträgt 24.\nEinstufung: Übergewicht"));
		View pointer = result.findViewById(R.id.bmi_result_layout_pointer);
		View scale = result.findViewById(R.id.bmi_result_layout_parent);
		Animation move = pointer.getAnimation();
		assertNotNull(move);
		// initialize() takes the pointer's and the scale's sizes, and a time far in the future
		// makes getTransformation report the animation's end state.
		move.initialize(pointer.getWidth(), pointer.getHeight(), scale.getWidth(), scale.getHeight());
		Transformation end = new Transformation();
		move.getTransformation(Long.MAX_VALUE / 2, end);
		float[] matrix = new float[9];
		end.getMatrix().getValues(matrix);
		// The free height is split into 20 steps; the pointer must end 10 steps down, within 1
		// pixel.
		float step = (scale.getHeight() - pointer.getHeight()) / 20f;
		// A zero-sized layout would make both sides 0 and the check pointless.
		assertTrue(step > 0);
		assertEquals(10 * step, matrix[Matrix.MTRANS_Y], 1f);
	}

	// ---------------------------------------------------------------------------------------------

	private static void calculate(BMICounterActivity counter) {
		click(counter, R.id.bmi_counter_layout_calculate);
	}

	private static void addBloodPressure(BloodPressureActivity pressure, int hour, int minute, int sys, int dia, int puls) {
		// The add flow is two dialogs: the time on two wheels, then systolic, diastolic and pulse
		// on three. Wheel indexes are used as the values, as the stored rows show.
		clickMenu(pressure, R.id.action_add);
		AlertDialog time = ShadowAlertDialog.getLatestAlertDialog();
		wheel(time, R.id.pick_dialog_wheel_view_1).setCurrentItem(hour);
		wheel(time, R.id.pick_dialog_wheel_view_2).setCurrentItem(minute);
		ok(time);
		AlertDialog values = ShadowAlertDialog.getLatestAlertDialog();
		wheel(values, R.id.blood_pressure_values_picker_systolisch).setCurrentItem(sys);
		wheel(values, R.id.blood_pressure_values_picker_diastolisch).setCurrentItem(dia);
		wheel(values, R.id.blood_pressure_values_picker_puls).setCurrentItem(puls);
		ok(values);
	}

	private static void deleteBloodPressure(BloodPressureActivity pressure, String time) {
		tapRow(pressure, time);
		// Item 2 of the entry's menu deletes it, and ok() confirms the deletion dialog.
		clickDialogItem(2);
		ok(ShadowAlertDialog.getLatestAlertDialog());
	}

	private static View pointer(BloodPressureActivity pressure, String day) {
		// The clock is advanced first. The pointer is a sibling of the day's number inside the
		// calendar cell.
		idleFor(100);
		return ((View) find(pressure.getWindow().getDecorView(), day).getParent()).findViewById(R.id.calendar_item_pointer);
	}

	private static void enterGlucose(BloodGlucoseActivity glucose, int row, int slot, String value, String carbohydrate, String insulin) {
		View cell = ((ViewGroup) glucose.findViewById(R.id.fenrovex_content_layout)).getChildAt(row).findViewById(slot);
		// The cell must be enabled, which it is only in edit mode.
		assertTrue(cell.isEnabled());
		cell.performClick();
		idle();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		((EditText) dialog.findViewById(R.id.blood_glucose_dialog_glucose)).setText(value);
		((EditText) dialog.findViewById(R.id.blood_glucose_dialog_carbohydrate)).setText(carbohydrate);
		((EditText) dialog.findViewById(R.id.blood_glucose_dialog_insulin)).setText(insulin);
		// An empty string is typed for a field that should stay blank.
		ok(dialog);
	}

	/** The text of the CSV file that the activity offered through its share chooser. */
	private static String sharedCsv(Activity activity) throws Exception {
		// The share chooser wraps the ACTION_SEND intent in EXTRA_INTENT, and that inner intent
		// carries the file's Uri in EXTRA_STREAM.
		Intent send = shadowOf(activity).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, send.getAction());
		assertEquals("text/csv", send.getType());
		Uri file = send.getParcelableExtra(Intent.EXTRA_STREAM);
		// The file is read from the Uri's path and decoded as UTF-8.
		return new String(Files.readAllBytes(Paths.get(file.getPath())), "UTF-8");
	}

	private static String text(View row, int id) {
		// Reads the text of the given child view of a row.
		return ((TextView) row.findViewById(id)).getText().toString();
	}
}
