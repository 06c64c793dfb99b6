/*
 * The application object creates the objects the app shares and hands them out through getters and
 * setters. These are a database adapter, the private shared preferences, a contact accessor, a
 * Gson instance, and the current family member and list. onCreate sets them up once per process
 * and sets up the Facebook and Twitter credential singletons. When the first-call flag is missing
 * or true, it also saves the current date as text. The password is kept only in memory in this
 * object.
 */
package de.fenrovex.mediapp.app;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;

import com.google.gson.Gson;

import de.fenrovex.mediapp.R;
import de.fenrovex.mediapp.contactmanagement.ContactAccessor;
import de.fenrovex.mediapp.data.FamilyMember;
import de.fenrovex.mediapp.data.dao.DatabaseAdapter;
import de.fenrovex.mediapp.model.CredentialsFacebook;
import de.fenrovex.mediapp.model.CredentialsTwitter;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

/**
 * This is a Gobal Fenrovex App
 * 
 */

public class FenrovexApp extends Application {

	private DatabaseAdapter databaseAdapter;
	private SharedPreferences settings;
	private ContactAccessor contactAccessor;
	private Gson gson;
	/**
	 * Starts as an empty list, while familyMember stays null until setFamilyMember is called.
	 */
	private List<FamilyMember> familyMembers = new ArrayList<FamilyMember>();
	private FamilyMember familyMember;

	/**
	 * Held only in this field; nothing in this class writes it to preferences or the database.
	 */
	private String passWord;

	/**
	 * Creates application with database, ContactAccessor, SharedPreferences and
	 * singleton instances for facebook and twitter and stores the date of the
	 * first start to SharedPreferences
	 */
	@Override
	public void onCreate() {
		super.onCreate();
		databaseAdapter = new DatabaseAdapter(this);
		// settings must be assigned before the first-call flag is read below.
		settings = this.getSharedPreferences(getString(R.string.PREFS_NAME), Context.MODE_PRIVATE);
		contactAccessor = new ContactAccessor();
		gson = new Gson();
		// Both credential singletons get the application instance, so they hold a context that
		// lives as long as the process.
		CredentialsFacebook.getInstance().initialize(this);
		CredentialsTwitter.getInstance().initialize(this);

		// A missing key counts as true, so on a fresh install the date is written.
		boolean firstCall = settings.getBoolean(
				getString(R.string.FIRST_CALL_KEY), true);
		if (firstCall) {

			// for save date at first start:
			SharedPreferences.Editor editor = settings.edit();

			// The pattern gives a two-digit day, a two-digit month and a four-digit year separated
			// by dots, formatted in the default locale.
			String pattern = "dd.MM.yyyy";
			SimpleDateFormat format = new SimpleDateFormat(pattern);
			Calendar calendar = Calendar.getInstance();

			editor.putString(getString(R.string.FIRST_CALL_DATE_KEY),
					format.format(calendar.getTime()));
			// commit writes to disk synchronously, before onCreate returns.
			editor.commit();
		}
	}

	public DatabaseAdapter getDatabaseAdapter() {
		return databaseAdapter;
	}

	public SharedPreferences getSettings() {
		return settings;
	}

	public void setSettings(final SharedPreferences settings) {
		this.settings = settings;
	}

	public void setDatabaseAdapter(final DatabaseAdapter databaseAdapter) {
		this.databaseAdapter = databaseAdapter;
	}

	public List<FamilyMember> getFamilyMembers() {
		return familyMembers;
	}

	public void setFamilyMembers(final List<FamilyMember> familyMembers) {
		this.familyMembers = familyMembers;
	}

	public FamilyMember getFamilyMember() {
		return familyMember;
	}

	public void setFamilyMember(final FamilyMember familyMember) {
		this.familyMember = familyMember;
	}

	public ContactAccessor getContactAccessor() {
		return contactAccessor;
	}

	public void setContactAccessor(final ContactAccessor contactAccessor) {
		this.contactAccessor = contactAccessor;
	}

	public Gson getGson() {
		return gson;
	}

	public void setGson(final Gson gson) {
		this.gson = gson;
	}

	public String getPassWord() {
		return passWord;
	}

	public void setPassWord(final String passWord) {
		this.passWord = passWord;
	}

}
