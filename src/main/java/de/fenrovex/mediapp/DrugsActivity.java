package de.fenrovex.mediapp;

import android.app.AlertDialog;
import android.app.NotificationManager;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import de.fenrovex.mediapp.activity.FenrovexActivity;
import de.fenrovex.mediapp.adapter.DialogItemAdapter;
import de.fenrovex.mediapp.data.Drug;
import de.fenrovex.mediapp.data.Medication;
import de.fenrovex.mediapp.data.TakingTime;
import de.fenrovex.mediapp.data.dao.MedicationDAO;
import de.fenrovex.mediapp.model.PickDialogItem;

import java.util.List;

/**
 * 
 * <u>Description:</u>
 * <p>
 * Activity to manage information about drugs. These information consist of name
 * of drug, name of doctor who prescribed this drug and the times of taking.
 * </p>
 * 
 */
public class DrugsActivity extends FenrovexActivity {

	private ImageButton addDrug;

	// medication and list of drugs
	private Medication medication;
	private List<Drug> drugs;

	// defineMedicationText and its layout params
	private TextView defineMedicationText;
	private LinearLayout.LayoutParams defineMedicationTextLayParams;
	private NotificationManager notificationManager;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setTitle(R.string.drugs_title);
		// Opening the drug list dismisses any notification posted under this id.
		notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
		notificationManager
				.cancel(R.string.FENROVEX_NOTIFICATION_ID);
		medication = mediApp.getFamilyMember().getMedicaldata().getMedication();
		drugs = medication.getDrugs();
		// TakingTime gets its context before initContent builds the taking-time items below.
		TakingTime.setContext(this);
		initDefineMedicationText();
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
			// The new drug goes into the in-memory list and the database, then refresh() rebuilds
			// every view, so it shows up at the top.
			Drug drug = new Drug(medication.getID());
			drugs.add(drug);
			insertData(drug);
			refresh();
			return true;
		default:
			return super.onOptionsItemSelected(item);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Back from TimesOfTakingActivity, which saved the taking days to the database.
		readMedication();
	}

	/**
	 * Reads the medication from the database again: its taking times know their drugs and days
	 * only as read, so the notifications are set up from a medication read after each change. It is
	 * kept in the medical data, where TimesOfTakingActivity takes it from, and the list is rebuilt.
	 */
	private void readMedication() {
		medication = (Medication) databaseAdapter.read(medication.getParentId(), MedicationDAO.TABLENAME);
		mediApp.getFamilyMember().getMedicaldata().setMedication(medication);
		drugs = medication.getDrugs();
		refresh();
	}

	/**
	 * Method that initiate the content (fills the list).
	 */
	private void initContent() {

		// if drugs exist
		if (drugs.size() != 0) {

			// create and add all drugItems to list
			for (int i = drugs.size() - 1; i >= 0; i--) {
				// The list is walked from the end, so the last drug is shown first. For drugs [A,
				// B, C] the rows read C, B, A.
				initDrugItem(drugs.get(i));
			}
		}
		// if no drug exist
		else {

			// create and set introduction text
			initIntroduction(R.string.drugs_introduction_text);
		}

		// add text to list
		fenrovexContentLayout.addView(defineMedicationText,
				defineMedicationTextLayParams);

		// initialize list item adapter and fill the list
		DialogItemAdapter dialogItemAdapter = new DialogItemAdapter(DrugsActivity.this);

		// One pick item for each taking time of the whole medication, in the order morning,
		// midday, evening, night. Each gets the current value and the TakingTime object itself.
		dialogItemAdapter
				.add(new PickDialogItem(
						dialogItemAdapter,
						getString(R.string.drugs_item_1),
						medication.getMorning().getValue(),
						medication.getMorning(),
						getString(R.string.TAKING_TIME_SET_VALUE),
						PickDialogItem.PICK_TYPE_TIME_TYPE));
		dialogItemAdapter
				.add(new PickDialogItem(
						dialogItemAdapter,
						getString(R.string.drugs_item_2),
						medication.getMidday().getValue(),
						medication.getMidday(),
						getString(R.string.TAKING_TIME_SET_VALUE),
						PickDialogItem.PICK_TYPE_TIME_TYPE));
		dialogItemAdapter
				.add(new PickDialogItem(
						dialogItemAdapter,
						getString(R.string.drugs_item_3),
						medication.getEvening().getValue(),
						medication.getEvening(),
						getString(R.string.TAKING_TIME_SET_VALUE),
						PickDialogItem.PICK_TYPE_TIME_TYPE));
		dialogItemAdapter
				.add(new PickDialogItem(
						dialogItemAdapter,
						getString(R.string.drugs_item_4),
						medication.getNight().getValue(),
						medication.getNight(),
						getString(R.string.TAKING_TIME_SET_VALUE),
						PickDialogItem.PICK_TYPE_TIME_TYPE));

		// set adapter to list view
		initList(dialogItemAdapter);
	}

	/**
	 * Creates a new instance of the drugItem and inserts this object into the
	 * list.
	 * 
	 * */
	private void initDrugItem(Drug drug) {
		// With a null parent, the root layout params of drug_item are dropped, and addView below
		// applies default params.
		View drugItem = inflater.inflate(R.layout.drug_item, null);

		// initialize and set all views
		final TextView drugName = (TextView) drugItem
				.findViewById(R.id.drug_item_drug_name);
		final TextView doctorName = (TextView) drugItem
				.findViewById(R.id.drug_item_doctor_name);
		ImageView terminIcon = (ImageView) drugItem
				.findViewById(R.id.drug_item_termin_ic);
		ImageView deleteIcon = (ImageView) drugItem
				.findViewById(R.id.drug_item_delete);

		// An empty name keeps the layout's default text. getName() and getDoctor() must not return
		// null, or equals() throws.
		if (!drug.getName().equals("")) {
			drugName.setText(drug.getName());
		}
		if (!drug.getDoctor().equals("")) {
			doctorName.setText(drug.getDoctor());
		}

		// initiate click listener
		initDrugNameClickListener(drugName, drug);
		initDoctorNameClickListener(doctorName, drug);
		initTerminIconClickListener(terminIcon, drug);
		initDeleteIconClickListener(deleteIcon, drug);

		// add item to the bottom of layout
		fenrovexContentLayout.addView(drugItem);
	}

	/**
	 * Initiates the click listener for the name of drug text view in drug item.
	 * After click, a dialog appears to enter the name of the drug.
	 * 
	 * */
	private void initDrugNameClickListener(final TextView drugName,
			final Drug drug) {
		drugName.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				AlertDialog.Builder builder = new AlertDialog.Builder(
						DrugsActivity.this);

				// set up the builder with needed params
				prepareInputDialog(builder, getString(R.string.drugs_drug_name),
						drugName.getText());
				// The OK listener reads the shared inputDialogEditText field when pressed, so only
				// one input dialog may be open at a time.
				inputDialogEditText.setSingleLine(true);

				// set positive button listener
				builder.setPositiveButton(R.string.dialog_item_button_ok,
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int which) {

								// set data to object
								drug.setName(inputDialogEditText.getText()
										.toString());

								// refresh view
								drugName.setText(drug.getName());

								// update database
								updateData(drug);

								// set up all time-dependent notifications
								medication.undoAllNotifications();
								// After each edit, all notifications are removed and set up again
								// from the current medication data.
								readMedication();
								medication.setUpAllNotifications();
										}
								});

				// show dialog
				builder.show();
			}
		});
	}

	/**
	 * Initiates the click listener for the name of doctor text view in drug
	 * item. After click, a dialog appears to enter the name of the doctor.
	 * 
	 * */
	private void initDoctorNameClickListener(final TextView doctorName,
			final Drug drug) {
		doctorName.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				AlertDialog.Builder builder = new AlertDialog.Builder(
						DrugsActivity.this);

				// set up the builder with needed params
				prepareInputDialog(builder, getString(R.string.doctor),
						doctorName.getText());
				inputDialogEditText.setSingleLine(true);

				// set positive button listener
				builder.setPositiveButton(R.string.dialog_item_button_ok,
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int which) {

								// set data to object
								drug.setDoctor(inputDialogEditText.getText()
										.toString());

								// refresh view
								doctorName.setText(drug.getDoctor());

								// update database
								updateData(drug);

								// set up all time-dependent notifications
								medication.undoAllNotifications();
								readMedication();
								medication.setUpAllNotifications();
										}
								});

				// show dialog
				builder.show();
			}
		});
	}

	/**
	 * Initiates the click listener for the times of taking icon in drug item.
	 * After click, the activity to manage the times of taking of this drug is
	 * started.
	 * 
	 * */
	private void initTerminIconClickListener(final ImageView terminIcon,
			final Drug drug) {
		terminIcon.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(DrugsActivity.this,
						TimesOfTakingActivity.class);
				// The drug is passed by ID under the key Drug.class.getName(). The receiving
				// activity must read it under the same key.
				intent.putExtra(Drug.class.getName(), drug.getID());
				startActivityForResult(intent, 0);
			}
		});
	}

	/**
	 * Initiates the click listener for the delete icon in drug item. After
	 * click, a delete dialog appears to get information, if the user really want
	 * to delete this drug.
	 * 
	 * */
	private void initDeleteIconClickListener(ImageView deleteIcon,
			final Drug drug) {
		deleteIcon.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				showDeleteDialog(drug);
			}
		});
	}

	/**
	 * Shows a delete data dialog. After positive answer, the drug and its data
	 * will be deleted.
	 * */
	private void showDeleteDialog(final Drug drug) {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);

		// set up the builder with needed params
		prepareDeleteDialog(builder, R.string.dialog_delete_message);

		// set positive button listener
		builder.setPositiveButton(R.string.dialog_item_button_yes,
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// the drug's reminders go with it
						medication.undoAllNotifications();
						drugs.remove(drug);
						deleteData(drug);
						readMedication();
						medication.setUpAllNotifications();
					}
				});
		// show delete dialog
		builder.show();
	}

	/**
	 * Initiates the text view to define the medication and its layout params.
	 * */
	private void initDefineMedicationText() {
		defineMedicationText = (TextView) inflater.inflate(R.layout.list_header,
				null);
		defineMedicationText.setText(R.string.drugs_define_medication_text);
		defineMedicationTextLayParams = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		// setMargins takes pixels, so these margins do not scale with screen density.
		defineMedicationTextLayParams.setMargins(15, 30, 15, 0);
	}

	@Override
	public void refresh() {
		// initContent only adds views. Rebuilding after super.refresh() is how list changes reach
		// the screen.
		super.refresh();
		initContent();
	}

}
