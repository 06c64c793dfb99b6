/*
 * Robolectric tests of the precaution dates and their alarm reminders and notifications, of
 * treatments that move a recommended date, and of the pass photo pager. Each test builds a family
 * with startFamily and addMember, then precautionDates sets the member's sex and a birthday so
 * many months back, which decides the recommendations listed. Rows are edited through entries of
 * the row's edit dialog, and the results are checked both as shown texts and by raw SQL through
 * queryOne. Texts are matched in German, as the screens show them.
 */
package de.fenrovex.mediapp;

import static de.fenrovex.mediapp.AppTestSupport.addMember;
import static de.fenrovex.mediapp.AppTestSupport.clickDialogItem;
import static de.fenrovex.mediapp.AppTestSupport.clickMenu;
import static de.fenrovex.mediapp.AppTestSupport.followForResult;
import static de.fenrovex.mediapp.AppTestSupport.idle;
import static de.fenrovex.mediapp.AppTestSupport.input;
import static de.fenrovex.mediapp.AppTestSupport.medicalData;
import static de.fenrovex.mediapp.AppTestSupport.ok;
import static de.fenrovex.mediapp.AppTestSupport.pickDate;
import static de.fenrovex.mediapp.AppTestSupport.pickFromGallery;
import static de.fenrovex.mediapp.AppTestSupport.queryOne;
import static de.fenrovex.mediapp.AppTestSupport.startFamily;
import static de.fenrovex.mediapp.AppTestSupport.takePhoto;
import static de.fenrovex.mediapp.AppTestSupport.tapRow;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.support.v4.view.ViewPager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;

/** The jobs of the precaution dates with their reminders, and of the pass photos. */
@RunWith(RobolectricTestRunner.class)
public class PrecautionPassJobsTest {

	/**
	 * The address given to every member added in these tests.
	 */
	private static final String ADDRESS = "Hauptstr. 1, 10115 Berlin";

	@Before
	public void setUp() throws Exception {
		AppTestSupport.setUp();
	}

	@After
	public void tearDown() {
		AppTestSupport.tearDown();
	}

	@Test
	public void ownPrecautionDateIsAddedEditedRemindedAndDeleted() {
		// 40 * 12 = 480 months, so the woman is born on the 1st of the month 40 years ago.
		PrecautionDatesActivity dates = precautionDates(member("Anna Muster"), "Weiblich", 40 * 12);
		List<String> texts = AppTestSupport.shownTexts(dates);
		assertTrue(texts.toString(), texts.containsAll(Arrays.asList("Empfohlene Vorsorgeuntersuchungen",
				"Zahnärztliche Kontrolle", "Gesundheits-Check-up", "Gebärmutterhalskrebs-Früherkennung",
				"Brustkrebs-Früherkennung", "jährlich")));
		// Prostate screening and mammography screening must not be recommended for this member.
		assertFalse(texts.contains("Prostatakrebs-Früherkennung"));
		assertFalse(texts.contains("Mammographie-Screening"));

		clickMenu(dates, R.id.action_add);
		// Edit dialog entries as used here: 0 renames, 1 picks the date, 2 switches the reminder,
		// 3 records a treatment, 4 deletes.
		edit(dates, "Vorsorgetermin", 0);
		input(ShadowAlertDialog.getLatestAlertDialog(), "Hautarzt");
		// Next year keeps both the date and the day before it in the future, so a reminder can be
		// set.
		int year = Calendar.getInstance().get(Calendar.YEAR) + 1;
		edit(dates, "Hautarzt", 1);
		pickDate(ShadowAlertDialog.getLatestAlertDialog(), 24, 12, year);
		edit(dates, "Hautarzt", 2);
		texts = AppTestSupport.shownTexts(dates);
		// The date must be shown directly after the examination's name.
		assertTrue(texts.indexOf("Hautarzt") >= 0 && texts.indexOf("24.12." + year) == texts.indexOf("Hautarzt") + 1);
		// Own dates are stored with isRecommended 'false'; the reminder switch sets
		// hasNotification to 'true'.
		assertEquals("Hautarzt|24.12." + year + "|true",
				queryOne("SELECT examination || '|' || date || '|' || hasNotification FROM ba_precaution_date"
						+ " WHERE isRecommended = 'false'"));

		// the reminder rings at 9 the day before and opens the date
		ShadowAlarmManager alarms = shadowOf((AlarmManager) dates.getSystemService(Context.ALARM_SERVICE));
		// Only one alarm is set, for 24.12. at 9 on 23.12., the day before.
		assertEquals(1, alarms.getScheduledAlarms().size());
		Calendar ring = Calendar.getInstance();
		ring.setTimeInMillis(alarms.getScheduledAlarms().get(0).getTriggerAtMs());
		assertEquals("23.12." + year + " 09", new SimpleDateFormat("dd.MM.yyyy HH").format(ring.getTime()));
		// Firing the alarm posts a notification that reads "member: examination am date".
		alarms.fireAlarm(alarms.getScheduledAlarms().get(0));
		idle();
		NotificationManager notifications = (NotificationManager) dates.getSystemService(Context.NOTIFICATION_SERVICE);
		Notification notification = shadowOf(notifications).getNotification(R.string.FENROVEX_NOTIFICATION_ID);
		assertEquals("Anna Muster: Hautarzt am 24.12." + year,
				notification.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
		// The notification's content intent opens the reminder screen, which shows the date;
		// opening it leaves no notification behind.
		Intent open = shadowOf(notification.contentIntent).getSavedIntent();
		NotificationsPrecautionDateActivity reminder = Robolectric
				.buildActivity(NotificationsPrecautionDateActivity.class, open).setup().get();
		assertTrue(AppTestSupport.shownTexts(reminder).containsAll(Arrays.asList("Hautarzt", "24.12." + year)));
		assertEquals(0, shadowOf(notifications).size());

		// Entry 4 with OK deletes the own date; its row and its alarm must both be gone.
		edit(dates, "Hautarzt", 4);
		ok(ShadowAlertDialog.getLatestAlertDialog());
		assertFalse(AppTestSupport.shownTexts(dates).contains("Hautarzt"));
		assertEquals("0", queryOne("SELECT count(*) FROM ba_precaution_date WHERE isRecommended = 'false'"));
		assertEquals(0, alarms.getScheduledAlarms().size());
	}

	@Test
	public void aTreatmentRecordedFromARecommendedDateMovesItByItsInterval() {
		PrecautionDatesActivity dates = precautionDates(member("Anna Muster"), "Weiblich", 40 * 12);
		// Entry 3 of a recommended date opens the treatment screen for a result.
		edit(dates, "Brustkrebs-Früherkennung", 3);
		TreatmentActivity treatment = followForResult(dates, TreatmentActivity.class);
		assertEquals("Vorsorgetermin eintragen", treatment.getTitle().toString());
		assertTrue(AppTestSupport.shownTexts(treatment).contains("Brustkrebs-Früherkennung"));
		treatment.findViewById(R.id.treatment_item_date_item).performClick();
		pickDate(ShadowAlertDialog.getLatestAlertDialog(), 3, 11, 2026);
		treatment.findViewById(R.id.treatment_item_doctor_item).performClick();
		// Doctor item 1 leads to a text input, which takes the doctor's name.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
		input(ShadowAlertDialog.getLatestAlertDialog(), "Dr. Weiß");
		clickMenu(treatment, R.id.action_save);
		assertEquals(Activity.RESULT_OK, shadowOf(treatment).getResultCode());
		assertTrue(treatment.isFinishing());
		assertEquals("Brustkrebs-Früherkennung|Dr. Weiß|03.11.2026",
				queryOne("SELECT typ || '|' || doctor || '|' || date FROM ba_treatment"));

		// The OK result is delivered by hand. The expected next date counts 365 days from today,
		// not from the treatment date of 03.11.2026.
		shadowOf(dates).receiveResult(shadowOf(dates).getNextStartedActivity(), Activity.RESULT_OK, null);
		Calendar next = Calendar.getInstance();
		next.add(Calendar.DAY_OF_MONTH, 365);
		String nextDate = new SimpleDateFormat("dd.MM.yyyy").format(next.getTime());
		List<String> texts = AppTestSupport.shownTexts(dates);
		assertEquals(nextDate, texts.get(texts.indexOf("Brustkrebs-Früherkennung") + 1));
		assertEquals(nextDate, queryOne("SELECT date FROM ba_precaution_date WHERE examination = ?",
				"Brustkrebs-Früherkennung"));
	}

	@Test
	public void aBabyGetsThePrecautionsOfItsAgeInMonths() {
		// A boy born on the 1st of the month 4 months ago.
		PrecautionDatesActivity dates = precautionDates(member("Ben Muster"), "Männlich", 4);
		List<String> texts = AppTestSupport.shownTexts(dates);
		assertTrue(texts.toString(), texts.containsAll(Arrays.asList(
				"Impfung Tetanus, Diphtherie, Keuchhusten, Hepatitis B, Polio, Hib, Pneumokokken", "alle 4 Wochen",
				"Kinder- und Jugenduntersuchung", "Zahnärztliche Früherkennung")));
		// The measles, mumps, rubella and varicella vaccination must not yet be recommended at
		// this age.
		assertFalse(texts.contains("Impfung Masern, Mumps, Röteln, Windpocken"));
	}

	@Test
	public void remindersOfAThirdFamilyMemberAreSetAndCancelledWithItsRecommendations() {
		// Clara is the third member, so reminders are checked for a member other than the first
		// two.
		member("Anna Muster");
		addMember("Ben Muster", ADDRESS);
		FamilyMemberActivity clara = addMember("Clara Muster", ADDRESS);
		PrecautionDatesActivity dates = precautionDates(clara, "Weiblich", 40 * 12);
		int year = Calendar.getInstance().get(Calendar.YEAR) + 1;
		// Entry 1 dates the recommended breast screening, and entry 2 turns on its reminder.
		edit(dates, "Brustkrebs-Früherkennung", 1);
		pickDate(ShadowAlertDialog.getLatestAlertDialog(), 24, 12, year);
		edit(dates, "Brustkrebs-Früherkennung", 2);
		ShadowAlarmManager alarms = shadowOf((AlarmManager) dates.getSystemService(Context.ALARM_SERVICE));
		assertEquals(1, alarms.getScheduledAlarms().size());
		assertEquals("24.12." + year + "|true", queryOne("SELECT date || '|' || hasNotification FROM ba_precaution_date"
				+ " WHERE examination = ?", "Brustkrebs-Früherkennung"));

		// another sex gives other recommendations; the reminder of the replaced one is cancelled
		setSex(clara, "Männlich");
		assertEquals(0, alarms.getScheduledAlarms().size());
		assertEquals("0", queryOne("SELECT count(*) FROM ba_precaution_date WHERE examination = ?",
				"Brustkrebs-Früherkennung"));
	}

	@Test
	@GraphicsMode(GraphicsMode.Mode.NATIVE) // the start's graphics, in which decoding reads the file descriptor
	public void passPhotosAreAddedPagedAndTheShownOneDeleted() throws Exception {
		MedicalDataActivity medicalData = medicalData(member("Anna Muster"));
		tapRow(medicalData, "Impfpass");
		PassActivity pass = AppTestSupport.follow(medicalData, PassActivity.class);
		idle();
		assertEquals("Impfpass", pass.getTitle().toString());
		clickMenu(pass, R.id.action_add);
		// One photo comes from the gallery and one from the camera; the pager then shows page 1,
		// the newer photo.
		pickFromGallery(pass);
		clickMenu(pass, R.id.action_add);
		takePhoto(pass);
		ViewPager pager = (ViewPager) pass.findViewById(R.id.pass_layout_view_pager);
		List<Uri> pages = ((PassActivity.PhotoPagerAdapter) pager.getAdapter()).imageUris;
		assertEquals(2, pages.size());
		assertEquals(1, pager.getCurrentItem());
		String fromCamera = pages.get(1).toString();
		assertFalse(pages.get(0).equals(pages.get(1)));
		// The camera photo is a file named Impfpass, then digits, then .jpg, and it must exist.
		assertTrue(fromCamera, new File(fromCamera).getName().matches("Impfpass\\d+\\.jpg") && new File(fromCamera).exists());
		assertEquals("2", queryOne("SELECT count(*) FROM ba_foto_url WHERE typ = ?", "Impfpass"));

		// Page 0, the gallery photo, is shown when delete is confirmed, so only the camera photo
		// is left in the pager and in ba_foto_url.
		pager.setCurrentItem(0);
		idle();
		clickMenu(pass, R.id.action_delete);
		ok(ShadowAlertDialog.getLatestAlertDialog());
		pages = ((PassActivity.PhotoPagerAdapter) pager.getAdapter()).imageUris;
		assertEquals(Arrays.asList(Uri.parse(fromCamera)), pages);
		assertEquals(fromCamera, queryOne("SELECT group_concat(url) FROM ba_foto_url"));

		// the pass opened again shows the photo that is left; with none left, delete says so
		pass.finish();
		tapRow(medicalData, "Impfpass");
		pass = AppTestSupport.follow(medicalData, PassActivity.class);
		idle();
		pager = (ViewPager) pass.findViewById(R.id.pass_layout_view_pager);
		assertEquals(Arrays.asList(Uri.parse(fromCamera)), ((PassActivity.PhotoPagerAdapter) pager.getAdapter()).imageUris);
		clickMenu(pass, R.id.action_delete);
		ok(ShadowAlertDialog.getLatestAlertDialog());
		clickMenu(pass, R.id.action_delete);
		assertTrue(AppTestSupport.shownTexts(pass).contains("Es ist kein Foto zum Löschen vorhanden."));
	}

	// ---------------------------------------------------------------------------------------------

	/** A family with one member, from the start; returns the member's screen. */
	private static FamilyMemberActivity member(String name) {
		// Starts the family screen and adds one member with the shared address.
		startFamily();
		return addMember(name, ADDRESS);
	}

	/** Sets the member's sex and a birthday on the 1st, {@code months} months ago; opens its precaution dates. */
	private static PrecautionDatesActivity precautionDates(FamilyMemberActivity member, String sex, int months) {
		setSex(member, sex);
		// The birthday is the 1st of the month lying months back. Calendar.MONTH counts from 0, so
		// 1 is added for pickDate, e.g. 0 for January becomes 1.
		Calendar born = Calendar.getInstance();
		born.add(Calendar.MONTH, -months);
		tapRow(member, "Geburtsdatum");
		pickDate(ShadowAlertDialog.getLatestAlertDialog(), 1, born.get(Calendar.MONTH) + 1, born.get(Calendar.YEAR));
		MedicalDataActivity medicalData = medicalData(member);
		tapRow(medicalData, "Vorsorgetermine");
		return AppTestSupport.follow(medicalData, PrecautionDatesActivity.class);
	}

	private static void setSex(FamilyMemberActivity member, String sex) {
		tapRow(member, "Geschlecht");
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		// Item 1 is female; any other text picks item 0.
		shadowOf(dialog).clickOnItem(sex.equals("Weiblich") ? 1 : 0);
		ok(dialog);
	}

	/** Taps the precaution date row showing {@code text} and picks an entry of its edit dialog. */
	private static void edit(PrecautionDatesActivity dates, String text, int entry) {
		// Taps the row showing the text, then the entry with that index in the dialog it opens.
		tapRow(dates, text);
		clickDialogItem(entry);
	}
}
