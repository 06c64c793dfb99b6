package de.fenrovex.mediapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.provider.ContactsContract;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

import de.fenrovex.mediapp.activity.FenrovexActivity;
import host.ContactsProvider;
import host.MediaImagesProvider;
import host.WebServices;

/** What the job tests share: the host's parts, the app's start, and following the screens it opens. */
public final class AppTestSupport {

	private AppTestSupport() {
	}

	/** Registers the host's stand-ins: the phone book, the gallery and the web services. */
	public static void registerHost() throws Exception {
		Robolectric.setupContentProvider(ContactsProvider.class, ContactsContract.AUTHORITY);
		Robolectric.setupContentProvider(MediaImagesProvider.class, MediaStore.AUTHORITY);
		WebServices.start();
	}

	/** Starts the activity of the app's own launch intent, as the launcher does. */
	public static HomeActivity launch() {
		Intent intent = RuntimeEnvironment.getApplication().getPackageManager()
				.getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
		assertEquals(HomeActivity.class.getName(), intent.getComponent().getClassName());
		return Robolectric.buildActivity(HomeActivity.class, intent).setup().get();
	}

	/** Starts the screen that {@code from} started last, with the intent it passed. */
	public static <T extends Activity> T follow(Activity from, Class<T> expected) {
		Intent intent = shadowOf(from).getNextStartedActivity();
		assertNotNull("no activity started by " + from.getClass().getSimpleName(), intent);
		assertEquals(expected.getName(), intent.getComponent().getClassName());
		return Robolectric.buildActivity(expected, intent).setup().get();
	}

	/** Picks the entry with the given label in the action bar's navigation spinner, as a user does. */
	public static void navigate(FenrovexActivity from, int label) {
		from.getSupportActionBar().setSelectedNavigationItem(position(from, from.getString(label)));
		shadowOf(Looper.getMainLooper()).idle();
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

	/** From the home screen through the family entry to the first password; returns the family screen. */
	public static FamilyActivity setPassword(HomeActivity home, String password) {
		navigate(home, R.string.menu_family);
		LoginActivity login = follow(home, LoginActivity.class);
		type(login, R.id.login_activity_layout_edittext_1, password);
		type(login, R.id.login_activity_layout_edittext_3, password);
		type(login, R.id.login_activity_layout_edittext_safety_question, "Name des ersten Haustiers?");
		type(login, R.id.login_activity_layout_edittext_safety_question_answer, "Bello");
		login.findViewById(R.id.login_activity_layout_ok).performClick();
		return follow(login, FamilyActivity.class);
	}

	public static void type(Activity activity, int id, String text) {
		((EditText) activity.findViewById(id)).setText(text);
	}

	/** Runs what is queued on the main thread, then gives every text shown: the screen, dialogs, the last toast. */
	public static List<String> shownTexts(Activity activity) {
		shadowOf(Looper.getMainLooper()).idle();
		List<String> texts = new ArrayList<String>();
		collect(activity.getWindow().getDecorView(), texts);
		android.app.Dialog dialog = org.robolectric.shadows.ShadowDialog.getLatestDialog();
		if (dialog != null && dialog.isShowing()) {
			collect(dialog.getWindow().getDecorView(), texts);
		}
		if (ShadowToast.getTextOfLatestToast() != null) {
			texts.add(ShadowToast.getTextOfLatestToast());
		}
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
}
