/*
 * Stores photo URLs in ba_foto_url, each row tagged with a parent id and a type string, so one
 * parent can hold several groups of URLs. Rows are added by insert or upsert, listed by readAll
 * for one parent and type, and removed singly, per type or per parent; update rewrites only the
 * url column.
 */
package de.fenrovex.mediapp.data.dao;

import android.content.ContentValues;
import android.database.Cursor;

import de.fenrovex.mediapp.data.FotoUrl;
import de.fenrovex.mediapp.util.LogHelper;

import java.util.ArrayList;
import java.util.List;

import net.sqlcipher.database.SQLiteDatabase;

/**	Diese Klasse ist für den Zugriff auf ba_foto_url zuständig.
 *
 */
public class FotoUrlDAO extends AbstractDAO<FotoUrl>
{
	
	public static final String	TABLENAME		= "ba_foto_url";
	public static final String	TYP_KEY			= "typ";
	public static final String	URL_KEY			= "url";

	
	/**
	 * typ and url are text not null, so a null type or URL makes the insert return -1.
	 */
	public static final String	CREATE_TABLE	= "CREATE table " + TABLENAME
												+ "(_id integer primary key autoincrement, parent_id integer, "
												+ TYP_KEY + " text not null, "
												+ URL_KEY + " text not null);";

	public FotoUrlDAO(DatabaseAdapter adapter)
	{
		super(adapter);
	}
	
	@Override
	public void createTable(SQLiteDatabase db)
	{
		db.execSQL(CREATE_TABLE);
		LogHelper.logD(this.getClass(), CREATE_TABLE);
	}
	
	/** {@inheritDoc} */
	@Override
	public boolean insert(FotoUrl fotoUrl)
	{
		ContentValues cvs = new ContentValues(2);
		cvs.put(PARENT_KEY, fotoUrl.getParentID());
		cvs.put(TYP_KEY, fotoUrl.getTyp());
		cvs.put(URL_KEY, fotoUrl.getUrl());
		long id = adapter.getDatabase().insert(FotoUrlDAO.TABLENAME, null, cvs);
		// The new row id, or -1 when the insert failed, is stored on the object before returning.
		fotoUrl.setID(id);
		return id != -1;
	}

	/**
	 * Runs the same insert as insert() but returns the FotoUrl itself, whose id is then the new
	 * row id or -1 on failure.
	 */
	public FotoUrl upsert(FotoUrl fotoUrl)
	{
		ContentValues cvs = new ContentValues(2);
		cvs.put(PARENT_KEY, fotoUrl.getParentID());
		cvs.put(TYP_KEY, fotoUrl.getTyp());
		cvs.put(URL_KEY, fotoUrl.getUrl());
		long id = adapter.getDatabase().insert(FotoUrlDAO.TABLENAME, null, cvs);
		fotoUrl.setID(id);
		return fotoUrl;
	}
	
	@Override
	public FotoUrl read(long id)
	{
		return null;

	}
	
	/** {@inheritDoc} */
	@Override
	public boolean update(FotoUrl fotoUrl)
	{
		ContentValues cvs = new ContentValues();
		// Only the URL changes, while parent and type stay as stored; the result is true only when
		// at least one row matched the id.
		cvs.put(URL_KEY, fotoUrl.getUrl());
		return adapter.getDatabase().update(TABLENAME,
				cvs, WHERE_CLAUSE, getStringArray(fotoUrl.getID())) > 0;
	}
	
	/** {@inheritDoc} */
	@Override
	public boolean delete(FotoUrl fotoUrl)
	{
		return adapter.getDatabase().delete(FotoUrlDAO.TABLENAME, WHERE_CLAUSE,
				getStringArray(fotoUrl.getID())) != -1;
	}

	public boolean deleteAllForTyp(long parentId, String typ)
	{
		// Deletes every row of one type under one parent, binding parentId first and typ second to
		// match the placeholder order.
		return adapter.getDatabase().delete(FotoUrlDAO.TABLENAME, PARENT_KEY + " =? AND "+TYP_KEY+"=?",
				new String[] { String.valueOf(parentId), typ }) != -1;
	}

	public boolean deleteAll(long parentId)
	{
		return adapter.getDatabase().delete(FotoUrlDAO.TABLENAME, PARENT_KEY + " =?",
				getStringArray(parentId)) != -1;
	}
	
	public List<FotoUrl> readAll(long parentId, String typ)
	{
		// The appended condition's placeholder takes typ as the second argument, so the base
		// parent query must end with exactly one placeholder, for the parent id.
		String query = getReadByParentIdQuery(TABLENAME)+ " AND "+TYP_KEY+"= ? ";
		Cursor cursor = adapter.getDatabase().rawQuery(query, new String[] { String.valueOf(parentId), typ });
		List<FotoUrl> result = new ArrayList<FotoUrl>();
		while (cursor.moveToNext())
			result.add(instanceFromCursorLine(cursor));
		closeQuietly(cursor);
		return result;
	}

	private FotoUrl instanceFromCursorLine(Cursor cursor)
	{
		long id = cursor.getLong(cursor.getColumnIndexOrThrow(PRIMARY_KEY));
		long parentID = cursor.getLong(cursor.getColumnIndexOrThrow(PARENT_KEY));
		String typ = cursor.getString(cursor.getColumnIndexOrThrow(TYP_KEY));
		String url = cursor.getString(cursor.getColumnIndexOrThrow(URL_KEY));
		// The constructor takes typ, url, id and parent id in that order.
		return new FotoUrl(typ, url, id, parentID);
	}

	@Override
	public String getTablename() {
		return TABLENAME;
	}
	
}
