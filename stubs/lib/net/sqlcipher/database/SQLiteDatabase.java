/*
 * Stand-in for SQLCipher's net.sqlcipher.database.SQLiteDatabase, whose native library can't be
 * had here. It hands every call on to the platform's android.database.sqlite.SQLiteDatabase and
 * does NOT encrypt: the file is plain SQLite. Only the password gate is kept: the file holds a
 * salted SHA-256 hash of its password in the table KEY_TABLE, opening with another password
 * throws, and "PRAGMA rekey = '...'" binds the file to the new password.
 */
package net.sqlcipher.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteException;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class SQLiteDatabase {

	/** Passed on to the helper's constructor; the stand-in never calls it. */
	public interface CursorFactory {
	}

	private static final String KEY_TABLE = "sqlcipher_standin_key";
	private static final Pattern REKEY = Pattern.compile("\\s*PRAGMA\\s+rekey\\s*=\\s*'(.*)'\\s*;?\\s*",
			Pattern.CASE_INSENSITIVE | Pattern.DOTALL);

	/** The platform database everything is handed on to. */
	final android.database.sqlite.SQLiteDatabase db;

	private SQLiteDatabase(android.database.sqlite.SQLiteDatabase db) {
		this.db = db;
	}

	/** There is no native library to load. */
	public static void loadLibs(Context context) {
	}

	/**
	 * Opens the file, creating it if needed. A new file is bound to the given password; an
	 * existing one is opened only with the password it is bound to, else SQLiteException
	 * "file is not a database" is thrown, as SQLCipher does.
	 */
	static SQLiteDatabase openOrCreate(File file, String password) {
		android.database.sqlite.SQLiteDatabase db = android.database.sqlite.SQLiteDatabase.openOrCreateDatabase(file, null);
		db.execSQL("CREATE TABLE IF NOT EXISTS " + KEY_TABLE + " (salt TEXT NOT NULL, hash TEXT NOT NULL)");
		Cursor c = db.rawQuery("SELECT salt, hash FROM " + KEY_TABLE, null);
		try {
			if (!c.moveToFirst()) {
				bindKey(db, password);
			} else if (!hash(c.getString(0), password).equals(c.getString(1))) {
				db.close();
				throw new SQLiteException("file is not a database");
			}
		} finally {
			c.close();
		}
		return new SQLiteDatabase(db);
	}

	private static void bindKey(android.database.sqlite.SQLiteDatabase db, String password) {
		byte[] bytes = new byte[16];
		new SecureRandom().nextBytes(bytes);
		String salt = hex(bytes);
		db.delete(KEY_TABLE, null, null);
		ContentValues values = new ContentValues();
		values.put("salt", salt);
		values.put("hash", hash(salt, password));
		db.insert(KEY_TABLE, null, values);
	}

	private static String hash(String salt, String password) {
		try {
			MessageDigest digest = MessageDigest.getInstance("SHA-256");
			digest.update(salt.getBytes(StandardCharsets.UTF_8));
			return hex(digest.digest(password.getBytes(StandardCharsets.UTF_8)));
		} catch (NoSuchAlgorithmException e) {
			throw new IllegalStateException(e);
		}
	}

	private static String hex(byte[] bytes) {
		StringBuilder sb = new StringBuilder();
		for (byte b : bytes) {
			sb.append(String.format("%02x", b));
		}
		return sb.toString();
	}

	public boolean isOpen() {
		return db.isOpen();
	}

	public void close() {
		db.close();
	}

	/** "PRAGMA rekey = '...'" binds the file to the new password; anything else goes to SQLite. */
	public void execSQL(String sql) {
		Matcher rekey = REKEY.matcher(sql);
		if (rekey.matches()) {
			bindKey(db, rekey.group(1).replace("''", "'"));
		} else {
			db.execSQL(sql);
		}
	}

	public Cursor rawQuery(String sql, String[] selectionArgs) {
		return db.rawQuery(sql, selectionArgs);
	}

	public long insert(String table, String nullColumnHack, ContentValues values) {
		return db.insert(table, nullColumnHack, values);
	}

	public int update(String table, ContentValues values, String whereClause, String[] whereArgs) {
		return db.update(table, values, whereClause, whereArgs);
	}

	public int delete(String table, String whereClause, String[] whereArgs) {
		return db.delete(table, whereClause, whereArgs);
	}
}
