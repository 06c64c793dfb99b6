/*
 * Persists the root medical record: one row holding the blood group and parent id, while every
 * other part of the record lives in child tables keyed to this row's id. insert writes the row and
 * then only the dental status and the medication under the new id. read rebuilds the whole
 * MedicalData from the row, from every child DAO and from six photo lists chosen by resource type
 * strings. update rewrites only the blood group, and delete removes the children before the row
 * itself. All DAOs share the one DatabaseAdapter passed to the constructor.
 */
package de.fenrovex.mediapp.data.dao;

import android.content.ContentValues;
import android.database.Cursor;

import de.fenrovex.mediapp.R;
import de.fenrovex.mediapp.data.Allergy;
import de.fenrovex.mediapp.data.BloodGlucoseDay;
import de.fenrovex.mediapp.data.BloodPressureDay;
import de.fenrovex.mediapp.data.DentalStatus;
import de.fenrovex.mediapp.data.FotoUrl;
import de.fenrovex.mediapp.data.Glasses;
import de.fenrovex.mediapp.data.MedicalData;
import de.fenrovex.mediapp.data.Medication;
import de.fenrovex.mediapp.data.PrecautionDate;
import de.fenrovex.mediapp.data.Prosthese;
import de.fenrovex.mediapp.data.Treatment;
import de.fenrovex.mediapp.data.XRayItem;
import de.fenrovex.mediapp.util.LogHelper;

import java.util.List;

import net.sqlcipher.database.SQLiteDatabase;

public class MedicalDataDAO extends AbstractDAO<MedicalData> {

    public static final String TABLENAME = "ba_medical_data";
    public static final String BLOODGROUP_KEY = "bloodGroup";

    /**
     * One DAO per child table, each built on this record's adapter. read and delete call them with
     * this record's id as the parent.
     */
    private final MedicationDAO medicationDAO;
    private final DentalStatusDAO dentalStatusDAO;
    private final AllergyDAO allergyDAO;
    private final GlassesDAO glassesDAO;
    private final ProstheseDAO prostheseDAO;
    private final TreatmentDAO treatmentDAO;
    private final BloodPressureDayDAO bloodPressureDayDAO;
    private final BloodGlucoseDayDAO bloodGlucoseDayDAO;
    private final PrecautionDateDAO precautionDateDAO;
    private final FotoUrlDAO fotoUrlDAO;
    private final XRayItemDAO xRayItemDao;


    /**
     * Package-private, so instances are created only from inside the dao package.
     */
    MedicalDataDAO(DatabaseAdapter adapter) {
        super(adapter);
        medicationDAO = new MedicationDAO(adapter);
        dentalStatusDAO = new DentalStatusDAO(adapter);
        allergyDAO = new AllergyDAO(adapter);
        glassesDAO = new GlassesDAO(adapter);
        prostheseDAO = new ProstheseDAO(adapter);
        treatmentDAO = new TreatmentDAO(adapter);
        bloodPressureDayDAO = new BloodPressureDayDAO(adapter);
        bloodGlucoseDayDAO = new BloodGlucoseDayDAO(adapter);
        precautionDateDAO = new PrecautionDateDAO(adapter);
        fotoUrlDAO = new FotoUrlDAO(adapter);
        xRayItemDao = new XRayItemDAO(adapter);
    }

    /**
     * Besides the keys only bloodGroup is stored, and it is not null, so a null blood group makes
     * insert fail.
     */
    public static final String CREATE_TABLE = "CREATE table "
            + TABLENAME
            + "("
            + PRIMARY_KEY
            + " integer primary key autoincrement, "
            + " "
            + PARENT_KEY
            + " integer, " + BLOODGROUP_KEY
            + " text not null);";

    @Override
    void createTable(SQLiteDatabase db) {
        db.execSQL(CREATE_TABLE);
        LogHelper.logD(this.getClass(), CREATE_TABLE);
    }

    @Override
    boolean insert(MedicalData medicaldata) {
        boolean success = true;
        // Only the parent id and blood group go into this row. The glasses, allergy and other
        // lists held by medicaldata are not written here.
        ContentValues cvs = new ContentValues(1);
        cvs.put(PARENT_KEY, medicaldata.getParentId());
        cvs.put(BLOODGROUP_KEY, medicaldata.getBloodGroup());
        long id = adapter.getDatabase().insert(getTablename(), null, cvs);
        if (id == -1) {
            success = false;
        }

        if (success) {
            medicaldata.setID(id);
            // Dental status and medication must be non-null. They receive the new id as their
            // parent id before their own inserts, which is how read finds them later.
            medicaldata.getDentalStatus().setParentId(medicaldata.getID());
            medicaldata.getMedication().setParentId(medicaldata.getID());
            // &= does not short-circuit, so medication is inserted even if the dental status
            // insert fails. success ends true only if all three inserts succeeded.
            success &= dentalStatusDAO.insert(medicaldata.getDentalStatus());
            success &= medicationDAO.insert(medicaldata.getMedication());
        }
        return success;
    }

    @Override
    MedicalData read(long id) {
        // These are the defaults when no row matches: id keeps the requested value, parentId stays
        // -1 and bloodGroup stays empty. The child reads below still run with that id.
        long parentId = -1;
        String bloodGroup = "";
        Cursor cursor = adapter.getDatabase().rawQuery(getReadByIdQuery(getTablename()),
                getStringArray(id));
        try {
            if (cursor.moveToFirst()) {
                id = cursor.getLong(cursor.getColumnIndexOrThrow(PRIMARY_KEY));
                parentId = cursor.getLong(cursor.getColumnIndexOrThrow(PARENT_KEY));
                bloodGroup = cursor.getString(cursor.getColumnIndexOrThrow(BLOODGROUP_KEY));
            }
        } finally {
            closeQuietly(cursor);
        }

        // MedicationDAO.read looks up by parent id and returns null when no medication row exists,
        // so medication may be null here.
        Medication medication = medicationDAO.read(id);
        DentalStatus dentalStatus = dentalStatusDAO.read(id);
        List<Allergy> allergyList = allergyDAO.readAll(id);
        List<Glasses> glassesList = glassesDAO.readAll(id);
        List<Prosthese> prostheseList = prostheseDAO.readAll(id);
        List<Treatment> treatmentList = treatmentDAO.readAll(id);
        List<BloodPressureDay> bloodPressureDaysList = bloodPressureDayDAO
                .readAll(id);
        List<BloodGlucoseDay> bloodGlucoseDaysList = bloodGlucoseDayDAO.readAll(id);
        List<PrecautionDate> precautionDateList = precautionDateDAO.readPrecautions(id);
        List<PrecautionDate> recommendedPrecautions = precautionDateDAO.readRecommendedPrecautions(id);
        List<XRayItem> xRayItems = xRayItemDao.readAll(id);
        // Each photo list is read with this record's id and one type string. The MedicalData
        // constructor below takes these lists in a different order from these reads, so check its
        // parameters when adding a type.
        String typ = adapter.getContext().getString(R.string.prosthese_pass);
        List<FotoUrl> prosthesePass = fotoUrlDAO.readAll(id, typ);
        typ = adapter.getContext().getString(R.string.medicalData_vaccination_pass);
        List<FotoUrl> vaccinationPass = fotoUrlDAO.readAll(id, typ);
        typ = adapter.getContext().getString(R.string.allergy_pass);
        List<FotoUrl> allergyPass = fotoUrlDAO.readAll(id, typ);
        typ = adapter.getContext().getString(R.string.medicalData_organ_donation_pass);
        List<FotoUrl> organDonationPass = fotoUrlDAO.readAll(id, typ);
        typ = adapter.getContext().getString(R.string.medicalData_blood_donation_pass);
        List<FotoUrl> bloodDonationPass = fotoUrlDAO.readAll(id, typ);
        typ = adapter.getContext().getString(R.string.medicalData_patient_provision_pass);
        List<FotoUrl> patientProvisionPass = fotoUrlDAO.readAll(id, typ);
        return new MedicalData(bloodGroup, medication, dentalStatus, glassesList,
                allergyList, prostheseList, bloodPressureDaysList, bloodGlucoseDaysList,
                treatmentList, precautionDateList, recommendedPrecautions, xRayItems,
                vaccinationPass, allergyPass, prosthesePass, organDonationPass,
                bloodDonationPass, patientProvisionPass, id, parentId);
    }

    @Override
    boolean update(MedicalData medicaldata) {
        // Only the blood group is rewritten. Children change through their own DAOs, and the
        // parent id stays as inserted.
        ContentValues cvs = new ContentValues();
        cvs.put(BLOODGROUP_KEY, medicaldata.getBloodGroup());
        return adapter.getDatabase().update(getTablename(), cvs,
                WHERE_CLAUSE, getStringArray(medicaldata.getID())) > 0;
    }

    @Override
    boolean delete(MedicalData medicaldata) {
        boolean result = true;
        // Dental status, medication, glasses and the day lists are deleted from the objects held
        // in medicaldata, so those must be populated, as read does (a null medication, which read
        // gives when it finds none, has no rows). The other children are deleted by this record's
        // id.
        result &= dentalStatusDAO.delete(medicaldata.getDentalStatus());
        if (medicaldata.getMedication() != null)
            result &= medicationDAO.delete(medicaldata.getMedication());
        result &= prostheseDAO.deleteAll(medicaldata.getID());
        result &= allergyDAO.deleteAll(medicaldata.getID());
        result &= treatmentDAO.deleteAll(medicaldata.getID());
        result &= xRayItemDao.deleteAll(medicaldata.getID());
        result &= precautionDateDAO.deleteAll(medicaldata.getID());
        for (Glasses glasses : medicaldata.getGlassesList()) {
            result &= glassesDAO.delete(glasses);
        }
        for (BloodPressureDay bloodPressureDay : medicaldata.getBloodPressureDaysList()) {
            result &= bloodPressureDayDAO.delete(bloodPressureDay);
        }

        for (BloodGlucoseDay bloodGlucoseDay : medicaldata.getBloodGlucoseDaysList()) {
            result &= bloodGlucoseDayDAO.delete(bloodGlucoseDay);

        }
        // Removes photo rows by this record's id after the child deletes above.
        result &= fotoUrlDAO.deleteAll(medicaldata.getID());

        // The record's own row is deleted last. The non-short-circuit & keeps this delete running
        // after a failed child step, and the result is true only if every step reported success.
        result = result & (adapter.getDatabase().delete(getTablename(), WHERE_CLAUSE, getStringArray(medicaldata.getID())) != -1);
        return result;
    }

    @Override
    public String getTablename() {
        return TABLENAME;
    }
}
