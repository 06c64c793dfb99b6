package de.fenrovex.mediapp;

import static de.fenrovex.mediapp.AppTestSupport.follow;
import static de.fenrovex.mediapp.AppTestSupport.launch;
import static de.fenrovex.mediapp.AppTestSupport.navigate;
import static de.fenrovex.mediapp.AppTestSupport.shownTexts;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.TextView;

import androidx.test.platform.app.InstrumentationRegistry;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import de.fenrovex.mediapp.util.FileHelper;
import de.fenrovex.mediapp.util.WebviewIntent;

/** Jobs of the info and legal screens, the request form and the home screen's own entries. */
@RunWith(RobolectricTestRunner.class)
public class InfoJobsTest {

	@Before
	public void setUp() throws Exception {
		AppTestSupport.registerHost();
	}

	@Test
	public void infoPagesOpenInTheWebview() {
		HomeActivity home = launch();
		navigate(home, R.string.menu_infos);
		InfoActivity info = follow(home, InfoActivity.class);
		openPage(info, R.string.info_item_1, R.string.VACCINATION_CALENDAR_URL);
		openPage(info, R.string.info_item_3, R.string.PHARMACY_DOCTORS_URL);
		openPage(info, R.string.info_item_4, R.string.INFO_FOR_FOREIGN_DOCTOR_URL);
		openPage(info, R.string.info_item_6, R.string.FLIGHT_URL);

		click(info, R.string.vorsorge_title);
		VorsorgeActivity precaution = follow(info, VorsorgeActivity.class);
		openPage(precaution, R.string.vorsorge_item_1, R.string.PRECAUTION_BY_COLORECTAL_CANCER_URL);
		openPage(precaution, R.string.vorsorge_item_2, R.string.PRECAUTION_BY_SKIN_CANCER_URL);
		openPage(precaution, R.string.vorsorge_item_3, R.string.PRECAUTION_BY_EYE_DISEASE_URL);
		openPage(precaution, R.string.vorsorge_item_4, R.string.PRECAUTION_BY_DENTAL_HEALTH_URL);
		openPage(precaution, R.string.vorsorge_item_5, R.string.PRECAUTION_BY_KIDS_URL);
		openPage(precaution, R.string.vorsorge_item_6, R.string.PRECAUTION_BY_ADULTS_URL);

		click(info, R.string.office_exercises_title);
		OfficeExercisesActivity exercises = follow(info, OfficeExercisesActivity.class);
		openPage(exercises, R.string.office_exercises_for_eyes, R.string.OFFICE_EXERCISES_FOR_EYES_URL);
		openPage(exercises, R.string.office_exercises_for_back, R.string.OFFICE_EXERCISES_FOR_BACK_URL);
	}

	@Test
	public void offlineAddressesLoadOnlyFromTheFilesFolder() {
		Context context = RuntimeEnvironment.getApplication();
		WebviewActivity page = Robolectric.buildActivity(WebviewActivity.class,
				new WebviewIntent(context, "Impfkalender", "impfkalender.html")).setup().get();
		assertEquals("file://" + FileHelper.getOfflineFilesDir(context) + "/impfkalender.html", loadedUrl(page));

		WebviewActivity outside = Robolectric.buildActivity(WebviewActivity.class,
				new WebviewIntent(context, "Datenbank", "../databases/plz.db")).setup().get();
		assertTrue(outside.isFinishing());
	}

	@Test
	public void imprintLoadsOnlineAndShowsItsMessageOffline() {
		HomeActivity home = launch();
		click(home, R.string.impressum_title);
		ImpressumActivity imprint = follow(home, ImpressumActivity.class);
		assertEquals("http://www.insurer.example/de/subs/mediapp_2/impressum_mediapp.xhtml", loadedUrl(imprint));

		ConnectivityManager connectivity = (ConnectivityManager) home.getSystemService(Context.CONNECTIVITY_SERVICE);
		shadowOf(connectivity).setActiveNetworkInfo(null);
		click(home, R.string.impressum_title);
		ImpressumActivity offline = follow(home, ImpressumActivity.class);
		assertNull(loadedUrl(offline));
		assertTrue(shownTexts(offline).contains(home.getString(R.string.message_kein_internet)));
	}

	@Test
	public void disclaimerShowsItsText() {
		HomeActivity home = launch();
		click(home, R.string.disclaimer_title);
		DisclaimerActivity disclaimer = follow(home, DisclaimerActivity.class);
		assertTrue(shownTexts(disclaimer).contains(home.getString(R.string.disclaimer_text)));
	}

	@Test
	public void serviceHotlinesDialTheirNumbers() {
		HomeActivity home = launch();
		click(home, R.string.servicehotlines_title);
		ServiceHotlinesActivity hotlines = follow(home, ServiceHotlinesActivity.class);
		int[] titles = { R.string.servicehotlines_listItemTitle1, R.string.servicehotlines_listItemTitle2,
				R.string.servicehotlines_listItemTitle3, R.string.servicehotlines_listItemTitle4,
				R.string.servicehotlines_listItemTitle5, R.string.servicehotlines_listItemTitle6,
				R.string.servicehotlines_listItemTitle7 };
		int[] numbers = { R.string.servicehotlines_listItemTelUri1, R.string.servicehotlines_listItemTelUri2,
				R.string.servicehotlines_listItemTelUri3, R.string.servicehotlines_listItemTelUri4,
				R.string.servicehotlines_listItemTelUri5, R.string.servicehotlines_listItemTelUri6,
				R.string.servicehotlines_listItemTelUri7 };
		for (int i = 0; i < titles.length; i++) {
			click(hotlines, titles[i]);
			Intent dial = shadowOf(hotlines).getNextStartedActivity();
			assertEquals(Intent.ACTION_DIAL, dial.getAction());
			assertEquals(hotlines.getString(numbers[i]), dial.getDataString());
		}
		assertTrue(shownTexts(hotlines).contains(hotlines.getString(R.string.servicehotlines_subtext)));
	}

	@Test
	public void requestInformationOpensTheMailChooserWithTheData() {
		HomeActivity home = launch();
		click(home, R.string.request_infos_title);
		RequestInfosActivity request = follow(home, RequestInfosActivity.class);
		fillForm(request);
		accept(request);
		click(request, R.string.request_infos_request_now);

		Intent chooser = shadowOf(request).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		Intent mail = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, mail.getAction());
		assertEquals("text/plain", mail.getType());
		assertArrayEquals(new String[] { "info@fenrovex.example" }, mail.getStringArrayExtra(Intent.EXTRA_EMAIL));
		assertEquals(request.getString(R.string.request_infos_email_subject), mail.getStringExtra(Intent.EXTRA_SUBJECT));
		String date = value(request, R.string.familyMember_date_of_birth);
		assertEquals("Thema: Krankenversicherung\nAnrede: Frau\nVorname: Erika\nName: Mustermann\n"
				+ "Geburtsdatum: " + date + "\nAdresse: Hauptstr. 1\nPLZ: 10117", mail.getStringExtra(Intent.EXTRA_TEXT));
	}

	@Test
	public void requestNeedsAcceptanceAndEveryField() {
		HomeActivity home = launch();
		click(home, R.string.request_infos_title);
		RequestInfosActivity request = follow(home, RequestInfosActivity.class);
		fillForm(request);
		click(request, R.string.request_infos_request_now);
		assertMessage(request, R.string.request_infos_read_and_accept_privacy_details);

		// leaving the screen takes the acceptance back
		accept(request);
		InstrumentationRegistry.getInstrumentation().callActivityOnPause(request);
		InstrumentationRegistry.getInstrumentation().callActivityOnResume(request);
		click(request, R.string.request_infos_request_now);
		assertMessage(request, R.string.request_infos_read_and_accept_privacy_details);

		click(request, R.string.request_infos_name);
		enter("");
		accept(request);
		while (shadowOf(request).getNextStartedActivity() != null) {
			// forget what was started before
		}
		click(request, R.string.request_infos_request_now);
		assertMessage(request, R.string.request_infos_fill_all_data);
		assertNull(shadowOf(request).getNextStartedActivity());
	}

	@Test
	public void homeSharesTheRecommendationAndOpensTheWebsite() {
		HomeActivity home = launch();
		click(home, R.string.home_share);
		Intent share = shadowOf(home).getNextStartedActivity();
		assertEquals(Intent.ACTION_SEND, share.getAction());
		assertEquals("text/plain", share.getType());
		assertEquals(home.getString(R.string.home_rate_text) + " https://www.fenrovex.example/mediapp",
				share.getStringExtra(Intent.EXTRA_TEXT));
		assertEquals(home.getString(R.string.home_rate_subject), share.getStringExtra(Intent.EXTRA_SUBJECT));

		click(home, R.string.home_item_4);
		Intent website = shadowOf(home).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, website.getAction());
		assertEquals("https://www.fenrovex.example/", website.getDataString());
	}

	@Test
	public void everyFifthReturnOffersTheRatingLink() {
		ActivityController<HomeActivity> home = Robolectric.buildActivity(HomeActivity.class,
				RuntimeEnvironment.getApplication().getPackageManager()
						.getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName())).setup();
		ActivityManager activityManager = (ActivityManager) home.get().getSystemService(Context.ACTIVITY_SERVICE);
		for (int i = 1; i <= 5; i++) {
			// the user leaves the app for another one and comes back
			shadowOf(activityManager).setProcesses(Collections.<ActivityManager.RunningAppProcessInfo>emptyList());
			home.pause().stop();
			home.restart().start().resume();
			shadowOf(Looper.getMainLooper()).idle();
			Dialog dialog = ShadowDialog.getLatestDialog();
			assertEquals(i == 5, dialog != null && dialog.isShowing());
		}
		ShadowDialog.getLatestDialog().findViewById(R.id.rate_app_now).performClick();
		Intent rate = shadowOf(home.get()).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, rate.getAction());
		assertEquals(home.get().getString(R.string.feedback_store_url), rate.getDataString());
	}

	// --- helpers

	/** Taps the row with the label and checks the page it opens: title and address. */
	private static void openPage(Activity list, int label, int url) {
		click(list, label);
		WebviewActivity page = follow(list, WebviewActivity.class);
		assertEquals(list.getString(label), page.getTitle().toString());
		assertEquals(list.getString(url), loadedUrl(page));
	}

	private static String loadedUrl(Activity activity) {
		WebView webView = find(activity.getWindow().getDecorView(), WebView.class);
		return shadowOf(webView).getLastLoadedUrl();
	}

	/** Fills every field of the request form through its dialogs. */
	private static void fillForm(RequestInfosActivity request) {
		click(request, R.string.request_infos_mr_ms);
		AlertDialog title = (AlertDialog) ShadowDialog.getLatestDialog();
		shadowOf(title).clickOnItem(1);
		ok(title);
		click(request, R.string.request_infos_name);
		enter("Mustermann");
		click(request, R.string.request_infos_first_name);
		enter("Erika");
		click(request, R.string.familyMember_date_of_birth);
		ok((AlertDialog) ShadowDialog.getLatestDialog());
		click(request, R.string.emergency_item_3);
		enter("Hauptstr. 1");
		click(request, R.string.request_infos_postal_code);
		enter("10117");
		click(request, R.string.request_infos_subject);
		ok((AlertDialog) ShadowDialog.getLatestDialog());
	}

	/** Checks the message shown; the user then closes it. */
	private static void assertMessage(Activity activity, int message) {
		assertTrue(shownTexts(activity).contains(activity.getString(message)));
		ShadowDialog.getLatestDialog().dismiss();
	}

	/** Reads and accepts the privacy page; its result comes back to the form. */
	private static void accept(RequestInfosActivity request) {
		click(request, R.string.request_infos_read_privacy_details);
		Intent started = shadowOf(request).peekNextStartedActivityForResult().intent;
		PrivacyDetailsActivity privacy = follow(request, PrivacyDetailsActivity.class);
		privacy.findViewById(R.id.privacy_details_layout_accept).performClick();
		shadowOf(request).receiveResult(started, shadowOf(privacy).getResultCode(), null);
	}

	private static void enter(String text) {
		AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
		((EditText) dialog.findViewById(R.id.input_dialog_edit_text_et)).setText(text);
		ok(dialog);
	}

	private static void ok(AlertDialog dialog) {
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** The value the form's row with the label shows. */
	private static String value(Activity activity, int label) {
		View row = rowOf(activity, activity.getString(label));
		return ((TextView) row.findViewById(R.id.navigation_item_with_value_value)).getText().toString();
	}

	/** Taps the row or button showing the text, as a finger does. */
	private static void click(Activity activity, int label) {
		View row = rowOf(activity, activity.getString(label));
		row.performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static View rowOf(Activity activity, String text) {
		List<TextView> found = new ArrayList<TextView>();
		collect(activity.getWindow().getDecorView(), text, found);
		assertFalse("no view shows " + text, found.isEmpty());
		View view = found.get(0);
		while (!view.hasOnClickListeners()) {
			view = (View) view.getParent();
		}
		return view;
	}

	private static void collect(View view, String text, List<TextView> found) {
		if (view instanceof TextView && ((TextView) view).getText().toString().equals(text)) {
			found.add((TextView) view);
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				collect(((ViewGroup) view).getChildAt(i), text, found);
			}
		}
	}

	private static <T extends View> T find(View view, Class<T> type) {
		if (type.isInstance(view)) {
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
}
