/*
 * Keeps TakingDay rows in ba_taking_day. Each row belongs to a drug and can also point at a
 * taking-time row for each of four slots (morning, midday, evening, night). It also holds a day
 * number and four yes/no flags, which are stored as text. Insert and update write each flag with
 * String.valueOf, and instanceFromCursorLine reads it back with Boolean.valueOf. Readers pick rows
 * by a single parent column. The bulk updaters rewrite one slot's parent id and flag for every row
 * of a drug. TakingTimeDAO calls the per-slot readers with a taking-time row id.
 */
package de.fenrovex.mediapp.data.dao;

import android.content.ContentValues;
import android.database.Cursor;

import de.fenrovex.mediapp.data.TakingDay;
import de.fenrovex.mediapp.util.LogHelper;

import java.util.ArrayList;
import java.util.List;

import net.sqlcipher.database.SQLiteDatabase;

public class TakingDayDAO extends AbstractDAO<TakingDay> {
	
	public TakingDayDAO(DatabaseAdapter adapter) {
		super(adapter);
	}

	/**
	 * The five parent-id columns tie a row to its drug and to the taking-time row of each slot;
	 * DAY_ID_KEY holds the day number and the four slot keys hold the flags.
	 */
	public static final String DRUG_PARENT_ID_KEY = "drugParentId";
	public static final String MORNING_PARENT_ID_KEY = "morningParentId";
	public static final String MIDDAY_PARENT_ID_KEY = "middayParentId";
	public static final String EVENING_PARENT_ID_KEY = "eveningParentId";
	public static final String NIGHT_PARENT_ID_KEY = "nightParentId";
	public static final String DAY_ID_KEY = "dayId";
	public static final String MORNING_KEY = "morning";
	public static final String MIDDAY_KEY = "midday";
	public static final String EVENING_KEY = "evening";
	public static final String NIGHT_KEY = "night";
	public static final String TABLENAME = "ba_taking_day";
	/**
	 * The flag columns are text not null, so each insert must supply all four, and insert always
	 * does. The parent ids and the day id carry no constraint.
	 */
	public static final String CREATE_TABLE = "CREATE table " + TABLENAME +
			"(_id integer primary key autoincrement, " +
					DRUG_PARENT_ID_KEY + " integer, " +
					MORNING_PARENT_ID_KEY + " integer, " +
					MIDDAY_PARENT_ID_KEY + " integer, " +
					EVENING_PARENT_ID_KEY + " integer, " +
					NIGHT_PARENT_ID_KEY + " integer, " +
					DAY_ID_KEY + " integer, " +
					MORNING_KEY + " text not null, " +
					MIDDAY_KEY + " text not null, " +
					EVENING_KEY + " text not null, " +
					NIGHT_KEY + " text not null);";
	
	/**
	 * Each READ_ALL_FOR query takes one argument, the id to match in a single parent column; the
	 * morning to night variants are given a taking-time row id.
	 */
	public static final String READ_ALL_FOR_DRUG = "SELECT * from " + TABLENAME + " WHERE " + DRUG_PARENT_ID_KEY + "=?";

	public static final String READ_ALL_FOR_MORNING = "SELECT * from " + TABLENAME + " WHERE " + MORNING_PARENT_ID_KEY + "=?";
	
	public static final String READ_ALL_FOR_MIDDAY = "SELECT * from " + TABLENAME + " WHERE " + MIDDAY_PARENT_ID_KEY + "=?";

	public static final String READ_ALL_FOR_EVENING = "SELECT * from " + TABLENAME + " WHERE " + EVENING_PARENT_ID_KEY + "=?";

	public static final String READ_ALL_FOR_NIGHT = "SELECT * from " + TABLENAME + " WHERE " + NIGHT_PARENT_ID_KEY + "=?";

	@Override
	public void createTable(SQLiteDatabase db) {
		db.execSQL(CREATE_TABLE);
		LogHelper.logD(getClass(), CREATE_TABLE);
	}

	@Override
	public boolean insert(TakingDay takingDay) {
		ContentValues cvs = new ContentValues();
		cvs.put(DRUG_PARENT_ID_KEY, takingDay.getDrugParentId());
		cvs.put(MORNING_PARENT_ID_KEY, takingDay.getMorningParentId());
		cvs.put(MIDDAY_PARENT_ID_KEY, takingDay.getMiddayParentId());
		cvs.put(EVENING_PARENT_ID_KEY, takingDay.getEveningParentId());
		cvs.put(NIGHT_PARENT_ID_KEY, takingDay.getNightParentId());
		cvs.put(DAY_ID_KEY, takingDay.getDayId());
		cvs.put(MORNING_KEY, String.valueOf(takingDay.hasMorning()));
		cvs.put(MIDDAY_KEY, String.valueOf(takingDay.hasMidday()));
		cvs.put(EVENING_KEY, String.valueOf(takingDay.hasEvening()));
		cvs.put(NIGHT_KEY, String.valueOf(takingDay.hasNight()));
		// The returned row id is stored in the object whatever it is, so after a failure the
		// object holds -1; the result is true only when the id is not -1.
		long id = adapter.getDatabase().insert(TABLENAME, null, cvs);
		takingDay.setID(id);
		return id != -1;
	}

	@Override
	public TakingDay read(long id) {
		return null;
	}

	/**
	 * Only the slot parents and flags are rewritten, so the drug parent and day id keep their
	 * stored values. The row is chosen by WHERE_CLAUSE bound to the object's id. The result is
	 * true for any count but -1, including when no row matched.
	 */
	@Override
	public boolean update(TakingDay takingDay) {
		ContentValues cvs = new ContentValues();
		cvs.put(MORNING_PARENT_ID_KEY, takingDay.getMorningParentId());
		cvs.put(MIDDAY_PARENT_ID_KEY, takingDay.getMiddayParentId());
		cvs.put(EVENING_PARENT_ID_KEY, takingDay.getEveningParentId());
		cvs.put(NIGHT_PARENT_ID_KEY, takingDay.getNightParentId());
		cvs.put(MORNING_KEY, String.valueOf(takingDay.hasMorning()));
		cvs.put(MIDDAY_KEY, String.valueOf(takingDay.hasMidday()));
		cvs.put(EVENING_KEY, String.valueOf(takingDay.hasEvening()));
		cvs.put(NIGHT_KEY, String.valueOf(takingDay.hasNight()));
		long rowCount = adapter.getDatabase().update(TABLENAME, cvs, WHERE_CLAUSE, getStringArray(takingDay.getID()));
		return rowCount != -1;
	}

	@Override
	public boolean delete(TakingDay takingDay) {
		long rowCount = adapter.getDatabase().delete(TABLENAME, WHERE_CLAUSE, getStringArray(takingDay.getID()));
		return rowCount != -1;
	}

	/**
	 * Removes every row of the given drug in one statement, whatever its slot parents are.
	 */
	public boolean deleteAll(long drugParentId) {
		long rowCount = adapter.getDatabase().delete(TABLENAME, DRUG_PARENT_ID_KEY + " =?", getStringArray(drugParentId));
		return rowCount != -1;
	}
	
	/**
	 * A fresh cursor stands before its first row, so the moveToNext loop visits every match; when
	 * nothing matches the result is an empty list, never null.
	 */
	public List<TakingDay> readAllForDrug(long parentID) {
		Cursor cursor = adapter.getDatabase().rawQuery(READ_ALL_FOR_DRUG, getStringArray(parentID));
		ArrayList<TakingDay> result = new ArrayList<TakingDay>();
		while (cursor.moveToNext()) {
			result.add(instanceFromCursorLine(cursor));
		}
		closeQuietly(cursor);
		return result;
	}

	public List<TakingDay> readAllForMorning(long parentID) {
		Cursor cursor = adapter.getDatabase().rawQuery(READ_ALL_FOR_MORNING, getStringArray(parentID));
		ArrayList<TakingDay> result = new ArrayList<TakingDay>();
		while (cursor.moveToNext()) {
			result.add(instanceFromCursorLine(cursor));
		}
		closeQuietly(cursor);
		return result;
	}

	public List<TakingDay> readAllForMidday(long parentID) {
		Cursor cursor = adapter.getDatabase().rawQuery(READ_ALL_FOR_MIDDAY, getStringArray(parentID));
		ArrayList<TakingDay> result = new ArrayList<TakingDay>();
		while (cursor.moveToNext()) {
			result.add(instanceFromCursorLine(cursor));
		}
		closeQuietly(cursor);
		return result;
	}

	public List<TakingDay> readAllForEvening(long parentID) {
		Cursor cursor = adapter.getDatabase().rawQuery(READ_ALL_FOR_EVENING, getStringArray(parentID));
		ArrayList<TakingDay> result = new ArrayList<TakingDay>();
		while (cursor.moveToNext()) {
			result.add(instanceFromCursorLine(cursor));
		}
		closeQuietly(cursor);
		return result;
	}

	public List<TakingDay> readAllForNight(long parentID) {
		Cursor cursor = adapter.getDatabase().rawQuery(READ_ALL_FOR_NIGHT, getStringArray(parentID));
		ArrayList<TakingDay> result = new ArrayList<TakingDay>();
		while (cursor.moveToNext()) {
			result.add(instanceFromCursorLine(cursor));
		}
		closeQuietly(cursor);
		return result;
	}

	/**
	 * Sets the morning parent and flag on every row of the drug at once. For example, drugParentId
	 * 7, morningParentId 12 and value false write 12 and "false" into each row whose drug parent
	 * is 7. The other slots stay as they are, and the three sibling methods do the same for their
	 * own slot.
	 */
	public boolean updateMorningForAll(long drugParentId, long morningParentId, boolean value) {
		ContentValues cvs = new ContentValues();
		cvs.put(MORNING_PARENT_ID_KEY, morningParentId);
		cvs.put(MORNING_KEY, String.valueOf(value));
		long rowCount = adapter.getDatabase().update(TABLENAME, cvs, DRUG_PARENT_ID_KEY + "=?", getStringArray(drugParentId));
		return rowCount != -1;
	}
	
	public boolean updateMiddayForAll(long drugParentId, long middayParentId, boolean value) {
		ContentValues cvs = new ContentValues();
		cvs.put(MIDDAY_PARENT_ID_KEY, middayParentId);
		cvs.put(MIDDAY_KEY, String.valueOf(value));
		long rowCount = adapter.getDatabase().update(TABLENAME, cvs, DRUG_PARENT_ID_KEY + "=?", getStringArray(drugParentId));
		return rowCount != -1;
	}
	
	public boolean updateEveningForAll(long drugParentId, long eveningParentId, boolean value) {
		ContentValues cvs = new ContentValues();
		cvs.put(EVENING_PARENT_ID_KEY, eveningParentId);
		cvs.put(EVENING_KEY, String.valueOf(value));
		long rowCount = adapter.getDatabase().update(TABLENAME, cvs, DRUG_PARENT_ID_KEY + "=?", getStringArray(drugParentId));
		return rowCount != -1;
	}
	
	public boolean updateNightForAll(long drugParentId, long nightParentId, boolean value) {
		ContentValues cvs = new ContentValues();
		cvs.put(NIGHT_PARENT_ID_KEY, nightParentId);
		cvs.put(NIGHT_KEY, String.valueOf(value));
		long rowCount = adapter.getDatabase().update(TABLENAME, cvs, DRUG_PARENT_ID_KEY + "=?", getStringArray(drugParentId));
		return rowCount != -1;
	}
	
	/**
	 * A null list returns false without touching the database, and an empty list returns true.
	 * Each item is given drugParentId before it is inserted, so callers need not set it.
	 */
	public boolean insertAll(List<TakingDay> list, long drugParentId) {
		boolean res;
		if (list == null) {
			res = false;
		} else {
			res = true;
			for (TakingDay takingDay : list) {
				takingDay.setDrugParentId(drugParentId);
				// Unlike &&, the &= operator still evaluates insert after an earlier failure. With
				// three items where the second fails, all three are tried and the result is false.
				res &= insert(takingDay);
			}
		}
		return res;
	}
	
	/**
	 * Builds a TakingDay from the cursor's current row. getColumnIndexOrThrow throws
	 * IllegalArgumentException if a column is missing from the result. The constructor takes the
	 * day id and the flags first, then the row id and the five parent ids.
	 */
	private TakingDay instanceFromCursorLine(Cursor cursor) {
		long id = cursor.getLong(cursor.getColumnIndexOrThrow(PRIMARY_KEY));
		long drugParentId = cursor.getLong(cursor.getColumnIndexOrThrow(DRUG_PARENT_ID_KEY));
		long morningParentId = cursor.getLong(cursor.getColumnIndexOrThrow(MORNING_PARENT_ID_KEY));
		long middayParentId = cursor.getLong(cursor.getColumnIndexOrThrow(MIDDAY_PARENT_ID_KEY));
		long eveningParentId = cursor.getLong(cursor.getColumnIndexOrThrow(EVENING_PARENT_ID_KEY));
		long nightParentId = cursor.getLong(cursor.getColumnIndexOrThrow(NIGHT_PARENT_ID_KEY));
		int dayId = cursor.getInt(cursor.getColumnIndexOrThrow(DAY_ID_KEY));
		// Boolean.valueOf gives true only for "true", ignoring case. So the "true" written by
		// insert reads back true, and any other text, or a null, reads false.
		boolean morning = Boolean.valueOf(cursor.getString(cursor.getColumnIndexOrThrow(MORNING_KEY)));
		boolean midday = Boolean.valueOf(cursor.getString(cursor.getColumnIndexOrThrow(MIDDAY_KEY)));
		boolean evening = Boolean.valueOf(cursor.getString(cursor.getColumnIndexOrThrow(EVENING_KEY)));
		boolean night = Boolean.valueOf(cursor.getString(cursor.getColumnIndexOrThrow(NIGHT_KEY)));
		return new TakingDay(dayId, morning, midday, evening, night, id, drugParentId, morningParentId, middayParentId, eveningParentId, nightParentId);
	}

	@Override
	public String getTablename() {
		return TABLENAME;
	}

}
