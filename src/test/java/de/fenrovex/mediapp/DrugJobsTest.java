/*
 * Drives the drug screens under Robolectric through AppTestSupport's tap, dialog and navigation
 * helpers, then checks the results in three places: rows of the ba_drug, ba_taking_day and
 * ba_taking_time tables, texts shown on screen, and the alarms and notifications the app posts.
 * Every test starts from AppTestSupport.setUp and ends with tearDown. The helpers move through the
 * screens in a fixed order: medical data, then the drugs list, then a drug's taking times. The
 * taking-times list must be put into edit mode before a checkbox can be ticked. The static
 * medicalData field keeps the medical data screen last passed through drugs, so a test can return
 * to that screen later.
 */
package de.fenrovex.mediapp;

import static de.fenrovex.mediapp.AppTestSupport.app;
import static de.fenrovex.mediapp.AppTestSupport.back;
import static de.fenrovex.mediapp.AppTestSupport.click;
import static de.fenrovex.mediapp.AppTestSupport.clickMenu;
import static de.fenrovex.mediapp.AppTestSupport.count;
import static de.fenrovex.mediapp.AppTestSupport.endActionMode;
import static de.fenrovex.mediapp.AppTestSupport.idle;
import static de.fenrovex.mediapp.AppTestSupport.input;
import static de.fenrovex.mediapp.AppTestSupport.ok;
import static de.fenrovex.mediapp.AppTestSupport.queryOne;
import static de.fenrovex.mediapp.AppTestSupport.row;
import static de.fenrovex.mediapp.AppTestSupport.tapRow;
import static de.fenrovex.mediapp.AppTestSupport.wheel;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.widget.CheckBox;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.Arrays;
import java.util.Calendar;
import java.util.List;

import de.fenrovex.mediapp.util.NotificationsBroadcastReceiver;

/** The drug jobs: drugs, their taking times and the reminders. */
@RunWith(RobolectricTestRunner.class)
public class DrugJobsTest {

	@Before
	public void setUp() throws Exception {
		AppTestSupport.setUp();
	}

	@After
	public void tearDown() {
		AppTestSupport.tearDown();
	}

	@Test
	public void drugsAreAddedRenamedGivenADoctorAndDeleted() {
		DrugsActivity drugs = drugs();
		shadowOf(drugs).clickMenuItem(R.id.action_add);
		// Two adds give two drugs with the placeholder name. The taps below rename the upper one,
		// so the delete further down removes the other.
		shadowOf(drugs).clickMenuItem(R.id.action_add);
		idle();

		// the newest drug is shown on top
		tapRow(drugs, "Name des Medikaments");
		input(ShadowAlertDialog.getLatestAlertDialog(), "Ramipril");
		tapRow(drugs, "Arzt");
		input(ShadowAlertDialog.getLatestAlertDialog(), "Dr. Berg");
		row(drugs, "Name des Medikaments").findViewById(R.id.drug_item_delete).performClick();
		ok(ShadowAlertDialog.getLatestAlertDialog());

		assertEquals("Ramipril|Dr. Berg", queryOne("SELECT name || '|' || doctor FROM ba_drug"));
		assertEquals(1, count("SELECT * FROM ba_drug"));
		// Seven rows, one week's worth, are expected for the single remaining drug, so none of the
		// deleted drug's rows may be left.
		assertEquals(7, count("SELECT * FROM ba_taking_day"));
		List<String> shown = AppTestSupport.shownTexts(drugs);
		assertTrue(shown.containsAll(Arrays.asList("Ramipril", "Dr. Berg")));
		assertFalse(shown.contains("Name des Medikaments"));
	}

	@Test
	public void takingTimesAreSavedAndShownAgain() {
		DrugsActivity drugs = drugs();
		clickMenu(drugs, R.id.action_add);
		TimesOfTakingActivity times = times(drugs, "Name des Medikaments");
		clickMenu(times, R.id.action_edit);
		// check asserts that the box is enabled, which holds only after action_edit above has
		// switched the list into edit mode.
		check(times, "Montag", R.id.time_of_taking_item_morning);
		check(times, "Freitag", R.id.time_of_taking_item_evening);
		// the column header sets the slot on every day
		click(times, R.id.time_of_taking_th_nights);
		endActionMode(times);
		back(times, drugs, times.getIntent());
		// naming the drug afterwards keeps its taking days
		tapRow(drugs, "Name des Medikaments");
		input(ShadowAlertDialog.getLatestAlertDialog(), "Ramipril");
		// The midday row opens the time picker. Wheel items 13 and 15 are stored as "13:15" under
		// takingTimeId 2, as the assertion below checks.
		tapRow(drugs, "Mittags");
		AlertDialog time = ShadowAlertDialog.getLatestAlertDialog();
		wheel(time, R.id.pick_dialog_wheel_view_1).setCurrentItem(13);
		wheel(time, R.id.pick_dialog_wheel_view_2).setCurrentItem(15);
		ok(time);

		// dayId 2 is the Monday row and 6 the Friday row, matching Calendar.MONDAY and
		// Calendar.FRIDAY. The flags are compared as the strings 'true' and 'false', so Monday
		// reads morning true and evening false, with night true from the header.
		assertEquals("2|true|false|true", queryOne("SELECT dayId || '|' || morning || '|' || evening || '|' || night"
				+ " FROM ba_taking_day WHERE dayId = 2"));
		assertEquals("6|false|true|true", queryOne("SELECT dayId || '|' || morning || '|' || evening || '|' || night"
				+ " FROM ba_taking_day WHERE dayId = 6"));
		assertEquals(7, count("SELECT * FROM ba_taking_day WHERE night = 'true'"));
		assertEquals("13:15", queryOne("SELECT value FROM ba_taking_time WHERE takingTimeId = 2"));
		TimesOfTakingActivity again = times(drugs, "Ramipril");
		assertTrue(box(again, "Montag", R.id.time_of_taking_item_morning).isChecked());
		assertFalse(box(again, "Montag", R.id.time_of_taking_item_evening).isChecked());
		assertTrue(box(again, "Freitag", R.id.time_of_taking_item_evening).isChecked());
		assertTrue(box(again, "Sonntag", R.id.time_of_taking_item_night).isChecked());
		// Outside edit mode the boxes still show their state but are disabled, which is why check
		// asserts isEnabled before clicking.
		assertFalse(box(again, "Sonntag", R.id.time_of_taking_item_night).isEnabled());
		// medicalData is the screen stored by the drugs call at the start of this test. Reopening
		// the list from it must show the midday time set above.
		tapRow(medicalData, "Medikamente");
		assertTrue(AppTestSupport.shownTexts(AppTestSupport.follow(medicalData, DrugsActivity.class)).contains("13:15"));
	}

	@Test
	public void aCheckedSlotSetsAWeeklyAlarmWhoseReminderOpensTheDrugs() {
		// the family's third member ticks Monday evening for the first drug of all
		FamilyActivity family = AppTestSupport.startFamily();
		AppTestSupport.addMember("Anna Muster", ADDRESS);
		AppTestSupport.addMember("Ben Muster", ADDRESS);
		// Each addMember result goes on to medicalData, and only the third member's screen is
		// followed to a drugs list here.
		tick(drugs(AppTestSupport.medicalData(AppTestSupport.addMember("Clara Muster", ADDRESS))), "Montag",
				R.id.time_of_taking_item_evening);

		// the owner ticks Thursday morning for her drug
		tapRow(family, "Anna Muster");
		DrugsActivity drugs = drugs(AppTestSupport.medicalData(AppTestSupport.follow(family, FamilyMemberActivity.class)));
		tick(drugs, "Donnerstag", R.id.time_of_taking_item_morning);
		// name, doctor and time set afterwards reach the alarm too
		tapRow(drugs, "Name des Medikaments");
		input(ShadowAlertDialog.getLatestAlertDialog(), "Ramipril");
		tapRow(drugs, "Arzt");
		input(ShadowAlertDialog.getLatestAlertDialog(), "Dr. Berg");
		tapRow(drugs, "Morgens");
		AlertDialog time = ShadowAlertDialog.getLatestAlertDialog();
		wheel(time, R.id.pick_dialog_wheel_view_1).setCurrentItem(7);
		wheel(time, R.id.pick_dialog_wheel_view_2).setCurrentItem(30);
		ok(time);

		// both alarms stand
		ShadowAlarmManager alarms = shadowOf((AlarmManager) app().getSystemService(Context.ALARM_SERVICE));
		// There is one alarm per ticked slot: the third member's Monday evening and the owner's
		// Thursday morning.
		assertEquals(2, alarms.getScheduledAlarms().size());
		ShadowAlarmManager.ScheduledAlarm alarm = alarms.getScheduledAlarms().get(0);
		Calendar at = Calendar.getInstance();
		at.setTimeInMillis(alarm.getTriggerAtMs());
		// The order of the scheduled alarms is not fixed. A Monday alarm found first is checked
		// for the unchanged evening time of 18 o'clock, and the other alarm is then taken for the
		// Thursday checks.
		if (at.get(Calendar.DAY_OF_WEEK) == Calendar.MONDAY) {
			assertEquals(18, at.get(Calendar.HOUR_OF_DAY));
			alarm = alarms.getScheduledAlarms().get(1);
			at.setTimeInMillis(alarm.getTriggerAtMs());
		}
		assertEquals(AlarmManager.RTC_WAKEUP, alarm.getType());
		// 604800000 ms is 7 × 24 × 3600 × 1000, which is one week, so the alarm repeats on the
		// same weekday and time.
		assertEquals(604800000L, alarm.getIntervalMs());
		assertEquals(Calendar.THURSDAY, at.get(Calendar.DAY_OF_WEEK));
		assertEquals(7, at.get(Calendar.HOUR_OF_DAY));
		assertEquals(30, at.get(Calendar.MINUTE));
		// The first trigger must lie after now and at most one week ahead, which makes it the next
		// coming Thursday at 07:30.
		assertTrue(alarm.getTriggerAtMs() > System.currentTimeMillis());
		assertTrue(alarm.getTriggerAtMs() <= System.currentTimeMillis() + 604800000L);

		// the alarm fires
		new NotificationsBroadcastReceiver().onReceive(app(), shadowOf(alarm.operation).getSavedIntent());
		NotificationManager notifications = (NotificationManager) app().getSystemService(Context.NOTIFICATION_SERVICE);
		assertEquals(1, shadowOf(notifications).size());
		Notification reminder = shadowOf(notifications).getAllNotifications().get(0);
		// The text joins the member's name and the drug's name, so the alarm must carry the
		// renamed drug rather than the placeholder.
		assertEquals("Zeit für Ihre Medikamente – Anna Muster: Ramipril",
				reminder.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
		Intent open = shadowOf(reminder.contentIntent).getSavedIntent();
		assertEquals(NotificationDrugsActivity.class.getName(), open.getComponent().getClassName());
		NotificationDrugsActivity shown = Robolectric.buildActivity(NotificationDrugsActivity.class, open).setup().get();
		assertTrue(AppTestSupport.shownTexts(shown).containsAll(Arrays.asList("Ramipril", "Dr. Berg", "Morgens", "07:30")));
		// Opening the drugs screen from the reminder is expected to clear the reminder, leaving no
		// notification.
		assertEquals(0, shadowOf(notifications).size());

		// deleting the drug takes its reminder away
		row(drugs, "Ramipril").findViewById(R.id.drug_item_delete).performClick();
		ok(ShadowAlertDialog.getLatestAlertDialog());
		// Only the third member's Monday alarm should remain once the owner's drug is deleted.
		assertEquals(1, alarms.getScheduledAlarms().size());
	}

	// ---------------------------------------------------------------------------------------------

	private static final String ADDRESS = "Hauptstr. 1, 10115 Berlin";

	/**
	 * The field is overwritten by every drugs(MedicalDataActivity) call, so it holds the medical
	 * data screen most recently used.
	 */
	private static MedicalDataActivity medicalData;

	/** The drugs screen of a family's only member. */
	private static DrugsActivity drugs() {
		return drugs(AppTestSupport.medicalData());
	}

	/**
	 * Stores the screen before tapping, so later steps can navigate from the same instance.
	 */
	private static DrugsActivity drugs(MedicalDataActivity medical) {
		medicalData = medical;
		tapRow(medicalData, "Medikamente");
		return AppTestSupport.follow(medicalData, DrugsActivity.class);
	}

	/** Adds a drug and ticks the day's slot in its taking times. */
	private static void tick(DrugsActivity drugs, String day, int slot) {
		// Edit mode is entered before the check and ended before going back, so the tick happens
		// while the boxes are enabled. The new drug is found by its placeholder name, so the list
		// should hold no other unnamed drug.
		clickMenu(drugs, R.id.action_add);
		TimesOfTakingActivity times = times(drugs, "Name des Medikaments");
		clickMenu(times, R.id.action_edit);
		check(times, day, slot);
		endActionMode(times);
		back(times, drugs, times.getIntent());
	}

	/** Taps the taking-times icon of the drug shown with the given name. */
	private static TimesOfTakingActivity times(DrugsActivity drugs, String name) {
		row(drugs, name).findViewById(R.id.drug_item_termin_ic).performClick();
		return AppTestSupport.follow(drugs, TimesOfTakingActivity.class);
	}

	/**
	 * Finds the checkbox with the slot id inside the row labelled with the weekday.
	 */
	private static CheckBox box(TimesOfTakingActivity times, String day, int slot) {
		return (CheckBox) row(times, day).findViewById(slot);
	}

	/**
	 * Fails before clicking if the box is disabled, that is, when the screen is not in edit mode.
	 */
	private static void check(TimesOfTakingActivity times, String day, int slot) {
		CheckBox box = box(times, day, slot);
		assertTrue(box.isEnabled());
		box.performClick();
		idle();
	}
}
