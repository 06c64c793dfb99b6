package de.fenrovex.mediapp;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.PixelFormat;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import de.fenrovex.mediapp.activity.FenrovexActivity;
import de.fenrovex.mediapp.app.FenrovexApp;
import de.fenrovex.mediapp.data.dao.DatabaseAdapter;
import de.fenrovex.mediapp.data.dao.RecommendedPrecautionsDAO;
import de.fenrovex.mediapp.util.PasswordHelper;
import de.keyboardsurfer.android.widget.crouton.Crouton;
import de.keyboardsurfer.android.widget.crouton.Style;

import java.math.BigInteger;
import java.security.SecureRandom;

/**
 * This class is used for three purposes:
 * <ul>
 *   <li>Opening the database (and if necessary setting a password for it)</li>
 *   <li>Changing the database password</li>
 *   <li>Disable a previously set password</li>
 * </ul>
 */
public class LoginActivity extends FenrovexActivity {

	/**
	 * Passed as an int extra keyed by this class's name. A missing extra (-1) means the layout is
	 * chosen from the stored settings.
	 */
	public final static int 
		SET_PASSWORD_SECURITY_REQUEST_CODE = 1,
		ENTER_PASSWORD_REQUEST_CODE = 2,
		CHANGE_PASSWORD_REQUEST_CODE = 3;
	private EditText editText_1, editText_2, editText_3, eTSecurityQuestion, etSecurityAnswer;
	private TextView introduction;
	private Button ok, cancel, withoutSec, forgetPw;
	private LinearLayout questionView;
	private FenrovexApp mediApp;
	private DatabaseAdapter databaseAdapter;
	private SharedPreferences settings;
	private boolean firstCall;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The activity stays invisible until initLayout shows it, so paths that forward straight
		// to FamilyActivity never flash the login layout.
		setVisible(false);

		mediApp = (FenrovexApp) getApplication();
		databaseAdapter = mediApp.getDatabaseAdapter();
		settings = getSharedPrefs(this);
		// Defaults to true, so when no flag is stored the first-call setup is shown.
		firstCall = settings.getBoolean(getString(R.string.FIRST_CALL_KEY), true);

		// open the right dialog depending on the requestcode
		int requestCode = getIntent().getIntExtra(LoginActivity.class.getName(), -1);
		if (requestCode != -1) {
			initLayout(requestCode);
		} else {
			boolean firstCall = settings.getBoolean(getString(R.string.FIRST_CALL_KEY), true);
			if (firstCall) {
				// open layout for setting security the first time
				initLayout(SET_PASSWORD_SECURITY_REQUEST_CODE);
			} else {
				// A missing flag counts as secured, so the password prompt is shown instead of
				// being skipped.
				boolean isSecured = settings.getBoolean(getString(R.string.IS_SECURED_KEY), true);
				if (!isSecured) {
					// Unsecured mode reopens the database with the random password that the
					// 'without' button stored in the settings.
					unlockDatabase(settings.getString(getString(R.string.PASSWORD_KEY), ""));
					
					// start database activity
					startFamilyActivity();
				} else if (databaseAdapter.isOpen()) {
					startFamilyActivity();
				} else {
					// open ENTER_PASSWORD dialog
					initLayout(ENTER_PASSWORD_REQUEST_CODE);
				}
			}
		}
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		getSupportActionBar().setSelectedNavigationItem(mActionBarSpinnerAdapter.getPosition(getString(R.string.menu_family)));
	}

	private void initLayout(final int requestCode) {
		// Set before setContentView, so the layout is drawn in the RGBA_8888 format.
		getWindow().setFormat(PixelFormat.RGBA_8888);
		setContentView(R.layout.login_activity_layout);

		introduction = (TextView) findViewById(R.id.login_activity_layout_introduction);
		editText_1 = (EditText) findViewById(R.id.login_activity_layout_edittext_1);
		editText_2 = (EditText) findViewById(R.id.login_activity_layout_edittext_2);
		editText_3 = (EditText) findViewById(R.id.login_activity_layout_edittext_3);
		eTSecurityQuestion = (EditText) findViewById(R.id.login_activity_layout_edittext_safety_question);
		etSecurityAnswer = (EditText) findViewById(R.id.login_activity_layout_edittext_safety_question_answer);
		ok = (Button) findViewById(R.id.login_activity_layout_ok);
		cancel = (Button) findViewById(R.id.login_activity_layout_cancel);
		withoutSec = (Button) findViewById(R.id.login_activity_layout_without_sec);
		forgetPw = (Button) findViewById(R.id.login_activity_layout_forgot_pw);
		questionView = (LinearLayout) findViewById(R.id.login_activity_question_view);
		
		// prefill the security question field with the stored question
		eTSecurityQuestion.setText(PasswordHelper.getSecurityQuestion(this));
		
		// depending on the request code, the introduction, the hints and the visible views get adapted
		switch (requestCode) {
			// SET mode: editText_1 holds the new password and editText_3 its verification.
			case SET_PASSWORD_SECURITY_REQUEST_CODE:
					introduction.setText(R.string.family_security_dialog_set_password_security_introduction);
					editText_1.setHint(R.string.family_security_dialog_edittext_1_hint_set_password);
					editText_2.setVisibility(View.GONE);
					cancel.setVisibility(View.GONE);
				break;
			case ENTER_PASSWORD_REQUEST_CODE:
					introduction.setText(R.string.family_security_dialog_enter_password_introduction);
					editText_2.setVisibility(View.GONE);
					editText_3.setVisibility(View.GONE);
					withoutSec.setVisibility(View.GONE);
					cancel.setVisibility(View.GONE);
					questionView.setVisibility(View.GONE);
					forgetPw.setVisibility(View.VISIBLE);
				break;
			// CHANGE mode: editText_1 holds the old password, editText_2 the new one, and
			// editText_3 the verification.
			case CHANGE_PASSWORD_REQUEST_CODE:
					introduction.setText(R.string.family_security_dialog_change_password_introduction);
					editText_1.setHint(R.string.family_security_dialog_edittext_1_hint_change_password);
					editText_2.setHint(R.string.family_security_dialog_edittext_2_hint);
					editText_3.setHint(R.string.family_security_dialog_edittext_3_hint);
					forgetPw.setVisibility(View.VISIBLE);
					withoutSec.setVisibility(View.GONE);
				break;
		}

		initOkClickListener(requestCode);
		initWithoutSecListener(requestCode);
		cancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		forgetPw.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent i = new Intent(LoginActivity.this, ForgetPasswordActivity.class);
				startActivity(i);
			}
		});

		setVisible(true);
	}

	/**
	 * Defines the behavior of the ok Button's onClickListener depending on the request code.
	 * @param requestCode
	 */
	private void initOkClickListener(final int requestCode) {
		ok.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String enteredPassword = editText_1.getText().toString();
				switch (requestCode) {
					case SET_PASSWORD_SECURITY_REQUEST_CODE:
						// A security question and answer are required before any password is
						// saved.
						if(isSecQuestionEntered()) {
							String enteredPasswordVerification = editText_3.getText().toString();
							setPassWordSecurity(enteredPassword, enteredPasswordVerification);
						}
						break;
					case ENTER_PASSWORD_REQUEST_CODE:
						enterPassword(enteredPassword);
						break;
					case CHANGE_PASSWORD_REQUEST_CODE:
						if(isSecQuestionEntered()) {
							String newPassword = editText_2.getText().toString();
							String newPasswordVerification = editText_3.getText().toString();
							changePassword(enteredPassword, newPassword, newPasswordVerification);
						}
						break;
				}
			}

		});
	}
	
	private boolean isSecQuestionEntered() {
		if (eTSecurityQuestion.getText().toString().equals("") || etSecurityAnswer.getText().toString().equals("")) {
			Crouton.makeText(this, getString(R.string.enter_sec_question_and_answer), Style.ALERT).show();
			return false;
		}
		return true;
	}

	/**
	 * Defines the behavior of the 'without...' Button's onClickListener depending on the request code.
	 * 
	 * @param requestCode
	 */
	private void initWithoutSecListener(final int requestCode) {
		withoutSec.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				SharedPreferences.Editor editor = settings.edit();
				// 130 random bits written in base 32 give at most 26 characters (130 / 5). Leading
				// zeros are dropped, so the result can be shorter.
				final String randomPassword = new BigInteger(130, new SecureRandom()).toString(32);
				// On the first call the database is opened with the new key; later calls rekey the
				// existing one.
				if (firstCall) {
					// open the database with a random password
					unlockDatabase(randomPassword);
					// insert database entries used as check elements at each
					// login
					new RecommendedPrecautionsDAO(databaseAdapter).insert();
					firstCall = false;
					editor.putBoolean(getString(R.string.FIRST_CALL_KEY), firstCall);
				} else if (requestCode == CHANGE_PASSWORD_REQUEST_CODE) {
					String enteredPassword = editText_1.getText().toString();
					if (enteredPassword.equals("")) {
						Crouton.makeText(LoginActivity.this, R.string.family_security_dialog_notification_enter_old_password, Style.ALERT).show();
						return;
					} else if (!enteredPassword.equals(mediApp.getPassWord())) {
						Crouton.makeText(LoginActivity.this, R.string.family_security_dialog_notification_incorrect_old_password, Style.ALERT).show();
						return;
					} else if (!rekeyDatabase(randomPassword)) {
						return;
					}
				} else if (!rekeyDatabase(randomPassword)) {
					// Reached in SET mode after the first call; the existing database gets the
					// random key. If that fails, nothing is stored.
					return;
				}
				// The random key is kept in the settings, and IS_SECURED false makes onCreate
				// reopen the database with it without asking.
				editor.putString(getString(R.string.PASSWORD_KEY), randomPassword);
				editor.putBoolean(getString(R.string.IS_SECURED_KEY), false);
				// commit writes synchronously, so the flags are stored before FamilyActivity
				// starts.
				editor.commit();
				startFamilyActivity();
			}
		});
	}

	/**
	 * Tries to unlock the database with the given password. If it succeeds the mediApp's password
	 * field gets set and the database can be worked with. If it doesn't work an error message
	 * will be displayed.
	 * 
	 * @param enteredPassword
	 */
	private void enterPassword(String enteredPassword) {
		if (unlockDatabase(enteredPassword)) {
			// The password is kept in the app object only after a successful open. changePassword
			// checks the old password against it.
			mediApp.setPassWord(enteredPassword);
			startFamilyActivity();
		} else {
			Crouton.makeText(this, R.string.family_security_dialog_notification_incorrect_password, Style.ALERT).show();
		}
	}

	/**
	 * Sets the database password and marks the database as secured inside the shared preferences.
	 * First verifies the password.
	 * 
	 * @param enteredPassword
	 * @param enteredPasswordVerification
	 */
	private void setPassWordSecurity(String enteredPassword, String enteredPasswordVerification) {
		if (verifyPassword(enteredPassword, enteredPasswordVerification)) {
			SharedPreferences.Editor editor = settings.edit();
			// First call: the database is opened with the password. Otherwise it is rekeyed.
			if (firstCall) {
				// open the database with the entered password
				unlockDatabase(enteredPassword);
				// insert database entries used as check elements at each login
				new RecommendedPrecautionsDAO(databaseAdapter).insert();
				firstCall = false;
				editor.putBoolean(getString(R.string.FIRST_CALL_KEY), firstCall);
			} else if (!rekeyDatabase(enteredPassword)) {
				// rekeying the database with the entered password failed, so nothing is stored
				return;
			}
			// Kept in the app object so later old-password checks in changePassword compare
			// against it.
			mediApp.setPassWord(enteredPassword);
			// The question and answer are stored only with a password that was set.
			PasswordHelper.setSecurityQuestionAndAnswer(
						eTSecurityQuestion.getText().toString(), 
						etSecurityAnswer.getText().toString(), 
						enteredPassword, 
						LoginActivity.this);
			editor.putBoolean(getString(R.string.IS_SECURED_KEY), true);
			editor.commit();
			startFamilyActivity();
		}
	}

	/**
	 * Compares the entered password with the current one. If they match and the new password
	 * is valid, the database password gets changed. Otherwise an error message will be displayed.
	 * 
	 * @param enteredPassword
	 * @param newPassword
	 * @param enteredPasswordVerification
	 */
	private void changePassword(String enteredPassword, String newPassword, String enteredPasswordVerification) {
		if (enteredPassword.equals("")) {
			Crouton.makeText(this, R.string.family_security_dialog_notification_enter_old_password, Style.ALERT).show();
		} else if (enteredPassword.equals(mediApp.getPassWord())) {
			if (verifyPassword(newPassword, enteredPasswordVerification)) {
				// The app password changes only if the rekey succeeded, so it keeps matching the
				// database key. FamilyActivity starts in either case.
				if (rekeyDatabase(newPassword)) {
					mediApp.setPassWord(newPassword);
					PasswordHelper.setSecurityQuestionAndAnswer(
									eTSecurityQuestion.getText().toString(), 
									etSecurityAnswer.getText().toString(), 
									newPassword, 
									LoginActivity.this);
				}
				startFamilyActivity();
			}
		} else {
			Crouton.makeText(this, R.string.family_security_dialog_notification_incorrect_old_password, Style.ALERT).show();
		}
	}

	/**
	 * Starts the activity FamilyActivity and calls finish() on this activity.
	 * 
	 */
	private void startFamilyActivity() {
		Intent intent = new Intent(this, FamilyActivity.class);
		startActivity(intent);
		// finish removes this screen, so Back from FamilyActivity does not return to the login
		// layout.
		finish();
	}

	/**
	 * Tries to unlock the database with the given password and returns the result.
	 * 
	 * @param password
	 * @return true if unlocking succeeded, false if not
	 */
	private boolean unlockDatabase(String password) {
		try {
			databaseAdapter.open(password);
			return true;
		} catch (Exception e) {
			// Any exception from open is reported as a wrong password.
			Crouton.makeText(this, R.string.family_security_dialog_notification_incorrect_password, Style.ALERT).show();
			return false;
		}
	}

	/**
	 * Rekeys the database with the given password and returns the result.
	 * 
	 * @param password
	 * @return true if rekeying succeeded, false if not
	 */
	private boolean rekeyDatabase(String password) {
		try {
			databaseAdapter.rekey(password);
			return true;
		} catch (Exception e) {
			// The exception message is shown as it is. On false the caller leaves the app password
			// unchanged.
			Toast.makeText(this, e.getMessage(), Toast.LENGTH_LONG).show();
			return false;
		}

	}

	/**
	 * First checks if the password is valid. If so checks if the two passwords
	 * match each other and then returns the result.
	 * 
	 * @param enteredPassword
	 * @param enteredPasswordVerification
	 * @return true if both passwords are valid and match each other, else false
	 */
	private boolean verifyPassword(String enteredPassword, String enteredPasswordVerification) {
		// Strength is checked before matching, so a weak password shows only the strength message.
		if (PasswordHelper.goodPassphrase(enteredPassword)) {
			if (enteredPassword.equals(enteredPasswordVerification)) {
				return true;
			}
			Crouton.makeText(this, R.string.family_security_dialog_notification_two_diefferent_passwort, Style.ALERT).show();
		} else {
			Crouton.makeText(this, R.string.family_security_dialog_notification_bad_password_phrase, Style.ALERT).show();
		}
		return false;
	}

	private SharedPreferences getSharedPrefs(Context context) {
		// MODE_PRIVATE keeps the settings file readable by this app only.
		return getSharedPreferences(getString(R.string.PREFS_NAME), Context.MODE_PRIVATE);
	}

}
