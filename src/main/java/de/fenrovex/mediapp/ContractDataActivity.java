/*
 * Displays and edits the current family member's contract data. initContent shows an introduction,
 * then a dialog-backed list with two text inputs and a two-option room type choice. After that
 * comes a checkbox list of four yes/no coverage options. Every item is built from the value
 * currently on contractData together with a key string. When a launched activity returns, refresh
 * rebuilds the whole screen from contractData.
 */
package de.fenrovex.mediapp;

import android.content.Intent;
import android.os.Bundle;

import de.fenrovex.mediapp.activity.FenrovexActivity;
import de.fenrovex.mediapp.adapter.FenrovexAdapter;
import de.fenrovex.mediapp.adapter.DialogItemAdapter;
import de.fenrovex.mediapp.data.ContractData;
import de.fenrovex.mediapp.model.CheckBoxItem;
import de.fenrovex.mediapp.model.InputDialogItem;
import de.fenrovex.mediapp.model.RadioGroupItem;

public class ContractDataActivity extends FenrovexActivity {
	private ContractData contractData;
	
	@Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        setTitle(R.string.contractData_title);
        
        // Kept as the shared object that every item receives alongside its key.
        contractData = mediApp.getFamilyMember().getContractdata();
        
        initContent();
    }
    /**
     * Item values are read from contractData at build time, so the screen must be rebuilt to show
     * later changes.
     */
    private void initContent(){
		initIntroduction(R.string.contractData_introduction_text);
		
		DialogItemAdapter dialogItemAdapter = new DialogItemAdapter(this);
		dialogItemAdapter.add(new InputDialogItem(dialogItemAdapter,getString(R.string.contractData_item_1),contractData.getInsuranceNumber(),contractData,getString(R.string.CONTRACTDATA_INSURANCE_NUMBER), InputDialogItem.INPUT_TYPE_TEXT));
		dialogItemAdapter.add(new InputDialogItem(dialogItemAdapter,getString(R.string.contractData_item_2),contractData.getRiskInsurance(),contractData,getString(R.string.CONTRACTDATA_RISK_INSURANCE), InputDialogItem.INPUT_TYPE_TEXT));
		// The radio group offers exactly two room types, in this order.
		dialogItemAdapter.add(new RadioGroupItem(dialogItemAdapter,getString(R.string.contractData_item_3),contractData.getRoomTyp(),contractData,getString(R.string.CONTRACTDATA_ROOM_TYP),new String[]{getString(R.string.contractData_roomTyp_1),getString(R.string.contractData_roomTyp_2)}));
		initList(dialogItemAdapter);
		
		FenrovexAdapter fenrovexAdapter = new FenrovexAdapter(this);
		fenrovexAdapter.add(new CheckBoxItem(getString(R.string.contractData_item_4),contractData.isHasChiefMedicalTreatment(),contractData,getString(R.string.CONTRACTDATA_HAS_CHIEF_MEDICAL_TREATMENT)));
		fenrovexAdapter.add(new CheckBoxItem(getString(R.string.contractData_item_5),contractData.isHasTherapyServices(),contractData,getString(R.string.CONTRACTDATA_HAS_THERAPY_SERVICES)));
		fenrovexAdapter.add(new CheckBoxItem(getString(R.string.contractData_item_6),contractData.isHasForeignInsurance(),contractData,getString(R.string.CONTRACTDATA_HAS_FOREIGN_INSURANCE)));
		fenrovexAdapter.add(new CheckBoxItem(getString(R.string.contractData_item_7),contractData.isHasCureInsuranceCoverage(),contractData,getString(R.string.CONTRACTDATA_HAS_CURE_INSURANCE_COVERAGE)));
		initList(fenrovexAdapter);
    }
    @Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Ignores request and result codes and rebuilds the screen on any return.
		refresh();
	}
    @Override
	public void refresh(){
		super.refresh();
		initContent();
	}
}
