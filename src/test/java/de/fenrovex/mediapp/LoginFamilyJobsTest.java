/*
 * Drives the login, password, family security menu, navigation, auto-lock and rating flows end to
 * end, through AppTestSupport's helpers that launch, type, click and follow each started screen.
 * Each test checks two things: what the screen shows, and what was stored, such as preference
 * flags, the database's open state and seeded rows. A "new start" of the app is made by restart(),
 * which closes the database, drops the in-memory password and launches again. After that, only the
 * preferences and the database file carry state, as they would after the app has really been
 * started again. The background() helper fakes leaving the app and coming back by changing the
 * running-process list and shifting the stored background time stamp.
 */
package de.fenrovex.mediapp;

import static de.fenrovex.mediapp.AppTestSupport.addMember;
import static de.fenrovex.mediapp.AppTestSupport.app;
import static de.fenrovex.mediapp.AppTestSupport.click;
import static de.fenrovex.mediapp.AppTestSupport.clickDialogButton;
import static de.fenrovex.mediapp.AppTestSupport.clickDialogItem;
import static de.fenrovex.mediapp.AppTestSupport.clickMenu;
import static de.fenrovex.mediapp.AppTestSupport.count;
import static de.fenrovex.mediapp.AppTestSupport.find;
import static de.fenrovex.mediapp.AppTestSupport.follow;
import static de.fenrovex.mediapp.AppTestSupport.followController;
import static de.fenrovex.mediapp.AppTestSupport.forgetStarted;
import static de.fenrovex.mediapp.AppTestSupport.idle;
import static de.fenrovex.mediapp.AppTestSupport.launch;
import static de.fenrovex.mediapp.AppTestSupport.launchController;
import static de.fenrovex.mediapp.AppTestSupport.navigate;
import static de.fenrovex.mediapp.AppTestSupport.prefs;
import static de.fenrovex.mediapp.AppTestSupport.setPassword;
import static de.fenrovex.mediapp.AppTestSupport.setPasswordLogin;
import static de.fenrovex.mediapp.AppTestSupport.shownTexts;
import static de.fenrovex.mediapp.AppTestSupport.startFamily;
import static de.fenrovex.mediapp.AppTestSupport.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import java.lang.reflect.Field;
import java.util.Arrays;
import java.util.Collections;

import de.fenrovex.mediapp.app.FenrovexApp;
import de.fenrovex.mediapp.data.dao.DatabaseAdapter;
import de.fenrovex.mediapp.util.ActivityChecker;
import de.fenrovex.mediapp.util.PasswordHelper;
import de.keyboardsurfer.android.widget.crouton.Crouton;

/** Jobs of login and password, the family screen's security menu, navigation, auto-lock and rating. */
@RunWith(RobolectricTestRunner.class)
public class LoginFamilyJobsTest {

	/**
	 * A password the app accepts: the first tests prove it opens the family screen. The short
	 * "kurz1" and "kurz" are refused with the bad-phrase message.
	 */
	private static final String PASSWORD = "geheim123";
	/**
	 * A second accepted password for change and recovery. Those tests pass only if PASSWORD is
	 * refused afterwards and this one opens the data.
	 */
	private static final String NEW_PASSWORD = "neues456x";
	/** AppTestSupport.setPassword's security question and answer. */
	private static final String QUESTION = "Name des ersten Haustiers?";
	/**
	 * "Rex" is the wrong answer used against this one.
	 */
	private static final String ANSWER = "Bello";

	/**
	 * Taken in setUp after AppTestSupport.setUp(), so it is the current test's application and not
	 * a previous one.
	 */
	private FenrovexApp app;

	@Before
	public void setUp() throws Exception {
		AppTestSupport.setUp();
		app = app();
		// ActivityChecker keeps the first context of the process; each test has its own application.
		for (String name : new String[] { "sInstance", "sContext", "sActivityManager" }) {
			Field field = ActivityChecker.class.getDeclaredField(name);
			// setAccessible lets the write go through whatever the fields' access modifiers are.
			// The null target in set() works because the fields are static.
			field.setAccessible(true);
			field.set(null, null);
		}
	}

	@After
	public void tearDown() {
		AppTestSupport.tearDown();
	}

	@Test
	public void firstStartSetsPasswordCreatesSeededDatabaseAndOpensFamily() {
		// setPassword runs the first-start password flow from the home screen and returns the
		// family screen it ends on.
		FamilyActivity family = setPassword(launch(), PASSWORD);

		assertTrue(db().isOpen());
		// 23 is the number of seeded recommended precautions in a newly created database. The
		// check fails if the seed list changes.
		assertEquals(23, count("SELECT * FROM ba_recommended_precautions"));
		// The default here is true, so reading false proves the app wrote the flag. The next line
		// uses a false default for the same reason.
		assertFalse(prefs().getBoolean(key(R.string.FIRST_CALL_KEY), true));
		assertTrue(prefs().getBoolean(key(R.string.IS_SECURED_KEY), false));
		assertTrue(shownTexts(family).contains(app.getString(R.string.family_introduction_text)));
		// the screen's views belong to it, not to a screen opened before
		assertSame(family, find(family, app.getString(R.string.family_introduction_text)).getContext());
	}

	@Test
	public void setPasswordMistakesShowTheirMessageAndStoreNothing() {
		HomeActivity home = launch();
		navigate(home, R.string.menu_family);
		LoginActivity login = follow(home, LoginActivity.class);
		// A first visit shows the set-password introduction, not the enter-password one.
		assertShown(login, R.string.family_security_dialog_set_password_security_introduction);

		// Matching passwords without a security question: the missing question is reported first.
		type(login, R.id.login_activity_layout_edittext_1, PASSWORD);
		type(login, R.id.login_activity_layout_edittext_3, PASSWORD);
		click(login, R.id.login_activity_layout_ok);
		assertShown(login, R.string.enter_sec_question_and_answer);

		type(login, R.id.login_activity_layout_edittext_safety_question, QUESTION);
		type(login, R.id.login_activity_layout_edittext_safety_question_answer, ANSWER);
		// The question and answer are now filled, but the confirmation differs from the first
		// field.
		type(login, R.id.login_activity_layout_edittext_3, "anders123");
		click(login, R.id.login_activity_layout_ok);
		assertShown(login, R.string.family_security_dialog_notification_two_diefferent_passwort);

		// Matching but too short: refused by the password rule.
		type(login, R.id.login_activity_layout_edittext_1, "kurz1");
		type(login, R.id.login_activity_layout_edittext_3, "kurz1");
		click(login, R.id.login_activity_layout_ok);
		assertShown(login, R.string.family_security_dialog_notification_bad_password_phrase);

		// Nothing was kept. No screen was started, no database file exists, FIRST_CALL_KEY is
		// still unset (the true default comes back), IS_SECURED_KEY is absent, and the stored
		// question is empty.
		assertNull(shadowOf(login).getNextStartedActivity());
		assertFalse(app.getDatabasePath("fenrovex.db").exists());
		assertTrue(prefs().getBoolean(key(R.string.FIRST_CALL_KEY), true));
		assertFalse(prefs().contains(key(R.string.IS_SECURED_KEY)));
		assertEquals("", PasswordHelper.getSecurityQuestion(app));
	}

	@Test
	public void withoutPasswordTheNextStartOpensTheDataWithoutAsking() {
		HomeActivity home = launch();
		navigate(home, R.string.menu_family);
		LoginActivity login = follow(home, LoginActivity.class);
		// Choosing to go on without a password still creates and seeds the database and opens it.
		click(login, R.id.login_activity_layout_without_sec);
		follow(login, FamilyActivity.class);
		assertTrue(db().isOpen());
		assertEquals(23, count("SELECT * FROM ba_recommended_precautions"));
		// The default is true, so false means the app stored the data as unsecured.
		assertFalse(prefs().getBoolean(key(R.string.IS_SECURED_KEY), true));

		HomeActivity next = restart();
		navigate(next, R.string.menu_family);
		// On the next start the login screen is still started, but it passes straight on to the
		// family screen and finishes itself without asking.
		LoginActivity silent = follow(next, LoginActivity.class);
		follow(silent, FamilyActivity.class);
		assertTrue(silent.isFinishing());
		assertTrue(db().isOpen());
	}

	@Test
	public void loginOpensFamilyOnlyWithTheRightPassword() {
		setPassword(launch(), PASSWORD);
		LoginActivity login = loginAfterRestart();
		assertShown(login, R.string.family_security_dialog_enter_password_introduction);

		// A wrong password starts nothing and leaves the database closed.
		type(login, R.id.login_activity_layout_edittext_1, "falsch123");
		click(login, R.id.login_activity_layout_ok);
		assertShown(login, R.string.family_security_dialog_notification_incorrect_password);
		assertNull(shadowOf(login).getNextStartedActivity());
		assertFalse(db().isOpen());

		type(login, R.id.login_activity_layout_edittext_1, PASSWORD);
		click(login, R.id.login_activity_layout_ok);
		follow(login, FamilyActivity.class);
		assertTrue(db().isOpen());
	}

	@Test
	public void changePasswordRekeysSoOnlyTheNewPasswordOpensTheData() {
		FamilyActivity family = setPassword(launch(), PASSWORD);
		// Entry 1 of the security menu opens the login screen in change-password mode.
		LoginActivity change = securityMenu(family, 1);
		assertShown(change, R.string.family_security_dialog_change_password_introduction);

		// Every field is valid except the old password, which is wrong.
		type(change, R.id.login_activity_layout_edittext_1, "falsch123");
		type(change, R.id.login_activity_layout_edittext_2, NEW_PASSWORD);
		type(change, R.id.login_activity_layout_edittext_3, NEW_PASSWORD);
		type(change, R.id.login_activity_layout_edittext_safety_question, "Lieblingsfarbe?");
		type(change, R.id.login_activity_layout_edittext_safety_question_answer, ANSWER);
		click(change, R.id.login_activity_layout_ok);
		assertShown(change, R.string.family_security_dialog_notification_incorrect_old_password);
		assertNull(shadowOf(change).getNextStartedActivity());
		// The stored question is still the old one, so the refused change wrote nothing.
		assertEquals(QUESTION, PasswordHelper.getSecurityQuestion(app));

		// Only the old password is corrected; the other fields keep the values typed above.
		type(change, R.id.login_activity_layout_edittext_1, PASSWORD);
		click(change, R.id.login_activity_layout_ok);
		follow(change, FamilyActivity.class);

		// After a new start, the old password fails and only the new one opens the data.
		LoginActivity login = loginAfterRestart();
		type(login, R.id.login_activity_layout_edittext_1, PASSWORD);
		click(login, R.id.login_activity_layout_ok);
		assertShown(login, R.string.family_security_dialog_notification_incorrect_password);
		type(login, R.id.login_activity_layout_edittext_1, NEW_PASSWORD);
		click(login, R.id.login_activity_layout_ok);
		follow(login, FamilyActivity.class);
	}

	@Test
	public void lockClosesTheDatabaseAndAsksForThePasswordAgain() {
		FamilyActivity family = setPassword(launch(), PASSWORD);
		// Entry 0 of the security menu locks: it closes the database, finishes the family screen
		// and starts the login.
		LoginActivity login = securityMenu(family, 0);

		assertFalse(db().isOpen());
		assertTrue(family.isFinishing());
		assertShown(login, R.string.family_security_dialog_enter_password_introduction);
		type(login, R.id.login_activity_layout_edittext_1, PASSWORD);
		click(login, R.id.login_activity_layout_ok);
		follow(login, FamilyActivity.class);
		assertTrue(db().isOpen());
	}

	@Test
	public void deletePasswordOpensTheDataWithoutAskingFromThenOn() {
		FamilyActivity family = setPassword(launch(), PASSWORD);
		// Entry 2 of the security menu removes the password once the confirmation dialog is
		// answered with its positive button.
		clickMenu(family, R.id.action_password);
		clickDialogItem(2);
		clickDialogButton(DialogInterface.BUTTON_POSITIVE);
		// The default is true, so false means the app stored the data as unsecured.
		assertFalse(prefs().getBoolean(key(R.string.IS_SECURED_KEY), true));

		HomeActivity next = restart();
		navigate(next, R.string.menu_family);
		LoginActivity silent = follow(next, LoginActivity.class);
		FamilyActivity reopened = follow(silent, FamilyActivity.class);
		assertTrue(db().isOpen());
		// the menu now offers to set a password
		clickMenu(reopened, R.id.action_password);
		// The password entry now offers to activate security.
		assertShown(reopened, R.string.family_dialog_activate_sec);
	}

	@Test
	public void forgotPasswordShowsTheQuestionAndTheRightAnswerSetsANewPassword() {
		// The test relies on startFamily leaving a secured family screen whose security question
		// is QUESTION.
		startFamily();
		addMember("Anna Muster", "Hauptstr. 1, 10115 Berlin");
		addMember("Ben Muster", "Hauptstr. 1, 10115 Berlin");
		ForgetPasswordActivity forgot = forgotAfterRestart();
		assertTrue(shownTexts(forgot).contains(QUESTION));

		// A wrong answer keeps the database closed, even with valid new passwords.
		type(forgot, R.id.forget_pw_answer_et, "Rex");
		type(forgot, R.id.forget_pw_new_password_et, NEW_PASSWORD);
		type(forgot, R.id.forget_pw_new_password_confirm_et, NEW_PASSWORD);
		click(forgot, R.id.forget_pw_ok);
		assertShown(forgot, R.string.forget_pw_wrong_answer);
		assertFalse(db().isOpen());

		// the right answer with a refused new password, then with a corrected one
		forgetStarted(forgot);
		// With the right answer, a too short new password is refused first, then a mismatched
		// confirmation. Only the third attempt goes through.
		type(forgot, R.id.forget_pw_answer_et, ANSWER);
		type(forgot, R.id.forget_pw_new_password_et, "kurz");
		type(forgot, R.id.forget_pw_new_password_confirm_et, "kurz");
		click(forgot, R.id.forget_pw_ok);
		assertShown(forgot, R.string.family_security_dialog_notification_bad_password_phrase);
		type(forgot, R.id.forget_pw_new_password_et, NEW_PASSWORD);
		type(forgot, R.id.forget_pw_new_password_confirm_et, NEW_PASSWORD + "x");
		click(forgot, R.id.forget_pw_ok);
		assertShown(forgot, R.string.family_security_dialog_notification_two_diefferent_passwort);
		// No screen was started by the refused attempts.
		assertNull(shadowOf(forgot).getNextStartedActivity());
		type(forgot, R.id.forget_pw_new_password_confirm_et, NEW_PASSWORD);
		click(forgot, R.id.forget_pw_ok);
		follow(forgot, FamilyActivity.class);
		assertTrue(db().isOpen());

		// After a new start the forgotten password fails and the recovered one opens the data.
		LoginActivity login = loginAfterRestart();
		type(login, R.id.login_activity_layout_edittext_1, PASSWORD);
		click(login, R.id.login_activity_layout_ok);
		assertShown(login, R.string.family_security_dialog_notification_incorrect_password);
		type(login, R.id.login_activity_layout_edittext_1, NEW_PASSWORD);
		click(login, R.id.login_activity_layout_ok);
		FamilyActivity family = follow(login, FamilyActivity.class);
		idle();
		// Both members added before the password was forgotten are still listed, so recovery kept
		// the existing data readable under the new password.
		assertTrue(shownTexts(family).containsAll(Arrays.asList("Anna Muster", "Ben Muster")));
	}

	@Test
	public void afterRecoveryThePasswordCanBeChangedAndRecoveredAgain() {
		setPassword(launch(), PASSWORD);
		ForgetPasswordActivity forgot = forgotAfterRestart();
		recover(forgot, NEW_PASSWORD);
		// Recovery opens the family screen with the data open.
		FamilyActivity family = follow(forgot, FamilyActivity.class);

		// the recovered password is the old one to give when changing it
		LoginActivity change = securityMenu(family, 1);
		// The recovered password is given as the old one, and PASSWORD becomes the new one again.
		type(change, R.id.login_activity_layout_edittext_1, NEW_PASSWORD);
		type(change, R.id.login_activity_layout_edittext_2, PASSWORD);
		type(change, R.id.login_activity_layout_edittext_3, PASSWORD);
		// Unlike the first change test, no question is typed here; only the answer is filled.
		type(change, R.id.login_activity_layout_edittext_safety_question_answer, ANSWER);
		click(change, R.id.login_activity_layout_ok);
		follow(change, FamilyActivity.class);

		// and the answer recovers the password in force
		forgot = forgotAfterRestart();
		recover(forgot, NEW_PASSWORD);
		family = follow(forgot, FamilyActivity.class);

		// opened from the change-password screen, with the data open, a wrong answer changes nothing
		change = securityMenu(family, 1);
		// The forgot-password link on the change-password screen leads to the same recovery
		// screen.
		click(change, R.id.login_activity_layout_forgot_pw);
		forgot = follow(change, ForgetPasswordActivity.class);
		type(forgot, R.id.forget_pw_answer_et, "Rex");
		type(forgot, R.id.forget_pw_new_password_et, PASSWORD);
		type(forgot, R.id.forget_pw_new_password_confirm_et, PASSWORD);
		click(forgot, R.id.forget_pw_ok);
		assertShown(forgot, R.string.forget_pw_wrong_answer);
		// The wrong answer starts nothing.
		assertNull(shadowOf(forgot).getNextStartedActivity());
		// After a new start, NEW_PASSWORD still opens the data, so the refused recovery changed
		// nothing.
		LoginActivity login = loginAfterRestart();
		type(login, R.id.login_activity_layout_edittext_1, NEW_PASSWORD);
		click(login, R.id.login_activity_layout_ok);
		follow(login, FamilyActivity.class);
	}

	@Test
	public void spinnerOpensTheTopScreensAndUpGoesBack() {
		HomeActivity home = launch();
		// Parallel arrays: labels[i] must lead to screens[i], and the family entry leads to the
		// login screen first.
		int[] labels = { R.string.menu_family, R.string.menu_infos, R.string.menu_contacts, R.string.menu_emergency };
		Class<?>[] screens = { LoginActivity.class, InfoActivity.class, ContactsActivity.class, EmergencyActivity.class };
		for (int i = 0; i < labels.length; i++) {
			navigate(home, labels[i]);
			// Only the started intent's class is compared; the screens are not built.
			assertEquals(screens[i].getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
		}
		navigate(home, R.string.menu_family);
		LoginActivity login = follow(home, LoginActivity.class);
		navigate(login, R.string.menu_home);
		// The home entry of the spinner on the login screen starts HomeActivity.
		assertEquals(HomeActivity.class.getName(), shadowOf(login).getNextStartedActivity().getComponent().getClassName());

		// a screen outside the spinner has the Up button, which goes back
		click(login, R.id.login_activity_layout_forgot_pw);
		ForgetPasswordActivity forgot = follow(login, ForgetPasswordActivity.class);
		// The display-options bit mask must have DISPLAY_HOME_AS_UP set.
		assertTrue((forgot.getSupportActionBar().getDisplayOptions()
				& android.support.v7.app.ActionBar.DISPLAY_HOME_AS_UP) != 0);
		// android.R.id.home is the id the Up button sends as a menu item; handling it finishes the
		// screen.
		clickMenu(forgot, android.R.id.home);
		assertTrue(forgot.isFinishing());
	}

	@Test
	public void longAbsenceClosesTheDatabaseAndAsksForTheLogin() {
		HomeActivity home = launch();
		// followController returns the family screen's controller so background() can drive its
		// lifecycle.
		ActivityController<FamilyActivity> family = followController(setPasswordLogin(home, PASSWORD), FamilyActivity.class);

		// Thirty seconds away keeps the database open and starts nothing.
		background(family, 30);
		assertTrue(db().isOpen());
		assertNull(shadowOf(family.get()).getNextStartedActivity());

		// 121 seconds away closes the database, finishes the family screen and starts the login.
		// In these tests the limit lies somewhere between 30 and 121 seconds.
		background(family, 121);
		assertFalse(db().isOpen());
		assertTrue(family.get().isFinishing());
		LoginActivity login = follow(family.get(), LoginActivity.class);
		assertShown(login, R.string.family_security_dialog_enter_password_introduction);
	}

	@Test
	public void everyFifthReturnAsksForARatingUntilRated() {
		// The first four returns show no dialog, and the fifth shows the rating dialog.
		ActivityController<HomeActivity> home = launchController();
		for (int i = 1; i <= 4; i++) {
			background(home, 1);
			assertNull(ShadowAlertDialog.getLatestAlertDialog());
		}
		background(home, 1);
		rateButton(home.get(), R.id.rate_app_later);
		// "Later" leaves the app unrated, so the dialog can come back.
		assertFalse(prefs().getBoolean(key(R.string.APP_RATED_KEY), false));

		// Returns 6 to 10: the tenth shows the dialog again.
		for (int i = 6; i <= 10; i++) {
			background(home, 1);
		}
		rateButton(home.get(), R.id.rate_app_now);
		// "Rate now" opens the store page through an ACTION_VIEW intent and stores the rated flag.
		Intent store = shadowOf(home.get()).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, store.getAction());
		assertEquals(Uri.parse(app.getString(R.string.feedback_store_url)), store.getData());
		assertTrue(prefs().getBoolean(key(R.string.APP_RATED_KEY), false));

		// Five more returns would reach the fifteenth. The latest dialog is still the dismissed
		// one, so no new dialog appeared.
		for (int i = 11; i <= 15; i++) {
			background(home, 1);
		}
		assertFalse(ShadowAlertDialog.getLatestAlertDialog().isShowing());
	}

	@Test
	public void neverStopsTheRatingDialog() {
		ActivityController<HomeActivity> home = launchController();
		for (int i = 1; i <= 5; i++) {
			background(home, 1);
		}
		// "Never" stores the rated flag just like rating, but starts no store page.
		rateButton(home.get(), R.id.rate_app_never);
		assertTrue(prefs().getBoolean(key(R.string.APP_RATED_KEY), false));
		assertNull(shadowOf(home.get()).getNextStartedActivity());
		for (int i = 6; i <= 10; i++) {
			background(home, 1);
		}
		// The latest dialog is still the dismissed one, so no new dialog appeared.
		assertFalse(ShadowAlertDialog.getLatestAlertDialog().isShowing());
	}

	// ---- helpers

	private DatabaseAdapter db() {
		return app.getDatabaseAdapter();
	}

	private String key(int id) {
		// The preference keys are string resources, so a key is read from the app's resources.
		return app.getString(id);
	}

	private void assertShown(Activity activity, int text) {
		assertTrue(app.getString(text) + " not in " + shownTexts(activity),
				shownTexts(activity).contains(app.getString(text)));
		// Cancelling every Crouton removes the messages already shown, so a later assertShown
		// cannot pass on a message left over from an earlier step.
		Crouton.cancelAllCroutons();
	}

	/** The family screen's security menu, entry index; returns the login screen it starts. */
	private static LoginActivity securityMenu(FamilyActivity family, int index) {
		// Opens the password menu and picks the given entry from the dialog.
		clickMenu(family, R.id.action_password);
		clickDialogItem(index);
		return follow(family, LoginActivity.class);
	}

	/** A new start of the app: the database closed, the password forgotten, the launcher again. */
	private HomeActivity restart() {
		// Closes the database only if it is open.
		if (db().isOpen()) {
			db().close();
		}
		// Drops the password the app held in memory, so the login must ask for it again.
		app.setPassWord(null);
		return launch();
	}

	private LoginActivity loginAfterRestart() {
		HomeActivity home = restart();
		navigate(home, R.string.menu_family);
		return follow(home, LoginActivity.class);
	}

	private ForgetPasswordActivity forgotAfterRestart() {
		LoginActivity login = loginAfterRestart();
		// Reaches the recovery screen through the login screen's forgot-password link.
		click(login, R.id.login_activity_layout_forgot_pw);
		return follow(login, ForgetPasswordActivity.class);
	}

	private static void recover(ForgetPasswordActivity forgot, String newPassword) {
		// Fills the right answer and the same new password twice, then confirms.
		type(forgot, R.id.forget_pw_answer_et, ANSWER);
		type(forgot, R.id.forget_pw_new_password_et, newPassword);
		type(forgot, R.id.forget_pw_new_password_confirm_et, newPassword);
		click(forgot, R.id.forget_pw_ok);
	}

	/**
	 * The user leaves the app (no process of it in the foreground any more) and comes back after the
	 * given seconds. The clock's part: the time the app stamped when it went to the background is set
	 * back by those seconds.
	 */
	private void background(ActivityController<? extends Activity> controller, int seconds) {
		// A single process entry for this app's package and pid is given to the shadowed
		// ActivityManager.
		ActivityManager manager = (ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE);
		ActivityManager.RunningAppProcessInfo process = new ActivityManager.RunningAppProcessInfo(
				app.getPackageName(), android.os.Process.myPid(), null);
		// Set to background before stop(), so the app sees that no process of it is in the
		// foreground when it stamps the time it left.
		process.importance = ActivityManager.RunningAppProcessInfo.IMPORTANCE_BACKGROUND;
		shadowOf(manager).setProcesses(Collections.singletonList(process));
		controller.pause().stop();
		String start = key(R.string.APP_IN_BACKGROUND_START);
		// Shifts the stamp back: with 121 seconds, 121000 ms are subtracted. The L suffix keeps
		// the product in long arithmetic. A missing stamp counts as 0. commit() writes before the
		// screen resumes and reads it.
		prefs().edit().putLong(start, prefs().getLong(start, 0) - seconds * 1000L).commit();
		// Back to foreground before restart() and resume(), which is where the app compares the
		// time.
		process.importance = ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND;
		controller.restart().resume();
		idle();
	}

	private void rateButton(Activity activity, int id) {
		// Checks the rating title is shown, clicks the given button in the latest dialog, and
		// expects the dialog to close.
		assertShown(activity, R.string.rate_app_title);
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		dialog.findViewById(id).performClick();
		idle();
		assertFalse(dialog.isShowing());
	}
}
