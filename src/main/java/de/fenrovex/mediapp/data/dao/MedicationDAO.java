/*
 * Stores a medication as a bare row linked to its parent, with its drugs and four taking times
 * (morning, midday, evening, night) kept by DrugDAO and TakingTimeDAO under the medication's id.
 * insert creates the row first so that id exists for the children. read looks the medication up by
 * parent id and reassembles it, and delete removes taking times and drugs before the row.
 */
package de.fenrovex.mediapp.data.dao;

import android.content.ContentValues;
import android.database.Cursor;

import de.fenrovex.mediapp.data.Drug;
import de.fenrovex.mediapp.data.Medication;
import de.fenrovex.mediapp.data.TakingTime;
import de.fenrovex.mediapp.util.LogHelper;

import java.util.List;

import net.sqlcipher.database.SQLiteDatabase;

public class MedicationDAO extends AbstractDAO<Medication> {

    public static final String TABLENAME = "ba_medication";

    private final DrugDAO drugDAO;
    private final TakingTimeDAO takingTimeDAO;

    public MedicationDAO(DatabaseAdapter adapter) {
        super(adapter);
        drugDAO = new DrugDAO(adapter);
        takingTimeDAO = new TakingTimeDAO(adapter);
    }

    /**
     * Only the keys are stored, and the row gives drugs and taking times their parent id.
     */
    public static final String CREATE_TABLE = "CREATE table " + TABLENAME + "("
            + PRIMARY_KEY + " integer primary key autoincrement, " +
            PARENT_KEY + " integer);";

    @Override
    public void createTable(SQLiteDatabase db) {
        db.execSQL(CREATE_TABLE);
        LogHelper.logD(this.getClass(), CREATE_TABLE);
    }

    @Override
    public boolean insert(Medication medication) {
        ContentValues cvs = new ContentValues();
        cvs.put(PARENT_KEY, medication.getParentId());
        long id = adapter.getDatabase().insert(getTablename(), null, cvs);
        medication.setID(id);
        // Drugs get the new id through insertAll, while each taking time has its parent id set on
        // the object before its own insert, so all four must be non-null. The result is true only
        // if the row and every child insert succeeded.
        boolean result = id != -1 & drugDAO.insertAll(medication.getDrugs(), id);
        medication.getMorning().setParentId(id);
        medication.getMidday().setParentId(id);
        medication.getEvening().setParentId(id);
        medication.getNight().setParentId(id);
        result &= takingTimeDAO.insert(medication.getMorning());
        result &= takingTimeDAO.insert(medication.getMidday());
        result &= takingTimeDAO.insert(medication.getEvening());
        result &= takingTimeDAO.insert(medication.getNight());
        return result;
    }

    @Override
    public Medication read(long parentId) {
        // The argument is the parent id, not a medication id. Only the first matching row is used,
        // and null is returned when there is none.
        long id = -1;
        Cursor cursor = adapter.getDatabase().rawQuery(getReadByParentIdQuery(getTablename()),
                getStringArray(parentId));
        try {
            if (cursor.moveToFirst()) {
                id = cursor.getLong(cursor.getColumnIndexOrThrow(PRIMARY_KEY));
            }
        } finally { closeQuietly(cursor); }
        Medication medication = null;
        if (id != -1) {
            List<Drug> drugs = drugDAO.readAllForMedication(id);
            TakingTime morning = takingTimeDAO.readMorning(id);
            TakingTime midday = takingTimeDAO.readMidday(id);
            TakingTime evening = takingTimeDAO.readEvening(id);
            TakingTime night = takingTimeDAO.readNight(id);
            medication = new Medication(morning, midday, evening, night, drugs, id,
                    parentId);
        }
        return medication;
    }

    @Override
    public boolean update(Medication medication) {
        return false;
    }

    @Override
    public boolean delete(Medication medication) {
        boolean result = true;
        // Taking times are removed by the medication id, but drugs are removed one by one from the
        // loaded list, so getDrugs must hold the stored drugs. The row goes last.
        result &= takingTimeDAO.deleteAll(medication.getID());
        for (Drug drug : medication.getDrugs()) {
            result &= drugDAO.delete(drug);
        }
        result = result & (adapter.getDatabase().delete(getTablename(), WHERE_CLAUSE, getStringArray(medication.getID())) != -1);
        return result;
    }

    @Override
    public String getTablename() {
        return TABLENAME;
    }
}
