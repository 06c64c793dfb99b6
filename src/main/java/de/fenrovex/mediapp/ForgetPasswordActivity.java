package de.fenrovex.mediapp;

import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.PixelFormat;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import de.fenrovex.mediapp.activity.FenrovexActivity;
import de.fenrovex.mediapp.app.FenrovexApp;
import de.fenrovex.mediapp.data.dao.DatabaseAdapter;
import de.fenrovex.mediapp.util.PasswordHelper;

/**
 * Lets a user who forgot the password unlock the database with the security answer and then set a
 * new password.
 */
public class ForgetPasswordActivity extends FenrovexActivity {
	private SharedPreferences settings;
	private DatabaseAdapter databaseAdapter;
	private FenrovexApp mediApp;
	private TextView questionTv;
	private EditText answerEt;
	private EditText passwordEt;
	private EditText passwordConfEt;
	private TextView notificationTv;
	private Button okBtn;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setTitle("Passwort vergessen");
		getWindow().setFormat(PixelFormat.RGBA_8888);

		setContentView(R.layout.forgetpw_layout);
		initView();

		mediApp = (FenrovexApp) getApplication();

		databaseAdapter = mediApp.getDatabaseAdapter();
	}

	private void initView() {
		questionTv = (TextView) findViewById(R.id.forgetpw_question);
		questionTv.setText(PasswordHelper.getSecurityQuestion(this));

		answerEt = (EditText) findViewById(R.id.forget_pw_answer_et);
		passwordEt = (EditText) findViewById(R.id.forget_pw_new_password_et);
		passwordConfEt = (EditText) findViewById(R.id.forget_pw_new_password_confirm_et);
		okBtn = (Button) findViewById(R.id.forget_pw_ok);
		notificationTv = (TextView) findViewById(R.id.forget_pw_notification);
	}

	private void showNotification(String message) {
		notificationTv.setVisibility(View.VISIBLE);
		notificationTv.setText(message);
	}

	private void showNotification(int id) {
		notificationTv.setVisibility(View.VISIBLE);
		notificationTv.setText(id);
	}

	private void hideNotification() {
		notificationTv.setVisibility(View.GONE);
	}

	/**
	 * The database key is derived from the answer. Opening the closed database with that key
	 * checks the answer and makes the key the password in force; an open one is handed back
	 * unchecked, so there the key must be the password in force. Any exception is shown as a wrong
	 * answer, and the new password fields are not looked at.
	 */
	public void okClick(View view) {
		String answer = answerEt.getText().toString();
		String pw = PasswordHelper.decryptPasswordFromSecurityAnswer(answer,
				this);
		String newPassword = passwordEt.getText().toString();
		String newPasswordVerification = passwordConfEt.getText().toString();

		try {
			if (databaseAdapter.isOpen() && !pw.equals(mediApp.getPassWord()))
				throw new IllegalArgumentException("wrong answer");
			databaseAdapter.open(pw);
			mediApp.setPassWord(pw);
		} catch (Exception e) {
			showNotification(getString(R.string.forget_pw_wrong_answer));
			return;
		}

		// Rekeying runs only on the database opened above, and only once both new entries pass the
		// checks. If rekeying fails, the user stays on this screen.
		if (verifyPassword(newPassword, newPasswordVerification)) {
			if (rekeyDatabase(newPassword)) {
				// The new password is now the one in force: kept for the old-password check when
				// changing it, and stored under the same answer for the next recovery.
				mediApp.setPassWord(newPassword);
				PasswordHelper.setSecurityQuestionAndAnswer(questionTv.getText().toString(), answer, newPassword, this);
				Intent intent = new Intent(this, FamilyActivity.class);
				startActivity(intent);
				
				finish();
			}
		}
	}

	/**
	 * Returns false on any exception from rekey, whose message is shown, so a failed rekey never
	 * leaves this screen.
	 */
	private boolean rekeyDatabase(String password) {
		boolean success = false;
		try {
			databaseAdapter.rekey(password);
			success = true;
		} catch (Exception e) {
			showNotification(e.getMessage());
		}

		return success;
	}

	/**
	 * Shows a message only for the first rule that fails. Passphrase strength is checked before
	 * the two entries are compared, so a weak pair shows only the weak-passphrase message.
	 */
	private boolean verifyPassword(String enteredPassword,
			String passwordVerification) {
		boolean success = false;
		if (PasswordHelper.goodPassphrase(enteredPassword)) {
			if (enteredPassword.equals(passwordVerification)) {
				success = true;
			} else
				showNotification(R.string.family_security_dialog_notification_two_diefferent_passwort);
		}

		else {
			showNotification(R.string.family_security_dialog_notification_bad_password_phrase);
		}
		return success;
	}

}
