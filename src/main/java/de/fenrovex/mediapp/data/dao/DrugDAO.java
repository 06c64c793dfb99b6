/*
 * Stores drugs in the ba_drug table, each row linked by integer id columns to a medication and to
 * morning, midday, evening and night parents, and keeps each drug's taking days in step through
 * its own TakingDayDAO. Writes go drug row first, then taking days keyed by the new row id; delete
 * goes the other way, taking days before the drug row. Every read path maps a cursor row with
 * instanceFromCursorLine and then loads that drug's taking days by its id, so a returned Drug
 * carries its taking-day list. Boolean results are and-ed across all sub-steps, and this class
 * opens no transaction, so a false result does not undo steps that already ran.
 */
package de.fenrovex.mediapp.data.dao;

import android.content.ContentValues;
import android.database.Cursor;

import de.fenrovex.mediapp.data.Drug;
import de.fenrovex.mediapp.data.TakingDay;
import de.fenrovex.mediapp.util.LogHelper;

import java.util.ArrayList;
import java.util.List;

import net.sqlcipher.database.SQLiteDatabase;

/**
 * Diese Klasse ist für den Zugriff auf ba_drug zuständig.
 *
 */
public class DrugDAO extends AbstractDAO<Drug> {

    public static final String TABLENAME = "ba_drug";

    /**
     * Column for the owning medication; insertAll overwrites it on each drug with the id it is
     * given before inserting.
     */
    public static final String MEDICATION_PARENT_ID_KEY = "medicationParentId";
    /**
     * Each time-of-day column holds one parent id, and the drugs under it are found by the
     * matching READ_ALL_FOR query and readAllFor method.
     */
    public static final String MORNING_PARENT_ID_KEY = "morningParentId";
    public static final String MIDDAY_PARENT_ID_KEY = "middayParentId";
    public static final String EVENING_PARENT_ID_KEY = "eveningParentId";
    public static final String NIGHT_PARENT_ID_KEY = "nightParentId";
    public static final String NAME_KEY = "name";
    public static final String DOCTOR_KEY = "doctor";

    /**
     * The five parent columns are nullable integers, while name and doctor are text not null, so a
     * Drug with a null name or doctor makes the database insert return -1 and insert() return
     * false.
     */
    public static final String CREATE_TABLE = "CREATE table " + TABLENAME
            + "(_id integer primary key autoincrement, "
            + MEDICATION_PARENT_ID_KEY + " integer, " + MORNING_PARENT_ID_KEY
            + " integer, " + MIDDAY_PARENT_ID_KEY + " integer, "
            + EVENING_PARENT_ID_KEY + " integer, " + NIGHT_PARENT_ID_KEY
            + " integer, " + NAME_KEY + " text not null, " + DOCTOR_KEY
            + " text not null);";

    /**
     * Each READ_ALL query has a single placeholder, bound to the parent id through getStringArray.
     */
    public static final String READ_ALL_FOR_MEDICATION = "SELECT * from "
            + TABLENAME + " WHERE " + MEDICATION_PARENT_ID_KEY + "=?";

    public static final String READ_ALL_FOR_MORNING = "SELECT * from "
            + TABLENAME + " WHERE " + MORNING_PARENT_ID_KEY + "=?";

    public static final String READ_ALL_FOR_MIDDAY = "SELECT * from "
            + TABLENAME + " WHERE " + MIDDAY_PARENT_ID_KEY + "=?";

    public static final String READ_ALL_FOR_EVENING = "SELECT * from "
            + TABLENAME + " WHERE " + EVENING_PARENT_ID_KEY + "=?";

    public static final String READ_ALL_FOR_NIGHT = "SELECT * from "
            + TABLENAME + " WHERE " + NIGHT_PARENT_ID_KEY + "=?";

    // -------------------------------------------------------------------------------------

    private final TakingDayDAO takingDayDAO;

    // -------------------------------------------------------------------------------------

    public DrugDAO(DatabaseAdapter adapter) {
        super(adapter);
        // The taking-day DAO shares this adapter, so drug and taking-day statements go to the same
        // database.
        takingDayDAO = new TakingDayDAO(adapter);
    }

    @Override
    public void createTable(SQLiteDatabase db) {
        db.execSQL(CREATE_TABLE);
        LogHelper.logD(this.getClass(), CREATE_TABLE);
    }

    @Override
    public boolean insert(Drug drug)
    {
        ContentValues cvs = new ContentValues();

        cvs.put(MEDICATION_PARENT_ID_KEY, drug.getMedicationParentId());
        cvs.put(MORNING_PARENT_ID_KEY, drug.getMorningParentId());
        cvs.put(MIDDAY_PARENT_ID_KEY, drug.getMiddayParentId());
        cvs.put(EVENING_PARENT_ID_KEY, drug.getEveningParentId());
        cvs.put(NIGHT_PARENT_ID_KEY, drug.getNightParentId());
        cvs.put(NAME_KEY, drug.getName());
        cvs.put(DOCTOR_KEY, drug.getDoctor());

        // The database insert returns the new row id or -1 on failure; setID runs before any
        // check, so after a failed insert the drug's id is -1.
        long id = adapter.getDatabase().insert(TABLENAME, null, cvs);
        drug.setID(id);
        // && writes the taking days only when the drug row was written, so none are stored under
        // -1. The result is true only when the drug row and all taking days succeeded.
        return (id != -1) && takingDayDAO.insertAll(drug.getTakingDays(), drug.getID());

    }

    @Override
    public Drug read(long id) {
        // Looks up one row by primary key; when no row matches, no taking days are read and null
        // is returned.
        Cursor cursor = adapter.getDatabase().rawQuery(
                getReadByIdQuery(TABLENAME), getStringArray(id));
        Drug drug = null;
        try {
            if (cursor.moveToFirst()) {
                drug = instanceFromCursorLine(cursor);
                // Uses the requested id for the taking-day lookup, which equals the drug's id
                // because the row was found by it.
                drug.setTakingDays(takingDayDAO.readAllForDrug(id));
            }
        } finally {
            // The finally block closes the cursor even when row mapping or the taking-day read
            // throws.
            closeQuietly(cursor);
        }
        return drug;
    }

    @Override
    public boolean update(Drug drug) {
        // Starts true and is and-ed with each taking-day update and the drug-row update, so any
        // single false makes the whole update false.
        boolean result = true;

        ContentValues cvs = new ContentValues();

        cvs.put(MEDICATION_PARENT_ID_KEY, drug.getMedicationParentId());
        cvs.put(MORNING_PARENT_ID_KEY, drug.getMorningParentId());
        cvs.put(MIDDAY_PARENT_ID_KEY, drug.getMiddayParentId());
        cvs.put(EVENING_PARENT_ID_KEY, drug.getEveningParentId());
        cvs.put(NIGHT_PARENT_ID_KEY, drug.getNightParentId());
        cvs.put(NAME_KEY, drug.getName());
        cvs.put(DOCTOR_KEY, drug.getDoctor());
        // Each taking day in the drug's list is passed to takingDayDAO.update; this loop calls
        // neither insert nor delete for taking days.
        for (TakingDay takingDay : drug.getTakingDays())
            result &= takingDayDAO.update(takingDay);

        // The drug row is written after its taking days and matched by the drug's own id.
        result &= adapter.getDatabase().update(TABLENAME, cvs, WHERE_CLAUSE,
                getStringArray(drug.getID())) != -1;

        return result;
    }

    @Override
    public boolean delete(Drug drug) {
        boolean result = true;
        // Taking days are removed by the drug id before the drug row itself, so the drug row is
        // deleted last.
        result &= takingDayDAO.deleteAll(drug.getID());
        result &= adapter.getDatabase().delete(TABLENAME, WHERE_CLAUSE,
                getStringArray(drug.getID())) != -1;
        return result;
    }

    /**
     * Returns every drug of one medication, each with its taking days; a parent id with no rows
     * gives an empty list, never null.
     */
    public List<Drug> readAllForMedication(long parentID) {
        Cursor cursor = adapter.getDatabase().rawQuery(READ_ALL_FOR_MEDICATION,
                getStringArray(parentID));
        List<Drug> result = new ArrayList<>();
        while (cursor.moveToNext()) {
            Drug drug = instanceFromCursorLine(cursor);
            // One extra query per drug row to fetch its taking days.
            drug.setTakingDays(takingDayDAO.readAllForDrug(drug.getID()));
            result.add(drug);
        }
        closeQuietly(cursor);
        return result;
    }

    /**
     * Same pattern as readAllForMedication, filtered on the morning parent column.
     */
    public List<Drug> readAllForMorning(long parentID) {
        Cursor cursor = adapter.getDatabase().rawQuery(READ_ALL_FOR_MORNING,
                getStringArray(parentID));
        List<Drug> result = new ArrayList<>();
        while (cursor.moveToNext()) {
            Drug drug = instanceFromCursorLine(cursor);
            drug.setTakingDays(takingDayDAO.readAllForDrug(drug.getID()));
            result.add(drug);
        }
        closeQuietly(cursor);
        return result;
    }

    /**
     * Same pattern, filtered on the midday parent column.
     */
    public List<Drug> readAllForMidday(long parentID) {
        Cursor cursor = adapter.getDatabase().rawQuery(READ_ALL_FOR_MIDDAY,
                getStringArray(parentID));
        List<Drug> result = new ArrayList<>();
        while (cursor.moveToNext()) {
            Drug drug = instanceFromCursorLine(cursor);
            drug.setTakingDays(takingDayDAO.readAllForDrug(drug.getID()));
            result.add(drug);
        }
        closeQuietly(cursor);
        return result;
    }

    /**
     * Same pattern, filtered on the evening parent column.
     */
    public List<Drug> readAllForEvening(long parentID) {
        Cursor cursor = adapter.getDatabase().rawQuery(READ_ALL_FOR_EVENING,
                getStringArray(parentID));
        List<Drug> result = new ArrayList<>();
        while (cursor.moveToNext()) {
            Drug drug = instanceFromCursorLine(cursor);
            drug.setTakingDays(takingDayDAO.readAllForDrug(drug.getID()));
            result.add(drug);
        }
        closeQuietly(cursor);
        return result;
    }

    /**
     * Same pattern, filtered on the night parent column.
     */
    public List<Drug> readAllForNight(long parentID) {
        Cursor cursor = adapter.getDatabase().rawQuery(READ_ALL_FOR_NIGHT,
                getStringArray(parentID));
        List<Drug> result = new ArrayList<>();
        while (cursor.moveToNext()) {
            Drug drug = instanceFromCursorLine(cursor);
            drug.setTakingDays(takingDayDAO.readAllForDrug(drug.getID()));
            result.add(drug);
        }
        closeQuietly(cursor);
        return result;
    }

    /**
     * A null list returns false with nothing written; an empty list returns true. For three drugs
     * and medication id 7, each drug gets medicationParentId 7 and is inserted in order; if the
     * second insert fails the third still runs and the result is false.
     */
    public boolean insertAll(List<Drug> list, long medicationParentId) {
        if (list == null)
            return false;
        boolean res = true;
        for (Drug drug : list) {
            drug.setMedicationParentId(medicationParentId);
            res &= insert(drug);
        }
        return res;
    }

    // -------------------------------------------------------------------------------------


    private Drug instanceFromCursorLine(Cursor cursor) {
        // Columns are found by name, so their order in the table does not matter;
        // getColumnIndexOrThrow throws IllegalArgumentException when a column is missing.
        long id = cursor.getLong(cursor.getColumnIndexOrThrow(PRIMARY_KEY));
        long medicationParentId = cursor.getLong(cursor
                .getColumnIndexOrThrow(MEDICATION_PARENT_ID_KEY));
        long morningParentId = cursor.getLong(cursor
                .getColumnIndexOrThrow(MORNING_PARENT_ID_KEY));
        long middayParentId = cursor.getLong(cursor
                .getColumnIndexOrThrow(MIDDAY_PARENT_ID_KEY));
        long eveningParentId = cursor.getLong(cursor
                .getColumnIndexOrThrow(EVENING_PARENT_ID_KEY));
        long nightParentId = cursor.getLong(cursor
                .getColumnIndexOrThrow(NIGHT_PARENT_ID_KEY));
        String name = cursor.getString(cursor.getColumnIndexOrThrow(NAME_KEY));
        String doctor = cursor.getString(cursor.getColumnIndexOrThrow(DOCTOR_KEY));
        // Argument order is name, doctor, id, then the parents in column order; taking days are
        // not set here and are attached by each caller.
        return new Drug(name, doctor, id, medicationParentId, morningParentId, middayParentId,
                eveningParentId, nightParentId);
    }

    @Override
    public String getTablename() {
        return TABLENAME;
    }

}
