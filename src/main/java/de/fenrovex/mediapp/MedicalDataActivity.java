/*
 * Builds the medical data menu for the family member currently held by the app. It shows one pick
 * item for the blood group, then navigation lists for data screens, treatments and passes.
 * onCreate loads the medical data and calls initContent, which fills a new adapter for each
 * section and hands it to initList. Any activity result calls refresh, which runs initContent
 * again. That rebuild is what brings back a changed blood group value or precaution state.
 */
package de.fenrovex.mediapp;

import android.content.Intent;
import android.os.Bundle;

import de.fenrovex.mediapp.activity.FenrovexActivity;
import de.fenrovex.mediapp.adapter.FenrovexAdapter;
import de.fenrovex.mediapp.adapter.DialogItemAdapter;
import de.fenrovex.mediapp.app.FenrovexApp;
import de.fenrovex.mediapp.data.MedicalData;
import de.fenrovex.mediapp.model.NavigationItem;
import de.fenrovex.mediapp.model.NavigationItemWithNotification;
import de.fenrovex.mediapp.model.PickDialogItem;
import de.fenrovex.mediapp.util.PassIntent;

public class MedicalDataActivity extends FenrovexActivity {

	/**
	 * Medical data of the app's current family member. The blood group item reads its value from
	 * here, so this must be assigned before initContent runs.
	 */
	private MedicalData medicaldata;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setTitle(R.string.medicalData_title);

		// mediApp is inherited. If the superclass has not set it, it is taken from the Application
		// here, because the next statement dereferences it.
		if (mediApp == null) {
			mediApp = (FenrovexApp) getApplication();
		}

		medicaldata = mediApp.getFamilyMember().getMedicaldata();

		initContent();
	}

	private void initContent() {
		DialogItemAdapter dialogItemAdapter = new DialogItemAdapter(this);
		// The pick item receives the adapter, the current blood group, the data object, a key
		// string and a pick type. The value it shows is read only when the item is built, so the
		// row stays the same until initContent runs again.
		dialogItemAdapter.add(new PickDialogItem(dialogItemAdapter,
				getString(R.string.medicalData_blood_group), medicaldata
						.getBloodGroup(), medicaldata,
				getString(R.string.MEDICALDATA_BLOODGROUP), PickDialogItem.PICK_TYPE_BLOODGROUP_TYPE));
		// Each section gets its own adapter and its own initList call. The order of these calls is
		// the order in which the lists are handed over.
		initList(dialogItemAdapter);

		FenrovexAdapter navigationAdapter = new FenrovexAdapter(this);
		navigationAdapter.add(new NavigationItem(
				getString(R.string.medicalData_medication), new Intent(this,
						DrugsActivity.class), this));
		navigationAdapter.add(new NavigationItem(
				getString(R.string.medicalData_glasses), new Intent(this,
						GlassesOverviewActivity.class), this));
		navigationAdapter.add(new NavigationItem(
				getString(R.string.allergy_titel), new Intent(this,
						AllergyActivity.class), this));
		navigationAdapter.add(new NavigationItem(
				getString(R.string.bmi_counter_titel), new Intent(this,
						BMICounterActivity.class), this));
		navigationAdapter.add(new NavigationItem(
				getString(R.string.medicalData_blood_pressure), new Intent(
						this, BloodPressureActivity.class), this));
		navigationAdapter.add(new NavigationItem(
				getString(R.string.medicalData_blood_glucose), new Intent(this,
						BloodGlucoseActivity.class), this));
		navigationAdapter.add(new NavigationItem(
				getString(R.string.dental_status_titel), new Intent(this,
						DentalStatusActivity.class), this));
		navigationAdapter.add(new NavigationItem(
				getString(R.string.prosthese_titel), new Intent(this,
						ProstheseActivity.class), this));
		navigationAdapter.add(new NavigationItem(
				getString(R.string.xray_card_title), new Intent(this,
						XRayOverviewActivity.class), this));
		initList(navigationAdapter);

		FenrovexAdapter treatmentAdapter = new FenrovexAdapter(this);
		treatmentAdapter.add(new NavigationItem(
				getString(R.string.treatment_overview_titel), new Intent(this,
						TreatmentOverviewActivity.class), this));
		// Only the item type differs between the two branches. Because initContent reruns on
		// refresh, the notification variant appears or disappears as the family member's
		// precaution state changes.
		if (mediApp.getFamilyMember().hasRecommendedPrecautions()) {
			treatmentAdapter.add(new NavigationItemWithNotification(
					getString(R.string.precaution_dates_titel), new Intent(this,
							PrecautionDatesActivity.class), this));	
		} else {
			treatmentAdapter.add(new NavigationItem(
					getString(R.string.precaution_dates_titel), new Intent(this,
							PrecautionDatesActivity.class), this));
		}
		initList(treatmentAdapter);

		// Each PassIntent is built from the same string that labels its row, so the label and the
		// pass screen's input are the same string.
		FenrovexAdapter passAdapter = new FenrovexAdapter(this);
		passAdapter
				.add(new NavigationItem(
						getString(R.string.medicalData_vaccination_pass),
						new PassIntent(
								this,
								getString(R.string.medicalData_vaccination_pass)),
						this));
		passAdapter
				.add(new NavigationItem(
						getString(R.string.medicalData_organ_donation_pass),
						new PassIntent(
								this,
								getString(R.string.medicalData_organ_donation_pass)),
						this));
		passAdapter
				.add(new NavigationItem(
						getString(R.string.medicalData_blood_donation_pass),
						new PassIntent(
								this,
								getString(R.string.medicalData_blood_donation_pass)),
						this));
		passAdapter
				.add(new NavigationItem(
						getString(R.string.medicalData_patient_provision_pass),
						new PassIntent(
								this,
								getString(R.string.medicalData_patient_provision_pass)),
						this));
		initList(passAdapter);

	}

	/**
	 * Every result triggers a full refresh, whatever the request code, result code or returned
	 * data.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode,
			Intent data) {
		refresh();
	}

	@Override
	public void refresh() {
		// super.refresh runs first. Then initContent builds fresh adapters and hands them to
		// initList again.
		super.refresh();

		initContent();
	}
}
