package de.fenrovex.mediapp.data.dao;

import android.content.ContentValues;
import android.database.Cursor;

import de.fenrovex.mediapp.data.PrecautionDate;
import de.fenrovex.mediapp.util.LogHelper;

import java.util.ArrayList;
import java.util.List;

import net.sqlcipher.database.SQLiteDatabase;

/**
 * datebase access object for the precaution dates.
 *
 */
public class PrecautionDateDAO extends AbstractDAO<PrecautionDate> {

    public static final String TABLENAME = "ba_precaution_date";
    public static final String EXAMINATION_KEY = "examination";
    public static final String DATE_KEY = "date";
    public static final String IS_RECOMMENDED_KEY = "isRecommended";
    public static final String HAS_NOTIFICATION_KEY = "hasNotification";
    /**
     * Booleans are stored as the text "true" or "false" in not-null columns. The read and delete
     * queries below compare against these literals, so changing the column type means changing
     * those queries too.
     */
    public static final String CREATE_TABLE = "CREATE table " + TABLENAME + "(_id integer primary key autoincrement, parent_id integer, "
            + EXAMINATION_KEY + " text not null, " + DATE_KEY + " text not null, " + IS_RECOMMENDED_KEY
            + " text not null, " + HAS_NOTIFICATION_KEY + " text not null);";


    public PrecautionDateDAO(DatabaseAdapter adapter) {
        super(adapter);
    }


    @Override
    public void createTable(SQLiteDatabase db) {
        db.execSQL(CREATE_TABLE);

        //creation of the database tables:
        LogHelper.logD(getClass(), CREATE_TABLE);
    }

    /**
     * @see AbstractDAO#insert
     */
    @Override
    public boolean insert(PrecautionDate entry) {
        ContentValues cvs = new ContentValues();
        cvs.put(PARENT_KEY, entry.getParentId());
        cvs.put(EXAMINATION_KEY, entry.getExamination());
        cvs.put(DATE_KEY, entry.getDate());
        // String.valueOf writes exactly "true" or "false", matching the literals in
        // readPrecautions, readRecommendedPrecautions and deleteRecommendedPrecautions.
        cvs.put(IS_RECOMMENDED_KEY, String.valueOf(entry.isRecommended()));
        cvs.put(HAS_NOTIFICATION_KEY, String.valueOf(entry.hasNotification()));
        long id = adapter.getDatabase().insert(TABLENAME, null, cvs);
        // The ID is set even when the insert fails, so a failed insert leaves -1 on the entry.
        entry.setID(id);
        return id != -1;
    }

    /**
     * Will always return null!
     */
    @Override
    public PrecautionDate read(long id) {
        return null;
    }

    /**
     * @see AbstractDAO#update
     */
    @Override
    public boolean update(PrecautionDate entry) {
        // parent_id is not written, so an update never moves an entry to another family member.
        ContentValues cvs = new ContentValues();
        cvs.put(EXAMINATION_KEY, entry.getExamination());
        cvs.put(DATE_KEY, entry.getDate());
        cvs.put(IS_RECOMMENDED_KEY, String.valueOf(entry.isRecommended()));
        cvs.put(HAS_NOTIFICATION_KEY, String.valueOf(entry.hasNotification()));
        return adapter.getDatabase().update(TABLENAME, cvs, WHERE_CLAUSE, getStringArray(entry.getID())) > 0;
    }

    /**
     * @see AbstractDAO#delete
     */
    @Override
    public boolean delete(PrecautionDate entry) {
        return adapter.getDatabase().delete(TABLENAME, WHERE_CLAUSE, getStringArray(entry.getID())) != -1;
    }

    /**
     * Reads out the list of the precautions for this id.
     *
     * @param parentID - the id of the familymember.
     */
    public List<PrecautionDate> readPrecautions(long parentID) {
        // parentID is bound to the placeholder of the base query. The boolean filter is appended
        // with AND, so only rows stored as 'false' come back.
        Cursor cursor = adapter.getDatabase().rawQuery(getReadByParentIdQuery(TABLENAME) + " AND "
                        + IS_RECOMMENDED_KEY + "='false'", getStringArray(parentID)
        );
        List<PrecautionDate> result = new ArrayList<>();

        while (cursor.moveToNext()) {
            result.add(instanceFromCursorLine(cursor));
        }
        closeQuietly(cursor);
        return result;
    }

    /**
     * Reads out the list of the recommended precautions for this id.
     *
     * @param parentID - the id of the familymember.
     */
    public List<PrecautionDate> readRecommendedPrecautions(long parentID) {
        Cursor cursor = adapter.getDatabase().rawQuery(getReadByParentIdQuery(TABLENAME) + " AND "
                        + IS_RECOMMENDED_KEY + "='true'",
                getStringArray(parentID)
        );
        List<PrecautionDate> result = new ArrayList<>();

        while (cursor.moveToNext()) {
            result.add(instanceFromCursorLine(cursor));
        }
        closeQuietly(cursor);
        return result;
    }

    /**
     * Deletes all entries in the table for this familymember.
     *
     * @param parentId of the familymember.
     */
    public boolean deleteAll(long parentId) {
        // Returns true only if at least one row was removed, so a member without entries gives
        // false.
        return adapter.getDatabase().delete(TABLENAME, PARENT_KEY + "=?", getStringArray(parentId)) != 0;
    }

    /**
     * Deletes all recommended precautions.
     * This method needs to be called when all precautions should be calculated again.
     *
     * @param parentId of the familymember.
     */
    public boolean deleteRecommendedPrecautions(long parentId) {
        // Entries of the member stored with 'false' are kept. Only the recalculated
        // recommendations are removed.
        return adapter.getDatabase().delete(TABLENAME, PARENT_KEY + "=? AND " + IS_RECOMMENDED_KEY + "='true'", getStringArray(parentId)) != 0;
    }

    /**
     * returns an instance of this class from the line of the database where the given cursor is located.
     */
    private PrecautionDate instanceFromCursorLine(Cursor cursor) {
        long id = cursor.getLong(cursor.getColumnIndexOrThrow(PRIMARY_KEY));
        long parentId = cursor.getLong(cursor.getColumnIndexOrThrow(PARENT_KEY));
        String examination = cursor.getString(cursor.getColumnIndexOrThrow(EXAMINATION_KEY));
        String date = cursor.getString(cursor.getColumnIndexOrThrow(DATE_KEY));
        // Boolean.valueOf yields true only for "true", ignoring case. Any other text, including
        // null, reads as false.
        boolean isRecommended = Boolean.valueOf(cursor.getString(cursor.getColumnIndexOrThrow(IS_RECOMMENDED_KEY)));
        boolean hasNotification = Boolean.valueOf(cursor.getString(cursor.getColumnIndexOrThrow(HAS_NOTIFICATION_KEY)));
        return new PrecautionDate(examination, date, isRecommended, hasNotification, id, parentId);
    }

    /**
     * @see AbstractDAO#getTablename()
     */
    @Override
    public String getTablename() {
        return TABLENAME;
    }


}
