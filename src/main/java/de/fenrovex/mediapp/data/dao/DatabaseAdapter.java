/*
 * Owns the single SQLCipher-encrypted connection that every DAO in the package uses, and routes
 * generic insert, read, update and delete calls to the DAO for an entity's type or a table name.
 * open must run first. It loads the native libraries once per process, then opens or creates the
 * database file with the given password. When the file is first created, the inner OpenHelper
 * builds every table through each DAO's createTable. DAOs reach the connection through
 * getDatabase, which throws until open has assigned it. The dispatch methods build a fresh DAO on
 * each call, bound to this adapter.
 */
package de.fenrovex.mediapp.data.dao;

import android.content.Context;
import android.database.Cursor;

import de.fenrovex.mediapp.data.Allergy;
import de.fenrovex.mediapp.data.BloodGlucose;
import de.fenrovex.mediapp.data.BloodGlucoseDay;
import de.fenrovex.mediapp.data.BloodPressure;
import de.fenrovex.mediapp.data.BloodPressureDay;
import de.fenrovex.mediapp.data.ContractData;
import de.fenrovex.mediapp.data.DentalStatus;
import de.fenrovex.mediapp.data.Drug;
import de.fenrovex.mediapp.data.FamilyMember;
import de.fenrovex.mediapp.data.FotoUrl;
import de.fenrovex.mediapp.data.Glasses;
import de.fenrovex.mediapp.data.MedicalData;
import de.fenrovex.mediapp.data.Medication;
import de.fenrovex.mediapp.data.PrecautionDate;
import de.fenrovex.mediapp.data.Prosthese;
import de.fenrovex.mediapp.data.TakingDay;
import de.fenrovex.mediapp.data.TakingTime;
import de.fenrovex.mediapp.data.Tooth;
import de.fenrovex.mediapp.data.Treatment;
import de.fenrovex.mediapp.data.XRayItem;
import de.fenrovex.mediapp.util.LogHelper;

import net.sqlcipher.database.SQLiteDatabase;
import net.sqlcipher.database.SQLiteOpenHelper;

/**
 * Central database adapter. Handles all database data-access.
 */
public class DatabaseAdapter {

    /**
     * Interface that is implemented by all entities that can be saved to database
     */
    public interface FenrovexData {
        long getID();

        void setID(long newId);
    }

    /**
     * Passed to the open helper as the schema version. Raising it makes SQLiteOpenHelper call
     * onUpgrade for an existing database file instead of onCreate.
     */
    private static final int VERSION = 1;
    /**
     * Static, so the native library load in open happens once per process no matter how many
     * adapters are created.
     */
    private static boolean loadlibsCalled = false;
    private final Context context;
    private OpenHelper helper;
    private SQLiteDatabase database;

    public DatabaseAdapter(final Context context) {
        this.context = context;
    }

    public Context getContext() {
        return context;
    }

    /**
     * The password is the encryption key. getWritableDatabase creates the file encrypted with it
     * on first use, or opens the existing file with it afterwards.
     */
    public void open(final String password) {
        if (!loadlibsCalled) {
            loadlibsCalled = true;
            SQLiteDatabase.loadLibs(context);
        }
        database = getOrCreateHelper().getWritableDatabase(password);
        System.gc();
    }

    /**
     * Reports false both before open and after close, because close keeps the reference but the
     * handle then reports itself closed.
     */
    public boolean isOpen() {
        return database != null && database.isOpen();
    }

    public void rekey(final String password) {
        // single quotes are doubled so the password stays inside the SQL string literal
        database.execSQL("PRAGMA rekey = '" + String.valueOf(password).replace("'", "''") + "'");
        System.gc();
    }

    /**
     * Requires a prior open. The field keeps its reference afterwards, so getDatabase returns the
     * closed handle instead of throwing; use isOpen to check before further work.
     */
    public void close() {
        database.close();
    }

    /**
     * Package-private accessor through which the DAOs obtain the connection for their queries.
     */
    SQLiteDatabase getDatabase() {
        if (database == null) {
            throw new RuntimeException("open() not called or error");
        }
        return database;
    }

    /**
     * Created lazily once and then reused, so every open of this adapter goes through one helper
     * and the file "fenrovex.db".
     */
    protected OpenHelper getOrCreateHelper() {
        if (helper == null) {
            helper = new OpenHelper(context, "fenrovex.db", null, VERSION);
        }
        return helper;
    }

    class OpenHelper extends SQLiteOpenHelper {

        public OpenHelper(Context context, String name,
                          SQLiteDatabase.CursorFactory factory, int version) {
            super(context, name, factory, version);
        }

        /**
         * Runs only when the database file is first created. Each DAO executes its CREATE
         * statement on the db handed in here, because the adapter's field is not assigned until
         * getWritableDatabase returns, and getDatabase would still throw at this point.
         */
        @Override
        public void onCreate(SQLiteDatabase db) {
            LogHelper.logE(getClass(), "onCreate");
            new FamilyMemberDAO(DatabaseAdapter.this).createTable(db);
            new ContractDataDAO(DatabaseAdapter.this).createTable(db);
            new MedicalDataDAO(DatabaseAdapter.this).createTable(db);
            new DentalStatusDAO(DatabaseAdapter.this).createTable(db);
            new ToothDAO(DatabaseAdapter.this).createTable(db);
            new AllergyDAO(DatabaseAdapter.this).createTable(db);
            new GlassesDAO(DatabaseAdapter.this).createTable(db);
            new ProstheseDAO(DatabaseAdapter.this).createTable(db);
            new PrecautionDateDAO(DatabaseAdapter.this).createTable(db);
            new TreatmentDAO(DatabaseAdapter.this).createTable(db);
            new BloodPressureDayDAO(DatabaseAdapter.this).createTable(db);
            new BloodPressureDAO(DatabaseAdapter.this).createTable(db);
            new BloodGlucoseDayDAO(DatabaseAdapter.this).createTable(db);
            new BloodGlucoseDAO(DatabaseAdapter.this).createTable(db);
            new MedicationDAO(DatabaseAdapter.this).createTable(db);
            new TakingTimeDAO(DatabaseAdapter.this).createTable(db);
            new DrugDAO(DatabaseAdapter.this).createTable(db);
            new TakingDayDAO(DatabaseAdapter.this).createTable(db);
            new FotoUrlDAO(DatabaseAdapter.this).createTable(db);
            new XRayItemDAO(DatabaseAdapter.this).createTable(db);
            new RecommendedPrecautionsDAO(DatabaseAdapter.this).createTable(db);
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

        }
    }

    /**
     * Inserts single object to database. Convenience method. Calls insert of appropriate DAO.
     *
     * @param data Object to save
     * @return 'true' on success
     */
    public boolean insert(final FenrovexData data) {
        // The raw AbstractDAO type lets any FenrovexData pass without a cast. data must be one of
        // the types selectDAO recognises; otherwise dao is null and the call throws
        // NullPointerException.
        final AbstractDAO dao = selectDAO(data);
        return dao.insert(data);
    }

    /**
     * Read single object from table. Convenience method
     *
     * @param id        ID of object; for the medication and the dental status, one per medical
     *                  data, the ID of that medical data
     * @param tablename name of database table.
     * @return entity
     */
    public FenrovexData read(final long id, final String tablename) {
        // tablename must be one getDAObyTableName knows; otherwise the lookup returns null and
        // calling read on it throws NullPointerException.
        return getDAObyTableName(tablename).read(id);
    }

    /**
     * Delete object. Calls delete of appropriate DAO
     *
     * @param param object to delete.
     * @return true on success
     */
    public boolean delete(final FenrovexData param) {
        final AbstractDAO dao = selectDAO(param);
        return dao.delete(param);
    }

    /**
     * get DAO object for the type of the given entity
     *
     * @param param entity
     * @return matching DAO or null
     */
    public <T extends FenrovexData> AbstractDAO<T> selectDAO(final T param) {
        // This is a chain of instanceof checks where the first match wins, so a subclass of one of
        // these types gets the DAO of the earliest listed supertype.
        if (param instanceof FamilyMember) {
            return (AbstractDAO<T>) new FamilyMemberDAO(this);
        } else if (param instanceof ContractData) {
            return (AbstractDAO<T>) new ContractDataDAO(this);
        } else if (param instanceof MedicalData) {
            return (AbstractDAO<T>) new MedicalDataDAO(this);
        } else if (param instanceof DentalStatus) {
            return (AbstractDAO<T>) new DentalStatusDAO(this);
        } else if (param instanceof Tooth) {
            return (AbstractDAO<T>) new ToothDAO(this);
        } else if (param instanceof Allergy) {
            return (AbstractDAO<T>) new AllergyDAO(this);
        } else if (param instanceof Glasses) {
            return (AbstractDAO<T>) new GlassesDAO(this);
        } else if (param instanceof Prosthese) {
            return (AbstractDAO<T>) new ProstheseDAO(this);
        } else if (param instanceof PrecautionDate) {
            return (AbstractDAO<T>) new PrecautionDateDAO(this);
        } else if (param instanceof BloodPressureDay) {
            return (AbstractDAO<T>) new BloodPressureDayDAO(this);
        } else if (param instanceof BloodPressure) {
            return (AbstractDAO<T>) new BloodPressureDAO(this);
        } else if (param instanceof BloodGlucoseDay) {
            return (AbstractDAO<T>) new BloodGlucoseDayDAO(this);
        } else if (param instanceof BloodGlucose) {
            return (AbstractDAO<T>) new BloodGlucoseDAO(this);
        } else if (param instanceof Treatment) {
            return (AbstractDAO<T>) new TreatmentDAO(this);
        } else if (param instanceof Medication) {
            return (AbstractDAO<T>) new MedicationDAO(this);
        } else if (param instanceof TakingTime) {
            return (AbstractDAO<T>) new TakingTimeDAO(this);
        } else if (param instanceof Drug) {
            return (AbstractDAO<T>) new DrugDAO(this);
        } else if (param instanceof TakingDay) {
            return (AbstractDAO<T>) new TakingDayDAO(this);
        } else if (param instanceof FotoUrl) {
            return (AbstractDAO<T>) new FotoUrlDAO(this);
        } else if (param instanceof XRayItem) {
            return (AbstractDAO<T>) new XRayItemDAO(this);
        }
        // Returned for any type not listed above, and for a null param, since instanceof is false
        // for null.
        return null;
    }

    /**
     * get DAO object for specific table by table name
     *
     * @param tablename name of database table
     * @return matching DAO or null
     */
    public AbstractDAO<? extends FenrovexData> getDAObyTableName(final String tablename) {
        // A type added to selectDAO needs a matching entry here, or read cannot find it.
        if (tablename.equals(FamilyMemberDAO.TABLENAME)) {
            return new FamilyMemberDAO(this);
        } else if (tablename.equals(ContractDataDAO.TABLENAME)) {
            return new ContractDataDAO(this);
        } else if (tablename.equals(MedicalDataDAO.TABLENAME)) {
            return new MedicalDataDAO(this);
        } else if (tablename.equals(DentalStatusDAO.TABLENAME)) {
            return new DentalStatusDAO(this);
        } else if (tablename.equals(ToothDAO.TABLENAME)) {
            return new ToothDAO(this);
        } else if (tablename.equals(AllergyDAO.TABLENAME)) {
            return new AllergyDAO(this);
        } else if (tablename.equals(GlassesDAO.TABLENAME)) {
            return new GlassesDAO(this);
        } else if (tablename.equals(ProstheseDAO.TABLENAME)) {
            return new ProstheseDAO(this);
        } else if (tablename.equals(TreatmentDAO.TABLENAME)) {
            return new TreatmentDAO(this);
        } else if (tablename.equals(PrecautionDateDAO.TABLENAME)) {
            return new PrecautionDateDAO(this);
        } else if (tablename.equals(BloodPressureDayDAO.TABLENAME)) {
            return new BloodPressureDayDAO(this);
        } else if (tablename.equals(BloodPressureDAO.TABLENAME)) {
            return new BloodPressureDAO(this);
        } else if (tablename.equals(BloodGlucoseDayDAO.TABLENAME)) {
            return new BloodGlucoseDayDAO(this);
        } else if (tablename.equals(BloodGlucoseDAO.TABLENAME)) {
            return new BloodGlucoseDAO(this);
        } else if (tablename.equals(MedicationDAO.TABLENAME)) {
            return new MedicationDAO(this);
        } else if (tablename.equals(TakingTimeDAO.TABLENAME)) {
            return new TakingTimeDAO(this);
        } else if (tablename.equals(DrugDAO.TABLENAME)) {
            return new DrugDAO(this);
        } else if (tablename.equals(TakingDayDAO.TABLENAME)) {
            return new TakingDayDAO(this);
        } else if (tablename.equals(FotoUrlDAO.TABLENAME)) {
            return new FotoUrlDAO(this);
        } else if (tablename.equals(XRayItemDAO.TABLENAME)) {
            return new XRayItemDAO(this);
        }
        // Also returned for an unknown name. A null tablename instead throws NullPointerException
        // from equals.
        return null;
    }

    /**
     * for debug only. Use any query and get a cursor.
     *
     * @param query query for cursor
     * @param args  optional arguments
     * @return cursor
     */
    public Cursor debugQuery(final String query, final String... args) {
        // A null query yields null instead of a cursor. Otherwise the caller owns the returned
        // cursor and must close it, and the call throws like getDatabase if open has not run.
        if (query == null) {
            return null;
        }
        return getDatabase().rawQuery(query, args);
    }

    /**
     * Update single object to database. Convenience method. Calls update of appropriate DAO.
     *
     * @param data Object to update
     * @return 'true' on success
     */
    public boolean update(final FenrovexData data) {
        // Uses the same type dispatch as insert, so the same precondition on the type of data
        // holds.
        final AbstractDAO dao = selectDAO(data);
        return dao.update(data);
    }
}
