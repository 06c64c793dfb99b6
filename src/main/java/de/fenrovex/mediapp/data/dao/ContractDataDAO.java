/*
 * Maps ContractData objects to rows of one table. Each scalar field gets its own column, and the
 * four boolean flags are stored as text written by String.valueOf and parsed back with
 * Boolean.valueOf. The database comes from the shared DatabaseAdapter, so it must be open before
 * insert, read, update or delete run. createTable is instead handed the database directly while
 * the open helper builds the schema. Rows are addressed by BaseColumns._ID and linked to an owning
 * record through the PARENT_KEY column.
 */
package de.fenrovex.mediapp.data.dao;

import android.content.ContentValues;
import android.database.Cursor;
import android.provider.BaseColumns;

import de.fenrovex.mediapp.data.ContractData;
import de.fenrovex.mediapp.util.LogHelper;

import net.sqlcipher.database.SQLiteDatabase;

public class ContractDataDAO extends AbstractDAO<ContractData> {
    public static final String TABLENAME = "ba_contract_data";
    public static final String INSURANCE_NUMBER_KEY = "insuranceNumber";
    public static final String RISK_INSURANCE_KEY = "riskInsurance";
    public static final String ROOM_TYP_KEY = "roomTyp";
    public static final String HAS_CHIEF_MEDICAL_TREATMENT_KEY = "hasChiefMedicalTreatment";
    public static final String HAS_THERAPY_SERVICES_KEY = "hasTherapyServices";
    public static final String HAS_FOREIGN_INSURANCE_KEY = "hasForeignInsurance";
    public static final String HAS_CURE_INSURANCE_COVERAGE_KEY = "hasCureInsuranceCoverage";
    /**
     * Every column except the id and the parent link is declared not null, so a row whose
     * insurance number, risk insurance or room type getter yields null is rejected by the
     * database.
     */
    public static final String CREATE_TABLE = "CREATE table " + TABLENAME + "("
            + BaseColumns._ID + " integer primary key autoincrement, "
            + " " + PARENT_KEY + " integer, "
            + INSURANCE_NUMBER_KEY + " text not null, "
            + RISK_INSURANCE_KEY + " text not null, "
            + ROOM_TYP_KEY + " text not null, "
            + HAS_CHIEF_MEDICAL_TREATMENT_KEY + " text not null, "
            + HAS_THERAPY_SERVICES_KEY + " text not null, "
            + HAS_FOREIGN_INSURANCE_KEY + " text not null, "
            + HAS_CURE_INSURANCE_COVERAGE_KEY + " text not null);";

    ContractDataDAO(final DatabaseAdapter adapter) {
        super(adapter);
    }

    @Override
    void createTable(SQLiteDatabase db) {
        db.execSQL(CREATE_TABLE);
        LogHelper.logD(getClass(), CREATE_TABLE);
    }

    @Override
    boolean insert(ContractData param) {
        // The number passed to ContentValues is only an initial capacity; the map still grows to
        // hold all eight values put below.
        final ContentValues cvs = new ContentValues(1);
        cvs.put(PARENT_KEY, param.getParentId());
        cvs.put(INSURANCE_NUMBER_KEY, param.getInsuranceNumber());
        cvs.put(RISK_INSURANCE_KEY, param.getRiskInsurance());
        cvs.put(ROOM_TYP_KEY, param.getRoomTyp());
        // Flags are stored as the strings "true" or "false". read turns them back with
        // Boolean.valueOf, which yields true only for "true" ignoring case, so any other stored
        // text reads back as false.
        cvs.put(HAS_CHIEF_MEDICAL_TREATMENT_KEY, String.valueOf(param.isHasChiefMedicalTreatment()));
        cvs.put(HAS_THERAPY_SERVICES_KEY, String.valueOf(param.isHasTherapyServices()));
        cvs.put(HAS_FOREIGN_INSURANCE_KEY, String.valueOf(param.isHasForeignInsurance()));
        cvs.put(HAS_CURE_INSURANCE_COVERAGE_KEY, String.valueOf(param.isHasCureInsuranceCoverage()));
        // The database returns the new row id, or -1 on failure. That value is written into param
        // in both cases, so a failed insert leaves the entity with ID -1.
        final long newId = adapter.getDatabase().insert(TABLENAME, null, cvs);
        final boolean result = newId != -1;
        param.setID(newId);
        return result;
    }

    @Override
    ContractData read(long id) {
        // These defaults are what the returned object carries when no row matches: empty strings,
        // false flags, parent -1, and the id that was passed in, because id is only overwritten
        // from the cursor. For example, read(42) with no row 42 yields an object with id 42 and
        // parent -1.
        long parentId = -1;
        String insuranceNumber = "";
        String riskInsurance = "";
        String roomTyp = "";
        boolean hasChiefMedicalTreatment = false;
        boolean hasTherapyServices = false;
        boolean hasForeignInsurance = false;
        boolean hasCureInsuranceCoverage = false;

        // The id is bound as a query argument rather than spliced into the SQL text, and only the
        // first row of the cursor is used.
        Cursor c = adapter.getDatabase().rawQuery(getReadByIdQuery(TABLENAME), getStringArray(id));
        try {
            if (c.moveToFirst()) {
                id = c.getLong(c.getColumnIndexOrThrow(BaseColumns._ID));
                parentId = c.getLong(c.getColumnIndexOrThrow(PARENT_KEY));
                insuranceNumber = c.getString(c.getColumnIndexOrThrow(INSURANCE_NUMBER_KEY));
                riskInsurance = c.getString(c.getColumnIndexOrThrow(RISK_INSURANCE_KEY));
                roomTyp = c.getString(c.getColumnIndexOrThrow(ROOM_TYP_KEY));
                hasChiefMedicalTreatment = Boolean.valueOf(c.getString(c.getColumnIndexOrThrow(HAS_CHIEF_MEDICAL_TREATMENT_KEY)));
                hasTherapyServices = Boolean.valueOf(c.getString(c.getColumnIndexOrThrow(HAS_THERAPY_SERVICES_KEY)));
                hasForeignInsurance = Boolean.valueOf(c.getString(c.getColumnIndexOrThrow(HAS_FOREIGN_INSURANCE_KEY)));
                hasCureInsuranceCoverage = Boolean.valueOf(c.getString(c.getColumnIndexOrThrow(HAS_CURE_INSURANCE_COVERAGE_KEY)));
            }
        } finally {
            // Closing in finally releases the cursor even when getColumnIndexOrThrow throws for a
            // missing column.
            closeQuietly(c);
        }
        return new ContractData(insuranceNumber, riskInsurance, roomTyp, hasChiefMedicalTreatment,
                hasTherapyServices, hasForeignInsurance, hasCureInsuranceCoverage, id, parentId);
    }

    @Override
    boolean update(ContractData param) {
        final ContentValues cvs = new ContentValues();
        cvs.put(PARENT_KEY, param.getParentId());
        cvs.put(INSURANCE_NUMBER_KEY, param.getInsuranceNumber());
        cvs.put(RISK_INSURANCE_KEY, param.getRiskInsurance());
        cvs.put(ROOM_TYP_KEY, param.getRoomTyp());
        cvs.put(HAS_CHIEF_MEDICAL_TREATMENT_KEY, String.valueOf(param.isHasChiefMedicalTreatment()));
        cvs.put(HAS_THERAPY_SERVICES_KEY, String.valueOf(param.isHasTherapyServices()));
        cvs.put(HAS_FOREIGN_INSURANCE_KEY, String.valueOf(param.isHasForeignInsurance()));
        cvs.put(HAS_CURE_INSURANCE_COVERAGE_KEY, String.valueOf(param.isHasCureInsuranceCoverage()));
        // The row to change is chosen by param.getID(), so the entity must carry the id set by
        // insert or read. Every column, including the parent link, is overwritten with the
        // entity's current values.
        final long rows = adapter.getDatabase().update(TABLENAME, cvs, BaseColumns._ID
                + "=?", getStringArray(param.getID()));
        return rows != -1;
    }

    @Override
    boolean delete(ContractData param) {
        // Removes only the row whose _ID equals param.getID(); rows in other tables that point at
        // it are not touched here.
        final long rows = adapter.getDatabase().delete(TABLENAME,
                BaseColumns._ID + "=?", getStringArray(param.getID()));
        return rows != -1;
    }

    @Override
    public String getTablename() {
        return TABLENAME;
    }
}
