/*
 * Stores taking times in ba_taking_time; each row holds a parent id, a slot number and a text
 * value. Each slot reader finds the row for a given parent and slot, then fills in its drugs and
 * taking days through DrugDAO and TakingDayDAO. Those helpers are queried with the found row's own
 * id, not the parent id. Both helpers are built over this DAO's adapter, so every read goes
 * through the same database.
 */
package de.fenrovex.mediapp.data.dao;

import android.content.ContentValues;
import android.database.Cursor;

import de.fenrovex.mediapp.data.TakingTime;
import de.fenrovex.mediapp.util.LogHelper;

import net.sqlcipher.database.SQLiteDatabase;

/**
 * Stores one row per taking time of a parent, told apart by takingTimeId. The readers below look
 * up TakingTime's MORNING_ID, MIDDAY_ID, EVENING_ID and NIGHT_ID, so inserts must use the same
 * numbers.
 */
public class TakingTimeDAO extends AbstractDAO<TakingTime>{
	
	/**
	 * Created in the constructor over this DAO's adapter; supplies the drugs for each slot reader.
	 */
	private final DrugDAO drugDAO;
	
	/**
	 * Created alongside drugDAO; supplies the taking days of each slot.
	 */
	private final TakingDayDAO takingDayDAO;
	
	public TakingTimeDAO(DatabaseAdapter adapter) {
		super(adapter);
		drugDAO = new DrugDAO(adapter);
		takingDayDAO = new TakingDayDAO(adapter);
	}

	public static final String TAKING_TIME_ID_KEY = "takingTimeId";
	public static final String VALUE_KEY = "value";
	public static final String TABLENAME = "ba_taking_time";
	public static final String CREATE_TABLE = "CREATE table " + TABLENAME +
			"(_id integer primary key autoincrement, " +
					PARENT_KEY + " integer, " +
					TAKING_TIME_ID_KEY + " integer, " +
					VALUE_KEY + " text not null);";

	@Override
	public void createTable(SQLiteDatabase db) {
		db.execSQL(CREATE_TABLE);
		LogHelper.logD(getClass(), CREATE_TABLE);
	}

	@Override
	public boolean insert(TakingTime takingTime) {
		ContentValues cvs = new ContentValues();
		cvs.put(PARENT_KEY, takingTime.getParentId());
		cvs.put(TAKING_TIME_ID_KEY, takingTime.getTakingTimeId());
		cvs.put(VALUE_KEY, String.valueOf(takingTime.getValue()));
		long id = adapter.getDatabase().insert(TABLENAME, null, cvs);
		takingTime.setID(id);
		return id != -1;
	}

	@Override
	public TakingTime read(long id) {
		return null;
	}

	/**
	 * Only the value column changes; the parent and slot number stay as they were inserted.
	 */
	@Override
	public boolean update(TakingTime takingTime) {
		ContentValues cvs = new ContentValues();
		cvs.put(VALUE_KEY, String.valueOf(takingTime.getValue()));
		long rowCount = adapter.getDatabase().update(TABLENAME, cvs, WHERE_CLAUSE, getStringArray(takingTime.getID()));
		return rowCount != -1;
	}

	@Override
	public boolean delete(TakingTime takingTime) {
		long rowCount = adapter.getDatabase().delete(TABLENAME, WHERE_CLAUSE, getStringArray(takingTime.getID()));
		return rowCount != -1;
	}

	/**
	 * Deletes only this table's rows for the parent; rows in the drug and taking-day tables that
	 * point at them are not touched here.
	 */
	public boolean deleteAll(long parentId) {
		long rowCount = adapter.getDatabase().delete(TABLENAME, PARENT_KEY + "=?", getStringArray(parentId));
		return rowCount != -1;
	}
	
	/**
	 * The placeholder from the parent query binds to parentID, and the appended one binds to the
	 * slot number, in that order. Only the first matching row is used. With no match the method
	 * returns null and no helper query runs. The finally block closes the cursor on both returns
	 * and also when a helper throws.
	 */
	public TakingTime readMorning(long parentID) {
		Cursor cursor = adapter.getDatabase().rawQuery(getReadByParentIdQuery(TABLENAME) + " AND " + TAKING_TIME_ID_KEY + " = ? ",
				new String[] {String.valueOf(parentID), String.valueOf(TakingTime.MORNING_ID)});
		try {
			if (cursor.moveToFirst()) {
				TakingTime time = instanceFromCursorLine(cursor);
				// Children are looked up by this row's id. For example, a morning row with id 12
				// loads the drugs and taking days whose morning parent id is 12.
				time.setDrugsToTake(drugDAO.readAllForMorning(time.getID()));
				time.setTakingDays(takingDayDAO.readAllForMorning(time.getID()));
				return time;
			} else {
				return null;
			}
		} finally {
			closeQuietly(cursor);
		}
	}
	
	/**
	 * Works like readMorning, but uses MIDDAY_ID and the midday parent columns.
	 */
	public TakingTime readMidday(long parentID) {
		Cursor cursor = adapter.getDatabase().rawQuery(getReadByParentIdQuery(TABLENAME) + " AND " + TAKING_TIME_ID_KEY + " = ? ",
				new String[] {String.valueOf(parentID), String.valueOf(TakingTime.MIDDAY_ID)});
		try {
			if(cursor.moveToFirst()) {
				TakingTime time = instanceFromCursorLine(cursor);
				time.setDrugsToTake(drugDAO.readAllForMidday(time.getID()));
				time.setTakingDays(takingDayDAO.readAllForMidday(time.getID()));
				return time;
			} else {
				return null;
			}
		} finally {
			closeQuietly(cursor);
		}	
	}

	/**
	 * Works like readMorning, but uses EVENING_ID and the evening parent columns.
	 */
	public TakingTime readEvening(long parentID) {
		Cursor cursor = adapter.getDatabase().rawQuery(getReadByParentIdQuery(TABLENAME) + " AND " + TAKING_TIME_ID_KEY + " = ? ",
				new String[] {String.valueOf(parentID), String.valueOf(TakingTime.EVENING_ID)});
		try {
			if(cursor.moveToFirst()) {
				TakingTime time = instanceFromCursorLine(cursor);
				time.setDrugsToTake(drugDAO.readAllForEvening(time.getID()));
				time.setTakingDays(takingDayDAO.readAllForEvening(time.getID()));
				return time;
			} else {
				return null;
			}
		} finally {
			closeQuietly(cursor);
		}
	}

	/**
	 * Works like readMorning, but uses NIGHT_ID and the night parent columns.
	 */
	public TakingTime readNight(long parentID) {
		Cursor cursor = adapter.getDatabase().rawQuery(getReadByParentIdQuery(TABLENAME) + " AND " + TAKING_TIME_ID_KEY + " = ? ",
				new String[] {String.valueOf(parentID), String.valueOf(TakingTime.NIGHT_ID)});
		try {
			if(cursor.moveToFirst()) {
				TakingTime time = instanceFromCursorLine(cursor);
				time.setDrugsToTake(drugDAO.readAllForNight(time.getID()));
				time.setTakingDays(takingDayDAO.readAllForNight(time.getID()));
				return time;
			} else {
				return null;
			}
		} finally {
			closeQuietly(cursor);
		}
	}

	/**
	 * Builds the TakingTime without drugs or taking days; the slot readers add those afterwards.
	 */
	private TakingTime instanceFromCursorLine(Cursor cursor) {
		long id = cursor.getLong(cursor.getColumnIndexOrThrow(PRIMARY_KEY));
		long parentId = cursor.getLong(cursor.getColumnIndexOrThrow(PARENT_KEY));
		int takingTimeId = cursor.getInt(cursor.getColumnIndexOrThrow(TAKING_TIME_ID_KEY));
		String value = cursor.getString(cursor.getColumnIndexOrThrow(VALUE_KEY));
		return new TakingTime(takingTimeId, value, id, parentId);
	}

	@Override
	public String getTablename() {
		return TABLENAME;
	}

}
