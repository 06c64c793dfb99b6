/*
 * Stores days of blood pressure measurements across two tables. Each day is one row with its date
 * and parent_id, and its measurements sit in BloodPressureDAO's table, with the day's row id as
 * their parent_id. insert writes the day first so its generated id can become the measurements'
 * parent. readAll attaches each day's measurements, and delete and deleteAll clear measurements
 * before day rows. Child results are joined with non-short-circuit & so that all steps run even
 * after a failure.
 */
package de.fenrovex.mediapp.data.dao;

import android.content.ContentValues;
import android.database.Cursor;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import de.fenrovex.mediapp.data.BloodPressure;
import de.fenrovex.mediapp.data.BloodPressureDay;
import de.fenrovex.mediapp.util.LogHelper;

import java.util.ArrayList;
import java.util.List;

import net.sqlcipher.database.SQLiteDatabase;

/**
 * Data access object for {@link BloodPressureDay} instances
 */
@SuppressWarnings("WeakerAccess") public class BloodPressureDayDAO extends AbstractDAO<BloodPressureDay> {

	public static final String TABLENAME = TABLE_PREFIX + "blood_pressure_day";
	public static final String DATE_KEY = "date";

	public static final String CREATE_TABLE = "CREATE table " + TABLENAME + "(" + PRIMARY_KEY + " integer primary key autoincrement, "
			+ PARENT_KEY + " integer, " + DATE_KEY + " text not null);";

	/**
	 * Child DAO on the same adapter, so day rows and measurements share one database.
	 */
	private final BloodPressureDAO bloodPressureDAO;

	/**
	 * Constructor
	 * @param adapter {@link #TABLENAME}'s database adapter
	 */
	public BloodPressureDayDAO(@NonNull DatabaseAdapter adapter) {
		super(adapter);
		bloodPressureDAO = new BloodPressureDAO(adapter);
	}

	@Override public void createTable(@NonNull SQLiteDatabase db) {
		db.execSQL(CREATE_TABLE);
		LogHelper.logD(getClass(), CREATE_TABLE);
	}

	@Override public boolean insert(@NonNull BloodPressureDay bloodPressureDay) {
		// Initial capacity for the two columns put below.
		ContentValues cvs = new ContentValues(2);
		cvs.put(PARENT_KEY, bloodPressureDay.getParentId());
		cvs.put(DATE_KEY, bloodPressureDay.getDate());

		long id = adapter.getDatabase().insert(TABLENAME, null, cvs);
		boolean result = (id != -1);

		// When the day row fails, no measurements are inserted and the day keeps its previous ID.
		if (result) {
			bloodPressureDay.setID(id);
			for (BloodPressure bloodPressure : bloodPressureDay.getBloodPressureList()) {
				// The new day id becomes each measurement's parent before insert; &= inserts the
				// rest after a failure and makes the method return false.
				bloodPressure.setParentId(id);
				result &= bloodPressureDAO.insert(bloodPressure);
			}
		}
		return result;
	}

	@Nullable @Override
	public BloodPressureDay read(long id) {
		return null;
	}

	@Override public boolean update(@NonNull BloodPressureDay bloodPressureDay) {
		// Writes only the date column of the day row; the measurements in the list are not
		// touched. Any result other than -1 counts as success, including zero changed rows.
		ContentValues cvs = new ContentValues();
		cvs.put(DATE_KEY, bloodPressureDay.getDate());
		return adapter.getDatabase().update(TABLENAME, cvs, WHERE_CLAUSE, getStringArray(bloodPressureDay.getID())) != -1;
	}

	@Override public boolean delete(@NonNull BloodPressureDay bloodPressureDay) {
		// Measurements are removed by the day's id before the day row. & evaluates both deletes,
		// and the result is true only if both succeed.
		boolean result = bloodPressureDAO.deleteAll(bloodPressureDay.getID());
		return result & adapter.getDatabase().delete(TABLENAME, WHERE_CLAUSE, getStringArray(bloodPressureDay.getID())) != -1;
	}

	/**
	 * Delete all days for a parent id
	 * @param parentId parent ID
	 * @return true if successful
	 */
	public boolean deleteAll(long parentId) {
		// The measurements of each day go first, as in delete, then the day rows of the parent.
		boolean result = true;
		// readAll also loads each day's measurements, although only each day's ID is used here.
		for (BloodPressureDay bloodPressureDay : readAll(parentId))
			result &= bloodPressureDAO.deleteAll(bloodPressureDay.getID());
		return result & adapter.getDatabase().delete(TABLENAME, PARENT_KEY + "=?", getStringArray(parentId)) != -1;
	}

	/**
	 * Find all Blood Pressure days for a parent ID
	 * @param parentID parent ID
	 * @return list of {@link BloodPressureDay}
	 * @see #TABLENAME
	 * @see #DATE_KEY
	 */
	@NonNull public List<BloodPressureDay> readAll(long parentID) {
		Cursor cursor = adapter.getDatabase().rawQuery(getReadByParentIdQuery(TABLENAME), getStringArray(parentID));

		List<BloodPressureDay> result = new ArrayList<>();
		while (cursor.moveToNext()) {
			BloodPressureDay bloodPressureDay = instanceFromCursorLine(cursor);
			// Opens a nested query for this day's measurements while the outer cursor is still
			// open, one extra query per day.
			bloodPressureDay.setBloodPressureList(bloodPressureDAO.readAll(bloodPressureDay.getID()));
			result.add(bloodPressureDay);
		}
		closeQuietly(cursor);
		return result;
	}

	@NonNull private BloodPressureDay instanceFromCursorLine(@NonNull Cursor cursor) {
		long id = cursor.getLong(cursor.getColumnIndexOrThrow(PRIMARY_KEY));
		long parentId = cursor.getLong(cursor.getColumnIndexOrThrow(PARENT_KEY));
		String date = cursor.getString(cursor.getColumnIndexOrThrow(DATE_KEY));

		// Built without measurements, which readAll attaches right after this call.
		return new BloodPressureDay(date, id, parentId);
	}

	@NonNull @Override public String getTablename() {
		return TABLENAME;
	}
}
