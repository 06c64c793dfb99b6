/*
 * Keeps teeth in ba_tooth, one row per tooth with a parent id, a number and a status, both stored
 * as text. Rows are written by insert or insertAll. They are read singly by id or all at once by
 * parent, in both cases through instanceFromCursorLine. After insertion only the status can
 * change, through update or updateStatus.
 */
package de.fenrovex.mediapp.data.dao;

import android.content.ContentValues;
import android.database.Cursor;

import de.fenrovex.mediapp.data.Tooth;
import de.fenrovex.mediapp.util.LogHelper;

import java.util.ArrayList;
import java.util.List;

import net.sqlcipher.database.SQLiteDatabase;

public class ToothDAO extends AbstractDAO<Tooth> {

	public ToothDAO(DatabaseAdapter adapter) {
		super(adapter);
	}

	public static final String NUMBER_KEY = "number";
	public static final String STATUS_KEY = "status";
	public static final String TABLENAME = "ba_tooth";
	/**
	 * Number and status are text not null, so a tooth that lacks either one cannot be stored.
	 */
	public static final String CREATE_TABLE = "CREATE table " + TABLENAME +
			"(_id integer primary key autoincrement, " +
					PARENT_KEY + " integer, " +
					NUMBER_KEY + " text not null," +
					STATUS_KEY + " text not null);";

	
	@Override
	public boolean insert(Tooth t) {
		ContentValues cvs = new ContentValues(2);
		cvs.put(PARENT_KEY, t.getParentId());
		cvs.put(NUMBER_KEY, t.getNumber());
		cvs.put(STATUS_KEY, t.getStatus());
		long id = adapter.getDatabase().insert(TABLENAME, null, cvs);
		t.setID(id);
		return id != -1;
	}

	/**
	 * Returns null when no row has this id; the finally block closes the cursor on every path.
	 */
	@Override
	public Tooth read(long id) {
		Tooth tooth = null;
		Cursor cursor = adapter.getDatabase().rawQuery(getReadByIdQuery(TABLENAME), getStringArray(id));
		try {
			if (cursor.moveToFirst()) {
				tooth = instanceFromCursorLine(cursor);
			}
		} finally {
			closeQuietly(cursor);
		}
		return tooth;
	}

	private Tooth instanceFromCursorLine(Cursor cursor) {
		long id = cursor.getLong(cursor.getColumnIndexOrThrow(PRIMARY_KEY));
		long parentId = cursor.getLong(cursor.getColumnIndexOrThrow(PARENT_KEY));
		String number = cursor.getString(cursor.getColumnIndexOrThrow(NUMBER_KEY));
		String status = cursor.getString(cursor.getColumnIndexOrThrow(STATUS_KEY));
		return new Tooth(number, status, id, parentId);
	}

	/**
	 * Only the status is written, so the number and parent stay fixed once inserted. The result is
	 * true unless the call returns -1.
	 */
	@Override
	public boolean update(Tooth tooth) {
		ContentValues cvs = new ContentValues();
		cvs.put(STATUS_KEY, tooth.getStatus());
		long rowCount = adapter.getDatabase().update(TABLENAME, cvs, WHERE_CLAUSE, getStringArray(tooth.getID()));
		return rowCount != -1;
	}

	@Override
	boolean delete(Tooth tooth) {
		long rowCount = adapter.getDatabase().delete(TABLENAME, WHERE_CLAUSE, getStringArray(tooth.getID()));
		return rowCount != -1;
	}

	public boolean deleteAll(long parentId) {
		long rowCount = adapter.getDatabase().delete(TABLENAME, PARENT_KEY + "=?", getStringArray(parentId));
		return rowCount != -1;
	}

	/**
	 * A null list gives false and an empty list gives true. Each tooth is moved to parentId before
	 * it is inserted. Because &= evaluates every call, one failed insert does not stop the rest.
	 */
	public boolean insertAll(List<Tooth> list, long parentId) {
		boolean res;
		if (list == null) {
			res = false;
		} else {
			res = true;
			for (Tooth tooth : list) {
				tooth.setParentId(parentId);
				res &= insert(tooth);
			}
		}
		return res;
	}

	/**
	 * Returns an empty list, never null, when the parent has no teeth.
	 */
	public List<Tooth> readAll(long parentID) {
		Cursor cursor = adapter.getDatabase().rawQuery(getReadByParentIdQuery(TABLENAME), getStringArray(parentID));
		ArrayList<Tooth> result = new ArrayList<Tooth>();
		while (cursor.moveToNext()) {
			result.add(instanceFromCursorLine(cursor));
		}
		closeQuietly(cursor);
		return result;
	}

	@Override
	void createTable(SQLiteDatabase db) {
		db.execSQL(CREATE_TABLE);
		LogHelper.logD(getClass(), CREATE_TABLE);
	}

	@Override
	public String getTablename() {
		return TABLENAME;
	}

	/**
	 * Writes the same status column as update, but through the inherited four-argument update with
	 * the row id.
	 */
	public boolean updateStatus(Tooth tooth) {
		return update(TABLENAME, tooth.getID(), STATUS_KEY, tooth.getStatus());
	}

}
