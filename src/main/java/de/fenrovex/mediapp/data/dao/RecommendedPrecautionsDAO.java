package de.fenrovex.mediapp.data.dao;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;

import de.fenrovex.mediapp.R;
import de.fenrovex.mediapp.data.FamilyMember;
import de.fenrovex.mediapp.data.MedicalData;
import de.fenrovex.mediapp.data.PrecautionDate;
import de.fenrovex.mediapp.util.LogHelper;
import de.fenrovex.mediapp.util.NotificationsBroadcastReceiver;
import de.fenrovex.mediapp.util.RecommendedPrecaution;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import net.sqlcipher.database.SQLiteDatabase;

/**
 * data access object for recommended precautions.
 */
public class RecommendedPrecautionsDAO {

    private static final String TABLENAME = "ba_recommended_precautions";
    private static final String PRIMARY_KEY = "_id";
    private static final String NAME_KEY = "name";
    private static final String RECOMMENDED_IN_KEY = "recommendedIn";
    private static final String INTERVAL_KEY = "interval";
    private static final String RECOMMENDED_FOR_KEY = "recommendedFor";
    private static final String FROM_AGE_KEY = "fromAge";
    private static final String TO_AGE_KEY = "toAge";

    /**
     * interval, recommendedFor, fromAge and toAge have no not-null constraint. Only name and
     * recommendedIn are required.
     */
    private static final String CREATE_TABLE = "CREATE table " + TABLENAME +
            "(" + PRIMARY_KEY + " integer primary key autoincrement, "
            + NAME_KEY + " text not null, "
            + RECOMMENDED_IN_KEY + " text not null, "
            + INTERVAL_KEY + " integer, "
            + RECOMMENDED_FOR_KEY + " integer, "
            + FROM_AGE_KEY + " integer, "
            + TO_AGE_KEY + " integer" + ");";

    private final DatabaseAdapter adapter;

    private final FamilyMemberDAO familyMemberDAO;
    private final PrecautionDateDAO precautionDateDAO;

    /**
     * Dates of birth and precaution dates must use the dd.MM.yyyy pattern, otherwise parsing in
     * updateAge and undoNotification fails.
     */
    private static final SimpleDateFormat dateFormater = new SimpleDateFormat("dd.MM.yyyy");

    // query for the interval of a precaution by its name
    private static String SELECT_INTERVAL_QUERY = "SELECT interval FROM " + TABLENAME + " WHERE name=?";

    /**
     * Constructor.
     *
     * @param adapter - the adapter that provides access to the database.
     */
    public RecommendedPrecautionsDAO(DatabaseAdapter adapter) {
        this.adapter = adapter;
        this.familyMemberDAO = new FamilyMemberDAO(adapter);
        this.precautionDateDAO = new PrecautionDateDAO(adapter);
    }

    /**
     * Creates the table in the database.
     */
    public void createTable(SQLiteDatabase db) {
        db.execSQL(CREATE_TABLE);
        LogHelper.logD(getClass(), CREATE_TABLE);
    }

    /**
     * Insert all recommended precautions into the table.
     * This should only be done once, and is done when creating the database.
     *
     * @return true on successful insertion.
     */
    public boolean insert() {
        // The table has no unique constraint, so calling this again adds every row a second time.
        List<RecommendedPrecaution> recommendedPrecautions = initRecommendedPrecautions();

        boolean result = true;
        for (RecommendedPrecaution cur : recommendedPrecautions) {
            // The &= keeps the loop going after a failure, so every row is attempted and the
            // result is false if any single insert failed.
            result &= insert(cur);
        }
        return result;
    }

    /**
     * Inserts the given precaution in the table.
     *
     * @param precaution - the precaution.
     * @return true on successful insertion.
     */
    private boolean insert(RecommendedPrecaution precaution) {

        ContentValues cvs = new ContentValues();
        cvs.put(NAME_KEY, precaution.getName());
        cvs.put(RECOMMENDED_IN_KEY, precaution.getRecommendedIn());
        cvs.put(RECOMMENDED_FOR_KEY, precaution.getRecommendedFor());
        cvs.put(INTERVAL_KEY, precaution.getInterval());
        cvs.put(FROM_AGE_KEY, precaution.getFromAge());
        cvs.put(TO_AGE_KEY, precaution.getToAge());

        long id = adapter.getDatabase().insert(TABLENAME, null, cvs);
        precaution.setId(id);
        return id != -1;
    }

    /**
     * Returns the interval (in days) of the given precautionDate.
     * Returns -1 if the item for this precautionDate can't be found in the database.
     *
     * @param pre - the precautionsDate for which the interval should be read.
     */
    public int readInterval(PrecautionDate pre) {
        // Several names occur in more than one row, and the query has no ORDER BY, so the interval
        // of whichever matching row comes first is used.
        Cursor cursor = adapter.getDatabase().rawQuery(SELECT_INTERVAL_QUERY,
                new String[]{pre.getExamination()});
        try {
            if (cursor.moveToFirst()) {
                return cursor.getInt(cursor.getColumnIndexOrThrow(INTERVAL_KEY));
            }
            // -1 is also stored as the interval of some rows, so a result of -1 does not prove the
            // name is missing.
            return -1;
        } finally {
            cursor.close();
        }
    }

    /**
     * Takes the recommended precautions which are provided in ba_precaution_date and adds the
     * appropriate recommended precautions from the recommended precaution table.
     */
    public void updateRecommendedPrecautions(FamilyMember f) {

        Context context = adapter.getContext();

        // get the medical data and all recommended precautions from database
        MedicalData medicaldata = f.getMedicaldata();
        List<PrecautionDate> recommendedPrecautions = medicaldata.getRecommendedPrecautions();

        // for all already scheduled recommended precautions with notification, undo them
        for (PrecautionDate p : recommendedPrecautions) {
            // This has to run before the list is cleared, because each precaution's IDs and date
            // are needed to rebuild the request code of its alarm.
            if (p.hasNotification()) {
                undoNotification(context, f, p);
            }
        }

        // remove all recommended precautions from list and database
        recommendedPrecautions.clear();
        // The member's recommended rows are removed from the table here. The rows built below
        // replace them.
        precautionDateDAO.deleteRecommendedPrecautions(medicaldata.getID());

        // get age of the familymember and sex of the familymember
        int age = f.getAge();
        String sex = f.getSex();

        // if no age was calculated for the familymember, we have no date of birth
        // so it is useless to calculate the recommended precautions
        if (age == -1) {
            // The old recommendations are already gone at this point, so a member without a valid
            // age ends up with none.
            return;
        }

        String toRecommendFor;
        // recommendedFor 0 matches every sex, 1 only male and 2 only female. A sex matching
        // neither string gets only the rows with 0.
        if (sex.equals(context.getString(R.string.familyMember_sex_male))) {
            toRecommendFor = "(recommendedFor=0 OR recommendedFor=1)";
        } else if (sex.equals(context.getString(R.string.familyMember_sex_female))) {
            toRecommendFor = "(recommendedFor=0 OR recommendedFor=2)";
        } else {
            toRecommendFor = "recommendedFor=0";
        }

        // get all recommended precautions which are recommended for the age of the familymember
        // and for the sex of the familymember
        Cursor cursor = adapter.getDatabase().rawQuery("SELECT " + NAME_KEY + "," + RECOMMENDED_IN_KEY + " FROM " + TABLENAME
                                        + " WHERE " + FROM_AGE_KEY + " <= " + age
                                        + " AND " + TO_AGE_KEY + " >= " + age
                                        + " AND " + toRecommendFor, null
        );

        try {
            // for each recommended precaution
            while (cursor.moveToNext()) {
                // create a new precaution and add it to the recommended precautions
                String name = cursor.getString(cursor.getColumnIndexOrThrow(NAME_KEY));
                String recommendedIn = cursor.getString(cursor.getColumnIndexOrThrow(RECOMMENDED_IN_KEY));
                // The recommendedIn text goes into the date column. A new entry starts with
                // isRecommended true and no notification.
                PrecautionDate precaution = new PrecautionDate(name, recommendedIn, true, false, medicaldata.getID());

                // insert assigns the row ID to the precaution before it is added to the list.
                precautionDateDAO.insert(precaution);
                recommendedPrecautions.add(precaution);
            }
        } finally {
            cursor.close();
        }

        if (recommendedPrecautions.size() != 0) {
            f.setHasRecommendedPrecautions(true);
        } else {
            f.setHasRecommendedPrecautions(false);
        }
    }

    /**
     * Updates the age of a familymember and returns true if the age of the familmember was changed.
     */
    public boolean updateAge(FamilyMember f) {

        // get today's date and the date of birth
        Calendar today = Calendar.getInstance();
        Calendar birthday = Calendar.getInstance();
        try {
            birthday.setTime(dateFormater.parse(f.getDateOfBirth()));
        } catch (ParseException e) {
            e.printStackTrace();
            // no date of birth to count from: the age is -1, as for none
            birthday = null;
        }

        // calculate age between today and date of birth
        int age = birthday == null ? -1 : today.get(Calendar.YEAR) - birthday.get(Calendar.YEAR);

        // -1 is also the value updateRecommendedPrecautions treats as having no date of birth.
        if (age < 0) {
            // invalid date of birth in the future
            age = -1;
        } else if (age == 0 || age == 1) {
            // age in months for children under two years: the year difference in months plus the
            // months between the birthday's month and this month
            age = age * 12 + today.get(Calendar.MONTH) - birthday.get(Calendar.MONTH);
        } else {
            // A year difference of 30 gives 360 months, the same unit as fromAge and toAge.
            age *= 12;
        }

        // if the age changed
        boolean changed = false;
        // The member is written only when the age differs, so an unchanged age costs no database
        // update.
        if (f.getAge() != age) {
            changed = true;

            f.setAge(age);
            familyMemberDAO.update(f);
        }

        return changed;
    }

    /**
     * Builds the list of all recommended precautions.
     */
    private List<RecommendedPrecaution> initRecommendedPrecautions() {

        List<RecommendedPrecaution> recPreList = new ArrayList<>();
        Context context = adapter.getContext();

        // Each index into this resource array fixes which treatment a row names. Reordering the
        // array changes those rows, and fewer than 16 entries throws
        // ArrayIndexOutOfBoundsException.
        String[] treatmentTyps = context.getResources().getStringArray(R.array.treatment_typ_values);

        // Several names are added more than once with different values, which is why readInterval
        // can match more than one row.
        recPreList.add(new RecommendedPrecaution(
                context.getString(R.string.precaution_dates_recommended_precautions_vaccination_t_d_p_h_p_hitb_p),
                "alle 4 Wochen",
                28,
                0,
                2, 4
        ));

        recPreList.add(new RecommendedPrecaution(
                context.getString(R.string.precaution_dates_recommended_precautions_vaccination_t_d_p_h_p_hitb_p),
                context.getString(R.string.precaution_dates_recommended_precautions_earliest),
                -1,
                0,
                11, 14
        ));

        recPreList.add(new RecommendedPrecaution(
                context.getString(R.string.precaution_dates_recommended_precautions_vaccination_m_m_r_v),
                context.getString(R.string.precaution_dates_recommended_precautions_earliest),
                -1,
                0,
                11, 14
        ));

        recPreList.add(new RecommendedPrecaution(
                context.getString(R.string.precaution_dates_recommended_precautions_vaccination_m_m_r_v),
                "alle 35 Tage",
                35,
                0,
                15, 23
        ));

        recPreList.add(new RecommendedPrecaution(
                context.getString(R.string.precaution_dates_recommended_precautions_meningokokken),
                context.getString(R.string.precaution_dates_recommended_precautions_earliest),
                -1,
                0,
                12, 24
        ));

        recPreList.add(new RecommendedPrecaution(
                context.getString(R.string.precaution_dates_recommended_precautions_vaccination_t_d_p),
                context.getString(R.string.precaution_dates_recommended_precautions_earliest),
                -1,
                0,
                60, 72
        ));

        recPreList.add(new RecommendedPrecaution(
                context.getString(R.string.precaution_dates_recommended_precautions_vaccination_t_d_p_p),
                context.getString(R.string.precaution_dates_recommended_precautions_earliest),
                -1,
                0,
                108, 204
        ));

        recPreList.add(new RecommendedPrecaution(
                treatmentTyps[15],
                "alle 219 Tage",
                219,
                0,
                0, 72
        ));

        recPreList.add(new RecommendedPrecaution(
                treatmentTyps[3],
                context.getString(R.string.precaution_dates_recommended_precautions_every_two_years),
                730,
                0,
                0, 60
        ));

        recPreList.add(new RecommendedPrecaution(
                treatmentTyps[3],
                context.getString(R.string.precaution_dates_recommended_precautions_semiannual),
                182,
                0,
                72, 204
        ));

        recPreList.add(new RecommendedPrecaution(
                treatmentTyps[5],
                context.getString(R.string.precaution_dates_recommended_precautions_annual),
                365,
                0,
                216, 9999
        ));

        recPreList.add(new RecommendedPrecaution(
                treatmentTyps[15],
                context.getString(R.string.precaution_dates_recommended_precautions_earliest),
                -1,
                0,
                168, 168
        ));

        recPreList.add(new RecommendedPrecaution(
                context.getString(R.string.precaution_dates_recommended_precautions_vaccination_t_d_p),
                context.getString(R.string.precaution_dates_recommended_precautions_earliest),
                -1,
                0,
                216, 9999
        ));

        recPreList.add(new RecommendedPrecaution(
                treatmentTyps[4],
                context.getString(R.string.precaution_dates_recommended_precautions_every_two_years),
                730,
                0,
                420, 9999
        ));

        recPreList.add(new RecommendedPrecaution(
                treatmentTyps[10],
                context.getString(R.string.precaution_dates_recommended_precautions_annual),
                365,
                0,
                600, 648
        ));

        recPreList.add(new RecommendedPrecaution(
                treatmentTyps[13],
                context.getString(R.string.precaution_dates_recommended_precautions_every_two_years),
                730,
                0,
                660, 9999
        ));

        recPreList.add(new RecommendedPrecaution(
                treatmentTyps[11],
                context.getString(R.string.precaution_dates_recommended_precautions_every_ten_years),
                3650,
                0,
                660, 960
        ));

        recPreList.add(new RecommendedPrecaution(
                treatmentTyps[9],
                context.getString(R.string.precaution_dates_recommended_precautions_annual),
                365,
                1,
                540, 9999
        ));

        recPreList.add(new RecommendedPrecaution(
                context.getString(R.string.precaution_dates_recommended_precautions_vaccination_hp),
                context.getString(R.string.precaution_dates_recommended_precautions_earliest),
                -1,
                2,
                144, 204
        ));

        recPreList.add(new RecommendedPrecaution(
                treatmentTyps[6],
                context.getString(R.string.precaution_dates_recommended_precautions_annual),
                365,
                2,
                240, 9999
        ));

        recPreList.add(new RecommendedPrecaution(
                treatmentTyps[14],
                context.getString(R.string.precaution_dates_recommended_precautions_annual),
                365,
                2,
                192, 300
        ));

        recPreList.add(new RecommendedPrecaution(
                treatmentTyps[7],
                context.getString(R.string.precaution_dates_recommended_precautions_annual),
                365,
                2,
                360, 9999
        ));

        recPreList.add(new RecommendedPrecaution(
                treatmentTyps[12],
                context.getString(R.string.precaution_dates_recommended_precautions_every_two_years),
                730,
                2,
                600, 840
        ));

        return recPreList;
    }

    /**
     * Undo the notification for the given precaution.
     */
    private void undoNotification(Context context, FamilyMember f, PrecautionDate p) {
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        Calendar calendarPrecautionDate = Calendar.getInstance();
        try {
            // If the date cannot be parsed, the current date goes into the request code instead.
            calendarPrecautionDate.setTime(dateFormater.parse(p.getDate()));
        } catch (ParseException e) {
            e.printStackTrace();
        }
        // calculate the unique id for the notification
        String id = String.valueOf(p.getParentId()) + String.valueOf(p.getID())
                + String.valueOf(calendarPrecautionDate.get(Calendar.DAY_OF_MONTH))
                + String.valueOf(calendarPrecautionDate.get(Calendar.MONTH))
                + String.valueOf(calendarPrecautionDate.get(Calendar.YEAR));

        // Example: parentId 3, ID 12, day 5 and month index 0 (Calendar months start at 0) give
        // "31250" followed by the year digits. Such a number soon exceeds an int, so the request
        // code is the hash of that text.
        int pendingId = id.hashCode();
        Intent intent = new Intent(context, NotificationsBroadcastReceiver.class);
        PendingIntent pendingIntent = PendingIntent.getBroadcast(context, pendingId, intent, PendingIntent.FLAG_UPDATE_CURRENT);

        // cancel only removes an alarm whose PendingIntent has the same request code and an equal
        // intent, so the id must be built exactly as when the alarm was set.
        alarmManager.cancel(pendingIntent);
    }
}
