/*
 * Maps BloodPressure measurements to rows grouped by parent_id, with four required text columns
 * for time, systolisch, diastolisch and puls. insert stores the generated row id on the object,
 * and update rewrites the four values of one row. readAll rebuilds a parent's measurements,
 * turning each cursor row into a new BloodPressure through instanceFromCursorLine.
 * BloodPressureDayDAO uses this class for the measurements of each day, setting their parent id to
 * the day's row id.
 */
package de.fenrovex.mediapp.data.dao;

import android.content.ContentValues;
import android.database.Cursor;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import de.fenrovex.mediapp.data.BloodPressure;
import de.fenrovex.mediapp.util.LogHelper;

import java.util.ArrayList;
import java.util.List;

import net.sqlcipher.database.SQLiteDatabase;

/**
 * Data access object for {@link BloodPressure} instances
 */
@SuppressWarnings("WeakerAccess") public class BloodPressureDAO extends AbstractDAO<BloodPressure> {

	public static final String TABLENAME = TABLE_PREFIX + "blood_pressure";

	public static final String TIME_KEY = "time";
	public static final String SYSTOLISCH_KEY = "systolisch";
	public static final String DIASTOLISCH_KEY = "diastolisch";
	public static final String PULS_KEY = "puls";

	/**
	 * All four value columns are text and not null, so a measurement with any of them null cannot
	 * be inserted; parent_id may be empty.
	 */
	public static final String CREATE_TABLE = "CREATE table " + TABLENAME + "(" + PRIMARY_KEY + " integer primary key autoincrement, "
			+ PARENT_KEY + " integer, " + TIME_KEY + " text not null, " + SYSTOLISCH_KEY + " text not null, " + DIASTOLISCH_KEY
			+ " text not null, " + PULS_KEY + " text not null);";

	/**
	 * Constructor
	 *
	 * @param adapter {@link #TABLENAME}'s database adapter
	 */
	public BloodPressureDAO(@NonNull DatabaseAdapter adapter) {
		super(adapter);
	}

	@Override public void createTable(@NonNull SQLiteDatabase db) {
		db.execSQL(CREATE_TABLE);
		LogHelper.logD(getClass(), CREATE_TABLE);
	}

	@Override public boolean insert(@NonNull BloodPressure bloodPressure) {
		ContentValues cvs = new ContentValues();
		cvs.put(PARENT_KEY, bloodPressure.getParentId());
		cvs.put(TIME_KEY, bloodPressure.getTime());
		cvs.put(SYSTOLISCH_KEY, bloodPressure.getSystolisch());
		cvs.put(DIASTOLISCH_KEY, bloodPressure.getDiastolisch());
		cvs.put(PULS_KEY, bloodPressure.getPuls());

		long id = adapter.getDatabase().insert(TABLENAME, null, cvs);
		// The -1 of a failed insert is stored as the ID as well.
		bloodPressure.setID(id);
		return id != -1;
	}

	@Nullable @Override
	public BloodPressure read(long id) {
		return null;
	}

	@Override public boolean update(@NonNull BloodPressure bloodPressure) {
		// parent_id is not part of the values, so the row stays under its parent.
		ContentValues cvs = new ContentValues();
		cvs.put(TIME_KEY, bloodPressure.getTime());
		cvs.put(SYSTOLISCH_KEY, bloodPressure.getSystolisch());
		cvs.put(DIASTOLISCH_KEY, bloodPressure.getDiastolisch());
		cvs.put(PULS_KEY, bloodPressure.getPuls());
		// Success is any result other than -1, so an ID that matches no row still returns true,
		// unlike AllergyDAO.update, which needs a changed row.
		return adapter.getDatabase().update(TABLENAME, cvs, WHERE_CLAUSE, getStringArray(bloodPressure.getID())) != -1;
	}

	@Override public boolean delete(@NonNull BloodPressure bloodPressure) {
		// A delete that removed no rows still counts as success.
		return adapter.getDatabase().delete(TABLENAME, WHERE_CLAUSE, getStringArray(bloodPressure.getID())) != -1;
	}

    /**
     * Delete all Blood pressure for a parent id
     * @param parentId parent ID
     * @return true if successful
     */
    public boolean deleteAll(long parentId) {
		// One statement removes all of the parent's measurements, and it is true even when there
		// were none.
		return adapter.getDatabase().delete(TABLENAME, PARENT_KEY + "=?", getStringArray(parentId)) != -1;
	}

	/**
	 * Find all Blood pressure for a parent ID
	 *
	 * @param parentID parent ID
	 * @return list of {@link BloodPressure}
	 * @see #TABLENAME
	 */
	@NonNull public List<BloodPressure> readAll(long parentID) {
		// Uses the shared parent_id query, which has no ORDER BY, so the row order is left to
		// SQLite.
		Cursor cursor = adapter.getDatabase().rawQuery(getReadByParentIdQuery(TABLENAME), getStringArray(parentID));

		List<BloodPressure> result = new ArrayList<>();
		while (cursor.moveToNext()) {
			result.add(instanceFromCursorLine(cursor));
		}
		// Closed only after every row has been turned into an object.
		closeQuietly(cursor);
		return result;
	}

	@NonNull private BloodPressure instanceFromCursorLine(@NonNull Cursor cursor) {
		// Columns are found by name, so this order of reads does not depend on the order in which
		// the table defines its columns.
		long id = cursor.getLong(cursor.getColumnIndexOrThrow(PRIMARY_KEY));
		long parentId = cursor.getLong(cursor.getColumnIndexOrThrow(PARENT_KEY));
		String time = cursor.getString(cursor.getColumnIndexOrThrow(TIME_KEY));
		String systolisch = cursor.getString(cursor.getColumnIndexOrThrow(SYSTOLISCH_KEY));
		String diastolisch = cursor.getString(cursor.getColumnIndexOrThrow(DIASTOLISCH_KEY));
		String puls = cursor.getString(cursor.getColumnIndexOrThrow(PULS_KEY));

		return new BloodPressure(time, systolisch, diastolisch, puls, id, parentId);
	}

	@NonNull @Override public String getTablename() {
		return TABLENAME;
	}
}
