/*
 * Maps Allergy objects to rows of one table, keyed by primary key and grouped by parent_id, with
 * three required text columns. insert stores the generated row id on the object, update rewrites
 * the text columns of one row, and readAll rebuilds every allergy of a parent by turning each
 * cursor row into a new Allergy through instanceFromCursorLine.
 */
package de.fenrovex.mediapp.data.dao;

import android.content.ContentValues;
import android.database.Cursor;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import de.fenrovex.mediapp.data.Allergy;
import de.fenrovex.mediapp.util.LogHelper;

import java.util.ArrayList;
import java.util.List;

import net.sqlcipher.database.SQLiteDatabase;

/**
 * Data access object for {@link Allergy} instances
 */
@SuppressWarnings("WeakerAccess") public class AllergyDAO extends AbstractDAO<Allergy> {

	public static final String TABLENAME = TABLE_PREFIX + "allergy";

	public static final String AGAINST_KEY = "against";
	public static final String FOUND_AT_KEY = "foundAt";
	public static final String FOUND_IN_KEY = "foundIn";

	/**
	 * Only the three text columns are not null, so an allergy with any of them null cannot be
	 * inserted, while parent_id may be left empty.
	 */
	public static final String CREATE_TABLE = "CREATE table " + TABLENAME + "(" + PRIMARY_KEY + " integer primary key autoincrement, "
			+ PARENT_KEY + " integer, " + AGAINST_KEY + " text not null, " + FOUND_AT_KEY + " text not null, " + FOUND_IN_KEY
			+ " text not null);";

	/**
	 * Constructor
	 *
	 * @param adapter {@link #TABLENAME}'s database adapter
	 */
	public AllergyDAO(@NonNull DatabaseAdapter adapter) {
		super(adapter);
	}

	@Override public void createTable(@NonNull SQLiteDatabase db) {
		db.execSQL(CREATE_TABLE);
		LogHelper.logD(getClass(), CREATE_TABLE);
	}

	@Override public boolean insert(@NonNull Allergy allergy) {
		ContentValues cvs = new ContentValues();
		cvs.put(PARENT_KEY, allergy.getParentId());
		cvs.put(AGAINST_KEY, allergy.getAgainst());
		cvs.put(FOUND_AT_KEY, allergy.getFoundAt());
		cvs.put(FOUND_IN_KEY, allergy.getFoundIn());

		// The returned id is stored even when it is -1, so after a failed insert the object's ID
		// equals UNSET_ID.
		long id = adapter.getDatabase().insert(TABLENAME, null, cvs);
		allergy.setID(id);
		return id != -1;
	}

	@Nullable @Override
	public Allergy read(long id) {
		return null;
	}

	@Override public boolean update(@NonNull Allergy allergy) {
		ContentValues cvs = new ContentValues();
		cvs.put(AGAINST_KEY, allergy.getAgainst());
		cvs.put(FOUND_AT_KEY, allergy.getFoundAt());
		cvs.put(FOUND_IN_KEY, allergy.getFoundIn());
		// Only the text columns change and parent_id keeps its stored value. Success needs at
		// least one updated row, so an unknown ID returns false.
		return adapter.getDatabase().update(TABLENAME, cvs, WHERE_CLAUSE, getStringArray(allergy.getID())) > 0;
	}

	@Override public boolean delete(@NonNull Allergy allergy) {
		return adapter.getDatabase().delete(TABLENAME, WHERE_CLAUSE, getStringArray(allergy.getID())) > 0;
	}

	public boolean deleteAll(long parentId) {
		// True whenever the delete does not return -1, even if the parent had no allergies.
		return adapter.getDatabase().delete(TABLENAME, PARENT_KEY + "=?", getStringArray(parentId)) != -1;
	}

	/**
	 * Find all Allergies for a parent ID
	 *
	 * @param parentID parent ID
	 * @return list of {@link Allergy}
	 * @see #TABLENAME
	 */
	@NonNull public List<Allergy> readAll(long parentID) {
		// Selects every column of the rows whose parent_id equals parentID. moveToNext starts
		// before the first row, so an empty result gives an empty list.
		Cursor cursor = adapter.getDatabase().rawQuery(getReadByParentIdQuery(TABLENAME), getStringArray(parentID));

		List<Allergy> result = new ArrayList<>();
		while (cursor.moveToNext()) {
			result.add(instanceFromCursorLine(cursor));
		}
		closeQuietly(cursor);
		return result;
	}

	@NonNull private Allergy instanceFromCursorLine(@NonNull Cursor cursor) {
		// getColumnIndexOrThrow throws IllegalArgumentException when a column is missing, instead
		// of reading a wrong index.
		long id = cursor.getLong(cursor.getColumnIndexOrThrow(PRIMARY_KEY));
		long parentId = cursor.getLong(cursor.getColumnIndexOrThrow(PARENT_KEY));
		String against = cursor.getString(cursor.getColumnIndexOrThrow(AGAINST_KEY));
		String foundAt = cursor.getString(cursor.getColumnIndexOrThrow(FOUND_AT_KEY));
		String foundIn = cursor.getString(cursor.getColumnIndexOrThrow(FOUND_IN_KEY));

		return new Allergy(against, foundAt, foundIn, id, parentId);
	}

	@NonNull @Override public String getTablename() {
		return TABLENAME;
	}
}
