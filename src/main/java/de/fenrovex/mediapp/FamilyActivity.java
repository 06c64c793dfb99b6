package de.fenrovex.mediapp;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ContentResolver;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;

import de.fenrovex.mediapp.activity.FenrovexActivity;
import de.fenrovex.mediapp.adapter.FenrovexAdapter;
import de.fenrovex.mediapp.contactmanagement.ContactAccessor;
import de.fenrovex.mediapp.data.FamilyMember;
import de.fenrovex.mediapp.data.dao.DatabaseAdapter;
import de.fenrovex.mediapp.data.dao.FamilyMemberDAO;
import de.fenrovex.mediapp.model.NavigationItem;
import de.fenrovex.mediapp.model.NavigationItemWithNotification;

import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.List;

/**
 * Lists the family members and keeps them in step with the Android contacts. The list is reloaded
 * and synced on each resume unless toSync was cleared by a returning result.
 */
public class FamilyActivity extends FenrovexActivity {
	/**
	 * Die aktuellen FamilyMember-Objekte
	 */
	private List<FamilyMember>		familyMembers;

	/**
	 * Der Accessor für den Zugriff auf Kontakte
	 */
	private ContactAccessor			contactAccessor;
	/**
	 * Der Zugriff auf fast alle einzelnen Tabellen des Kontentproviders in der
	 * Datenbank
	 */
	private ContentResolver			contentResolver;

	/**
	 * Das Dialogfenster zum darstellen von Progress nachrichten
	 */
	private ProgressDialog			progressDialog		= null;

	private SharedPreferences		settings;
	private DatabaseAdapter			databaseAdapter;

	/**
	 * Boolean Variable um zu verhindern das noch einmal Datensätze synchronisiert werden
	 * Wird normalerweise bei Rückkehr in diese Ansicht ausgeführt. Das Derzeit betrachtet
	 * Familienmitglied wird nochmal synchronisiert
	 */
	private boolean toSync					= true;
	
	/**
	 * Request codes must stay distinct: onActivityResult tells a picked contact (1) from a newly
	 * inserted one (2) and from a return out of FamilyMemberActivity (3).
	 */
	private final int PICK_CONTACT_REQUEST_CODE = 1;
    private final int INSERT_CONTACT_REQUEST_CODE = 2;
    private final int SHOW_FAMILY_MEMBER_REQUEST_CODE = 3;
	
	@Override
	public void onCreate (final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		this.settings = mediApp.getSettings();

		this.contactAccessor = mediApp.getContactAccessor();
		this.contentResolver = getContentResolver();

		this.databaseAdapter = mediApp.getDatabaseAdapter();
	}
	
	@Override
	public boolean onCreateOptionsMenu (final Menu menu) {
		MenuInflater menuInflater = getMenuInflater();
		menuInflater.inflate(R.menu.menu_family, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected (final MenuItem item) {

		switch (item.getItemId()) {
			case R.id.action_add:
				final CharSequence[] contactItems = { getString(R.string.dialog_from_contacts),
						getString(R.string.dialog_new_contact) };
				AlertDialog.Builder pickContactDialogBuilder = new AlertDialog.Builder(this);

				pickContactDialogBuilder.setTitle(R.string.family_new_member);
				pickContactDialogBuilder.setItems(contactItems, new DialogInterface.OnClickListener() {
						@Override
						public void onClick (DialogInterface dialog, int item) {

							switch (item) {
								case 0: // Vorhandener Kontakt
									// The chosen contact comes back in onActivityResult, which
									// passes its URI on to FamilyMemberActivity.
									startActivityForResult(contactAccessor.getPickContactIntent(), PICK_CONTACT_REQUEST_CODE);
									break;
								case 1: // neuer Kontakt
									startActivityForResult(contactAccessor.getInsertContactIntent(), INSERT_CONTACT_REQUEST_CODE);
									break;
							}

						}
					});

				pickContactDialogBuilder.setNegativeButton(R.string.dialog_item_button_cancel, null);
				pickContactDialogBuilder.show();

				return true;
			case R.id.action_password:
				final AlertDialog.Builder builder = new AlertDialog.Builder(this);
				final boolean isSecured;
				builder.setTitle(R.string.family_security_dialog_title_2);
				isSecured = settings.getBoolean(getString(R.string.IS_SECURED_KEY), false);
				if (!isSecured) {
					builder.setMessage(R.string.family_dialog_activate_sec);
					builder.setPositiveButton(R.string.dialog_item_button_yes, new DialogInterface.OnClickListener() {

							@Override
							public void onClick (final DialogInterface dialog, final int which) {
								final Intent intent = new Intent(FamilyActivity.this, LoginActivity.class);
								// The int stored under the LoginActivity class name sets
								// LoginActivity's mode.
								intent.putExtra(LoginActivity.class.getName(), LoginActivity.SET_PASSWORD_SECURITY_REQUEST_CODE);
								startActivity(intent);
							}
						});
				} else {
					final CharSequence[] restriction_items = { getString(R.string.family_dialog_close),
							getString(R.string.family_dialog_change_password),
							getString(R.string.family_dialog_delete_password) };
					builder.setItems(restriction_items, new DialogInterface.OnClickListener() {
							@Override
							public void onClick (final DialogInterface dialog, int item) {
								final Intent intent = new Intent(FamilyActivity.this, LoginActivity.class);
								switch (item) {
									case 0:
										// Datenbank schließen
										databaseAdapter.close();
										final SharedPreferences.Editor editor = settings.edit();
										editor.putBoolean(getString(R.string.IS_SECURED_KEY), true);
										intent.putExtra(LoginActivity.class.getName(), LoginActivity.ENTER_PASSWORD_REQUEST_CODE);
										startActivity(intent);
										finish(); // Beende momentane Familien-Ansicht
										break;
									case 1:
										intent.putExtra(LoginActivity.class.getName(), LoginActivity.CHANGE_PASSWORD_REQUEST_CODE);
										startActivity(intent);
										break;
									case 2:
										showDeletePasswordDialog();
										break;
								}
							}
						});
				}
				builder.setNegativeButton(R.string.dialog_item_button_cancel, null);
				builder.show();
				return true;
			default:
				return super.onOptionsItemSelected(item);
		}
	}

	private void showDeletePasswordDialog () {
		AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);

		alertDialogBuilder.setTitle(getString(R.string.family_dialog_delete_password));
		alertDialogBuilder.setMessage("Das Passwort und der Zugriffsschutz auf die Daten werden jetzt gelöscht.").setCancelable(false)
				.setPositiveButton(getString(R.string.dialog_item_button_ok), new DialogInterface.OnClickListener() {

					@Override
					public void onClick (final DialogInterface dialog, final int id) {

						removePasswordProtection();

					}
				}).setNegativeButton(getString(R.string.dialog_item_button_cancel), new DialogInterface.OnClickListener() {
					@Override
					public void onClick (final DialogInterface dialog, final int id) {
						dialog.cancel();
					}
				});

		final AlertDialog alertDialog = alertDialogBuilder.create();

		alertDialog.show();
	}

	/**
	 * The database is rekeyed to a random password and that password is stored, so the app can
	 * open the data without asking the user. IS_SECURED is then false.
	 */
	private void removePasswordProtection () {
		// Passwort auf Zufallspasswort ändern
		final String new_password = String.valueOf(new SecureRandom().nextDouble());
		final SharedPreferences.Editor editor = settings.edit();
		// Rekey
		databaseAdapter.rekey(new_password);
		editor.putString(getString(R.string.PASSWORD_KEY), new_password);
		editor.putBoolean(getString(R.string.IS_SECURED_KEY), false);
		editor.commit();
	}

	/**
	 * Requires familyMembers to be set, which loadFamilyMembers does in onPostExecute. An empty
	 * list shows the introduction text instead of a list.
	 */
	private void initContent () {
		final FenrovexAdapter adapter = new FenrovexAdapter(this);

		// Falls die Familie leer ist bekommt man eine andere Anzeige,
		// als wenn sich Familienmitglieder in der familyMembers-Collection befinden
		if (familyMembers.size() == 0) {
			initIntroduction(R.string.family_introduction_text);
		} else {
			Intent intent;
			for (FamilyMember familyMember : familyMembers) {
				intent = new Intent(FamilyActivity.this, FamilyMemberActivity.class);
				// Passes a position, not the object. FamilyMemberActivity looks it up by index in
				// mediApp's list, which is the same list as familyMembers here.
				intent.putExtra(FamilyMember.class.getName(), familyMembers.indexOf(familyMember));

				// Ist für ein Familienmitglied eine neue Empfehlung vorhanden, soll diese visuell aktiv dargestellt werden
				if (familyMember.hasRecommendedPrecautions()) {
					adapter.add(new NavigationItemWithNotification(familyMember.getName(), intent, this, SHOW_FAMILY_MEMBER_REQUEST_CODE, familyMember
							.isOwner()));
				} else {
					adapter.add(new NavigationItem(familyMember.getName(), intent, this, SHOW_FAMILY_MEMBER_REQUEST_CODE, familyMember.isOwner()));
				}
			}
			initList(adapter);
		}
	}

	@Override
	protected void onActivityResult (int requestCode, int resultCode, Intent data) {
		// onActivityResult runs before onResume. Clearing the flag stops onResume from reloading
		// and resyncing the whole family after a sub-activity returns.
		toSync = false;
		if (resultCode == Activity.RESULT_OK) {
			
			// A picked or newly created contact opens FamilyMemberActivity. Only a pick carries
			// CONTACT_URI; without it FamilyMemberActivity goes to its insert branch.
			if (requestCode != SHOW_FAMILY_MEMBER_REQUEST_CODE) {
				Intent intent = new Intent(this, FamilyMemberActivity.class);
				
				if (requestCode == PICK_CONTACT_REQUEST_CODE) {
					intent.putExtra("CONTACT_URI", data.getDataString());
				}
				
				startActivityForResult(intent, SHOW_FAMILY_MEMBER_REQUEST_CODE);
			} else {
				refresh();
			}
			
        } else if (familyMembers == null) {
        	// A screen recreated while the other one was open has no list yet, so it loads one.
        	loadFamilyMembers();
        } else {
        	// A cancelled or failed result only redraws the current list and does not resync.
        	refresh();
        }
    }

	/**
	 * Liest alle Familienmitglieder aus der Datenbank und speichert diese anschließend in FenrovexApp
	 */
	private void loadFamilyMembers () {
		// A dialog left by a load still running (paused and resumed meanwhile) is closed first.
		if (progressDialog != null) {
			progressDialog.dismiss();
		}
		// Starte einen ProgressDialog
		progressDialog = ProgressDialog.show(this, getString(R.string.progress_dialog_title),
				getString(R.string.family_progress_dialog_message));

		// Reading the database and syncing contacts run off the UI thread. onPostExecute updates
		// the views on the UI thread.
		AsyncTask<Void, Void, List<FamilyMember>> task = new AsyncTask<Void, Void, List<FamilyMember>>() {
			@Override
			protected List<FamilyMember> doInBackground (Void... args) {
				// Gleiche die Familienmitglieder mit den Kontakten ab
				return synchronizeFamilyMembersWithContacts(new FamilyMemberDAO(databaseAdapter).readAll());
			}

			@Override
			protected void onPostExecute (List<FamilyMember> result) {
				// onDestroy may already have dismissed and cleared the dialog.
				if (progressDialog != null) {
					progressDialog.cancel();
				}
				// The result is stored in mediApp and read back, so this activity and
				// FamilyMemberActivity index the same list.
				mediApp.setFamilyMembers(result);
				familyMembers = mediApp.getFamilyMembers();
				initContent();
			}
		};

		task.execute();
	}

	/*
	 * Nützlich um Progress-Dialog zu killen (Falls er noch aktiv ist).
	 */
	@Override
	protected void onDestroy () {
		if (progressDialog != null) {
			progressDialog.dismiss();
			progressDialog = null;
		}
		super.onDestroy();
	}

	/**
	 * Geht die Liste durch, synchronisiert jedes Familitenmitglied mit den Android Kontaktdaten
	 * Hat ein Familienmitglied keinen hinterlegten Kontakt mehr, wird es gelöscht
	 * 
	 * @param familyMembers
	 *            Die zu synchronisierende Liste
	 * @return Eine Liste mit bereinigten Familienmitgliedern, die jetzt alle einen hinterlegten Android-Kontakt haben
	 */
	private List<FamilyMember> synchronizeFamilyMembersWithContacts (List<FamilyMember> familyMembers) {
		// Returns an empty list, never null, when the database gives none.
		List<FamilyMember> syncedFamilyMembers = new ArrayList<FamilyMember>();

		if (familyMembers != null) {
			for (FamilyMember familyMember : familyMembers) {
				// Each member is updated from its contact. A member whose contact no longer exists
				// is deleted from the database and left out of the result.
				boolean contactStillExisting = contactAccessor.syncFamilyMember(contentResolver, familyMember);
				if (contactStillExisting) {
					syncedFamilyMembers.add(familyMember);
					databaseAdapter.update(familyMember);
					savePreferencesForEmergency(familyMember);
				} else {
					databaseAdapter.delete(familyMember);
					// Deleting the owner also clears the emergency-member flag.
					if (familyMember.isOwner()) {
						SharedPreferences.Editor ed = mediApp.getSettings().edit();
						ed.putBoolean(getString(R.string.HAS_EMERGENCY_FAMILY_MEMBER_KEY), false);
						ed.commit();
					}
				}
			}
		}

		return syncedFamilyMembers;
	}

	/*
	 * Lifecycle event: Activity is being resumed and about to be displayed to the user.
	 */
	@Override
	protected void onResume () {
		super.onResume();
		// Die Familienansicht soll bereits in der Actionbar-Spinner ausgewählt werden
		getSupportActionBar().setSelectedNavigationItem(
			mActionBarSpinnerAdapter.getPosition(getString(R.string.menu_family)));

		// Starts true, so the first resume always loads. It is false only when a result has just
		// come back.
		if (toSync) {
			super.refresh();
			loadFamilyMembers();
		}
	}

	/*
	 * Beim nächsten onResume() sollen die Familienmitglieder wieder synchronisiert werden.
	 */
	@Override
	protected void onPause () {
		super.onPause();
		// Any later return to this view loads and resyncs again.
		toSync = true;
	}
	
	@Override
	public void refresh() {
		super.refresh();
		initContent();
	}
}
