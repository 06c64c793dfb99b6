/*
 * Holds what the table DAOs share: column and clause constants, SQL text builders, quiet cursor
 * closing and updates of one row by primary key. Each subclass supplies its table name, creation
 * SQL and typed insert, read, update and delete. Every subclass reaches the database only through
 * the DatabaseAdapter given to the constructor, calling getDatabase() for each operation.
 */
package de.fenrovex.mediapp.data.dao;

import android.content.ContentValues;
import android.database.Cursor;
import android.provider.BaseColumns;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import net.sqlcipher.database.SQLiteDatabase;

/**
 * Base class for the data access objects of the app's tables.
 */
public abstract class AbstractDAO<T> {

    public static final String TABLE_PREFIX = "ba_";
    /**
     * Same value that SQLiteDatabase.insert returns when a row cannot be inserted.
     */
    public static final long UNSET_ID = -1;

    public static final String PRIMARY_KEY = BaseColumns._ID;
    /**
     * Matches one row by primary key; pair it with getStringArray(id) for the single bound
     * argument.
     */
    public static final String WHERE_CLAUSE = PRIMARY_KEY + "=?";
    public static final String PARENT_KEY = "parent_id";

    protected final DatabaseAdapter adapter;

    AbstractDAO(@NonNull DatabaseAdapter adapter) {
        this.adapter = adapter;
    }

    @NonNull
    public static String[] getStringArray(long id) {
        // Wraps an id as the one-element argument array for a single '?', e.g. 42 gives {"42"}.
        return new String[]{String.valueOf(id)};
    }

    @NonNull
    public abstract String getTablename();

    @NonNull
    protected String getReadByIdQuery(String tablename) {
        return "SELECT * from " + tablename + " WHERE " + WHERE_CLAUSE;
    }

    @NonNull
    protected String getReadByParentIdQuery(String tablename) {
        return "SELECT * from " + tablename + " WHERE " + PARENT_KEY + "=?";
    }

    @NonNull
    protected String getDeleteQuery(String tablename) {
        return "DELETE * from " + tablename + " WHERE " + WHERE_CLAUSE;
    }

    abstract void createTable(@NonNull SQLiteDatabase db);

    abstract boolean insert(@NonNull T t);

    @Nullable
    abstract T read(long id);

    abstract boolean update(@NonNull T t);

    abstract boolean delete(@NonNull T t);

    @SuppressWarnings("EmptyCatchBlock")
    void closeQuietly(Cursor cursor) {
        try {
            cursor.close();
        } catch (Throwable ignored) {
        }
    }

    protected boolean update(String tablename, long id, String key, long value) {
        ContentValues cvs = new ContentValues();
        cvs.put(key, value);
        return update(tablename, id, cvs);
    }

    protected boolean update(String tablename, long id, String key, String value) {
        ContentValues cvs = new ContentValues();
        cvs.put(key, value);
        return update(tablename, id, cvs);
    }

    /**
     * Writes cvs to the row whose primary key equals id. Any result other than -1 counts as
     * success, so an id that matches no row (0 rows updated) still returns true.
     */
    protected boolean update(String tablename, long id, ContentValues cvs) {
        final SQLiteDatabase sqLiteDatabase = adapter.getDatabase();
        return sqLiteDatabase.update(getTablename(), cvs, WHERE_CLAUSE, getStringArray(id)) != -1;
    }
}
