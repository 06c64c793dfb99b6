package de.fenrovex.mediapp.model;

import android.content.Context;
import android.content.SharedPreferences;

import de.fenrovex.mediapp.util.LogHelper;

/**
 * little class to hold TwitterCredentials as member
 * 
 */
public class CredentialsTwitter {

	private static final Class<?> logClass = CredentialsTwitter.class;
	private static final String SHARED = "twitter";

	/**
	 * Created lazily on the first getInstance call. initialize must run before load, save or
	 * delete, because they use the context.
	 */
	private static CredentialsTwitter instance = null;
	
	private Context context;

	public String token = "";
	public String tokenSecret = "";
	public String name = "";

	/**
	 * Gets the {@link CredentialsTwitter} singleton object.
	 * 
	 * @return The {@link CredentialsTwitter} object.
	 */
	public static CredentialsTwitter getInstance() {

		if (instance == null) {
			instance = new CredentialsTwitter();
		}

		return instance;
	}

	/**
	 * Initializes {@link CredentialsTwitter}.
	 * 
	 * @param context
	 *            The current context.
	 */
	public void initialize(final Context context) {
		this.context = context;
		load();
	}

	@Override
	public String toString() {
		final StringBuffer sb = new StringBuffer();
		sb.append("CredentialsTwitter( ");
		sb.append("token:" + token);
		sb.append(", ");
		sb.append("tokenSecret:" + tokenSecret);
		sb.append(", ");
		sb.append("name:" + name);
		sb.append(" )");
		return sb.toString();
	}

	/** Deletes all SharedPreference content for Twitter. */
	public void delete() {
			// Clears the whole "twitter" preferences file, not only the three keys, and then
			// resets the fields to empty strings.
			context.getSharedPreferences(SHARED, Context.MODE_PRIVATE).edit().clear().commit();
			LogHelper.logD(logClass, "deleted CredentialsTwitter");
			name = "";
			token = "";
			tokenSecret = "";
	}

	/** Loads CredentialsTwitter data as SharedPreferences. */
	public void load() throws ClassCastException {
		final SharedPreferences sp = context.getSharedPreferences(SHARED, Context.MODE_PRIVATE);

		final String spToken = sp.getString("token", "");
		final String spTokenSecret = sp.getString("tokenSecret", "");
		final String spName = sp.getString("name", "");

		if (spToken.equalsIgnoreCase("") && spTokenSecret.equalsIgnoreCase("")
				&& spName.equalsIgnoreCase("")) {
			LogHelper.logD(logClass, "NOT loaded CredentialsTwitter");
		} else {
			token = spToken;
			tokenSecret = spTokenSecret;
			name = spName;
			LogHelper.logD(logClass, "loaded CredentialsTwitter");
		}
	}

	/** Saves CredentialsTwitter data as SharedPreferences. */
	public void save() {
		final SharedPreferences sp = context.getSharedPreferences(SHARED, Context.MODE_PRIVATE);
		final SharedPreferences.Editor editor = sp.edit();
		editor.putString("token", token);
		editor.putString("tokenSecret", tokenSecret);
		editor.putString("name", name);
		LogHelper.logD(logClass, "saved CredentialsTwitter");
		// commit writes synchronously.
		editor.commit();
	}

	/**
	 * Checks if a user is logged in at Twitter.
	 * 
	 * @return True user is logged in, otherwise false.
	 */
	public boolean isLoggedIn() {
		// Both token and tokenSecret must be non-empty. Unlike the Facebook credentials, there is
		// no expiry check.
		return (token != null && token.length() > 0)
				&& (tokenSecret != null && tokenSecret.length() > 0);
	}

	/** Deletes all SharedPreference content for CredentialsTwitter. */
	public void logOut() {
		this.delete();
	}
}
