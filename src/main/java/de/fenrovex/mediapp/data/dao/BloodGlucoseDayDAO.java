/*
 * Stores days of blood glucose readings across two tables. Each day is one row with its date and
 * parent_id, and its readings sit in BloodGlucoseDAO's table, with the day's row id as their
 * parent_id. insert writes the day first so its generated id can be handed to the readings.
 * readAll loads each day and then its readings, and delete and deleteAll remove readings before
 * day rows. Child results are combined with non-short-circuit & so that every step runs even after
 * one fails.
 */
package de.fenrovex.mediapp.data.dao;

import android.content.ContentValues;
import android.database.Cursor;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import de.fenrovex.mediapp.data.BloodGlucose;
import de.fenrovex.mediapp.data.BloodGlucoseDay;
import de.fenrovex.mediapp.util.LogHelper;

import java.util.ArrayList;
import java.util.List;

import net.sqlcipher.database.SQLiteDatabase;

/**
 * Data access object for {@link BloodGlucoseDay} instances
 */
@SuppressWarnings("WeakerAccess") public class BloodGlucoseDayDAO extends AbstractDAO<BloodGlucoseDay> {

	public static final String TABLENAME = TABLE_PREFIX + "blood_glucose_day";
	public static final String DATE_KEY = "date";

	public static final String CREATE_TABLE = "CREATE table " + TABLENAME + "(" + PRIMARY_KEY + " integer primary key autoincrement, "
			+ PARENT_KEY + " integer, " + DATE_KEY + " text not null);";

	/**
	 * Child DAO built on the same adapter, so day rows and their readings go through one database.
	 */
	private final BloodGlucoseDAO bloodGlucoseDAO;

	/**
	 * Constructor
	 * @param adapter {@link #TABLENAME}'s database adapter
	 */
	public BloodGlucoseDayDAO(@NonNull DatabaseAdapter adapter) {
		super(adapter);
		bloodGlucoseDAO = new BloodGlucoseDAO(adapter);
	}

	@Override public void createTable(@NonNull SQLiteDatabase db) {
		db.execSQL(CREATE_TABLE);
		LogHelper.logD(getClass(), CREATE_TABLE);
	}

	@Override public boolean insert(@NonNull BloodGlucoseDay bloodGlucoseDay) {
		// Initial capacity for the two columns written below, parent_id and date.
		ContentValues cvs = new ContentValues(2);
		cvs.put(PARENT_KEY, bloodGlucoseDay.getParentId());
		cvs.put(DATE_KEY, bloodGlucoseDay.getDate());

		long id = adapter.getDatabase().insert(TABLENAME, null, cvs);
		boolean result = id != -1;
		// If the day row fails, no readings are written and the day's ID is left as it was.
		if (result) {
			bloodGlucoseDay.setID(id);
			for (BloodGlucose bloodGlucose : bloodGlucoseDay.getBloodGlucoseList()) {
				// Each reading gets the new day id as its parent before its own insert. &= keeps
				// inserting the remaining readings after a failure, and the method then returns
				// false.
				bloodGlucose.setParentId(id);
				result &= bloodGlucoseDAO.insert(bloodGlucose);
			}
		}
		return result;
	}

	@Nullable @Override public BloodGlucoseDay read(long id) {
		return null;
	}

	@Override public boolean update(@NonNull BloodGlucoseDay bloodGlucoseDay) {
		// Writes each reading through BloodGlucoseDAO.update; the day row itself, date included,
		// is not written. An empty reading list returns true.
		boolean result = true;
		for (BloodGlucose bloodGlucose : bloodGlucoseDay.getBloodGlucoseList()) {
			result &= bloodGlucoseDAO.update(bloodGlucose);
		}
		return result;
	}

	@Override public boolean delete(@NonNull BloodGlucoseDay bloodGlucoseDay) {
		// The day's readings are removed by parent id before the day row. & still runs the second
		// delete when the first reports failure, and the result is true only if both succeed.
		boolean result = bloodGlucoseDAO.deleteAll(bloodGlucoseDay.getID());
		return result & adapter.getDatabase().delete(TABLENAME, WHERE_CLAUSE, getStringArray(bloodGlucoseDay.getID())) != -1;
	}

	/**
	 * Delete all days for a parent id
	 * @param parentId parent ID
	 * @return true if successful
	 */
	public boolean deleteAll(long parentId) {
		// The readings of each day go first, as in delete, then the day rows of the parent.
		boolean result = true;
		// readAll also loads every day's readings, though only each day's ID is used here.
		for (BloodGlucoseDay bloodGlucoseDay : readAll(parentId))
			result &= bloodGlucoseDAO.deleteAll(bloodGlucoseDay.getID());
		return result & adapter.getDatabase().delete(TABLENAME, PARENT_KEY + "=?", getStringArray(parentId)) != -1;
	}

	/**
	 * Find all Blood Glucose days for a parent ID
	 * @param parentID parent ID
	 * @return list of {@link BloodGlucoseDay}
	 * @see #TABLENAME
	 * @see #DATE_KEY
	 */
	@NonNull public List<BloodGlucoseDay> readAll(long parentID) {
		Cursor cursor = adapter.getDatabase().rawQuery(getReadByParentIdQuery(TABLENAME), getStringArray(parentID));

		List<BloodGlucoseDay> result = new ArrayList<>();
		while (cursor.moveToNext()) {
			BloodGlucoseDay bloodGlucoseDay = instanceFromCursorLine(cursor);
			// Runs a nested query for this day's readings while the outer cursor is still open, so
			// one day row costs one extra query.
			bloodGlucoseDay.setBloodGlucoseList(bloodGlucoseDAO.readAll(bloodGlucoseDay.getID()));
			result.add(bloodGlucoseDay);
		}
		closeQuietly(cursor);
		return result;
	}

	@NonNull private BloodGlucoseDay instanceFromCursorLine(@NonNull Cursor cursor) {
		long id = cursor.getLong(cursor.getColumnIndexOrThrow(PRIMARY_KEY));
		long parentId = cursor.getLong(cursor.getColumnIndexOrThrow(PARENT_KEY));
		String date = cursor.getString(cursor.getColumnIndexOrThrow(DATE_KEY));

		// Built without readings; readAll attaches them right after.
		return new BloodGlucoseDay(date, id, parentId);
	}

	@NonNull @Override public String getTablename() {
		return TABLENAME;
	}
}
