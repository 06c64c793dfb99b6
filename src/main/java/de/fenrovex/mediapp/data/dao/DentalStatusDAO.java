/*
 * Stores a dental status as one row holding only its parent link, while its teeth live in the
 * tooth table keyed by the status row's id. insert writes the status row first to obtain that id,
 * then stores the four quadrants through a ToothDAO. read finds the row by parent id and slices
 * the tooth list back into four quadrants of eight. delete removes the teeth before the status
 * row.
 */
package de.fenrovex.mediapp.data.dao;

import android.content.ContentValues;
import android.database.Cursor;
import android.provider.BaseColumns;

import de.fenrovex.mediapp.data.DentalStatus;
import de.fenrovex.mediapp.data.Tooth;
import de.fenrovex.mediapp.util.LogHelper;

import java.util.ArrayList;
import java.util.List;

import net.sqlcipher.database.SQLiteDatabase;

public class DentalStatusDAO extends AbstractDAO<DentalStatus> {

    public static final String TABLENAME = "ba_dental_status";
    public static final String CREATE_TABLE = "CREATE table " + TABLENAME + "("
            + BaseColumns._ID + " integer primary key autoincrement,  "
            + PARENT_KEY + " integer);";

    /**
     * Built on the same adapter in the constructor and used for every tooth write, read and
     * delete; tooth rows are keyed by this status's id.
     */
    private final ToothDAO toothDAO;

    public DentalStatusDAO(final DatabaseAdapter adapter) {
        super(adapter);
        this.toothDAO = new ToothDAO(adapter);
    }

    @Override
    void createTable(SQLiteDatabase db) {
        db.execSQL(CREATE_TABLE);
        LogHelper.logD(getClass(), CREATE_TABLE);
    }

    @Override
    public boolean insert(final DentalStatus param) {
        final ContentValues cvs = new ContentValues(1);
        cvs.put(PARENT_KEY, param.getParentId());

        final long newId = adapter.getDatabase().insert(TABLENAME, null, cvs);

        // The &= operator does not short-circuit, so all four quadrant inserts still run after a
        // failed row insert, then with -1 as their parent id. The result is true only if every
        // step succeeded.
        boolean allSuccessful = newId != -1;

        param.setID(newId);

        // The quadrants go in as right top, right bottom, left top, left bottom, which is the
        // order read relies on when it slices the teeth by index.
        allSuccessful &= toothDAO.insertAll(param.getRightTopTeeth(), param.getID());
        allSuccessful &= toothDAO.insertAll(param.getRightBottomTeeth(), param.getID());
        allSuccessful &= toothDAO.insertAll(param.getLeftTopTeeth(), param.getID());
        allSuccessful &= toothDAO.insertAll(param.getLeftBottomTeeth(), param.getID());

        return allSuccessful;
    }

    /**
     * The argument is matched against parent_id. If no row is found, the result has four empty
     * quadrant lists and id -1.
     */
    @Override
    DentalStatus read(long parentId) {
        long id = -1;
        final List<Tooth> rightTopTeeth = new ArrayList<Tooth>(8);
        final List<Tooth> rightBottomTeeth = new ArrayList<Tooth>(8);
        final List<Tooth> leftTopTeeth = new ArrayList<Tooth>(8);
        final List<Tooth> leftBottomTeeth = new ArrayList<Tooth>(8);

        Cursor c = adapter.getDatabase().rawQuery(getReadByParentIdQuery(TABLENAME), getStringArray(parentId));
        try {
            if (c.moveToFirst()) {
                id = c.getLong(c.getColumnIndexOrThrow(BaseColumns._ID));
            }
        } finally {
            closeQuietly(c);
        }

        // Without a matching row, id stays -1 and the four lists stay empty. Otherwise the list is
        // split by offset: for i = 3, entries 3, 11, 19 and 27 go to right top, right bottom, left
        // top and left bottom. teeth must hold at least 32 entries, or get throws.
        if (id != -1) {
            final List<Tooth> teeth = toothDAO.readAll(id);
            for (int i = 0; i < 8; i++) {
                rightTopTeeth.add(teeth.get(i));
                rightBottomTeeth.add(teeth.get(i + 8));
                leftTopTeeth.add(teeth.get(i + 16));
                leftBottomTeeth.add(teeth.get(i + 24));
            }
        }

        return new DentalStatus(rightTopTeeth, rightBottomTeeth, leftTopTeeth, leftBottomTeeth, id, parentId);
    }

    @Override
    boolean update(DentalStatus param) {
        return false;
    }

    @Override
    boolean delete(final DentalStatus param) {
        boolean success = true;
        // Teeth are removed first, by this status's id, and both steps always run. Unlike
        // ContractDataDAO.delete, success here also requires that at least one status row was
        // actually deleted.
        success &= toothDAO.deleteAll(param.getID());

        long rows = adapter.getDatabase().delete(TABLENAME,
                BaseColumns._ID + "=?", getStringArray(param.getID()));
        success &= rows > 0;
        return success;
    }

    @Override
    public String getTablename() {
        return TABLENAME;
    }
}
