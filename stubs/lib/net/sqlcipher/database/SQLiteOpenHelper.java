/*
 * Stand-in for SQLCipher's net.sqlcipher.database.SQLiteOpenHelper (its native library can't be
 * had here). It opens the stand-in SQLiteDatabase, which checks the password but does NOT encrypt,
 * from the app's databases folder, and runs onCreate or onUpgrade when the version differs.
 */
package net.sqlcipher.database;

import android.content.Context;

import java.io.File;

public abstract class SQLiteOpenHelper {

	private final Context context;
	private final String name;
	private final int version;
	private SQLiteDatabase database;

	/** The factory is not used. */
	public SQLiteOpenHelper(Context context, String name, SQLiteDatabase.CursorFactory factory, int version) {
		this.context = context;
		this.name = name;
		this.version = version;
	}

	public abstract void onCreate(SQLiteDatabase db);

	public abstract void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion);

	/**
	 * Returns the database opened earlier if it is still open, without checking the password
	 * again; else opens it with the password, which throws if the password is wrong.
	 */
	public synchronized SQLiteDatabase getWritableDatabase(String password) {
		if (database != null && database.isOpen()) {
			return database;
		}
		File file = context.getDatabasePath(name);
		file.getParentFile().mkdirs();
		SQLiteDatabase db = SQLiteDatabase.openOrCreate(file, password);
		int oldVersion = db.db.getVersion();
		if (oldVersion != version) {
			db.db.beginTransaction();
			try {
				if (oldVersion == 0) {
					onCreate(db);
				} else {
					onUpgrade(db, oldVersion, version);
				}
				db.db.setVersion(version);
				db.db.setTransactionSuccessful();
			} finally {
				db.db.endTransaction();
			}
		}
		database = db;
		return db;
	}
}
