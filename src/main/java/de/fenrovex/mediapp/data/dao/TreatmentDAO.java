/*
 * Keeps treatments in ba_treatment, each under a parent id, with its type, doctor, date and
 * diagnosis stored as text. insert writes every field and stores the new row id in the object.
 * update rewrites the four text fields of the row with that id. readAll returns all treatments of
 * a parent, each built by instanceFromCursorLine, and deleteAll removes them in one statement.
 */
package de.fenrovex.mediapp.data.dao;

import android.content.ContentValues;
import android.database.Cursor;

import de.fenrovex.mediapp.data.Treatment;
import de.fenrovex.mediapp.util.LogHelper;

import java.util.ArrayList;
import java.util.List;

import net.sqlcipher.database.SQLiteDatabase;

public class TreatmentDAO extends AbstractDAO<Treatment> {
	
	public TreatmentDAO(DatabaseAdapter adapter) {
		super(adapter);
	}

	public static final String TYP_KEY = "typ";
	public static final String DOCTOR_KEY = "doctor";
	public static final String DATE_KEY = "date";
	public static final String DIAGNOSIS_KEY = "diagnosis";
	public static final String TABLENAME = "ba_treatment";
	/**
	 * All four fields are text not null, so a treatment with a null type, doctor, date or
	 * diagnosis cannot be stored. The date is kept as whatever text getDate returns.
	 */
	public static final String CREATE_TABLE = "CREATE table " + TABLENAME +
			"(_id integer primary key autoincrement, " +
					PARENT_KEY + " integer, " +
					TYP_KEY + " text not null, " +
					DOCTOR_KEY + " text not null, " +
					DATE_KEY + " text not null, " +
					DIAGNOSIS_KEY + " text not null);";

	@Override
	public void createTable(SQLiteDatabase db) {
		db.execSQL(CREATE_TABLE);
		LogHelper.logD(getClass(), CREATE_TABLE);
	}

	@Override
	public boolean insert(Treatment treatment) {
		ContentValues cvs = new ContentValues();
		cvs.put(PARENT_KEY, treatment.getParentId());
		cvs.put(TYP_KEY, treatment.getTyp());
		cvs.put(DOCTOR_KEY, treatment.getDoctor());
		cvs.put(DATE_KEY, treatment.getDate());
		cvs.put(DIAGNOSIS_KEY, treatment.getDiagnosis());
		// On failure the object receives the id -1 and insert returns false.
		long id = adapter.getDatabase().insert(TABLENAME, null, cvs);
		treatment.setID(id);
		return id != -1;
	}

	@Override
	public Treatment read(long id) {
		return null;
	}

	/**
	 * The parent id is not written, so a treatment stays under the parent it was inserted with.
	 */
	@Override
	public boolean update(Treatment treatment) {
		ContentValues cvs = new ContentValues();
		cvs.put(TYP_KEY, treatment.getTyp());
		cvs.put(DOCTOR_KEY, treatment.getDoctor());
		cvs.put(DATE_KEY, treatment.getDate());
		cvs.put(DIAGNOSIS_KEY, treatment.getDiagnosis());
		long rowCount = adapter.getDatabase().update(TABLENAME, cvs, WHERE_CLAUSE, getStringArray(treatment.getID()));
		return rowCount != -1;
	}

	/**
	 * The result is true for any count but -1, so deleting an id that no longer exists still
	 * returns true.
	 */
	@Override
	public boolean delete(Treatment treatment) {
		long rowCount = adapter.getDatabase().delete(TABLENAME, WHERE_CLAUSE, getStringArray(treatment.getID()));
		return rowCount != -1;
	}
	
	public boolean deleteAll(long parentId) {
		long rowCount = adapter.getDatabase().delete(TABLENAME, PARENT_KEY + "=?", getStringArray(parentId));
		return rowCount != -1;
	}

	/**
	 * A fresh cursor starts before its first row, so the loop visits every match; with no match
	 * the result is an empty list.
	 */
	public List<Treatment> readAll(long parentID) {
		Cursor cursor = adapter.getDatabase().rawQuery(getReadByParentIdQuery(TABLENAME), getStringArray(parentID));
		ArrayList<Treatment> result = new ArrayList<Treatment>();
		while (cursor.moveToNext()) {
			result.add(instanceFromCursorLine(cursor));
		}
		closeQuietly(cursor);
		return result;
	}

	/**
	 * Columns are looked up by name, so the order of columns in the table does not matter. The
	 * constructor takes the four texts first, then the row id and the parent id.
	 */
	private Treatment instanceFromCursorLine(Cursor cursor) {
		long id = cursor.getLong(cursor.getColumnIndexOrThrow(PRIMARY_KEY));
		long parentId = cursor.getLong(cursor.getColumnIndexOrThrow(PARENT_KEY));
		String typ = cursor.getString(cursor.getColumnIndexOrThrow(TYP_KEY));
		String doctor = cursor.getString(cursor.getColumnIndexOrThrow(DOCTOR_KEY));
		String date = cursor.getString(cursor.getColumnIndexOrThrow(DATE_KEY));
		String diagnosis = cursor.getString(cursor.getColumnIndexOrThrow(DIAGNOSIS_KEY));
		return new Treatment(typ, doctor, date, diagnosis, id, parentId);
	}

	@Override
	public String getTablename() {
		return TABLENAME;
	}

}
