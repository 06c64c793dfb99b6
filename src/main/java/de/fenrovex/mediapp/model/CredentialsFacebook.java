package de.fenrovex.mediapp.model;

import android.content.Context;
import android.content.SharedPreferences;

import de.fenrovex.mediapp.util.LogHelper;

/**
 * little class to hold FacebookCredentials as member
 *
 */
public class CredentialsFacebook {
	
	private static final Class<?> logClass = CredentialsFacebook.class;
	private static final String SHARED = "facebook";

	/**
	 * Created lazily on the first getInstance call. initialize must run before load, save or
	 * delete, because they use the context.
	 */
	private static CredentialsFacebook instance = null;

	private Context context;

	public String token = "";
	/**
	 * Milliseconds since the epoch, compared with System.currentTimeMillis. -1 means no expiry is
	 * stored.
	 */
	public long expires = -1;
	public String name = "";

	/**
	 * Gets the {@link CredentialsFacebook} singleton object.
	 * @return The {@link CredentialsFacebook} object.
	 */
	public static CredentialsFacebook getInstance() {

		if (instance == null) {
			instance = new CredentialsFacebook();
		}

		return instance;
	}
	
	/**
	 * Initializes {@link CredentialsFacebook}.
	 * @param context The current context.
	 */
	public void initialize(final Context context) {
		this.context = context;
		load();
	}
	
	@Override
	public String toString() {
		final StringBuffer sb = new StringBuffer();
	    sb.append("CredentialsFacebook( ");
	    sb.append("token:" + token);
	    sb.append(", ");
	    sb.append("expires:" + expires);
	    sb.append(", ");
	    sb.append("name:" + name);
	    sb.append(" )");
		return sb.toString();
	}

	/** Deletes all SharedPreference content for Facebook. */
	public void delete() {
		// Clears the whole "facebook" preferences file, not only the three keys, and then resets
		// the fields to their defaults.
		context.getSharedPreferences(SHARED, Context.MODE_PRIVATE).edit().clear().commit();
		LogHelper.logD(logClass, "deleted CredentialsFacebook");
		name = "";
		token = "";
		expires = -1;
	}

	/** Loads CredentialsFacebook data as SharedPreferences. */
	public void load() throws ClassCastException {
		final SharedPreferences sp = context.getSharedPreferences(SHARED, Context.MODE_PRIVATE);
		
		final String spToken = sp.getString("token", "");
		final long spExpires = sp.getLong("expires", -1);
		final String spName = sp.getString("name", "");
	
		if (spToken.equalsIgnoreCase("") && spExpires == -1 && spName.equalsIgnoreCase("")) {
			LogHelper.logD(logClass, "NOT loaded FacebookCredentials");
		} else {
			token = spToken;
			expires = spExpires;
			name = spName;
			LogHelper.logD(logClass, "loaded CredentialsFacebook");
		}	
	}

	/** Saves CredentialsFacebook data as SharedPreferences. */
	public void save() {
		final SharedPreferences sp = context.getSharedPreferences(SHARED, Context.MODE_PRIVATE);
		final SharedPreferences.Editor editor = sp.edit();
		editor.putString("token", token);
		editor.putLong("expires", expires);
		editor.putString("name", name);
		LogHelper.logD(logClass, "saved CredentialsFacebook");
		// commit writes synchronously.
		editor.commit();
	}
	
	/**
	 * Checks if a user is logged in at facebook.
	 * @return True user is logged in, otherwise false.
	 */
	public boolean isLoggedIn() {
		// A token without a future expiry counts as logged out. This includes the default expiry
		// of -1.
		return (token != null && token.length() > 0) && expires > System.currentTimeMillis();
	}
	
	/** Deletes all SharedPreference content for Facebook. */
	public void logOut() {
		this.delete();
	}
}
