/*
 * Maps BloodGlucose readings to rows grouped by parent_id, each with an integer bloodGlucoseId and
 * three required text values. Rows come back per parent sorted by bloodGlucoseId, and
 * instanceFromCursorLine turns each one into a BloodGlucose. BloodGlucoseDayDAO uses this class
 * for the readings of a day: it sets each reading's parent id to the day's row id before calling
 * insert.
 */
package de.fenrovex.mediapp.data.dao;

import android.content.ContentValues;
import android.database.Cursor;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import de.fenrovex.mediapp.data.BloodGlucose;
import de.fenrovex.mediapp.util.LogHelper;

import java.util.ArrayList;
import java.util.List;

import net.sqlcipher.database.SQLiteDatabase;

/**
 * Data access object for {@link BloodGlucose} instances
 */
@SuppressWarnings("WeakerAccess") public class BloodGlucoseDAO extends AbstractDAO<BloodGlucose> {

	public static final String TABLENAME = TABLE_PREFIX + "blood_glucose";

	public static final String GLUCOSE_KEY = "glucose";
	public static final String CARBOHYDRATE_KEY = "carbohydrate";
	public static final String INSULIN_KEY = "insulin";
	public static final String BLOOD_GLUCOSE_ID_KEY = "bloodGlucoseId";

	/**
	 * Sorting by bloodGlucoseId returns a parent's readings in that order rather than insertion
	 * order; readings inserted with ids 3, 1, 2 come back as 1, 2, 3.
	 */
	public static final String BLOOD_GLUCOSE_READ_ALL_QUERY =
			"SELECT * FROM " + TABLENAME + " WHERE " + PARENT_KEY + " =? ORDER BY " + BLOOD_GLUCOSE_ID_KEY;

	/**
	 * parent_id and bloodGlucoseId may be null, while glucose, carbohydrate and insulin are stored
	 * as text and must be present.
	 */
	public static final String CREATE_TABLE = "CREATE table " + TABLENAME + "(" + PRIMARY_KEY + " integer primary key autoincrement, " +
			PARENT_KEY + " integer, " + BLOOD_GLUCOSE_ID_KEY + " integer, " + GLUCOSE_KEY + " text not null, " + CARBOHYDRATE_KEY + " text not" +
			" null, " + INSULIN_KEY + " text not null);";

	/**
	 * Constructor
	 * @param adapter {@link #TABLENAME}'s database adapter
	 */
	public BloodGlucoseDAO(@NonNull DatabaseAdapter adapter) {
		super(adapter);
	}

	@Override public void createTable(@NonNull SQLiteDatabase db) {
		db.execSQL(CREATE_TABLE);
		LogHelper.logD(getClass(), CREATE_TABLE);
	}

	@Override public boolean insert(@NonNull BloodGlucose bloodGlucose) {
		ContentValues cvs = new ContentValues();
		cvs.put(PARENT_KEY, bloodGlucose.getParentId());
		cvs.put(BLOOD_GLUCOSE_ID_KEY, bloodGlucose.getBloodGlucoseId());
		cvs.put(GLUCOSE_KEY, bloodGlucose.getGlucose());
		cvs.put(CARBOHYDRATE_KEY, bloodGlucose.getCarbohydrate());
		cvs.put(INSULIN_KEY, bloodGlucose.getInsulin());

		long id = adapter.getDatabase().insert(TABLENAME, null, cvs);
		// A failed insert yields -1, and that value is still copied into the object's ID.
		bloodGlucose.setID(id);
		return id != -1;
	}

	@Nullable @Override public BloodGlucose read(long id) {
		return null;
	}

	@Override public boolean update(@NonNull BloodGlucose bloodGlucose) {
		// Only glucose, carbohydrate and insulin are rewritten; parent_id and bloodGlucoseId keep
		// their stored values.
		ContentValues cvs = new ContentValues();
		cvs.put(GLUCOSE_KEY, bloodGlucose.getGlucose());
		cvs.put(CARBOHYDRATE_KEY, bloodGlucose.getCarbohydrate());
		cvs.put(INSULIN_KEY, bloodGlucose.getInsulin());
		// Needs at least one changed row, so an ID that matches nothing returns false.
		return adapter.getDatabase().update(TABLENAME, cvs, WHERE_CLAUSE, getStringArray(bloodGlucose.getID())) > 0;
	}

	@Override public boolean delete(@NonNull BloodGlucose bloodGlucose) {
		// Unlike update, success only needs the delete not to return -1, so a row that no longer
		// exists still gives true.
		return adapter.getDatabase().delete(TABLENAME, WHERE_CLAUSE, getStringArray(bloodGlucose.getID())) != -1;
	}

	/**
	 * Delete all blood glucose for a parent id
	 * @param parentId parent ID
	 * @return true if successful
	 */
	public boolean deleteAll(long parentId) {
		// Removes every reading of the parent in one statement; this returns true even when there
		// were none.
		return adapter.getDatabase().delete(TABLENAME, PARENT_KEY + "=?", getStringArray(parentId)) != -1;
	}

	/**
	 * Find all Blood glucose for a parent ID
	 * @param parentID parent ID
	 * @return list of {@link BloodGlucose}
	 * @see #TABLENAME
	 * @see #BLOOD_GLUCOSE_ID_KEY
	 */
	@NonNull public List<BloodGlucose> readAll(long parentID) {
		// Binds parentID to the one placeholder of BLOOD_GLUCOSE_READ_ALL_QUERY. The cursor is
		// closed once the loop has read every row.
		Cursor cursor = adapter.getDatabase().rawQuery(BLOOD_GLUCOSE_READ_ALL_QUERY, getStringArray(parentID));

		List<BloodGlucose> result = new ArrayList<>();
		while (cursor.moveToNext()) {
			result.add(instanceFromCursorLine(cursor));
		}
		closeQuietly(cursor);
		return result;
	}

	@NonNull private BloodGlucose instanceFromCursorLine(@NonNull Cursor cursor) {
		long id = cursor.getLong(cursor.getColumnIndexOrThrow(PRIMARY_KEY));
		long parentId = cursor.getLong(cursor.getColumnIndexOrThrow(PARENT_KEY));
		// Read with getInt, so the stored integer is taken as a Java int, unlike the long row ids.
		int bloodGlucoseId = cursor.getInt(cursor.getColumnIndexOrThrow(BLOOD_GLUCOSE_ID_KEY));
		String glucose = cursor.getString(cursor.getColumnIndexOrThrow(GLUCOSE_KEY));
		String carbohydrate = cursor.getString(cursor.getColumnIndexOrThrow(CARBOHYDRATE_KEY));
		String insulin = cursor.getString(cursor.getColumnIndexOrThrow(INSULIN_KEY));

		// Columns are looked up by name, so this argument order, not the table's column order,
		// decides which value goes where.
		return new BloodGlucose(bloodGlucoseId, glucose, carbohydrate, insulin, id, parentId);
	}

	@NonNull @Override public String getTablename() {
		return TABLENAME;
	}
}
