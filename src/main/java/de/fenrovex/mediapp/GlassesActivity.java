/*
 * Edits one pair of glasses from the current family member's medical data, picked by the list
 * index passed in the intent under the Glasses class name. onCreate builds a table of left and
 * right measurements, then the detail rows and one navigation row. Each field opens a dialog whose
 * OK button writes the value into the shared glasses object, updates its view and calls
 * updateData, so every confirmed edit is stored at once. Sphere, cylinder and addition use a
 * decimal picker, while axis and pd use a numeric text dialog. Delete removes the glasses from the
 * list and the data and closes the screen.
 */
package de.fenrovex.mediapp;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.InputType;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import de.fenrovex.mediapp.activity.FenrovexActivity;
import de.fenrovex.mediapp.adapter.FenrovexAdapter;
import de.fenrovex.mediapp.adapter.DialogItemAdapter;
import de.fenrovex.mediapp.data.Glasses;
import de.fenrovex.mediapp.model.InputDialogItem;
import de.fenrovex.mediapp.model.NavigationItem;
import de.fenrovex.mediapp.model.PickDialogItem;
import de.fenrovex.mediapp.util.DecimalNumbersPicker;
import de.fenrovex.mediapp.util.PassIntent;

import java.util.List;

public class GlassesActivity extends FenrovexActivity {

	/**
	 * Holds the mark, buy date, glass and frame rows. Each row gets the glasses object and its own
	 * string resource besides its label.
	 */
	private DialogItemAdapter dialogItemAdapter;
	private FenrovexAdapter fenrovexAdapter;
	private ImageButton removeGlasses;
	/**
	 * Replaced on every picker click. The OK listener reads this field when it is pressed, so it
	 * uses the picker made for the dialog that was opened last.
	 */
	private DecimalNumbersPicker decimalNumbersPicker;
	private View glassesItem;
	private LinearLayout.LayoutParams glassItemLayParams;
	/**
	 * The ten cells of the measurement table, from initGlassesItem. Listeners compare a clicked
	 * view's id with these to tell which field to edit.
	 */
	private TextView sphereLeft, sphereRight, cylinderLeft, cylinderRight,
			axisLeft, axisRight, additionLeft, additionRight, pdLeft, pdRight;

	private Glasses glasses;
	private List<Glasses> glassesList;

	/**
	 * Position of the edited glasses in glassesList, or -1 when the intent carries no index. In
	 * that case glasses is left null. It is also handed on to the navigation row.
	 */
	private int glassesIndex;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setTitle(R.string.glasses_overview_title);

		// This is the list held by the medical data, not a copy made here, so a removal in the
		// delete dialog changes what the overview screen rebuilds from.
		glassesList = this.mediApp.getFamilyMember().getMedicaldata()
				.getGlassesList();

		glassesIndex = getIntent().getIntExtra(Glasses.class.getName(), -1);
		if (glassesIndex != -1)
			glasses = glassesList.get(glassesIndex);

		// initGlassesItem must run first: initContent adds the inflated table and its layout
		// params to the content layout.
		initGlassesItem();
		initContent();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.menu_delete, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Handle item selection
		switch (item.getItemId()) {
		case R.id.action_delete:
			showDeleteDialog();
			return true;
		default:
			return super.onOptionsItemSelected(item);
		}
	}

	/**
	 * Adds the four detail rows, then the measurement table, then the navigation row, so the table
	 * sits between the two lists. refresh calls it again to rebuild everything.
	 */
	private void initContent() {
		// init details
		this.dialogItemAdapter = new DialogItemAdapter(this);

		this.dialogItemAdapter.add(new InputDialogItem(dialogItemAdapter,
				getString(R.string.glasses_overview_mark_th), this.glasses
						.getMark(), this.glasses,
				getString(R.string.GLASSES_SET_MARK), InputDialogItem.INPUT_TYPE_TEXT));

		// Only the buy date uses a date picker. Mark, glass and frame are plain text inputs.
		this.dialogItemAdapter.add(new PickDialogItem(dialogItemAdapter,
				getString(R.string.glasses_buy_date), this.glasses.getBuyDate(),
				this.glasses, getString(R.string.GLASSES_SET_BUY_DATE),
				PickDialogItem.PICK_TYPE_DATE_TYPE));

		this.dialogItemAdapter.add(new InputDialogItem(dialogItemAdapter,
				getString(R.string.glasses_glass), this.glasses.getGlass(),
				this.glasses, getString(R.string.GLASSES_SET_GLASS), InputDialogItem.INPUT_TYPE_TEXT));

		this.dialogItemAdapter.add(new InputDialogItem(dialogItemAdapter,
				getString(R.string.glasses_frame), this.glasses.getFrame(),
				this.glasses, getString(R.string.GLASSES_SET_FRAME), InputDialogItem.INPUT_TYPE_TEXT));

		this.initList(dialogItemAdapter);

		this.fenrovexContentLayout.addView(glassesItem, this.glassItemLayParams);

		// init navigation
		this.fenrovexAdapter = new FenrovexAdapter(this);
		// The PassIntent carries glassesIndex, so the screen it opens can find the same glasses in
		// the list.
		this.fenrovexAdapter.add(new NavigationItem(getString(R.string.glasses_pass), new PassIntent(this,
				getString(R.string.glasses_pass), this.glassesIndex), this, 0));

		this.initList(fenrovexAdapter);
	}

	private void initGlassesItem() {
		// Get components from the glasses item
		this.glassesItem = inflater.inflate(R.layout.glasses_table, null);

		this.sphereLeft = (TextView) glassesItem
				.findViewById(R.id.glasses_item_sphere_left);
		this.sphereRight = (TextView) glassesItem
				.findViewById(R.id.glasses_item_sphere_right);
		this.cylinderLeft = (TextView) glassesItem
				.findViewById(R.id.glasses_item_cylinder_left);
		this.cylinderRight = (TextView) glassesItem
				.findViewById(R.id.glasses_item_cylinder_right);
		this.axisLeft = (TextView) glassesItem
				.findViewById(R.id.glasses_item_axis_left);
		this.axisRight = (TextView) glassesItem
				.findViewById(R.id.glasses_item_axis_right);
		this.additionLeft = (TextView) glassesItem
				.findViewById(R.id.glasses_item_addition_left);
		this.additionRight = (TextView) glassesItem
				.findViewById(R.id.glasses_item_addition_right);
		this.pdLeft = (TextView) glassesItem
				.findViewById(R.id.glasses_item_pd_left);
		this.pdRight = (TextView) glassesItem
				.findViewById(R.id.glasses_item_pd_right);

		// Fill the table with the stored values
		this.sphereLeft.setText(this.glasses.getSphereLeft());
		this.sphereRight.setText(this.glasses.getSphereRight());
		this.cylinderLeft.setText(this.glasses.getCylinderLeft());
		this.cylinderRight.setText(this.glasses.getCylinderRight());
		// The degree sign is added only to a non-empty axis, so an empty axis shows nothing
		// instead of a lone "°".
		if (!this.glasses.getAxisLeft().equals(""))
			this.axisLeft.setText(this.glasses.getAxisLeft() + "°");
		if (!this.glasses.getAxisRight().equals(""))
			this.axisRight.setText(this.glasses.getAxisRight() + "°");
		this.additionLeft.setText(this.glasses.getAdditionLeft());
		this.additionRight.setText(this.glasses.getAdditionRight());
		this.pdLeft.setText(this.glasses.getPdLeft());
		this.pdRight.setText(this.glasses.getPdRight());

		// Set click listeners
		this.sphereLeft.setOnClickListener(this.pickTextViewClickListener);
		this.sphereRight.setOnClickListener(this.pickTextViewClickListener);
		this.cylinderLeft.setOnClickListener(this.pickTextViewClickListener);
		this.cylinderRight.setOnClickListener(this.pickTextViewClickListener);
		this.axisLeft.setOnClickListener(this.inputTextViewClickListener);
		this.axisRight.setOnClickListener(this.inputTextViewClickListener);
		this.additionLeft.setOnClickListener(this.pickTextViewClickListener);
		this.additionRight.setOnClickListener(this.pickTextViewClickListener);
		this.pdLeft.setOnClickListener(this.inputTextViewClickListener);
		this.pdRight.setOnClickListener(this.inputTextViewClickListener);

		// Set Layout params
		this.glassItemLayParams = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.MATCH_PARENT);
		// Leaves 20 pixels above and below the table, between the detail and navigation lists.
		this.glassItemLayParams.setMargins(0, 20, 0, 20);
	}

	private void showDeleteDialog() {
		// Prepare dialog
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		// Only a positive button is set here. Any other button comes from prepareDeleteDialog.
		prepareDeleteDialog(builder, R.string.dialog_delete_message);

		// Set listener
		builder.setPositiveButton(R.string.dialog_item_button_yes,
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// The glasses is removed from the shared list before its data is deleted.
						// finish then returns to the caller, and the overview rebuilds its rows in
						// onActivityResult.
						glassesList.remove(glasses);
						deleteData(glasses);

						finish();
					}
				});

		// Show dialog
		builder.show();
	}

	/**
	 * Shared by the four axis and pd cells. The branch taken depends on the clicked view's id, and
	 * each branch sets its own title, start value and OK action.
	 */
	private final View.OnClickListener inputTextViewClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			AlertDialog.Builder inputDialog = new AlertDialog.Builder(
					GlassesActivity.this);

			if (v.getId() == axisLeft.getId()) {
				// Axis is prefilled from the stored value, not the cell, because the cell carries
				// a degree sign. For example, a stored "90" shows as "90°" but the dialog starts
				// with "90".
				prepareInputDialog(inputDialog, getString(R.string.glasses_axis)
						+ " " + getString(R.string.left), glasses
						.getAxisLeft());
				inputDialog.setPositiveButton(R.string.dialog_item_button_ok,
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int whichButton) {
								glasses.setAxisLeft(inputDialogEditText.getText()
										.toString());
								// Keeps the same rule as the initial fill: the degree sign appears
								// only when the axis is non-empty.
								axisLeft.setText(glasses.getAxisLeft().equals("") ? "" : glasses.getAxisLeft() + "°");

								updateData(glasses);
							}
						});
			} else if (v.getId() == axisRight.getId()) {
				prepareInputDialog(inputDialog, getString(R.string.glasses_axis)
						+ " " + getString(R.string.right), glasses
						.getAxisRight());
				inputDialog.setPositiveButton(R.string.dialog_item_button_ok,
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int whichButton) {
								glasses.setAxisRight(inputDialogEditText.getText()
										.toString());
								axisRight.setText(glasses.getAxisRight().equals("") ? "" : glasses.getAxisRight() + "°");

								updateData(glasses);
							}
						});
			} else if (v.getId() == pdLeft.getId()) {
				// pd cells show the stored value unchanged, so their text can be used as the start
				// value.
				prepareInputDialog(inputDialog,
						getString(R.string.glasses_pd) + " "
								+ getString(R.string.left),
						pdLeft.getText());
				inputDialog.setPositiveButton(R.string.dialog_item_button_ok,
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int whichButton) {
								glasses.setPdLeft(inputDialogEditText.getText()
										.toString());
								pdLeft.setText(glasses.getPdLeft());

								updateData(glasses);
							}
						});
			} else if (v.getId() == pdRight.getId()) {
				prepareInputDialog(inputDialog,
						getString(R.string.glasses_pd) + " "
								+ getString(R.string.right),
						pdRight.getText());
				inputDialog.setPositiveButton(R.string.dialog_item_button_ok,
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int whichButton) {
								glasses.setPdRight(inputDialogEditText
										.getText().toString());
								pdRight.setText(glasses.getPdRight());

								updateData(glasses);
							}
						});
			}
			// Set after the branch, so all four input dialogs accept only numbers with a decimal
			// point.
			inputDialogEditText.setInputType(InputType.TYPE_CLASS_NUMBER
					| InputType.TYPE_NUMBER_FLAG_DECIMAL);
			inputDialog.show();
		}
	};

	/**
	 * Shared by the sphere, cylinder and addition cells. A new picker is built for each click and
	 * shown as the dialog's view.
	 */
	private final View.OnClickListener pickTextViewClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			final int id = v.getId();
			decimalNumbersPicker = null;
			final AlertDialog.Builder decimalPickerDialog = new AlertDialog.Builder(
					GlassesActivity.this);
			String currentValue = "";
			String dialogTitel = "";

			// Addition builds its picker with the flag false. Sphere and cylinder use true.
			if (id == additionLeft.getId() || id == additionRight.getId()) {
				decimalNumbersPicker = new DecimalNumbersPicker(
						GlassesActivity.this, false);
				if (id == additionLeft.getId()) {
					currentValue = additionLeft.getText().toString();
					dialogTitel = getString(R.string.glasses_addition) + " "
							+ getString(R.string.left);
				} else {
					currentValue = additionRight.getText().toString();
					dialogTitel = getString(R.string.glasses_addition) + " "
							+ getString(R.string.right);
				}

				decimalPickerDialog.setPositiveButton(
						R.string.dialog_item_button_ok,
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int whichButton) {
								if (id == additionLeft.getId()) {
									glasses.setAdditionLeft(decimalNumbersPicker
											.getValue());
									additionLeft
											.setText(glasses.getAdditionLeft());
								} else {
									glasses.setAdditionRight(decimalNumbersPicker
											.getValue());
									additionRight
											.setText(glasses.getAdditionRight());
								}
								updateData(glasses);
							}
						});
			} else {
				decimalNumbersPicker = new DecimalNumbersPicker(
						GlassesActivity.this, true);
				if (id == sphereLeft.getId()) {
					currentValue = sphereLeft.getText().toString();
					dialogTitel = getString(R.string.glasses_sphere) + " "
							+ getString(R.string.left);
				} else if (id == sphereRight.getId()) {
					currentValue = sphereRight.getText().toString();
					dialogTitel = getString(R.string.glasses_sphere) + " "
							+ getString(R.string.right);
				} else if (id == cylinderLeft.getId()) {
					currentValue = cylinderLeft.getText().toString();
					dialogTitel = getString(R.string.glasses_cylinder) + " "
							+ getString(R.string.left);
				} else {
					currentValue = cylinderRight.getText().toString();
					dialogTitel = getString(R.string.glasses_cylinder) + " "
							+ getString(R.string.right);
				}

				decimalPickerDialog.setPositiveButton(
						R.string.dialog_item_button_ok,
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int whichButton) {
								// Compares against the id captured when the dialog opened, not the
								// view clicked later.
								if (id == sphereLeft.getId()) {
									glasses.setSphereLeft(decimalNumbersPicker
											.getValue());
									sphereLeft
											.setText(glasses.getSphereLeft());
								} else if (id == sphereRight.getId()) {
									glasses.setSphereRight(decimalNumbersPicker
											.getValue());
									sphereRight.setText(glasses
											.getSphereRight());
								} else if (id == cylinderLeft.getId()) {
									glasses.setCylinderLeft(decimalNumbersPicker
											.getValue());
									cylinderLeft.setText(glasses
											.getCylinderLeft());
								} else {
									glasses.setCylinderRight(decimalNumbersPicker
											.getValue());
									cylinderRight.setText(glasses
											.getCylinderRight());
								}
								updateData(glasses);
							}
						});
			}
			// The picker starts at the cell's current text, for example "-1.25" for a sphere.
			decimalNumbersPicker.setValue(currentValue);
			// Cancel has no listener: the dialog closes and nothing is stored.
			decimalPickerDialog.setNegativeButton(
					R.string.dialog_item_button_cancel, null);

			decimalPickerDialog.setView(decimalNumbersPicker.getView());

			decimalPickerDialog.setTitle(dialogTitel);
			decimalPickerDialog.show();
		}
	};

	/**
	 * Refreshes after any result, whatever its request or result code.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode,
			Intent data) {
		refresh();
	}

	@Override
	public void refresh() {
		super.refresh();

		initContent();
	}

	@Override
	protected void onDestroy() {
		// The adapters are released before the activity's own teardown runs.
		this.dialogItemAdapter = null;
		this.fenrovexAdapter = null;
		super.onDestroy();
	}
}
