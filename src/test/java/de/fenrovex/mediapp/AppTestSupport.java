package de.fenrovex.mediapp;

import static org.junit.Assert.assertEquals;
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
import android.os.Environment;
import android.os.Looper;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import java.awt.image.BufferedImage;
import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import javax.imageio.ImageIO;

import de.fenrovex.mediapp.activity.FenrovexActivity;
import de.fenrovex.mediapp.app.FenrovexApp;
import de.fenrovex.mediapp.data.PrecautionDate;
import de.fenrovex.mediapp.widget.WheelView;
import de.keyboardsurfer.android.widget.crouton.Crouton;
import host.ContactsProvider;
import host.MediaImagesProvider;
import host.WebServices;

/** What the job tests share: the host's parts, the app's start, and following the screens it opens. */
public final class AppTestSupport {

	private static final String SPINNER_PROPERTY = "robolectric.useRealSpinnerSelection";

	/** The family screen of the last {@link #startFamily()}. */
	static FamilyActivity family;

	private AppTestSupport() {
	}

	// ---- set-up

	/** Each test's start: the host's parts, AsyncTasks at once, real spinner selection, no croutons left. */
	public static void setUp() throws Exception {
		// Robolectric's spinner shadow reports every setSelection as a user's choice, even of the entry
		// already selected; the platform reports only changes, on layout. The screens re-select their own
		// entry in onResume, which would start them again.
		System.setProperty(SPINNER_PROPERTY, "true");
		registerHost();
		// AsyncTasks run their background part at once; onPostExecute waits for the main looper to idle.
		ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
		// croutons wait in one queue for the whole run
		Crouton.cancelAllCroutons();
	}

	public static void tearDown() {
		Crouton.cancelAllCroutons();
		System.clearProperty(SPINNER_PROPERTY);
	}

	/** Registers the host's stand-ins: the phone book, the gallery and the web services. */
	public static void registerHost() throws Exception {
		Robolectric.setupContentProvider(ContactsProvider.class, ContactsContract.AUTHORITY);
		Robolectric.setupContentProvider(MediaImagesProvider.class, MediaStore.AUTHORITY);
		WebServices.start();
	}

	public static FenrovexApp app() {
		return (FenrovexApp) RuntimeEnvironment.getApplication();
	}

	public static SharedPreferences prefs() {
		return app().getSettings();
	}

	// ---- starting and following screens

	/** Starts the activity of the app's own launch intent, as the launcher does. */
	public static HomeActivity launch() {
		return launchController().get();
	}

	/** Like {@link #launch()}, but gives the controller, to take the screen through its lifecycle. */
	public static ActivityController<HomeActivity> launchController() {
		Intent intent = app().getPackageManager().getLaunchIntentForPackage(app().getPackageName());
		assertEquals(HomeActivity.class.getName(), intent.getComponent().getClassName());
		return Robolectric.buildActivity(HomeActivity.class, intent).setup();
	}

	/** Starts the screen that {@code from} started last, with the intent it passed. */
	public static <T extends Activity> T follow(Activity from, Class<T> expected) {
		return followController(from, expected).get();
	}

	/** Like {@link #follow}, but gives the controller, to take the screen through its lifecycle. */
	public static <T extends Activity> ActivityController<T> followController(Activity from, Class<T> expected) {
		Intent intent = shadowOf(from).getNextStartedActivity();
		assertNotNull("no activity started by " + from.getClass().getSimpleName(), intent);
		assertEquals(expected.getName(), intent.getComponent().getClassName());
		return Robolectric.buildActivity(expected, intent).setup();
	}

	/** Builds the screen that {@code from} started last for result; the system tells it its caller. */
	public static <T extends Activity> T followForResult(Activity from, Class<T> expected) {
		Intent intent = shadowOf(from).getNextStartedActivityForResult().intent;
		assertEquals(expected.getName(), intent.getComponent().getClassName());
		ActivityController<T> controller = Robolectric.buildActivity(expected, intent);
		shadowOf(controller.get()).setCallingActivity(from.getComponentName());
		return controller.setup().get();
	}

	/** Finishes a screen started for result and hands its (cancelled) result to the caller. */
	public static void back(Activity screen, Activity caller, Intent started) {
		screen.finish();
		shadowOf(caller).receiveResult(started, Activity.RESULT_CANCELED, null);
		idle();
	}

	/** Forgets the screens started so far, so that the next one asked for is a new one. */
	public static void forgetStarted(Activity activity) {
		while (shadowOf(activity).getNextStartedActivity() != null) {
			continue;
		}
	}

	/** Picks the entry with the given label in the action bar's navigation spinner, as a user does. */
	public static void navigate(FenrovexActivity from, int label) {
		from.getSupportActionBar().setSelectedNavigationItem(position(from, from.getString(label)));
		idle();
	}

	private static int position(FenrovexActivity activity, String label) {
		String[] menu = activity.getResources().getStringArray(R.array.menu);
		for (int i = 0; i < menu.length; i++) {
			if (menu[i].equals(label)) {
				return i;
			}
		}
		throw new AssertionError("no menu entry " + label);
	}

	// ---- the family and its members

	/** From the home screen through the family entry to the first password; returns the family screen. */
	public static FamilyActivity setPassword(HomeActivity home, String password) {
		return follow(setPasswordLogin(home, password), FamilyActivity.class);
	}

	/** Home → family entry → set the password; returns the login screen that started the family screen. */
	public static LoginActivity setPasswordLogin(HomeActivity home, String password) {
		navigate(home, R.string.menu_family);
		LoginActivity login = follow(home, LoginActivity.class);
		type(login, R.id.login_activity_layout_edittext_1, password);
		type(login, R.id.login_activity_layout_edittext_3, password);
		type(login, R.id.login_activity_layout_edittext_safety_question, "Name des ersten Haustiers?");
		type(login, R.id.login_activity_layout_edittext_safety_question_answer, "Bello");
		click(login, R.id.login_activity_layout_ok);
		return login;
	}

	/** From the start to a password; returns the family screen, with no member yet. */
	public static FamilyActivity startFamily() {
		family = setPassword(launch(), "geheim123");
		idle();
		return family;
	}

	/** Family menu → add → from contacts; the contacts app returns the contact. Returns the member screen opened. */
	public static FamilyMemberActivity addFromContacts(FamilyActivity family, long contact) {
		clickMenu(family, R.id.action_add);
		clickDialogItem(0);
		pickContact(family, contact);
		FamilyMemberActivity added = follow(family, FamilyMemberActivity.class);
		idle();
		return added;
	}

	/**
	 * Adds a member to the family of {@link #startFamily()} from a new phone book contact; back on the
	 * family screen, taps its row and returns the member's screen.
	 */
	public static FamilyMemberActivity addMember(String name, String address) {
		long contact = ContactsProvider.addContact(family.getContentResolver(), name, address, "030123456",
				Phone.TYPE_HOME);
		FamilyMemberActivity added = addFromContacts(family, contact);
		back(added, family, shadowOf(family).getNextStartedActivityForResult().intent);
		tapRow(family, name);
		FamilyMemberActivity member = follow(family, FamilyMemberActivity.class);
		idle();
		return member;
	}

	public static MedicalDataActivity medicalData(FamilyMemberActivity member) {
		tapRow(member, "Medizinische Daten");
		return follow(member, MedicalDataActivity.class);
	}

	/** A family with one member (the owner), at its medical data screen. */
	public static MedicalDataActivity medicalData() {
		startFamily();
		MedicalDataActivity medicalData = medicalData(addMember("Anna Muster", "Hauptstr. 1, 10115 Berlin"));
		// forgets the screens started on the way (the contact pick)
		forgetStarted(medicalData);
		return medicalData;
	}

	// ---- the host's apps

	/** The contacts app returns the contact the user picked to the screen that asked for it. */
	public static void pickContact(Activity activity, long contact) {
		Intent pick = shadowOf(activity).getNextStartedActivityForResult().intent;
		assertEquals(Intent.ACTION_PICK, pick.getAction());
		shadowOf(activity).receiveResult(pick, Activity.RESULT_OK, picked(contact));
		idle();
	}

	/** What the contacts picker returns. */
	public static Intent picked(long contact) {
		return new Intent().setData(contactUri(contact));
	}

	public static Uri contactUri(long contact) {
		return ContentUris.withAppendedId(ContactsContract.Contacts.CONTENT_URI, contact);
	}

	/** The gallery: the user picks a picture from the photo source dialog's first item. */
	public static void pickFromGallery(Activity activity) throws Exception {
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
		Intent gallery = shadowOf(activity).getNextStartedActivityForResult().intent;
		assertEquals(Intent.ACTION_PICK, gallery.getAction());
		assertEquals(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, gallery.getData());
		File picture = new File(Environment.getExternalStorageDirectory(), "DCIM/IMG_" + System.nanoTime() + ".jpg");
		picture.getParentFile().mkdirs();
		jpeg(picture);
		shadowOf(activity).receiveResult(gallery, Activity.RESULT_OK,
				new Intent().setData(MediaImagesProvider.addImage(picture.getPath())));
		idle();
	}

	/**
	 * The camera: the user takes a picture from the photo source dialog's second item. The camera
	 * writes it to EXTRA_OUTPUT, which the platform turned into the media store entry of the file.
	 */
	public static void takePhoto(Activity activity) throws Exception {
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
		Intent camera = shadowOf(activity).getNextStartedActivityForResult().intent;
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
		Uri output = camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
		Cursor file = activity.getContentResolver().query(output, new String[] { MediaStore.Images.Media.DATA }, null,
				null, null);
		assertTrue(file.moveToFirst());
		jpeg(new File(file.getString(0)));
		file.close();
		shadowOf(activity).receiveResult(camera, Activity.RESULT_OK, null);
		idle();
	}

	private static void jpeg(File file) throws Exception {
		assertTrue(ImageIO.write(new BufferedImage(60, 40, BufferedImage.TYPE_INT_RGB), "jpg", file));
	}

	// ---- the user's fingers

	public static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	public static void idleFor(long millis) {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
	}

	public static void type(Activity activity, int id, String text) {
		((EditText) activity.findViewById(id)).setText(text);
	}

	/** Clicks the view with the given id. */
	public static void click(Activity activity, int id) {
		activity.findViewById(id).performClick();
		idle();
	}

	public static void clickMenu(Activity activity, int id) {
		shadowOf(activity).clickMenuItem(id);
		idle();
	}

	/** Taps the row (or view) that shows the given text, once the screen has run what is queued. */
	public static void tapRow(Activity activity, String text) {
		idle();
		tapRow(activity.getWindow().getDecorView(), text);
	}

	public static void tapRow(Activity activity, int label) {
		tapRow(activity, activity.getString(label));
	}

	/** Taps the view below {@code root} that shows the given text. */
	public static void tapRow(View root, String text) {
		tapTarget(root, text).performClick();
		idle();
	}

	/** What a finger on the text taps: the view below {@code root} that shows it, or its nearest clickable parent. */
	public static View tapTarget(View root, String text) {
		View view = find(root, text);
		assertNotNull("no view shows " + text, view);
		while (!view.hasOnClickListeners()) {
			view = (View) view.getParent();
		}
		return view;
	}

	/** The shown view that shows the given text, once the screen has run what is queued. */
	public static View find(Activity activity, String text) {
		idle();
		return find(activity.getWindow().getDecorView(), text);
	}

	public static View find(View view, String text) {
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

	/** The first shown view of the given type below {@code view}. */
	public static <T extends View> T find(View view, Class<T> type) {
		if (type.isInstance(view) && view.isShown()) {
			return type.cast(view);
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				T found = find(((ViewGroup) view).getChildAt(i), type);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}

	/** The row of the screen's list (a child of its content layout) that shows the given text. */
	public static View row(Activity activity, String text) {
		ViewGroup content = (ViewGroup) activity.findViewById(R.id.fenrovex_content_layout);
		for (int i = 0; i < content.getChildCount(); i++) {
			if (find(content.getChildAt(i), text) != null) {
				return content.getChildAt(i);
			}
		}
		throw new AssertionError("no row " + text + " in " + shownTexts(activity));
	}

	/** Clicks the row of the screen's list that shows the given text. */
	public static void clickRow(Activity activity, String text) {
		row(activity, text).performClick();
		idle();
	}

	public static void clickRow(Activity activity, int label) {
		clickRow(activity, activity.getString(label));
	}

	/** Taps the action mode's done button. */
	public static void endActionMode(Activity activity) {
		View done = activity.getWindow().getDecorView().findViewById(android.support.v7.appcompat.R.id.action_mode_close_button);
		assertNotNull("no action mode shown", done);
		done.performClick();
		idle();
	}

	// ---- dialogs

	public static void clickDialogItem(int index) {
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(index);
		idle();
	}

	public static void clickDialogButton(int which) {
		ShadowAlertDialog.getLatestAlertDialog().getButton(which).performClick();
		idle();
	}

	public static void ok(AlertDialog dialog) {
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle();
	}

	/** Types the text into an input dialog and confirms it. */
	public static void input(AlertDialog dialog, String text) {
		((EditText) dialog.findViewById(R.id.input_dialog_edit_text_et)).setText(text);
		ok(dialog);
	}

	public static WheelView wheel(AlertDialog dialog, int id) {
		return (WheelView) dialog.findViewById(id);
	}

	/** Turns the three wheels of a pick dialog (-1 leaves the first as it is) and confirms. */
	public static void pickWheels(AlertDialog dialog, int first, int second, int third) {
		if (first >= 0) {
			wheel(dialog, R.id.pick_dialog_wheel_view_1).setCurrentItem(first);
		}
		wheel(dialog, R.id.pick_dialog_wheel_view_2).setCurrentItem(second);
		wheel(dialog, R.id.pick_dialog_wheel_view_3).setCurrentItem(third);
		ok(dialog);
	}

	public static void pickDate(AlertDialog dialog, int day, int month, int year) {
		wheel(dialog, R.id.pick_dialog_wheel_view_2).setCurrentItem(month - 1);
		wheel(dialog, R.id.pick_dialog_wheel_view_3).setCurrentItem(year - 1900);
		wheel(dialog, R.id.pick_dialog_wheel_view_1).setCurrentItem(day - 1);
		ok(dialog);
	}

	// ---- what is shown and stored

	/** Runs what is queued on the main thread, then gives every text shown: the screen, dialogs, the last toast. */
	public static List<String> shownTexts(Activity activity) {
		idle();
		List<String> texts = texts(activity.getWindow().getDecorView());
		android.app.Dialog dialog = org.robolectric.shadows.ShadowDialog.getLatestDialog();
		if (dialog != null && dialog.isShowing()) {
			texts.addAll(texts(dialog.getWindow().getDecorView()));
		}
		if (ShadowToast.getTextOfLatestToast() != null) {
			texts.add(ShadowToast.getTextOfLatestToast());
		}
		return texts;
	}

	/** The texts of the visible text views below {@code view}, in order. */
	public static List<String> texts(View view) {
		List<String> texts = new ArrayList<String>();
		collect(view, texts);
		return texts;
	}

	private static void collect(View view, List<String> texts) {
		if (view instanceof TextView && view.getVisibility() == View.VISIBLE) {
			texts.add(((TextView) view).getText().toString());
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				collect(((ViewGroup) view).getChildAt(i), texts);
			}
		}
	}

	public static List<String> examinations(List<PrecautionDate> dates) {
		List<String> names = new ArrayList<String>();
		for (PrecautionDate date : dates) {
			names.add(date.getExamination());
		}
		return names;
	}

	/** The number of rows the query gives in the app's database. */
	public static int count(String sql, String... args) {
		Cursor cursor = app().getDatabaseAdapter().debugQuery(sql, args);
		try {
			return cursor.getCount();
		} finally {
			cursor.close();
		}
	}

	/** The first column of the query's first row in the app's database. */
	public static String queryOne(String sql, String... args) {
		Cursor cursor = app().getDatabaseAdapter().debugQuery(sql, args);
		try {
			assertTrue("no row for " + sql, cursor.moveToFirst());
			return cursor.getString(0);
		} finally {
			cursor.close();
		}
	}
}
