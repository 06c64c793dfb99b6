/*
 * Drives the data layer directly, without any screen. Each test opens the encrypted database with
 * a password through the app's DatabaseAdapter and seeds the recommended precautions in
 * openAndSeed. It then checks tables, row counts and DAO reads with the shared count helper. One
 * test stores a family member with medical data, updates it, reads it back, deletes it and checks
 * that every dependent table is empty. Another checks that a wrong or outdated password is refused
 * and that rekey keeps the data under the new key.
 */
package de.fenrovex.mediapp;

import static de.fenrovex.mediapp.AppTestSupport.app;
import static de.fenrovex.mediapp.AppTestSupport.count;
import static de.fenrovex.mediapp.AppTestSupport.examinations;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Calendar;
import java.util.List;

import de.fenrovex.mediapp.data.FamilyMember;
import de.fenrovex.mediapp.data.PrecautionDate;
import de.fenrovex.mediapp.data.dao.DatabaseAdapter;
import de.fenrovex.mediapp.data.dao.FamilyMemberDAO;
import de.fenrovex.mediapp.data.dao.RecommendedPrecautionsDAO;

/** The data layer as the app uses it: the app's DatabaseAdapter, opened with a password, and its DAOs. */
@RunWith(RobolectricTestRunner.class)
public class DataLayerTest {

	private static final String PASSWORD = "Geheim123";

	private DatabaseAdapter adapter;

	@Before
	public void setUp() {
		// The adapter is taken from the application object, not built here, so the tests exercise
		// the instance the app hands out.
		adapter = app().getDatabaseAdapter();
	}

	/** The first open with a password, as LoginActivity's first call does it. */
	private RecommendedPrecautionsDAO openAndSeed() {
		adapter.open(PASSWORD);
		RecommendedPrecautionsDAO precautions = new RecommendedPrecautionsDAO(adapter);
		// Seeding must report success on this first open; the row counts asserted later depend on
		// it.
		assertTrue(precautions.insert());
		return precautions;
	}

	@Test
	public void openCreatesTablesAndSeedsRecommendedPrecautions() {
		RecommendedPrecautionsDAO precautions = openAndSeed();

		assertTrue(adapter.isOpen());
		// In LIKE an underscore matches any one character. It is escaped with a backslash so only
		// tables whose names start with the literal prefix ba_ are counted: the Java literal
		// ba\\_% reaches SQLite as ba\_%.
		assertEquals(21, count("SELECT * FROM sqlite_master WHERE type='table' AND name LIKE 'ba\\_%' ESCAPE '\\'"));
		assertEquals(23, count("SELECT * FROM ba_recommended_precautions"));
		String vaccination = app().getString(R.string.precaution_dates_recommended_precautions_vaccination_t_d_p_h_p_hitb_p);
		assertEquals(28, precautions.readInterval(new PrecautionDate(vaccination, "")));
	}

	@Test
	public void familyMemberWithMedicalDataRoundTrips() {
		RecommendedPrecautionsDAO precautions = openAndSeed();
		// as FamilyMemberActivity.addNewFamilyMember builds the first member of a family
		FamilyMember member = new FamilyMember("7", "Erika Muster", "Hauptstr. 1, 10115 Berlin");
		member.setRecommendedPrecautionsDAO(precautions);
		member.setOwner(true);
		assertTrue(adapter.insert(member));

		// the screens change it through the setters and updateData
		member.getMedicaldata().setBloodGroup("AB+");
		assertTrue(adapter.update(member.getMedicaldata()));
		member.setDateOfBirth("15.03.1980");
		member.setName("Erika Musterfrau");
		assertTrue(adapter.update(member));

		List<FamilyMember> members = new FamilyMemberDAO(adapter).readAll();
		assertEquals(1, members.size());
		FamilyMember read = members.get(0);
		assertEquals(member.getID(), read.getID());
		assertEquals("Erika Musterfrau", read.getName());
		assertEquals("Hauptstr. 1, 10115 Berlin", read.getAddress());
		assertEquals("15.03.1980", read.getDateOfBirth());
		// The expected value counts only the difference of calendar years, times 12, so the March
		// birthday does not shift it.
		assertEquals((Calendar.getInstance().get(Calendar.YEAR) - 1980) * 12, read.getAge());
		assertTrue(read.isOwner());
		assertEquals("AB+", read.getMedicaldata().getBloodGroup());
		// Both sub-records must carry the member's ID as their parent_id, which is what ties them
		// to the member.
		assertEquals(read.getID(), read.getMedicaldata().getParentId());
		assertEquals(read.getID(), read.getContractdata().getParentId());
		assertTrue(examinations(read.getMedicaldata().getRecommendedPrecautions())
				.contains(app().getString(R.string.precaution_dates_recommended_precautions_vaccination_t_d_p)));

		assertTrue(adapter.delete(read));
		assertTrue(new FamilyMemberDAO(adapter).readAll().isEmpty());
		// Deleting one member has to leave no row in any of these dependent tables, not only in
		// the member table.
		for (String table : new String[] { "ba_family_member", "ba_medical_data", "ba_contract_data",
				"ba_precaution_date", "ba_medication", "ba_taking_time", "ba_dental_status", "ba_tooth" }) {
			assertEquals(table, 0, count("SELECT * FROM " + table));
		}
	}

	@Test
	public void wrongPasswordIsRefusedAndRekeyMovesTheKey() {
		openAndSeed();
		adapter.close();
		assertRefused("Falsch123");

		adapter.open(PASSWORD);
		String newPassword = "Tom's Pass 42";
		// After rekey and close, the old password must be refused and the new one must open the
		// same data, still 23 seeded rows.
		adapter.rekey(newPassword);
		adapter.close();
		assertRefused(PASSWORD);

		adapter.open(newPassword);
		assertTrue(adapter.isOpen());
		assertEquals(23, count("SELECT * FROM ba_recommended_precautions"));
	}

	private void assertRefused(String password) {
		try {
			adapter.open(password);
			fail("opened with " + password);
		} catch (RuntimeException expected) {
			assertFalse(adapter.isOpen());
		}
	}
}
