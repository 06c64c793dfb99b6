/*
 * Checks the info, legal and request screens and the home screen's own rows under Robolectric,
 * mostly by tapping a row and inspecting the screen or intent that follows. Web pages are checked
 * through the WebView's last loaded URL as read by loadedUrl, where null means nothing was loaded.
 * Dial, share, mail and website rows are checked on the next started activity, and taking it
 * removes it from Robolectric's queue. The request form tests fill every field through its dialogs
 * with fillForm and accept the privacy page with accept. They then expect either the mail chooser
 * or one of the form's messages.
 */
package de.fenrovex.mediapp;

import static de.fenrovex.mediapp.AppTestSupport.find;
import static de.fenrovex.mediapp.AppTestSupport.follow;
import static de.fenrovex.mediapp.AppTestSupport.forgetStarted;
import static de.fenrovex.mediapp.AppTestSupport.idle;
import static de.fenrovex.mediapp.AppTestSupport.input;
import static de.fenrovex.mediapp.AppTestSupport.launch;
import static de.fenrovex.mediapp.AppTestSupport.navigate;
import static de.fenrovex.mediapp.AppTestSupport.ok;
import static de.fenrovex.mediapp.AppTestSupport.shownTexts;
import static de.fenrovex.mediapp.AppTestSupport.tapRow;
import static de.fenrovex.mediapp.AppTestSupport.tapTarget;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import androidx.test.platform.app.InstrumentationRegistry;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;


import de.fenrovex.mediapp.util.FileHelper;
import de.fenrovex.mediapp.util.WebviewIntent;

/** Jobs of the info and legal screens, the request form and the home screen's own entries. */
@RunWith(RobolectricTestRunner.class)
public class InfoJobsTest {

	@Before
	public void setUp() throws Exception {
		AppTestSupport.setUp();
	}

	@After
	public void tearDown() {
		AppTestSupport.tearDown();
	}

	@Test
	public void infoPagesOpenInTheWebview() {
		HomeActivity home = launch();
		navigate(home, R.string.menu_infos);
		InfoActivity info = follow(home, InfoActivity.class);
		// openPage taps the label and expects the web screen's title to be that label's text and
		// its URL to be the paired string resource.
		openPage(info, R.string.info_item_1, R.string.VACCINATION_CALENDAR_URL);
		openPage(info, R.string.info_item_3, R.string.PHARMACY_DOCTORS_URL);
		openPage(info, R.string.info_item_4, R.string.INFO_FOR_FOREIGN_DOCTOR_URL);
		openPage(info, R.string.info_item_6, R.string.FLIGHT_URL);

		// The precaution list and the office-exercise list are reached from the info screen, and
		// each has pages of its own.
		tapRow(info, R.string.vorsorge_title);
		VorsorgeActivity precaution = follow(info, VorsorgeActivity.class);
		openPage(precaution, R.string.vorsorge_item_1, R.string.PRECAUTION_BY_COLORECTAL_CANCER_URL);
		openPage(precaution, R.string.vorsorge_item_2, R.string.PRECAUTION_BY_SKIN_CANCER_URL);
		openPage(precaution, R.string.vorsorge_item_3, R.string.PRECAUTION_BY_EYE_DISEASE_URL);
		openPage(precaution, R.string.vorsorge_item_4, R.string.PRECAUTION_BY_DENTAL_HEALTH_URL);
		openPage(precaution, R.string.vorsorge_item_5, R.string.PRECAUTION_BY_KIDS_URL);
		openPage(precaution, R.string.vorsorge_item_6, R.string.PRECAUTION_BY_ADULTS_URL);

		tapRow(info, R.string.office_exercises_title);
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
		tapRow(home, R.string.impressum_title);
		ImpressumActivity imprint = follow(home, ImpressumActivity.class);
		assertEquals("http://www.insurer.example/de/subs/mediapp_2/impressum_mediapp.xhtml", loadedUrl(imprint));

		ConnectivityManager connectivity = (ConnectivityManager) home.getSystemService(Context.CONNECTIVITY_SERVICE);
		// A null active network makes the device count as offline for the next opening of the
		// imprint.
		shadowOf(connectivity).setActiveNetworkInfo(null);
		tapRow(home, R.string.impressum_title);
		ImpressumActivity offline = follow(home, ImpressumActivity.class);
		// While offline, nothing is loaded and the no-internet message is shown in its place.
		assertNull(loadedUrl(offline));
		assertTrue(shownTexts(offline).contains(home.getString(R.string.message_kein_internet)));
	}

	@Test
	public void disclaimerShowsItsText() {
		HomeActivity home = launch();
		tapRow(home, R.string.disclaimer_title);
		DisclaimerActivity disclaimer = follow(home, DisclaimerActivity.class);
		assertTrue(shownTexts(disclaimer).contains(home.getString(R.string.disclaimer_text)));
	}

	@Test
	public void serviceHotlinesDialTheirNumbers() {
		HomeActivity home = launch();
		tapRow(home, R.string.servicehotlines_title);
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
			tapRow(hotlines, titles[i]);
			Intent dial = shadowOf(hotlines).getNextStartedActivity();
			assertEquals(Intent.ACTION_DIAL, dial.getAction());
			// Compared with getDataString, so the resource text itself is the expected URI.
			assertEquals(hotlines.getString(numbers[i]), dial.getDataString());
		}
		assertTrue(shownTexts(hotlines).contains(hotlines.getString(R.string.servicehotlines_subtext)));
	}

	@Test
	public void requestInformationOpensTheMailChooserWithTheData() {
		HomeActivity home = launch();
		tapRow(home, R.string.request_infos_title);
		RequestInfosActivity request = follow(home, RequestInfosActivity.class);
		fillForm(request);
		accept(request);
		tapRow(request, R.string.request_infos_request_now);

		// The mail goes out through a chooser, and the actual ACTION_SEND intent travels in the
		// chooser's EXTRA_INTENT.
		Intent chooser = shadowOf(request).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		Intent mail = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, mail.getAction());
		assertEquals("text/plain", mail.getType());
		assertArrayEquals(new String[] { "info@fenrovex.example" }, mail.getStringArrayExtra(Intent.EXTRA_EMAIL));
		assertEquals(request.getString(R.string.request_infos_email_subject), mail.getStringExtra(Intent.EXTRA_SUBJECT));
		// The birth date was only confirmed with the dialog's preset, so its text is read back
		// from the form instead of being fixed in the test.
		String date = value(request, R.string.familyMember_date_of_birth);
		// The body has one line per field. "Frau" comes from item 1 of the salutation dialog, and
		// the topic comes from confirming the subject dialog's preset.
		assertEquals("Thema: Krankenversicherung\nAnrede: Frau\nVorname: Erika\nName: Mustermann\n"
				+ "Geburtsdatum: " + date + "\nAdresse: Hauptstr. 1\nPLZ: 10117", mail.getStringExtra(Intent.EXTRA_TEXT));
	}

	@Test
	public void requestNeedsAcceptanceAndEveryField() {
		HomeActivity home = launch();
		tapRow(home, R.string.request_infos_title);
		RequestInfosActivity request = follow(home, RequestInfosActivity.class);
		fillForm(request);
		tapRow(request, R.string.request_infos_request_now);
		assertMessage(request, R.string.request_infos_read_and_accept_privacy_details);

		// leaving the screen takes the acceptance back
		accept(request);
		// Pausing and resuming the form drops the acceptance given just before, so the next
		// request is refused again.
		InstrumentationRegistry.getInstrumentation().callActivityOnPause(request);
		InstrumentationRegistry.getInstrumentation().callActivityOnResume(request);
		tapRow(request, R.string.request_infos_request_now);
		assertMessage(request, R.string.request_infos_read_and_accept_privacy_details);

		tapRow(request, R.string.request_infos_name);
		// Clearing the name leaves one field empty while acceptance is given again below.
		input((AlertDialog) ShadowDialog.getLatestDialog(), "");
		accept(request);
		// Clears earlier started activities, which may include the privacy page opened by accept,
		// so the null check below sees only what the request tap starts.
		forgetStarted(request);
		tapRow(request, R.string.request_infos_request_now);
		assertMessage(request, R.string.request_infos_fill_all_data);
		// No chooser may start while a field is empty.
		assertNull(shadowOf(request).getNextStartedActivity());
	}

	@Test
	public void homeSharesTheRecommendationAndOpensTheWebsite() {
		HomeActivity home = launch();
		tapRow(home, R.string.home_share);
		Intent share = shadowOf(home).getNextStartedActivity();
		assertEquals(Intent.ACTION_SEND, share.getAction());
		assertEquals("text/plain", share.getType());
		// The share text is the rate text followed by a space and the app's web address.
		assertEquals(home.getString(R.string.home_rate_text) + " https://www.fenrovex.example/mediapp",
				share.getStringExtra(Intent.EXTRA_TEXT));
		assertEquals(home.getString(R.string.home_rate_subject), share.getStringExtra(Intent.EXTRA_SUBJECT));

		tapRow(home, R.string.home_item_4);
		Intent website = shadowOf(home).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, website.getAction());
		assertEquals("https://www.fenrovex.example/", website.getDataString());
	}

	// --- helpers

	/** Taps the row with the label and checks the page it opens: title and address. */
	private static void openPage(Activity list, int label, int url) {
		tapRow(list, label);
		WebviewActivity page = follow(list, WebviewActivity.class);
		assertEquals(list.getString(label), page.getTitle().toString());
		assertEquals(list.getString(url), loadedUrl(page));
	}

	/**
	 * Searches the whole decor view, so the WebView is found wherever the layout places it. The
	 * shadow gives null if no URL was ever loaded.
	 */
	private static String loadedUrl(Activity activity) {
		WebView webView = find(activity.getWindow().getDecorView(), WebView.class);
		return shadowOf(webView).getLastLoadedUrl();
	}

	/** Fills every field of the request form through its dialogs. */
	private static void fillForm(RequestInfosActivity request) {
		tapRow(request, R.string.request_infos_mr_ms);
		AlertDialog title = (AlertDialog) ShadowDialog.getLatestDialog();
		// Item 1 of the salutation list yields "Frau" in the mail body checked by the chooser
		// test.
		shadowOf(title).clickOnItem(1);
		ok(title);
		tapRow(request, R.string.request_infos_name);
		input((AlertDialog) ShadowDialog.getLatestDialog(), "Mustermann");
		tapRow(request, R.string.request_infos_first_name);
		input((AlertDialog) ShadowDialog.getLatestDialog(), "Erika");
		tapRow(request, R.string.familyMember_date_of_birth);
		// The date dialog is confirmed with its preset date, which the chooser test reads back
		// through value.
		ok((AlertDialog) ShadowDialog.getLatestDialog());
		tapRow(request, R.string.emergency_item_3);
		input((AlertDialog) ShadowDialog.getLatestDialog(), "Hauptstr. 1");
		tapRow(request, R.string.request_infos_postal_code);
		input((AlertDialog) ShadowDialog.getLatestDialog(), "10117");
		tapRow(request, R.string.request_infos_subject);
		// The subject dialog is also confirmed unchanged, and the mail body expects its preset
		// topic.
		ok((AlertDialog) ShadowDialog.getLatestDialog());
	}

	/** Checks the message shown; the user then closes it. */
	private static void assertMessage(Activity activity, int message) {
		assertTrue(shownTexts(activity).contains(activity.getString(message)));
		ShadowDialog.getLatestDialog().dismiss();
	}

	/** Reads and accepts the privacy page; its result comes back to the form. */
	private static void accept(RequestInfosActivity request) {
		tapRow(request, R.string.request_infos_read_privacy_details);
		// peek leaves the intent in Robolectric's queue, and the intent is kept so the privacy
		// screen's result can be routed back to that request.
		Intent started = shadowOf(request).peekNextStartedActivityForResult().intent;
		PrivacyDetailsActivity privacy = follow(request, PrivacyDetailsActivity.class);
		privacy.findViewById(R.id.privacy_details_layout_accept).performClick();
		// The privacy screen's result code is delivered with no data intent, as onActivityResult
		// would receive it.
		shadowOf(request).receiveResult(started, shadowOf(privacy).getResultCode(), null);
	}

	/** The value the form's row with the label shows. */
	private static String value(Activity activity, int label) {
		// tapTarget finds the tappable row by its label text, and the value sits in that row's
		// value view.
		View row = tapTarget(activity.getWindow().getDecorView(), activity.getString(label));
		return ((TextView) row.findViewById(R.id.navigation_item_with_value_value)).getText().toString();
	}
}
