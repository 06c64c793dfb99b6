package de.fenrovex.mediapp.data.dao;

import android.content.ContentValues;
import android.database.Cursor;

import de.fenrovex.mediapp.data.Prosthese;
import de.fenrovex.mediapp.util.LogHelper;

import java.util.ArrayList;
import java.util.List;

import net.sqlcipher.database.SQLiteDatabase;

/**
 * datebase access object for the prosthesis.
 *
 */
public class ProstheseDAO extends AbstractDAO<Prosthese> {

    public static final String TABLENAME = "ba_prosthese";
    public static final String TYP_KEY = "typ";
    /**
     * typ is not null, so an entry without a typ makes insert return -1. parent_id may stay empty.
     */
    public static final String CREATE_TABLE = "CREATE table " + TABLENAME + "(" + PRIMARY_KEY
            + " integer primary key autoincrement, " + PARENT_KEY + " integer, "
            + TYP_KEY + " text not null" + ");";


    public ProstheseDAO(DatabaseAdapter adapter) {
        super(adapter);
    }

    @Override
    public void createTable(SQLiteDatabase db) {
        db.execSQL(CREATE_TABLE);
        //creation of the prosthese table:
        LogHelper.logD(getClass(), CREATE_TABLE);
    }

    /**
     * @see AbstractDAO#insert
     */
    @Override
    public boolean insert(Prosthese entry) {
        // The capacity of 2 matches the two columns written. _id is assigned by autoincrement.
        ContentValues cvs = new ContentValues(2);
        cvs.put(PARENT_KEY, entry.getParentId());
        cvs.put(TYP_KEY, entry.getTyp());
        long id = adapter.getDatabase().insert(TABLENAME, null, cvs);
        // The ID is set even when the insert fails, leaving -1 on the entry.
        entry.setID(id);
        return id != -1;
    }

    /**
     * Will always return null!
     */
    @Override
    public Prosthese read(long id) {
        return null;
    }

    /**
     * @see AbstractDAO#update
     */
    @Override
    public boolean update(Prosthese entry) {
        ContentValues cvs = new ContentValues();
        // Only typ changes. _id and parent_id stay as stored, so an update never moves a
        // prosthesis to another member.
        cvs.put(TYP_KEY, entry.getTyp());
        return adapter.getDatabase().update(TABLENAME, cvs, WHERE_CLAUSE,
                getStringArray(entry.getID())) > 0;
    }

    /**
     * @see AbstractDAO#delete
     */
    @Override
    public boolean delete(Prosthese entry) {
        return adapter.getDatabase().delete(TABLENAME, WHERE_CLAUSE,
                getStringArray(entry.getID())) != -1;
    }

    /**
     * Deletes all entries in the table for this familymember
     *
     * @param parentId of the familymember
     */
    public boolean deleteAll(long parentId) {
        return adapter.getDatabase().delete(TABLENAME, PARENT_KEY + "=?", getStringArray(parentId)) != -1;
    }

    /**
     * Reads out the list of the prostheses for this id.
     *
     * @param parentID - the id of the familymember
     */
    public List<Prosthese> readAll(long parentID) {
        // The only filter is parent_id, so every prosthesis of the member is returned in the order
        // SQLite yields them.
        Cursor cursor = adapter.getDatabase().rawQuery(getReadByParentIdQuery(TABLENAME), getStringArray(parentID));
        List<Prosthese> result = new ArrayList<>();

        while (cursor.moveToNext()) {
            result.add(instanceFromCursorLine(cursor));
        }
        closeQuietly(cursor);
        return result;
    }

    /**
     * returns an instance of this class from the line of the database where the given cursor is
     * located.
     */
    private Prosthese instanceFromCursorLine(Cursor cursor) {
        long id = cursor.getLong(cursor.getColumnIndexOrThrow(PRIMARY_KEY));
        long parentId = cursor.getLong(cursor.getColumnIndexOrThrow(PARENT_KEY));
        String typ = cursor.getString(cursor.getColumnIndexOrThrow(TYP_KEY));
        return new Prosthese(typ, id, parentId);
    }

    /**
     * @see AbstractDAO#getTablename()
     */
    @Override
    public String getTablename() {
        return TABLENAME;
    }
}
