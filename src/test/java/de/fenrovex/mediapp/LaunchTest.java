/*
 * Checks under Robolectric that the screen started through AppTestSupport.launch() shows the label
 * of each of the eight home entries. Every test runs between AppTestSupport's setUp and tearDown.
 */
package de.fenrovex.mediapp;

import static org.junit.Assert.assertTrue;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

/** The app's launch intent starts the home screen with its entries. */
@RunWith(RobolectricTestRunner.class)
public class LaunchTest {

	@Before
	public void setUp() throws Exception {
		AppTestSupport.setUp();
	}

	@After
	public void tearDown() {
		AppTestSupport.tearDown();
	}

	@Test
	public void launchIntentShowsHomeEntries() {
		HomeActivity home = AppTestSupport.launch();

		List<String> shown = AppTestSupport.shownTexts(home);
		for (int entry : new int[] { R.string.consulter_map_title, R.string.home_item_2, R.string.servicehotlines_title,
				R.string.home_item_4, R.string.request_infos_title, R.string.impressum_title, R.string.disclaimer_title,
				R.string.home_share }) {
			// Each label is looked up on the home screen itself, and the message lists every shown
			// text, so a missing or renamed entry is easy to see in the report.
			assertTrue(home.getString(entry) + " not in " + shown, shown.contains(home.getString(entry)));
		}
	}
}
