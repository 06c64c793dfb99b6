/*
 * Shows and edits the dental status of the family member held by mediApp. initContent inflates a
 * layout with four quadrant containers and fills each from the matching tooth list of the
 * DentalStatus. Each tooth item shows its number and status. Tapping a status opens a dialog with
 * a DentalStatusPicker, using the upper or lower jaw drawable. OK writes the chosen value into the
 * Tooth and the TextView, then hands the tooth to updateData. The picker is kept in a field so the
 * dialog's OK handler can read the value that was picked.
 */
package de.fenrovex.mediapp;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import de.fenrovex.mediapp.activity.FenrovexActivity;
import de.fenrovex.mediapp.data.DentalStatus;
import de.fenrovex.mediapp.data.Tooth;
import de.fenrovex.mediapp.util.DentalStatusPicker;

import java.util.List;

public class DentalStatusActivity extends FenrovexActivity {

	/**
	 * Loaded once in onCreate; the click handlers later test which quadrant list contains a tooth
	 * against this same object.
	 */
	private DentalStatus dentalStatus;
	/**
	 * Replaced on every status tap, so it always refers to the picker of the dialog opened last.
	 */
	private DentalStatusPicker dentalStatusPicker;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setTitle(R.string.dental_status_titel);
		
		this.dentalStatus = this.mediApp.getFamilyMember().getMedicaldata()
				.getDentalStatus();

		initContent();
	}

	private void initContent() {

		View dentalStatusView = inflater.inflate(R.layout.dental_status_layout,
				null);

		LinearLayout rightTop = (LinearLayout) dentalStatusView
				.findViewById(R.id.dental_status_layout_ll_right_top);
		LinearLayout rightBottom = (LinearLayout) dentalStatusView
				.findViewById(R.id.dental_status_layout_ll_right_bottom);
		LinearLayout leftTop = (LinearLayout) dentalStatusView
				.findViewById(R.id.dental_status_layout_ll_left_top);
		LinearLayout leftBottom = (LinearLayout) dentalStatusView
				.findViewById(R.id.dental_status_layout_ll_left_bottom);

		initLinearLayout(rightTop, this.dentalStatus.getRightTopTeeth());
		initLinearLayout(rightBottom, this.dentalStatus.getRightBottomTeeth());
		initLinearLayout(leftTop, this.dentalStatus.getLeftTopTeeth());
		initLinearLayout(leftBottom, this.dentalStatus.getLeftBottomTeeth());

		this.fenrovexContentLayout.addView(dentalStatusView);

	}

	private void initLinearLayout(LinearLayout linearLayout,
			List<Tooth> teeth) {

		// One params object is shared by every item in the quadrant; weight 1 on each gives all
		// tooth items an equal share of the row.
		LinearLayout.LayoutParams layParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.MATCH_PARENT);
		layParams.weight = 1;

		// Walks the list backwards, so the last tooth is added first; for eight teeth, index 7 is
		// placed first and index 0 last.
		for (int i = teeth.size() - 1; i >= 0; i--) {

			final Tooth tooth = teeth.get(i);

			View dentalStatusItem = inflater.inflate(
					R.layout.dental_status_item, null);

			TextView number = (TextView) dentalStatusItem
					.findViewById(R.id.dental_status_item_number);
			TextView status = (TextView) dentalStatusItem
					.findViewById(R.id.dental_status_item_status);

			number.setText(tooth.getNumber());
			
			// An empty status leaves the status view with the text it has from the item layout.
			if(!tooth.getStatus().equals("")){
				
				status.setText(tooth.getStatus());
			}

			initStatusClickListener(status, tooth);
			
			linearLayout.addView(dentalStatusItem, layParams);
		}

	}

	private void initStatusClickListener(final TextView status,
			final Tooth tooth) {

		status.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				dentalStatusPicker = null;

				// Jaw is chosen by list membership: a tooth in neither top list gets the lower jaw
				// picker.
				if (dentalStatus.getRightTopTeeth().contains(tooth)
						|| dentalStatus.getLeftTopTeeth().contains(tooth)) {
					dentalStatusPicker = new DentalStatusPicker(
							DentalStatusActivity.this, R.drawable.upper_jaw);
				} else {
					dentalStatusPicker = new DentalStatusPicker(
							DentalStatusActivity.this, R.drawable.lower_jaw);
				}

				// Preselects the tooth's current status so the picker opens on the stored value.
				dentalStatusPicker.setValue(tooth.getStatus());

				AlertDialog.Builder builder = new AlertDialog.Builder(
						DentalStatusActivity.this);
				
				builder.setTitle(getDialogTitle(tooth));
				builder.setView(dentalStatusPicker.getView());
				builder.setPositiveButton(R.string.dialog_item_button_ok,
						new DialogInterface.OnClickListener() {

							public void onClick(DialogInterface dialog,
									int which) {
								tooth.setStatus(dentalStatusPicker.getValue());
								status.setText(tooth.getStatus());
								updateData(tooth);
							}

						});
				// A null listener makes cancel only close the dialog, leaving the tooth and its
				// text unchanged.
				builder.setNegativeButton(R.string.dialog_item_button_cancel,
						null);
				builder.show();
			}

		});
		
	}

	/**
	 * Builds e.g. "<upper jaw> <right> - <tooth> 18" for tooth 18 in the right top list.
	 */
	private String getDialogTitle(Tooth tooth) {
		
		String title;
		
		if (dentalStatus.getRightTopTeeth().contains(tooth)
				|| dentalStatus.getLeftTopTeeth().contains(tooth)) {
			
			title = getString(R.string.dental_status_upper_jaw);
			
				if (dentalStatus.getRightTopTeeth().contains(tooth)) {
					
					title += " " + getString(R.string.right);
				}

				else {

					title += " " + getString(R.string.left);
				}
		}
		
		else {
			
			title = getString(R.string.dental_status_lower_jaw);
			
				// A tooth in no quadrant list falls through both checks and is titled lower jaw,
				// left.
				if (dentalStatus.getRightBottomTeeth().contains(tooth)) {
					
					title += " " + getString(R.string.right);
				}

				else {

					title += " " + getString(R.string.left);
				}
			
		}
		
		return title + " - " + getString(R.string.dental_status_tooth)
				+ " " + tooth.getNumber();
	}
}
