/*
 * Shows and edits a family member's allergies in one of two modes read from the launching intent.
 * In FULL_MODE the list comes from the current family member's medical data. Each field, the add
 * action and the delete icon open dialogs that change an Allergy, call insertData, updateData or
 * deleteData, and then mirror the data through savePreferencesForEmergency. In VIEW_MODE the list
 * is read from an emergency family member stored as JSON in the settings and shown without any
 * edit handlers. Changes that alter the number of rows call refresh, which rebuilds the screen
 * through initContent.
 */
package de.fenrovex.mediapp;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import de.fenrovex.mediapp.activity.FenrovexActivity;
import de.fenrovex.mediapp.adapter.FenrovexAdapter;
import de.fenrovex.mediapp.data.Allergy;
import de.fenrovex.mediapp.data.MedicalData;
import de.fenrovex.mediapp.model.NavigationItem;
import de.fenrovex.mediapp.util.DatePicker;
import de.fenrovex.mediapp.util.EmergencyFamilyMember;
import de.fenrovex.mediapp.util.PassIntent;

import java.util.ArrayList;
import java.util.List;

public class AllergyActivity extends FenrovexActivity {

	/**
	 * Mode values passed under the ACTIVITY_MODE_KEY extra; FULL_MODE is used when the extra is
	 * absent.
	 */
	public static final int FULL_MODE = 0;

	public static final int VIEW_MODE = 1;

	private ImageButton addAllergy;

	/**
	 * Set only in FULL_MODE and left null in VIEW_MODE, where onPrepareOptionsMenu hides the add
	 * action that reads it.
	 */
	private MedicalData medicaldata;

	private EmergencyFamilyMember emergencyFamilyMember;

	/**
	 * Starts as an empty list, so VIEW_MODE without stored JSON shows the introduction instead of
	 * rows. Otherwise onCreate replaces it with the list from the model, which the add and delete
	 * handlers then change in place.
	 */
	private List<Allergy> allergyList = new ArrayList<Allergy>();

	private int mode;

	/**
	 * Holds the picker of the open found-at dialog so its OK handler reads the value from that
	 * same picker.
	 */
	private DatePicker datePicker;

	@Override
	public void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);

		setTitle(R.string.allergy_titel);

		emergencyFamilyMember = new EmergencyFamilyMember();

		mode = getIntent().getIntExtra(getString(R.string.ACTIVITY_MODE_KEY), FULL_MODE);

		if (mode == VIEW_MODE) {

			// An empty string means no emergency member was saved. The list then stays empty and
			// emergencyFamilyMember stays the fresh instance created above.
			String jsonString = mediApp.getSettings().getString(getString(R.string.EMERGENCY_FAMILY_MEMBER_KEY), "");

			if (!jsonString.equals("")) {

				emergencyFamilyMember = mediApp.getGson().fromJson(jsonString, EmergencyFamilyMember.class);

				allergyList = emergencyFamilyMember.getAllergyList();
			}
		}

		else {

			medicaldata = mediApp.getFamilyMember().getMedicaldata();

			allergyList = medicaldata.getAllergyList();
		}

		initContent();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.menu_add, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {

		switch (item.getItemId()) {
			case R.id.action_add:
				// The new Allergy is tied to the medical data ID, appended, persisted and mirrored
				// before refresh rebuilds the rows so it appears.
				Allergy allergy = new Allergy(medicaldata.getID());
				allergyList.add(allergy);
				insertData(allergy);
				savePreferencesForEmergency();
				refresh();
				return true;

			default:
				return super.onOptionsItemSelected(item);
		}

	}

	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		// Clearing the menu in every mode except FULL_MODE removes the add action, so
		// onOptionsItemSelected runs only when medicaldata is set.
		if (mode != FULL_MODE) {
			menu.clear();
		}

		return super.onPrepareOptionsMenu(menu);
	}

	private void initContent() {

		FenrovexAdapter activityAdapter = new FenrovexAdapter(this);

		NavigationItem allergyPass;

		// In FULL_MODE the pass item gets a PassIntent without pass data. In VIEW_MODE it gets the
		// stored emergency member's allergy pass.
		if (mode == AllergyActivity.FULL_MODE) {

			allergyPass = new NavigationItem(getString(R.string.allergy_pass), new PassIntent(this,
				getString(R.string.allergy_pass)), this, 0);

		}
		else {

			allergyPass = new NavigationItem(getString(R.string.allergy_pass), new PassIntent(this,
				getString(R.string.allergy_pass), emergencyFamilyMember.getAllergyPass()), this);
		}

		activityAdapter.add(allergyPass);

		initList(activityAdapter);

		// Each mode has its own introduction text for an empty list.
		if (allergyList.size() == 0) { // no data, initialize introduction

			if (mode == FULL_MODE) {

				initIntroduction(R.string.allergy_introduction_text);
			}

			else {
				initIntroduction(R.string.allergy_introduction_text_by_view_mode);
			}

		}

		else { // was data, initialize allergy items for each Allergy instance

			// Walks from last to first, so the most recently appended allergy is added to the
			// layout first. With allergies A, B and C, the rows are added as C, B, A.
			for (int i = allergyList.size() - 1; i >= 0; i--) {

				initAllergyItem(allergyList.get(i));
			}

		}

	}

	private void initAllergyItem(Allergy allergy) {

		View allergyItem = inflater.inflate(R.layout.allergy_item, null);

		TextView against = (TextView) allergyItem.findViewById(R.id.allergy_item_against),
			foundAt = (TextView) allergyItem.findViewById(R.id.allergy_item_found_at),
			foundIn = (TextView) allergyItem.findViewById(R.id.allergy_item_found_in);

		ImageView deleteIcon = (ImageView) allergyItem.findViewById(R.id.allergy_item_delete);

		// Empty fields skip setText and leave whatever text or hint the allergy_item layout
		// defines.
		if (!allergy.getAgainst().equals("")) {

			against.setText(allergy.getAgainst());
		}

		if (!allergy.getFoundAt().equals("")) {

			foundAt.setText(allergy.getFoundAt());
		}

		if (!allergy.getFoundIn().equals("")) {

			foundIn.setText(allergy.getFoundIn());
		}

		// Only FULL_MODE attaches edit and delete handlers. In VIEW_MODE the row is read-only and
		// the delete icon takes no space.
		if (mode == FULL_MODE) {

			initAgainstClickListener(against, allergy);

			initFoundAtClickListener(foundAt, allergy);

			initFoundInClickListener(foundIn, allergy);

			initDeleteIconClickListener(deleteIcon, allergy);
		}

		else {

			deleteIcon.setVisibility(View.GONE);
		}

		fenrovexContentLayout.addView(allergyItem);

	}

	private void initAgainstClickListener(final TextView against, final Allergy allergy) {

		against.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				AlertDialog.Builder builder = new AlertDialog.Builder(AllergyActivity.this);
				// The inherited inputDialogEditText is configured right after prepareInputDialog,
				// and the OK handler reads that same field when the dialog closes.
				prepareInputDialog(builder, getString(R.string.allergy_against), allergy.getAgainst());
				inputDialogEditText.setSingleLine(true);
				builder.setPositiveButton(R.string.dialog_item_button_ok, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						allergy.setAgainst(inputDialogEditText.getText().toString());

						// An empty entry is still stored and saved, but the row keeps its current
						// text.
						if (!allergy.getAgainst().equals("")) {

							against.setText(allergy.getAgainst());
						}

						updateData(allergy);
						savePreferencesForEmergency();
					}
				});
				builder.show();
			}

		});

	}

	private void initFoundAtClickListener(final TextView foundAt, final Allergy allergy) {

		foundAt.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				// A new DatePicker is built on every click and kept in the field, so the OK
				// handler below reads the picker belonging to this dialog.
				datePicker = null;
				datePicker = new DatePicker(AllergyActivity.this);
				datePicker.setValue(allergy.getFoundAt());

				AlertDialog.Builder builder = new AlertDialog.Builder(AllergyActivity.this);
				builder.setTitle(R.string.allergy_found_at);
				builder.setView(datePicker.getView());
				builder.setPositiveButton(R.string.dialog_item_button_ok, new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						// The picker value is written to the view unconditionally, even when it is
						// empty.
						allergy.setFoundAt(datePicker.getValue());
						foundAt.setText(allergy.getFoundAt());
						updateData(allergy);
						savePreferencesForEmergency();
					}

				});

				// Cancel has no listener, so closing the dialog leaves the allergy untouched.
				builder.setNegativeButton(R.string.dialog_item_button_cancel, null);

				builder.show();

			}

		});
	}

	private void initFoundInClickListener(final TextView foundIn, final Allergy allergy) {

		foundIn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				AlertDialog.Builder builder = new AlertDialog.Builder(AllergyActivity.this);
				prepareInputDialog(builder, getString(R.string.allergy_found_in), allergy.getFoundIn());
				// Three lines suit the free-text found-in field, while the against field is
				// single-line.
				inputDialogEditText.setLines(3);
				builder.setPositiveButton(R.string.dialog_item_button_ok, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						allergy.setFoundIn(inputDialogEditText.getText().toString());

						if (!allergy.getFoundIn().equals("")) {

							foundIn.setText(allergy.getFoundIn());
						}

						updateData(allergy);
						savePreferencesForEmergency();
					}
				});
				builder.show();
			}

		});

	}

	private void initDeleteIconClickListener(ImageView deleteIcon, final Allergy allergy) {
		deleteIcon.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				showDeleteDialog(allergy);
			}
		});

	}

	private void showDeleteDialog(final Allergy allergy) {

		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		prepareDeleteDialog(builder, R.string.dialog_delete_message);
		builder.setPositiveButton(R.string.dialog_item_button_yes, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// The allergy leaves the in-memory list before deleteData and the preference save,
				// and refresh then rebuilds the rows from that list.
				allergyList.remove(allergy);
				deleteData(allergy);
				savePreferencesForEmergency();
				refresh();
			}
		});
		builder.show();

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {

		// Every returning activity triggers a rebuild, whatever the request or result code, so
		// changes made there show up here.
		refresh();
	}

	@Override
	public void refresh() {
		super.refresh();

		// Re-creates the pass item and the rows or the introduction from the current allergyList
		// after the base refresh.
		initContent();
	}
}
