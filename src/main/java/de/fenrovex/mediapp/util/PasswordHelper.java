package de.fenrovex.mediapp.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Base64;

import de.fenrovex.mediapp.R;

import java.security.GeneralSecurityException;
import java.security.SecureRandom;

import javax.crypto.Cipher;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.PBEKeySpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * Keeps the security question and the database password, encrypted with a key derived from the
 * answer, so a forgotten password can be recovered with the answer. Also holds the passphrase
 * rule.
 * <p>
 * The key is PBKDF2WithHmacSHA1 over the answer with a random salt; the password is encrypted with
 * AES/CBC/PKCS5Padding under a random IV. Salt, IV and cipher text are stored Base64 in the app's
 * settings (PREFS_NAME); the question is stored as it is.
 */
public class PasswordHelper {

	private static final String SECURITY_QUESTION_KEY = "SECURITY_QUESTION";
	private static final String SECURITY_SALT_KEY = "SECURITY_SALT";
	private static final String SECURITY_IV_KEY = "SECURITY_IV";
	private static final String SECURITY_PASSWORD_KEY = "SECURITY_PASSWORD";

	private static final int ITERATIONS = 10000;
	private static final int KEY_LENGTH = 256;

	/**
	 * A good passphrase has at least this many characters, at least one letter and one digit.
	 */
	private static final int MIN_PASSPHRASE_LENGTH = 8;

	/**
	 * @return the stored security question, "" if none is stored
	 */
	public static String getSecurityQuestion(Context context) {
		return getSettings(context).getString(SECURITY_QUESTION_KEY, "");
	}

	/**
	 * Stores the question and the password encrypted under a key derived from the answer.
	 */
	public static void setSecurityQuestionAndAnswer(String question, String answer, String password, Context context) {
		SecureRandom random = new SecureRandom();
		byte[] salt = new byte[16];
		byte[] iv = new byte[16];
		random.nextBytes(salt);
		random.nextBytes(iv);
		try {
			Cipher cipher = getCipher(Cipher.ENCRYPT_MODE, answer, salt, iv);
			byte[] encrypted = cipher.doFinal(password.getBytes("UTF-8"));
			getSettings(context).edit()
					.putString(SECURITY_QUESTION_KEY, question)
					.putString(SECURITY_SALT_KEY, Base64.encodeToString(salt, Base64.NO_WRAP))
					.putString(SECURITY_IV_KEY, Base64.encodeToString(iv, Base64.NO_WRAP))
					.putString(SECURITY_PASSWORD_KEY, Base64.encodeToString(encrypted, Base64.NO_WRAP))
					.commit();
		} catch (Exception e) {
			LogHelper.logE(PasswordHelper.class, e.getMessage());
		}
	}

	/**
	 * Never throws: a wrong answer, or nothing stored, gives null, and opening the database with it
	 * then fails.
	 *
	 * @return the database password for the right answer, else null
	 */
	public static String decryptPasswordFromSecurityAnswer(String answer, Context context) {
		SharedPreferences settings = getSettings(context);
		String salt = settings.getString(SECURITY_SALT_KEY, null);
		String iv = settings.getString(SECURITY_IV_KEY, null);
		String encrypted = settings.getString(SECURITY_PASSWORD_KEY, null);
		if (salt == null || iv == null || encrypted == null) {
			return null;
		}
		try {
			Cipher cipher = getCipher(Cipher.DECRYPT_MODE, answer,
					Base64.decode(salt, Base64.NO_WRAP), Base64.decode(iv, Base64.NO_WRAP));
			return new String(cipher.doFinal(Base64.decode(encrypted, Base64.NO_WRAP)), "UTF-8");
		} catch (Exception e) {
			// a wrong answer gives a wrong key, which mostly ends in a padding error
			LogHelper.logD(PasswordHelper.class, e.getMessage());
			return null;
		}
	}

	/**
	 * Rule: at least 8 characters, at least one letter and at least one digit. The message
	 * family_security_dialog_notification_bad_password_phrase must say the same.
	 */
	public static boolean goodPassphrase(String passphrase) {
		if (passphrase == null || passphrase.length() < MIN_PASSPHRASE_LENGTH) {
			return false;
		}
		boolean hasLetter = false, hasDigit = false;
		for (int i = 0; i < passphrase.length(); i++) {
			char c = passphrase.charAt(i);
			if (Character.isLetter(c)) {
				hasLetter = true;
			} else if (Character.isDigit(c)) {
				hasDigit = true;
			}
		}
		return hasLetter && hasDigit;
	}

	private static Cipher getCipher(int mode, String answer, byte[] salt, byte[] iv) throws GeneralSecurityException {
		SecretKeyFactory factory = SecretKeyFactory.getInstance("PBKDF2WithHmacSHA1");
		byte[] key = factory.generateSecret(new PBEKeySpec(answer.toCharArray(), salt, ITERATIONS, KEY_LENGTH)).getEncoded();
		Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
		cipher.init(mode, new SecretKeySpec(key, "AES"), new IvParameterSpec(iv));
		return cipher;
	}

	private static SharedPreferences getSettings(Context context) {
		return context.getSharedPreferences(context.getString(R.string.PREFS_NAME), Context.MODE_PRIVATE);
	}
}
