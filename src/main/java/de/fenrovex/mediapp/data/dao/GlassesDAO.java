/*
 * Stores glasses prescriptions in their own table. Each pair is one row, and its parent id links
 * it to a medical-data record. A FotoUrlDAO keeps each pair's photo list in step with the row.
 * Insert and update copy every prescription field from a Glasses object into ContentValues.
 * readAll loads all rows for one parent and fills each pair with its photos of the glasses type,
 * and delete drops those photos before the row. The photo type is the resource string
 * R.string.glasses_pass, so reading and deleting must use the same string.
 */
package de.fenrovex.mediapp.data.dao;

import android.content.ContentValues;
import android.database.Cursor;

import de.fenrovex.mediapp.R;
import de.fenrovex.mediapp.data.Glasses;
import de.fenrovex.mediapp.util.LogHelper;

import java.util.ArrayList;
import java.util.List;

import net.sqlcipher.database.SQLiteDatabase;

public class GlassesDAO extends AbstractDAO<Glasses> {

    /**
     * These column names are shared by CREATE_TABLE, insert, update and instanceFromCursorLine, so
     * renaming one changes all four.
     */
    public static final String TABLENAME = "ba_glasses";
    public static final String MARK_KEY = "mark";
    public static final String BUYDATE_KEY = "buyDate";
    public static final String GLASS_KEY = "glass";
    public static final String FRAME_KEY = "frame";
    public static final String SPHERE_RIGHT_KEY = "sphereRight";
    public static final String SPHERE_LEFT_KEY = "sphereLeft";
    public static final String CYLINDER_RIGHT_KEY = "cylinderRight";
    public static final String CYLINDER_LEFT_KEY = "cylinderLeft";
    public static final String AXIS_RIGHT_KEY = "axisRight";
    public static final String AXIS_LEFT_KEY = "axisLeft";
    public static final String ADDITION_RIGHT_KEY = "additionRight";
    public static final String ADDITION_LEFT_KEY = "additionLeft";
    public static final String PD_RIGHT_KEY = "pdRight";
    public static final String PD_LEFT_KEY = "pdLeft";

    /**
     * Built on the same adapter, so photo reads and deletes go to the same database as the glasses
     * rows.
     */
    private final FotoUrlDAO fotoUrlDAO;

    public GlassesDAO(DatabaseAdapter adapter) {
        super(adapter);
        fotoUrlDAO = new FotoUrlDAO(adapter);
    }

    /**
     * All prescription columns are text not null, so an insert fails and returns -1 if any of
     * these getters returns null. FRAME_KEY is the only integer column besides the two keys.
     */
    public static final String CREATE_TABLE = "CREATE table "
            + TABLENAME
            + "("
            + PRIMARY_KEY
            + " integer primary key autoincrement, "
            + PARENT_KEY
            + " integer, " + MARK_KEY + " text not null, " + BUYDATE_KEY + " text not null, "
            + GLASS_KEY + " text not null, " + FRAME_KEY + " integer, " + SPHERE_RIGHT_KEY
            + " text not null, " + SPHERE_LEFT_KEY + " text not null, " + CYLINDER_RIGHT_KEY
            + " text not null, " + CYLINDER_LEFT_KEY + " text not null, " + AXIS_RIGHT_KEY
            + " text not null, " + AXIS_LEFT_KEY + " text not null, " + ADDITION_RIGHT_KEY
            + " text not null, " + ADDITION_LEFT_KEY + " text not null, " + PD_RIGHT_KEY
            + " text not null, " + PD_LEFT_KEY + " text not null);";

    @Override
    public void createTable(SQLiteDatabase db) {
        db.execSQL(CREATE_TABLE);
        LogHelper.logD(this.getClass(), CREATE_TABLE);
    }

    @Override
    public boolean insert(Glasses glasses) {
        // The parent id is written as given, so the caller must set it before inserting. The
        // primary key is left out and assigned by autoincrement.
        ContentValues cvs = new ContentValues();
        cvs.put(PARENT_KEY, glasses.getParentId());
        cvs.put(MARK_KEY, glasses.getMark());
        cvs.put(BUYDATE_KEY, glasses.getBuyDate());
        cvs.put(GLASS_KEY, glasses.getGlass());
        cvs.put(FRAME_KEY, glasses.getFrame());
        cvs.put(SPHERE_RIGHT_KEY, glasses.getSphereRight());
        cvs.put(SPHERE_LEFT_KEY, glasses.getSphereLeft());
        cvs.put(CYLINDER_RIGHT_KEY, glasses.getCylinderRight());
        cvs.put(CYLINDER_LEFT_KEY, glasses.getCylinderLeft());
        cvs.put(AXIS_RIGHT_KEY, glasses.getAxisRight());
        cvs.put(AXIS_LEFT_KEY, glasses.getAxisLeft());
        cvs.put(ADDITION_RIGHT_KEY, glasses.getAdditionRight());
        cvs.put(ADDITION_LEFT_KEY, glasses.getAdditionLeft());
        cvs.put(PD_RIGHT_KEY, glasses.getPdRight());
        cvs.put(PD_LEFT_KEY, glasses.getPdLeft());
        long id = adapter.getDatabase().insert(getTablename(), null, cvs);
        // The id is stored on the object even when it is -1 after a failed insert, so callers
        // should check the return value rather than the id.
        glasses.setID(id);
        return id != -1;
    }

    @Override
    public Glasses read(long id) {
        return null;
    }

    @Override
    public boolean update(Glasses glasses) {
        // Same fields as insert minus PARENT_KEY, so an update never moves a pair to another
        // parent.
        ContentValues cvs = new ContentValues();
        cvs.put(MARK_KEY, glasses.getMark());
        cvs.put(BUYDATE_KEY, glasses.getBuyDate());
        cvs.put(GLASS_KEY, glasses.getGlass());
        cvs.put(FRAME_KEY, glasses.getFrame());
        cvs.put(SPHERE_RIGHT_KEY, glasses.getSphereRight());
        cvs.put(SPHERE_LEFT_KEY, glasses.getSphereLeft());
        cvs.put(CYLINDER_RIGHT_KEY, glasses.getCylinderRight());
        cvs.put(CYLINDER_LEFT_KEY, glasses.getCylinderLeft());
        cvs.put(AXIS_RIGHT_KEY, glasses.getAxisRight());
        cvs.put(AXIS_LEFT_KEY, glasses.getAxisLeft());
        cvs.put(ADDITION_RIGHT_KEY, glasses.getAdditionRight());
        cvs.put(ADDITION_LEFT_KEY, glasses.getAdditionLeft());
        cvs.put(PD_RIGHT_KEY, glasses.getPdRight());
        cvs.put(PD_LEFT_KEY, glasses.getPdLeft());
        // True only when at least one row matched through WHERE_CLAUSE with the glasses id as
        // argument.
        return adapter.getDatabase().update(getTablename(), cvs, WHERE_CLAUSE,
                getStringArray(glasses.getID())) > 0;
    }

    /**
     * Here id is the parent's id, not a glasses id. For example, MedicalDataDAO.read passes its
     * own record id to get every pair of that record. When nothing matches, the result is an empty
     * list.
     */
    public List<Glasses> readAll(long id) {
        Cursor cursor = adapter.getDatabase().rawQuery(getReadByParentIdQuery(getTablename()),
                getStringArray(id));
        List<Glasses> result = new ArrayList<>();
        Glasses glasses;
        String title;
        while (cursor.moveToNext()) {
            glasses = instanceFromCursorLine(cursor);
            result.add(glasses);
            // The type string is looked up for each row and passed with the pair's own id, so
            // photos are fetched by both the glasses id and this type.
            title = this.adapter.getContext().getString(R.string.glasses_pass);
            glasses.setGlassesPass(fotoUrlDAO.readAll(glasses.getID(), title));
        }
        closeQuietly(cursor);
        return result;
    }

    private Glasses instanceFromCursorLine(Cursor cursor) {
        // Columns are found by name, so the query's column order does not matter, but a missing
        // column throws IllegalArgumentException.
        long glassesId = cursor.getLong(cursor.getColumnIndexOrThrow(PRIMARY_KEY));
        long parentId = cursor.getLong(cursor.getColumnIndexOrThrow(PARENT_KEY));
        String mark = cursor.getString(cursor.getColumnIndexOrThrow(MARK_KEY));
        String buyDate = cursor.getString(cursor.getColumnIndexOrThrow(BUYDATE_KEY));
        String glass = cursor.getString(cursor.getColumnIndexOrThrow(GLASS_KEY));
        String frame = cursor.getString(cursor.getColumnIndexOrThrow(FRAME_KEY));
        String sphereRight = cursor.getString(cursor.getColumnIndexOrThrow(SPHERE_RIGHT_KEY));
        String sphereLeft = cursor.getString(cursor.getColumnIndexOrThrow(SPHERE_LEFT_KEY));
        String cylinderRight = cursor.getString(cursor.getColumnIndexOrThrow(CYLINDER_RIGHT_KEY));
        String cylinderLeft = cursor.getString(cursor.getColumnIndexOrThrow(CYLINDER_LEFT_KEY));
        String axisRight = cursor.getString(cursor.getColumnIndexOrThrow(AXIS_RIGHT_KEY));
        String axisLeft = cursor.getString(cursor.getColumnIndexOrThrow(AXIS_LEFT_KEY));
        String additionRight = cursor.getString(cursor.getColumnIndexOrThrow(ADDITION_RIGHT_KEY));
        String additionLeft = cursor.getString(cursor.getColumnIndexOrThrow(ADDITION_LEFT_KEY));
        String pdRight = cursor.getString(cursor.getColumnIndexOrThrow(PD_RIGHT_KEY));
        String pdLeft = cursor.getString(cursor.getColumnIndexOrThrow(PD_LEFT_KEY));
        // The two ids go last, after all prescription fields, in the order the Glasses constructor
        // takes them.
        return new Glasses(mark, buyDate, glass, frame, sphereRight,sphereLeft, cylinderRight, cylinderLeft,
                axisRight, axisLeft, additionRight, additionLeft, pdRight, pdLeft, glassesId, parentId);
    }

    @Override
    public boolean delete(Glasses glasses) {
        String title = this.adapter.getContext().getString(R.string.glasses_pass);
        // Photos are deleted first, using the same type string as readAll. The non-short-circuit &
        // lets the row delete run even if the photo delete reports failure, and the result is true
        // only if both steps report success.
        boolean result = fotoUrlDAO.deleteAllForTyp(glasses.getID(), title);
        result = result & (adapter.getDatabase().delete(getTablename(), WHERE_CLAUSE,
                getStringArray(glasses.getID())) != -1);
        return result;
    }

    @Override
    public String getTablename() {
        return TABLENAME;
    }
}
