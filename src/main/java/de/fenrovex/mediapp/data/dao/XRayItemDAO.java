/*
 * Stores, loads and deletes XRayItem records as rows of one table in a SQLCipher database, which
 * it reaches through the shared DatabaseAdapter. createTable builds the table, insert and update
 * copy an item's fields into ContentValues, and readAll turns the rows of one parent back into
 * items through instanceFromCursorLine. Rows are found either by their own id through the
 * inherited WHERE_CLAUSE or by the parent column, so a parent's X-ray items can be read or removed
 * together.
 */
package de.fenrovex.mediapp.data.dao;

import android.content.ContentValues;
import android.database.Cursor;

import de.fenrovex.mediapp.data.XRayItem;
import de.fenrovex.mediapp.util.LogHelper;

import java.util.ArrayList;
import java.util.List;

import net.sqlcipher.database.SQLiteDatabase;

public class XRayItemDAO extends AbstractDAO<XRayItem> {

	/**
	 * getTablename returns this same name, so the inherited helpers query this table.
	 */
	public static final String TABLENAME = "ba_xrayitem";

	public static final String BODY_PART_KEY = "bodypart";
	public static final String BODY_SUB_PART_KEY = "bodysubpart";
	public static final String TYPE_KEY = "type";
	public static final String DATE_KEY = "date";
	public static final String REASON_KEY = "reason";
	public static final String DOCTOR_KEY = "doctor";
	public static final String NOTE_KEY = "note";
	public static final String IMAGE_URL_KEY = "image";

	/**
	 * Only bodypart and bodysubpart are declared not null, so an insert where either is null is
	 * rejected by the database; the parent column is a plain integer with no foreign-key
	 * constraint.
	 */
	public static final String CREATE_TABLE = 
			"CREATE table " + TABLENAME + "("
					+ PRIMARY_KEY + " integer primary key autoincrement" + ", "
					+ PARENT_KEY + " integer" + ", "
					+ BODY_PART_KEY + " text not null" + ", " 
					+ BODY_SUB_PART_KEY + " text not null" + ", " 
					+ TYPE_KEY + " text" + ", "
					+ DATE_KEY + " text" + ", " 
					+ REASON_KEY + " text" + ", " 
					+ DOCTOR_KEY + " text" + ", " 
					+ NOTE_KEY + " text" + ", "
					+ IMAGE_URL_KEY + " text" 
			+ ");";
	
	public XRayItemDAO(final DatabaseAdapter adapter) {
		super(adapter);
	}

	@Override
	public void createTable(final SQLiteDatabase db) {
		db.execSQL(CREATE_TABLE);
		// Logs the exact statement that was executed, which helps when checking the schema on a
		// device.
		LogHelper.logD(getClass(), CREATE_TABLE);
	}

	@Override
	public boolean insert(final XRayItem item) {
		final ContentValues cvs = new ContentValues();
		
		// The parent id is the value that readAll and deleteAll filter on, so it must be set
		// before insert for the item to be found again.
		cvs.put(PARENT_KEY, item.getParentId());
		cvs.put(BODY_PART_KEY, item.getBodypart());
		cvs.put(BODY_SUB_PART_KEY, item.getBodysubpart());
		cvs.put(TYPE_KEY, item.getType());
		cvs.put(DATE_KEY, item.getDate());
		cvs.put(REASON_KEY, item.getReason());
		cvs.put(DOCTOR_KEY, item.getDoctor());
		cvs.put(NOTE_KEY, item.getNote());
		cvs.put(IMAGE_URL_KEY, item.getImageUrl());
		
		// Android's SQLiteDatabase.insert returns the new row id, or -1 if the insert fails.
		final long result = adapter.getDatabase().insert(TABLENAME, null, cvs);
		
		// The id is written back even on failure, so a failed item carries -1 as its id.
		item.setID(result);
		return result != -1;
	}
	
	@Override
	public XRayItem read(long id) {
		return null;
	}

	/**
	 * updates an xray item
	 * @param item the item to update
	 * @return true on success
	 */
	@Override
	public boolean update(final XRayItem item) {
		// The parent column is left out here, so update keeps the row's parent; only the value
		// fields are rewritten for the row matching the item's id.
		final ContentValues cvs = new ContentValues();
		
		cvs.put(BODY_PART_KEY, item.getBodypart());
		cvs.put(BODY_SUB_PART_KEY, item.getBodysubpart());
		cvs.put(TYPE_KEY, item.getType());
		cvs.put(DATE_KEY, item.getDate());
		cvs.put(REASON_KEY, item.getReason());
		cvs.put(DOCTOR_KEY, item.getDoctor());
		cvs.put(NOTE_KEY, item.getNote());
		cvs.put(IMAGE_URL_KEY, item.getImageUrl());
		
		return adapter.getDatabase().update(TABLENAME, cvs, WHERE_CLAUSE, getStringArray(item.getID())) != -1L;
	}
	
	/**
	 * deletes an xray item
	 * @param item the item to delete
	 * @return true on success
	 */
	@Override
	public boolean delete(final XRayItem item) {
		return adapter.getDatabase().delete(TABLENAME, WHERE_CLAUSE, getStringArray(item.getID())) != -1L;
	}
	
	/**
	 * deletes all xray items for the specified parent
	 * @param extId the parent id
	 * @return true on success
	 */
	public boolean deleteAll(final long extId) {
		// Binds the parent id as a string argument to the placeholder, so every row with that
		// parent is removed in one statement.
		return adapter.getDatabase().delete(TABLENAME, PARENT_KEY + "=?", getStringArray(extId)) != -1L;
	}
	
	/**
	 * reads all xray entries for a parent
	 * @param extId the parent id
	 * @return the list of xray items
	 */
	public List<XRayItem> readAll(final long extId) {
		// The query text comes from the inherited helper and takes the parent id as its one bound
		// argument.
		final String sql = getReadByParentIdQuery(TABLENAME);
		final Cursor cursor = adapter.getDatabase().rawQuery(sql, getStringArray(extId));
		final List<XRayItem> result = new ArrayList<XRayItem>();
		// moveToNext starts before the first row, so an empty result leaves the loop at once and
		// an empty list is returned.
		while (cursor.moveToNext()) {
			result.add(instanceFromCursorLine(cursor));
		}
		// The cursor is closed only after every row has been copied into items.
		closeQuietly(cursor);
		return result;
	}
	
	private XRayItem instanceFromCursorLine(final Cursor cursor) {
		// getColumnIndexOrThrow throws IllegalArgumentException when a column is missing from the
		// query result, so the query must select all these columns.
		final long id = cursor.getLong(cursor.getColumnIndexOrThrow(PRIMARY_KEY));
		// For a row whose parent column is null, getLong gives 0.
		final long extId = cursor.getLong(cursor.getColumnIndexOrThrow(PARENT_KEY));
		final String bodypart = cursor.getString(cursor.getColumnIndexOrThrow(BODY_PART_KEY));
		final String bodysubpart = cursor.getString(cursor.getColumnIndexOrThrow(BODY_SUB_PART_KEY));
		final String type = cursor.getString(cursor.getColumnIndexOrThrow(TYPE_KEY));
		final String date = cursor.getString(cursor.getColumnIndexOrThrow(DATE_KEY));
		final String reason = cursor.getString(cursor.getColumnIndexOrThrow(REASON_KEY));
		final String doctor = cursor.getString(cursor.getColumnIndexOrThrow(DOCTOR_KEY));
		final String note = cursor.getString(cursor.getColumnIndexOrThrow(NOTE_KEY));
		final String url = cursor.getString(cursor.getColumnIndexOrThrow(IMAGE_URL_KEY));

		// The constructor takes the eight text values first and the row id and parent id last.
		return new XRayItem(bodypart, bodysubpart, type, date, reason, doctor, note, url, id, extId);
	}

	@Override
	public String getTablename() {
		return TABLENAME;
	}

}
