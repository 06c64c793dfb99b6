/*
 * Robolectric tests that walk from the home screen into the consultant finder and the local agency
 * screen, then check the names, distances, map markers and detail texts those screens show, plus
 * the intents their taps start. The finder tests set a last known GPS location before launching,
 * because the finder reads it on opening. The agency tests instead simulate a fix after the screen
 * is up. Geocoding goes through the HostGeocoder shadow, whose static answer is shared and reset
 * to null in setUp, so a test gets a failing geocoder unless it sets an answer first.
 */
package de.fenrovex.mediapp;

import static de.fenrovex.mediapp.AppTestSupport.click;
import static de.fenrovex.mediapp.AppTestSupport.follow;
import static de.fenrovex.mediapp.AppTestSupport.followController;
import static de.fenrovex.mediapp.AppTestSupport.forgetStarted;
import static de.fenrovex.mediapp.AppTestSupport.idle;
import static de.fenrovex.mediapp.AppTestSupport.idleFor;
import static de.fenrovex.mediapp.AppTestSupport.launch;
import static de.fenrovex.mediapp.AppTestSupport.ok;
import static de.fenrovex.mediapp.AppTestSupport.shownTexts;
import static de.fenrovex.mediapp.AppTestSupport.tapRow;
import static de.fenrovex.mediapp.AppTestSupport.texts;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.provider.ContactsContract;
import android.provider.Settings;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowDialog;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

import de.fenrovex.mediapp.model.Berater;

/** Jobs of the consultant finder and the local agency, from the home screen on. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = BeraterJobsTest.HostGeocoder.class)
public class BeraterJobsTest {

	/** The host's Geocoder: answers {@link #answer} both ways; null means its backend can't be reached. */
	@Implements(Geocoder.class)
	public static class HostGeocoder {
		/**
		 * Static, so it outlives each test instance; whatever a test sets here stays in force
		 * until setUp clears it again.
		 */
		static List<Address> answer;

		/**
		 * Ignores the coordinates and the count, so reverse geocoding of any fix yields the same
		 * list as a name lookup.
		 */
		@Implementation
		protected List<Address> getFromLocation(double latitude, double longitude, int maxResults) throws IOException {
			return answer();
		}

		/**
		 * Same answer as getFromLocation, so a test sets one list and it serves both lookup
		 * directions.
		 */
		@Implementation
		protected List<Address> getFromLocationName(String locationName, int maxResults) throws IOException {
			return answer();
		}

		/**
		 * Null becomes an IOException, the way the platform reports an unreachable backend; any
		 * other value is returned as the same list instance.
		 */
		private static List<Address> answer() throws IOException {
			if (answer == null) {
				throw new IOException("Service not Available");
			}
			return answer;
		}
	}

	@Before
	public void setUp() throws Exception {
		AppTestSupport.setUp();
		// Without this reset, an answer set by an earlier test would leak into the next one
		// through the static field.
		HostGeocoder.answer = null;
	}

	@After
	public void tearDown() {
		AppTestSupport.tearDown();
	}

	@Test
	public void consultantsNearMeShowAsListAndMarkersAndOpenTheirDetails() {
		// These coordinates equal Anna Berg's, as the geo URI in the detail test shows, which is
		// why a distance of "0.0 km" is expected in the list.
		BeraterActivity finder = openFinder(fix(52.5170, 13.3889)); // Berlin

		// The list and the map must agree on the same nearest-first order.
		List<String> expected = Arrays.asList("Anna Berg", "Bernd Krause", "Daniel Roth", "Clara Weiß");
		assertEquals(expected, listNames(finder));
		assertEquals(expected, texts(mapView(finder)));
		assertTrue(shownTexts(finder).contains("0.0 km"));

		View mapFrame = finder.findViewById(R.id.berater_map_frame);
		// The menu item toggles the map frame: the first click widens it to MATCH_PARENT, and the
		// second collapses it back to width 0.
		shadowOf(finder).clickMenuItem(R.id.menu_map);
		assertEquals(ViewGroup.LayoutParams.MATCH_PARENT, mapFrame.getLayoutParams().width);
		shadowOf(finder).clickMenuItem(R.id.menu_map);
		assertEquals(0, mapFrame.getLayoutParams().width);

		// Row 1 is the second name in the expected order; consulterItem reads the Berater
		// parcelled into the intent that this click started.
		shadowOf(list(finder)).performItemClick(1);
		assertEquals("Bernd Krause", consulterItem(finder).name);
		// A tap on a map marker opens the detail screen just as a list row does.
		tapRow(mapView(finder), "Clara Weiß");
		BeraterDetailActivity detail = follow(finder, BeraterDetailActivity.class);
		assertTrue(shownTexts(detail).containsAll(Arrays.asList("Clara Weiß", "Marienplatz 1\n80331 München", "089 555555")));
	}

	@Test
	public void consultantsNearAPostalCodeOrItsMessage() {
		// With no last known location, the finder has nothing to sort by and stays empty until a
		// postal code is searched.
		BeraterActivity finder = openFinder(null);
		assertEquals(Collections.emptyList(), listNames(finder));

		// the platform Geocoder can't be reached: the geocoding service answers
		EditText plz = (EditText) finder.findViewById(R.id.berater_plz);
		plz.setText("80331");
		// Both Enter down and Enter up are dispatched, so the search runs whichever key event the
		// field listens for; idle lets the lookup finish.
		plz.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
		plz.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_ENTER));
		idle();
		// The order is now nearest first from the postal code 80331, no longer from a GPS fix.
		assertEquals(Arrays.asList("Clara Weiß", "Daniel Roth", "Anna Berg", "Bernd Krause"), listNames(finder));

		plz.setText("99999");
		finder.findViewById(R.id.button_search).performClick();
		// 99999 is not found while the geocoder has no answer, so the finder shows its message
		// instead of rows.
		assertTrue(shownTexts(finder).contains(finder.getString(R.string.postal_code_not_found)));
	}

	@Test
	public void geocoderAnswerCountsOnlyForTheSamePostalCode() {
		BeraterActivity finder = openFinder(null);
		EditText plz = (EditText) finder.findViewById(R.id.berater_plz);

		// The returned address carries the typed postal code, so its coordinates are used and the
		// list is re-sorted around them.
		HostGeocoder.answer = Collections.singletonList(address("20095", 53.5511, 9.9937));
		plz.setText("20095");
		click(finder, R.id.button_search);
		assertEquals("Bernd Krause", listNames(finder).get(0));

		// a neighbouring code is not the one asked for, though the geocoding service would know it
		HostGeocoder.answer = Collections.singletonList(address("20097", 53.5511, 9.9937));
		// The text typed is the same, but the address now reports 20097, so the result is expected
		// to be rejected rather than used for 20095.
		plz.setText("20095");
		finder.findViewById(R.id.button_search).performClick();
		assertTrue(shownTexts(finder).contains(finder.getString(R.string.postal_code_not_found)));
	}

	@Test
	public void consultantDetailsOpenMapDialerMailAndNewContact() {
		BeraterActivity finder = openFinder(fix(52.5170, 13.3889));
		shadowOf(list(finder)).performItemClick(0);
		BeraterDetailActivity detail = follow(finder, BeraterDetailActivity.class);
		assertTrue(shownTexts(detail).containsAll(Arrays.asList("Anna Berg", "Gesundheitsberaterin",
				"Friedrichstr. 10\n10117 Berlin", "030 1234567", "0171 1111111", "anna.berg@fenrovex.example")));

		// The expected query turns the line break and the space before the city into commas, and
		// the URI is form-encoded: spaces become "+" and commas become "%2C".
		assertEquals("geo:52.517,13.3889?q=Friedrichstr.+10%2C10117%2CBerlin", tap(detail, R.id.adresse).getDataString());
		Intent dial = tap(detail, R.id.telefon);
		assertEquals(Intent.ACTION_DIAL, dial.getAction());
		// The number goes into the tel: URI with its space unencoded.
		assertEquals("tel:030 1234567", dial.getData().toString());
		assertEquals("tel:0171 1111111", tap(detail, R.id.mobil).getData().toString());
		Intent mail = tap(detail, R.id.email);
		assertEquals(Intent.ACTION_SENDTO, mail.getAction());
		assertEquals("mailto:anna.berg@fenrovex.example", mail.getDataString());

		// A single tap hands every shown field to the contacts app's insert screen, under the
		// matching ContactsContract extras.
		Intent contact = tap(detail, R.id.kontakt_hinzufuegen);
		assertEquals(Intent.ACTION_INSERT, contact.getAction());
		assertEquals(ContactsContract.Contacts.CONTENT_TYPE, contact.getType());
		assertEquals("Anna Berg", contact.getStringExtra(ContactsContract.Intents.Insert.NAME));
		assertEquals("030 1234567", contact.getStringExtra(ContactsContract.Intents.Insert.PHONE));
		assertEquals("0171 1111111", contact.getStringExtra(ContactsContract.Intents.Insert.SECONDARY_PHONE));
		assertEquals("anna.berg@fenrovex.example", contact.getStringExtra(ContactsContract.Intents.Insert.EMAIL));
		assertEquals("Gesundheitsberaterin", contact.getStringExtra(ContactsContract.Intents.Insert.JOB_TITLE));
		assertEquals("Friedrichstr. 10\n10117 Berlin", contact.getStringExtra(ContactsContract.Intents.Insert.POSTAL));
	}

	@Test
	public void unsetContactFieldsOpenNothing() {
		BeraterActivity finder = openFinder(fix(48.1374, 11.5755)); // Munich: Clara Weiß has no e-mail
		shadowOf(list(finder)).performItemClick(0);
		BeraterDetailActivity detail = follow(finder, BeraterDetailActivity.class);
		// An unset field shows a dash, and tapping its row starts nothing, so tap returns null.
		assertEquals("–", ((TextView) detail.findViewById(R.id.berater_email)).getText().toString());
		assertNull(tap(detail, R.id.email));

		// Daniel Roth has no address: the map opens at his position, a new contact has no address
		shadowOf(list(finder)).performItemClick(1);
		detail = follow(finder, BeraterDetailActivity.class);
		assertEquals("–", ((TextView) detail.findViewById(R.id.berater_address)).getText().toString());
		// Without an address, the geo URI holds only the coordinates and has no "q" query.
		assertEquals("geo:50.9375,6.9603", tap(detail, R.id.adresse).getDataString());
		assertNull(tap(detail, R.id.kontakt_hinzufuegen).getStringExtra(ContactsContract.Intents.Insert.POSTAL));
	}

	@Test
	public void localAgencyOfTheLocationsPostalCode() {
		// The answer must be in place before the fix arrives, because the agency reverse-geocodes
		// the fix to find its postal code.
		HostGeocoder.answer = Collections.singletonList(address("10117", 52.5170, 13.3889));
		BeraterDetailActivity agency = openLocalAgency();
		locationManager().simulateLocation(fix(52.5170, 13.3889));
		assertTrue(shownTexts(agency).containsAll(Arrays.asList("Agentur Berlin-Brandenburg",
				"Fenrovex Generalagentur Berlin", "Beispielallee 5\n10115 Berlin", "030 5550102",
				"0151 5550102", "agentur.berlin@fenrovex.example")));

		// located again in Ulm, whose agency has no mobile number
		HostGeocoder.answer = Collections.singletonList(address("89073", 48.3984, 9.9916));
		// The new answer is set before the locate action, so the next simulated fix resolves to
		// 89073 and not to 10117.
		shadowOf(agency).clickMenuItem(R.id.action_locate);
		locationManager().simulateLocation(fix(48.3984, 9.9916));
		assertTrue(shownTexts(agency).containsAll(Arrays.asList("Agentur Bodensee-Allgäu", "0731 5550110")));
		assertEquals("–", ((TextView) agency.findViewById(R.id.berater_mobil)).getText().toString());
	}

	@Test
	public void localAgencyIsStillLocatedAfterTheUserLeftAndCameBack() {
		HostGeocoder.answer = Collections.singletonList(address("10117", 52.5170, 13.3889));
		HomeActivity home = launch();
		tapRow(home, R.string.home_item_2);
		ActivityController<BeraterDetailActivity> agency = followController(home, BeraterDetailActivity.class);
		// A pause and resume between opening and the fix; the agency is still expected to react to
		// the fix afterwards.
		agency.pause().resume();
		locationManager().simulateLocation(fix(52.5170, 13.3889));
		assertTrue(shownTexts(agency.get()).contains("Agentur Berlin-Brandenburg"));
	}

	@Test
	public void postalCodeWithoutAgencyShowsTheServiceMessage() {
		// a four-digit foreign code
		HostGeocoder.answer = Collections.singletonList(address("1010", 48.2082, 16.3738));
		BeraterDetailActivity agency = openLocalAgency();
		// The shadow still answers with 1010, but the agency screen is expected to show its
		// service message for it.
		locationManager().simulateLocation(fix(48.2082, 16.3738));
		assertTrue(shownTexts(agency).contains(agency.getString(R.string.service_not_available)));
	}

	@Test
	public void noLocationFixOffersTheLocationSettings() {
		BeraterDetailActivity agency = openLocalAgency();
		// Twenty seconds of looper time pass without any fix, after which the dialog offering the
		// location settings is expected.
		idleFor(20000);
		assertTrue(shownTexts(agency).contains(agency.getString(R.string.go_to_localization_settings)));
		// Confirming the dialog is expected to start the system location settings screen.
		ok((AlertDialog) ShadowDialog.getLatestDialog());
		assertEquals(Settings.ACTION_LOCATION_SOURCE_SETTINGS, shadowOf(agency).getNextStartedActivity().getAction());
	}

	// --- helpers

	/** Home → consultant finder, with the given last known location (or none). */
	private BeraterActivity openFinder(Location lastKnown) {
		// With null, no location is set at all, leaving the finder to start empty.
		if (lastKnown != null) {
			locationManager().setLastKnownLocation(LocationManager.GPS_PROVIDER, lastKnown);
		}
		HomeActivity home = launch();
		tapRow(home, R.string.consulter_map_title);
		BeraterActivity finder = follow(home, BeraterActivity.class);
		idle();
		return finder;
	}

	private BeraterDetailActivity openLocalAgency() {
		HomeActivity home = launch();
		tapRow(home, R.string.home_item_2);
		return follow(home, BeraterDetailActivity.class);
	}

	/**
	 * The shadow of the application's LocationManager; setLastKnownLocation and simulateLocation
	 * on it feed the activities under test.
	 */
	private static org.robolectric.shadows.ShadowLocationManager locationManager() {
		return shadowOf((LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE));
	}

	/**
	 * A GPS location with the given coordinates, stamped with the current wall-clock time.
	 */
	private static Location fix(double latitude, double longitude) {
		Location location = new Location(LocationManager.GPS_PROVIDER);
		location.setLatitude(latitude);
		location.setLongitude(longitude);
		location.setTime(System.currentTimeMillis());
		return location;
	}

	/**
	 * Only the postal code and coordinates are set, since the finder and agency tests read nothing
	 * else from an address.
	 */
	private static Address address(String postalCode, double latitude, double longitude) {
		Address address = new Address(Locale.GERMANY);
		address.setPostalCode(postalCode);
		address.setLatitude(latitude);
		address.setLongitude(longitude);
		return address;
	}

	private static ListView list(BeraterActivity finder) {
		// The list lives in the BeraterListFragment inside the finder's layout.
		return ((BeraterListFragment) finder.getSupportFragmentManager().findFragmentById(R.id.berater_list)).getListView();
	}

	private static View mapView(BeraterActivity finder) {
		return finder.getSupportFragmentManager().findFragmentById(R.id.berater_map).getView();
	}

	/** The names the consultant list shows, top down. */
	private static List<String> listNames(BeraterActivity finder) {
		ListView list = list(finder);
		List<String> names = new ArrayList<String>();
		// Rows are built straight from the adapter with no convertView, so entries that are off
		// screen are counted too.
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			View row = list.getAdapter().getView(i, null, list);
			names.add(((TextView) row.findViewById(android.R.id.text1)).getText().toString());
		}
		return names;
	}

	/**
	 * Consumes the next started intent, checks that it targets the detail screen, and returns the
	 * Berater stored under "consulterItem".
	 */
	private static Berater consulterItem(Activity from) {
		Intent intent = shadowOf(from).getNextStartedActivity();
		assertEquals(BeraterDetailActivity.class.getName(), intent.getComponent().getClassName());
		return intent.getParcelableExtra("consulterItem");
	}

	/** Taps a row of the details; gives the intent it started, or null. */
	private static Intent tap(Activity activity, int id) {
		// Clearing earlier started intents first means a null result really shows that this tap
		// started nothing.
		forgetStarted(activity);
		activity.findViewById(id).performClick();
		return shadowOf(activity).getNextStartedActivity();
	}
}
