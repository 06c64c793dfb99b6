package de.fenrovex.mediapp;

import android.app.AlertDialog;
import android.content.ContentResolver;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import de.fenrovex.mediapp.activity.FenrovexActivity;
import de.fenrovex.mediapp.adapter.FenrovexAdapter;
import de.fenrovex.mediapp.adapter.DialogItemAdapter;
import de.fenrovex.mediapp.contactmanagement.ContactAccessor;
import de.fenrovex.mediapp.data.FamilyMember;
import de.fenrovex.mediapp.data.dao.RecommendedPrecautionsDAO;
import de.fenrovex.mediapp.model.NavigationItem;
import de.fenrovex.mediapp.model.NavigationItemWithNotification;
import de.fenrovex.mediapp.model.PickDialogItem;
import de.fenrovex.mediapp.model.RadioGroupItem;

import java.util.List;

/**
 * Shows one family member. It is opened three ways: with CONTACT_URI for a picked contact, with an
 * index into mediApp's family list, or with neither, which creates a new contact.
 */
public class FamilyMemberActivity extends FenrovexActivity {
	
	/*
	 * Private Variablen
	 */
	private List<FamilyMember> familyMembers;
	private RecommendedPrecautionsDAO recommendedPrecautionsDAO;

	/**
	 * Der ContentResolver für den Zugriff auf die Android Kontaktdaten
	 */
	private ContentResolver contentResolver;
	/**
	 * Der Accessor für den Zugriff auf Kontakte
	 */
	private ContactAccessor contactAccessor;

	private FamilyMember familyMember; 			// enthält immer das aktuelle Familienmitglied
	private Bitmap familyMemberFoto; 			// enthält das Bild des Familienmitgliedes
	/**
	 * Starts false, so the first onResume skips the sync. On a pick or insert, familyMember is
	 * still null until the async load finishes.
	 */
	private boolean toSync;						// Boolean Variable um zu verhindern das noch ein Datensätze synchronisiert werden
												// wird normalerweise bei Rückkehr in diese Ansicht ausgeführt.
												// Das derzeit betrachtete Familienmitglied wird nochmal synchronisiert

	private View familyMemberItem;				// enthält die View für das Familienmitglied: Foto und Name
	private ImageView familyMemberFoto_iv;
	private TextView familyMemberName;
	private View deviceOwnerItem;				// enthält die View für das isOwner Attribut
	private CheckBox deviceOwnerItemCheckBox;
	private ImageButton deleteFamilyMember;

	@Override
	public void onCreate (final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setTitle(R.string.familyMember_title);

		// initialisiert den Familienmitglied-Item
		initFamilyMemberItem();
		// initialisiert den Device-Owner-Item und setzt einen OnClickListener
		initDeviceOwnerItem();

		// Laden der übergebenen Familienmitglieder und ihrer Kontakt-Daten
		contentResolver = getContentResolver();
		contactAccessor = mediApp.getContactAccessor();
		familyMembers = mediApp.getFamilyMembers();
		recommendedPrecautionsDAO = new RecommendedPrecautionsDAO(mediApp.getDatabaseAdapter());

		Intent intent = getIntent();

		if (intent.hasExtra("CONTACT_URI")) {
			String contactUri = intent.getStringExtra("CONTACT_URI");
			pickContactData(contactUri);
		} else if (intent.hasExtra(FamilyMember.class.getName()) && familyMembers.size() > 0) {
			// The index must be within the shared list, or get() throws. 0 is used when the extra
			// has no int value.
			familyMember = familyMembers.get(intent.getIntExtra(FamilyMember.class.getName(), 0));
			familyMember.setRecommendedPrecautionsDAO(recommendedPrecautionsDAO);
			mediApp.setFamilyMember(familyMember);
			getContactDataWithId(familyMember.getContactId());
		} else {
			// With no URI and no index, a new contact is inserted and becomes a new member.
			insertContactData();
		}
	}

	@Override
	public boolean onCreateOptionsMenu (final Menu menu) {
		MenuInflater menuInflater = getMenuInflater();
		menuInflater.inflate(R.menu.menu_family_member, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected (final MenuItem item) {
		boolean itemValue;

		switch (item.getItemId()) {
			case R.id.action_delete:
				showDeleteDialog();
				itemValue = true;
				break;
			default:
				itemValue = super.onOptionsItemSelected(item);
				break;
		}

		return itemValue;
	}

	/**
	 * Fügt eine Liste von PickDialogItems und den CallContactData Quicklink
	 */
	private void initContent () {
		// Fülle die Views mit Inhalten
		inputFamilyMemberData();
		// Needs familyMember set. It is called only after an async load has filled it.
		fenrovexContentLayout.addView(familyMemberItem);

		FenrovexAdapter fenrovexAdapter = new FenrovexAdapter(this);
		fenrovexAdapter.add(new NavigationItem(getString(R.string.familyMember_contact_data),
				contactAccessor.getShowContactIntent(contentResolver, familyMember.getContactId()), this, 0));
		if (familyMember.hasRecommendedPrecautions()) {
			fenrovexAdapter.add(new NavigationItemWithNotification(getString(R.string.medicalData_title), new Intent(this,
					MedicalDataActivity.class), this));
		} else {
			fenrovexAdapter.add(new NavigationItem(getString(R.string.medicalData_title), new Intent(this,
					MedicalDataActivity.class), this));
		}
		fenrovexAdapter.add(new NavigationItem(getString(R.string.contractData_title), new Intent(
				this, ContractDataActivity.class), this));

		initList(fenrovexAdapter);

		DialogItemAdapter dialogItemAdapter = new DialogItemAdapter(this);
		
		dialogItemAdapter.add(new RadioGroupItem(dialogItemAdapter, getString(R.string.familyMember_sex), familyMember
				.getSex(),
				familyMember, getString(R.string.FAMILYMEMEBR_SEX), new CharSequence[] {
						getString(R.string.familyMember_sex_male), getString(R.string.familyMember_sex_female),
						getString(R.string.unknown) }));
		dialogItemAdapter.add(new PickDialogItem(dialogItemAdapter, 
				getString(R.string.familyMember_date_of_birth),
				familyMember.getDateOfBirth(), familyMember, getString(R.string.FAMILYMEMEBR_DATE_OF_BIRTH), PickDialogItem.PICK_TYPE_DATE_TYPE));
		initList(dialogItemAdapter);
		
		fenrovexContentLayout.addView(deviceOwnerItem);
		deviceOwnerItemCheckBox.setChecked(familyMember.isOwner());
	}

	/**
	 * Initialisiert den Item um Besitzer darzustellen
	 */
	private void initDeviceOwnerItem () {
		deviceOwnerItem = inflater.inflate(R.layout.checkbox_item, null);
		TextView deviceOwnerItemText = (TextView) deviceOwnerItem.findViewById(R.id.checkbox_item_name);
		deviceOwnerItemText.setText(R.string.familyMember_is_owner_text);
		// Shadow with radius 1, offset (0, 1).
		deviceOwnerItemText.setShadowLayer(1, 0, 1, Color.LTGRAY);
		deviceOwnerItemCheckBox = (CheckBox) deviceOwnerItem
				.findViewById(R.id.checkbox_item_cb);
		initDeviceOwnerItemCheckBoxClickListener();
	}

	/**
	 * Fügt der {@link #deviceOwnerItemCheckBox}-View einen Click-Listener hinzu und setzt den entsprechenden Wert in der DB
	 */
	private void initDeviceOwnerItemCheckBoxClickListener () {
		deviceOwnerItemCheckBox.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick (View v) {
				final SharedPreferences.Editor ed = mediApp.getSettings().edit();
				// CheckBox toggles before calling the click listener, so this is already the new
				// state.
				boolean currentValue = deviceOwnerItemCheckBox.isChecked();
				// falls der Wert auf true gesetzt wurde (also herr/frau device owner ist)
				// dann muss davor kontrolliert werden, dass kein anderes familienmitglied isOwner==true besitzt
				if (currentValue) {
					// Keeps at most one owner. The first other owner found is cleared and saved
					// before this member is set.
					for (FamilyMember familyMember : familyMembers) {
						if (familyMember.isOwner()) {
							familyMember.setOwner(false);
							updateData(familyMember);
							break;
						}
					}
					familyMember.setOwner(true);
					ed.putBoolean(getString(R.string.HAS_EMERGENCY_FAMILY_MEMBER_KEY), true);
				} else {
					familyMember.setOwner(false);
					ed.putBoolean(getString(R.string.HAS_EMERGENCY_FAMILY_MEMBER_KEY), false);
				}

				// The member is saved in the database before the flag is committed and the
				// emergency preferences are written.
				updateData(familyMember);
				ed.commit();
				savePreferencesForEmergency(familyMember);
			}

		});

	}

	/**
	 * Initialisiert den Item der zur Anzeige der Kontaktdaten zuständig ist
	 */
	private void initFamilyMemberItem () {
		// erzeuge den Kontaktdaten-Item
		familyMemberItem = inflater
				.inflate(R.layout.family_member_item, fenrovexContentLayout, false);

		familyMemberName = (TextView) familyMemberItem.findViewById(R.id.family_member_name);
		familyMemberFoto_iv = (ImageView) familyMemberItem.findViewById(R.id.family_member_photo);
	}

	/*
	 * Die einzelnen Views bekommen Daten zugeteilt
	 */
	private void inputFamilyMemberData () {
		// Kontaktdaten
		familyMemberName.setText(familyMember.getName());
		if (familyMemberFoto != null) {
			familyMemberFoto_iv.setImageBitmap(familyMemberFoto);
		} else {
			familyMemberFoto_iv.setImageResource(R.drawable.no_contact_photo);
		}
	}

	/**
	 * Zeigt einen Dialog zum löschen des Familenmitgliedes an
	 */
	private void showDeleteDialog () {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		prepareDeleteDialog(builder, R.string.familyMember_delete_message);
		// Bei Betätigung des Ja-Buttons soll das Familienmitglied gelöscht werden
		builder.setPositiveButton(R.string.dialog_item_button_yes, new DialogInterface.OnClickListener() {

			@Override
			public void onClick (DialogInterface dialog, int which) {
				// Removing it from the shared list changes the indices FamilyActivity hands out.
				// FamilyActivity rebuilds its list when it resumes.
				familyMembers.remove(familyMember);
				deleteData(familyMember);
				// The owner check reads the object after deleteData, so the reference is cleared
				// only afterwards.
				if (familyMember.isOwner()) {
					SharedPreferences.Editor ed = mediApp.getSettings().edit();
					ed.putBoolean(getString(R.string.HAS_EMERGENCY_FAMILY_MEMBER_KEY), false);
					ed.commit();
				}
				// Null makes syncFamilyMember a no-op if this activity resumes before finishing.
				familyMember = null;
				finish();
			}
		});

		builder.show();
	}

	@Override
	protected void onActivityResult (int requestCode, int resultCode, Intent data) {
		// Coming back from the contact screen, the member is reloaded from its contact instead of
		// being synced again in onResume.
		toSync = false;
		getContactDataWithId(familyMember.getContactId());
	}

	@Override
	protected void onResume () {
		if (toSync) {
			syncFamilyMember();
		}
		super.onResume();
	}

	/*
	 * Beim nächsten onResume() soll das Familienmitglied wieder synchronisiert werden
	 */
	@Override
	protected void onPause () {
		toSync = true;
		super.onPause();
	}

	@Override
	public void refresh () {
		super.refresh();
		initContent();
	}

	private void syncFamilyMember () {
		if (familyMember != null) {
			boolean existing = contactAccessor.syncFamilyMember(contentResolver, familyMember);
			if (existing) {
				updateData(familyMember);
				savePreferencesForEmergency(familyMember);
				refresh();
			} else {
				// The contact is gone, so the member is removed from the list and database (an
				// owner's emergency-member flag with it), and the view returns to the family list.
				familyMembers.remove(familyMember);
				databaseAdapter.delete(familyMember);
				if (familyMember.isOwner()) {
					mediApp.getSettings().edit().putBoolean(getString(R.string.HAS_EMERGENCY_FAMILY_MEMBER_KEY), false).commit();
				}
				Intent intent = new Intent(this, FamilyActivity.class);
				startActivity(intent);
				finish();
			}
		}
	}

	/**
	 * Erzeugt aus den übergebenen Kontaktdaten ein neues Familienmitglied
	 * 
	 * @param result
	 */
	private void addNewFamilyMember (Object[] result) {
		// Result layout: [0] contact id, [1] name, [2] address, [3] photo Bitmap. A null photo
		// falls back to no_contact_photo.
		String familyMemberContactDataId = (String) result[0];
		String familyMemberName = (String) result[1];
		String familyMemberAddress = (String) result[2];
		familyMemberFoto = (Bitmap) result[3];
		familyMember = new FamilyMember(familyMemberContactDataId, familyMemberName, familyMemberAddress);
		familyMember.setRecommendedPrecautionsDAO(recommendedPrecautionsDAO);
		// The first member of an empty family becomes owner and emergency member automatically.
		if (familyMembers.size() == 0) {
			familyMember.setOwner(true);
			SharedPreferences.Editor ed = mediApp.getSettings().edit();
			ed.putBoolean(getString(R.string.HAS_EMERGENCY_FAMILY_MEMBER_KEY), true);
			ed.commit();
			savePreferencesForEmergency(familyMember);
		}
		// Written to the database before being added to the shared list and set as the current
		// member.
		insertData(familyMember);
		familyMembers.add(familyMember);
		mediApp.setFamilyMember(familyMember);
		// A recreated screen (e.g. turned) opens this member by its index instead of adding it again.
		getIntent().removeExtra("CONTACT_URI");
		getIntent().putExtra(FamilyMember.class.getName(), familyMembers.indexOf(familyMember));
	}

	/**
	 * 
	 * Liest die Kontaktdaten zur übergebenen URI und legt daraus ein neues Familienmitglied an
	 * 
	 * @param contactUri
	 */
	private void pickContactData (final String contactUri) {
		// The contact is read off the UI thread. Adding the member and building the views run in
		// onPostExecute on the UI thread.
		AsyncTask<Void, Void, Object[]> task = new AsyncTask<Void, Void, Object[]>() {

			@Override
			protected Object[] doInBackground (Void... args) {
				return contactAccessor.pickFamilyMemberContactdata(contentResolver,
						Uri.parse(contactUri));
			}

			@Override
			protected void onPostExecute (Object[] result) {
				addNewFamilyMember(result);
				initContent();
			}
		};
		
		task.execute();
	}

	private void insertContactData () {
		AsyncTask<Void, Void, Object[]> task = new AsyncTask<Void, Void, Object[]>() {

			@Override
			protected Object[] doInBackground (Void... args) {
				return contactAccessor.insertFamilyMemberContactdata(contentResolver);
			}

			@Override
			protected void onPostExecute (Object[] result) {
				addNewFamilyMember(result);
				initContent();
			}
		};
		
		task.execute();
	}

	/**
	 * Lädt die wichtigsten Kontaktdaten für das aktive {@link FamilyMember}
	 * 
	 * @param contactId
	 */
	private void getContactDataWithId (final String contactId) {
		AsyncTask<Void, Void, Object[]> task = new AsyncTask<Void, Void, Object[]>() {

			@Override
			protected Object[] doInBackground (Void... args) {
				return contactAccessor.getFamilyMemberContactdatawithId(contentResolver, contactId);
			}

			@Override
			protected void onPostExecute (Object[] result) {
				String familyMemberContactDataId = (String) result[0];
				String familyMemberName = (String) result[1];
				String familyMemberAddress = (String) result[2];

				familyMemberFoto = (Bitmap) result[3];

				// Contact id, name and address are overwritten with the contact's current values
				// and saved, so edits made in the contacts app show up here.
				familyMember.setContactId(familyMemberContactDataId);
				familyMember.setName(familyMemberName);
				familyMember.setAddress(familyMemberAddress);
				updateData(familyMember);
				savePreferencesForEmergency(familyMember);
				refresh();

			}
		};
		
		task.execute();
	}
}
