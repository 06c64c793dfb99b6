package de.fenrovex.mediapp.util;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import de.fenrovex.mediapp.model.Berater;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;

/**
 * The postal-code database of the local agencies ("plz.db" in the app's databases folder, not
 * encrypted). createDataBase fills it once from the asset plz_agencies.csv.
 * <p>
 * The asset is UTF-8 text, ';'-separated, with a header line and one line per postal-code range of
 * an agency (an agency with several ranges has several lines):
 * {@code plz_from;plz_to;name;designation;street;plz;city;telephone;mobile;mail;latitude;longitude}.
 * plz_from and plz_to are five-digit codes, compared as text; an empty field is stored as null.
 */
public class PLZDataBaseHelper extends SQLiteOpenHelper {

	private static final String DB_NAME = "plz.db";
	private static final int VERSION = 1;
	private static final String ASSET_NAME = "plz_agencies.csv";

	private static final String TABLENAME = "agency";
	private static final String[] COLUMNS = { "plz_from", "plz_to", "name", "designation", "street", "plz", "city",
			"telephone", "mobile", "mail", "latitude", "longitude" };
	private static final String CREATE_TABLE = "CREATE table " + TABLENAME + "(_id integer primary key autoincrement, "
			+ "plz_from text not null, plz_to text not null, name text, designation text, street text, plz text, "
			+ "city text, telephone text, mobile text, mail text, latitude real, longitude real);";

	private final Context context;
	private SQLiteDatabase dataBase;

	public PLZDataBaseHelper(Context context) {
		super(context, DB_NAME, null, VERSION);
		this.context = context;
	}

	/**
	 * Creates the database and loads the asset into it, if that has not happened before.
	 */
	public void createDataBase() throws IOException {
		SQLiteDatabase db = getWritableDatabase();
		if (DatabaseUtils.queryNumEntries(db, TABLENAME) != 0) {
			return;
		}
		BufferedReader reader = new BufferedReader(new InputStreamReader(context.getAssets().open(ASSET_NAME), "UTF-8"));
		db.beginTransaction();
		try {
			// the first line is the header
			String line = reader.readLine();
			while ((line = reader.readLine()) != null) {
				if (line.trim().length() == 0) {
					continue;
				}
				String[] values = line.split(";", -1);
				ContentValues cvs = new ContentValues();
				for (int i = 0; i < COLUMNS.length; i++) {
					cvs.put(COLUMNS[i], values[i].length() == 0 ? null : values[i]);
				}
				db.insert(TABLENAME, null, cvs);
			}
			db.setTransactionSuccessful();
		} finally {
			db.endTransaction();
			reader.close();
		}
	}

	public void openDataBase() {
		dataBase = getReadableDatabase();
	}

	/**
	 * @param plz the postal code
	 * @return the agency responsible for that postal code, or null if there is none
	 */
	public Berater retrieveAgencyInfos(String plz) {
		// Text comparison orders codes of the same length only, so a code of another length (e.g.
		// a four-digit foreign one) matches no range.
		Cursor cursor = dataBase.query(TABLENAME, null, "plz_from<=? AND plz_to>=? AND length(plz_from)=length(?)",
				new String[] { plz, plz, plz }, null, null, null, "1");
		try {
			if (!cursor.moveToFirst()) {
				return null;
			}
			Berater berater = new Berater();
			berater.name = cursor.getString(cursor.getColumnIndexOrThrow("name"));
			berater.designation = cursor.getString(cursor.getColumnIndexOrThrow("designation"));
			// "Street,PLZ,City", as Berater.getFormattedAddress splits it
			berater.address = cursor.getString(cursor.getColumnIndexOrThrow("street")) + ","
					+ cursor.getString(cursor.getColumnIndexOrThrow("plz")) + ","
					+ cursor.getString(cursor.getColumnIndexOrThrow("city"));
			berater.telephone = cursor.getString(cursor.getColumnIndexOrThrow("telephone"));
			berater.mobile = cursor.getString(cursor.getColumnIndexOrThrow("mobile"));
			berater.mail = cursor.getString(cursor.getColumnIndexOrThrow("mail"));
			berater.latitude = cursor.getDouble(cursor.getColumnIndexOrThrow("latitude"));
			berater.longitude = cursor.getDouble(cursor.getColumnIndexOrThrow("longitude"));
			return berater;
		} finally {
			cursor.close();
		}
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		db.execSQL(CREATE_TABLE);
		LogHelper.logD(getClass(), CREATE_TABLE);
	}

	/**
	 * A new VERSION drops the table; createDataBase then loads the asset again.
	 */
	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		db.execSQL("DROP TABLE IF EXISTS " + TABLENAME);
		onCreate(db);
	}
}
