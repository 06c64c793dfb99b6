/*
 * Shows a table of blood glucose readings, one row per day from today back to a stored first-call
 * date, with seven slots per day, and lets the user edit and export them. onCreate loads the
 * family member's stored days and builds one day object per calendar date. Stored days are reused
 * and gaps get new blank days, then a row is inflated for each. Editing runs through an action
 * mode: cells become clickable, each opens a dialog that writes into the in-memory reading, and
 * ending the mode saves, inserts or deletes days and rebuilds the rows. The export writes all
 * displayed days as semicolon-separated text and hands the file to a share chooser.
 */
package de.fenrovex.mediapp;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.view.ActionMode;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import de.fenrovex.mediapp.activity.FenrovexActivity;
import de.fenrovex.mediapp.data.BloodGlucose;
import de.fenrovex.mediapp.data.BloodGlucoseDay;
import de.fenrovex.mediapp.data.MedicalData;
import de.fenrovex.mediapp.util.FileHelper;
import de.keyboardsurfer.android.widget.crouton.Crouton;
import de.keyboardsurfer.android.widget.crouton.Style;

import java.io.File;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

public class BloodGlucoseActivity extends FenrovexActivity {
	/**
	 * Read by updateEditableItems for each row as it is built; set by the edit menu item and
	 * cleared when the action mode is destroyed.
	 */
	private boolean editable = false;
	/**
	 * Holds the action mode returned by startSupportActionMode; it is only assigned here.
	 */
	protected Object mEditMode;
	/**
	 * These seven cell fields are reassigned on every row inflation, so after initContent they
	 * refer to the cells of the last row built, which is the oldest day.
	 */
	private TextView breakfastBefore;
	private TextView breakfastAfter;
	private TextView dinnerBefore;
	private TextView dinnerAfter;
	private TextView supperBefore;
	private TextView supperAfter;
	private TextView night;
	private SharedPreferences settings;
	/**
	 * Midnight of the stored first-call date, or the moment of the call if no parsable date is
	 * stored; lower bound for the rows.
	 */
	private Calendar firstCallDate;
	/**
	 * Starts at the current moment and is moved back one day per row by initBloodGlucoseDays, so
	 * after that call it no longer holds today.
	 */
	private Calendar currentDate;
	/**
	 * Days already stored for this family member; searched by date, changed when edit mode ends,
	 * and checked before export is allowed.
	 */
	private List<BloodGlucoseDay> bloodGlucoseDaysList;
	/**
	 * Every displayed day, newest first, mixing stored day objects with new blank ones; rows,
	 * saving and export all iterate this list.
	 */
	private List<BloodGlucoseDay> bloodGlucoseDays;
	/**
	 * One shared pattern both formats row dates and parses the stored first-call date, so stored
	 * day dates must use the same pattern to be matched by getBloodGlucoseDay.
	 */
	private static SimpleDateFormat dateFormater = new SimpleDateFormat(
			"dd.MM.yyyy");
	private MedicalData medicaldata;
	/**
	 * Dialog widgets are replaced on each showBloodGlucoseDialog call; the OK listener reads
	 * whichever dialog was opened last.
	 */
	private View dialogLayout;
	private EditText glucose;
	private EditText carbohydrate;
	private EditText insulin;
	private RelativeLayout topBar;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setTitle(R.string.blood_glucose_titel);
		// Padding is removed so rows span the full width of the content area.
		fenrovexContentLayout.setPadding(0, 0, 0, 0);
		fenrovexContentLayout.setBackgroundColor(Color.WHITE);
		topBar = (RelativeLayout) findViewById(R.id.fenrovex_layout_top_bar);
		medicaldata = mediApp.getFamilyMember().getMedicaldata();
		bloodGlucoseDaysList = medicaldata.getBloodGlucoseDaysList();
		bloodGlucoseDays = new ArrayList<BloodGlucoseDay>();
		// The column header goes into the top bar, not the content layout, so it does not count
		// toward the child count used for alternating row colours.
		View tableHeader = inflater.inflate(R.layout.blood_glucose_table_header, null);
		topBar.addView(tableHeader);
		currentDate = Calendar.getInstance();
		// Order matters: the first-call date must be known before the day list is built, and the
		// day list before rows are inflated.
		initFirstCallDate();
		initBloodGlucoseDays();
		initContent();
	}

	

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.menu_blood_glucose, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean result = true;
		switch (item.getItemId()) {
		case R.id.action_edit:
			// Starting the action mode alone does not enable the cells; refresh rebuilds every row
			// while editable is true, so each row enables its own cells as it is created.
			mEditMode = startSupportActionMode(mEditModeCallback);
			editable = true;
			updateEditableItems();
			refresh();
			break;
		case R.id.action_tocsv:
			// The check is against stored days, not the displayed list, which always holds at
			// least today.
			if (bloodGlucoseDaysList.size() != 0)
				toCsv();
			else
				Crouton.makeText(this, getString(R.string.no_blood_glucose_values), Style.ALERT).show();
			break;
		default:
			result = super.onOptionsItemSelected(item);
			break;

		}
		return result;
	}

	private void initContent() {

		// Inflates one row per displayed day in list order, so the newest day is at the top.
		for (BloodGlucoseDay bloodGlucoseDay : bloodGlucoseDays)
			initBloodGlucoseItem(bloodGlucoseDay);

	}

	private void initBloodGlucoseItem(BloodGlucoseDay bloodGlucoseDay) {
		View blood_glucose_item = inflater.inflate(R.layout.blood_glucose_item,
				null);

		TextView dayAndMonth = (TextView) blood_glucose_item
				.findViewById(R.id.blood_glucose_day_and_month);
		TextView year = (TextView) blood_glucose_item
				.findViewById(R.id.blood_glucose_year);
		breakfastBefore = (TextView) blood_glucose_item
				.findViewById(R.id.blood_glucose_breakfast_before);
		breakfastAfter = (TextView) blood_glucose_item
				.findViewById(R.id.blood_glucose_breakfast_after);
		dinnerBefore = (TextView) blood_glucose_item
				.findViewById(R.id.blood_glucose_dinner_before);
		dinnerAfter = (TextView) blood_glucose_item
				.findViewById(R.id.blood_glucose_dinner_after);
		supperBefore = (TextView) blood_glucose_item
				.findViewById(R.id.blood_glucose_supper_before);
		supperAfter = (TextView) blood_glucose_item
				.findViewById(R.id.blood_glucose_supper_after);
		night = (TextView) blood_glucose_item
				.findViewById(R.id.blood_glucose_night);

		// Dates use the pattern dd.MM.yyyy, so the first five characters give day and month and
		// the text from index 6 gives the four-digit year.
		dayAndMonth.setText(bloodGlucoseDay.getDate().substring(0, 5));
		year.setText(bloodGlucoseDay.getDate().substring(6));

		// Alternates backgrounds by the number of children already present: with none the first
		// row is white, the second light grey, the third white again.
		if (fenrovexContentLayout.getChildCount() % 2 == 0)
			blood_glucose_item.setBackgroundColor(Color.WHITE);
		else
			blood_glucose_item.setBackgroundColor(Color.parseColor("#30BEBEBE"));
		// Applies the current edit state to this row's cells, which the fields now point at.
		updateEditableItems();

		// Indexes 0 to 6 map to the seven cells in the fixed order before and after breakfast,
		// dinner and supper, then night; the list must hold at least seven readings or get throws.
		initBloodGlucoseTextView(breakfastBefore,
				bloodGlucoseDay.getBloodGlucoseList().get(0));
		initBloodGlucoseTextView(breakfastAfter, bloodGlucoseDay
				.getBloodGlucoseList().get(1));
		initBloodGlucoseTextView(dinnerBefore,
				bloodGlucoseDay.getBloodGlucoseList().get(2));
		initBloodGlucoseTextView(dinnerAfter,
				bloodGlucoseDay.getBloodGlucoseList().get(3));
		initBloodGlucoseTextView(supperBefore,
				bloodGlucoseDay.getBloodGlucoseList().get(4));
		initBloodGlucoseTextView(supperAfter,
				bloodGlucoseDay.getBloodGlucoseList().get(5));
		initBloodGlucoseTextView(night, bloodGlucoseDay.getBloodGlucoseList()
				.get(6));

		fenrovexContentLayout.addView(blood_glucose_item);
	}

	/**
	 * Acts only on the cells of the most recently inflated row; other rows get their state when
	 * they are built. Disabled cells do not receive clicks, so the dialog opens only in edit mode.
	 */
	private void updateEditableItems() {
		if (editable) {
			breakfastBefore.setEnabled(true);
			breakfastAfter.setEnabled(true);
			dinnerBefore.setEnabled(true);
			dinnerAfter.setEnabled(true);
			supperBefore.setEnabled(true);
			supperAfter.setEnabled(true);
			night.setEnabled(true);
		} else {
			breakfastBefore.setEnabled(false);
			breakfastAfter.setEnabled(false);
			dinnerBefore.setEnabled(false);
			dinnerAfter.setEnabled(false);
			supperBefore.setEnabled(false);
			supperAfter.setEnabled(false);
			night.setEnabled(false);
		}
	}

	private void initBloodGlucoseTextView(final TextView textView,
			final BloodGlucose bloodGlucose) {

		// Only the glucose value is shown in the cell; carbohydrate and insulin appear only in the
		// dialog and the export.
		textView.setText(bloodGlucose.getGlucose().toString());
		textView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Captures this cell and reading, so the dialog edits the right slot even though
				// the activity fields have moved on to later rows.
				showBloodGlucoseDialog(textView, bloodGlucose);
			}
		});
	}

	private void showBloodGlucoseDialog(final TextView textView,
			final BloodGlucose bloodGlucose) {
		dialogLayout = inflater.inflate(R.layout.blood_glucose_dialog_layout,
				null);
		glucose = (EditText) dialogLayout
				.findViewById(R.id.blood_glucose_dialog_glucose);
		carbohydrate = (EditText) dialogLayout
				.findViewById(R.id.blood_glucose_dialog_carbohydrate);
		insulin = (EditText) dialogLayout
				.findViewById(R.id.blood_glucose_dialog_insulin);
		glucose.setText(bloodGlucose.getGlucose());
		carbohydrate.setText(bloodGlucose.getCarbohydrate());
		insulin.setText(bloodGlucose.getInsulin());
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle(R.string.medicalData_blood_glucose);
		// Cancel has no listener, so closing the dialog this way leaves the reading unchanged.
		builder.setNegativeButton(R.string.dialog_item_button_cancel, null);
		builder.setPositiveButton(R.string.dialog_item_button_ok,
				new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						// Values go only into the in-memory reading; they reach the database when
						// the action mode ends and updateBloodGlucoseDays runs.
						bloodGlucose.setGlucose(glucose.getText().toString());
						bloodGlucose.setCarbohydrate(carbohydrate.getText()
								.toString());
						bloodGlucose.setInsulin(insulin.getText().toString());
						textView.setText(glucose.getText());

					}
				});
		builder.setView(dialogLayout);
		builder.show();
	}

	private void initBloodGlucoseDays() {
		// A do-while, so today is always added even if the first-call date lies after the current
		// moment. Comparison uses full timestamps: at 10:00 with a stored date two days back,
		// parsed to midnight, rows are made for today, yesterday and two days ago; the next step
		// lands at 10:00 three days back, which is earlier, and ends the loop.
		do {
			String date = dateFormater.format(currentDate.getTime());

			BloodGlucoseDay bloodGlucoseDay = getBloodGlucoseDay(date);
			// No stored day for this date, so a blank one is created; it is only stored once it
			// gets a value.
			if (bloodGlucoseDay == null) {
				bloodGlucoseDay = new BloodGlucoseDay(date);
			}
			bloodGlucoseDays.add(bloodGlucoseDay);
			currentDate.add(Calendar.DAY_OF_MONTH, -1);

		} while (currentDate.compareTo(firstCallDate) >= 0);

	}

	private void initFirstCallDate() {
		firstCallDate = Calendar.getInstance();
		settings = getSharedPreferences(getString(R.string.PREFS_NAME),
				MODE_PRIVATE);
		try {
			// If the key is missing or the stored text does not match the pattern, parse throws;
			// the exception is logged and firstCallDate keeps the moment of the call, giving a
			// single row for today.
			Date date = dateFormater.parse(settings.getString(
					getString(R.string.FIRST_CALL_DATE_KEY), ""));
			firstCallDate.setTime(date);
		} catch (ParseException e) {
			e.printStackTrace();
		}

	}

	/**
	 * Edit mode has no menu items of its own; its only effect comes from closing it.
	 */
	private ActionMode.Callback mEditModeCallback = new ActionMode.Callback() {
		@Override
		public boolean onCreateActionMode(ActionMode mode, Menu menu) {
			return true;
		}

		@Override
		public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
			// Returning false means the mode's menu is left unchanged on prepare.
			return false;
		}

		@Override
		public boolean onActionItemClicked(ActionMode actionMode,
				MenuItem menuItem) {

			return false;
		}

		@Override
		public void onDestroyActionMode(ActionMode mode) {
			// Runs however the mode is closed, by its done button or by back, so leaving edit mode
			// always saves.
			onActionModeDoneClick();
		}

		public void onActionModeDoneClick() {
			editable = false;
			// Saving walks every displayed day, not only edited ones; updateBloodGlucoseDays
			// decides insert, update or delete per day.
			updateBloodGlucoseDays();
			// rebuilds every row disabled, not only the last one the fields point at
			refresh();
		}
	};

	private void toCsv() {
		// The header has a date column followed by glucose, carbohydrate and insulin columns for
		// each of the seven slots, 22 columns in all, in the same slot order as the row cells.
		String csv = getString(R.string.date) + ";"
				+ getString(R.string.blood_glucose_before) + " Fruehstueck "
				+ getString(R.string.blood_glucose_csv_glucose) + ";"
				+ getString(R.string.blood_glucose_before) + " Fruehstueck "
				+ getString(R.string.blood_glucose_csv_carbohydrate) + ";"
				+ getString(R.string.blood_glucose_before) + " Fruehstueck "
				+ getString(R.string.blood_glucose_csv_insulin) + ";"
				+ getString(R.string.blood_glucose_after) + " Fruehstueck "
				+ getString(R.string.blood_glucose_csv_glucose) + ";"
				+ getString(R.string.blood_glucose_after) + " Fruehstueck "
				+ getString(R.string.blood_glucose_csv_carbohydrate) + ";"
				+ getString(R.string.blood_glucose_after) + " Fruehstueck "
				+ getString(R.string.blood_glucose_csv_insulin) + ";"
				+ getString(R.string.blood_glucose_before) + " "
				+ getString(R.string.blood_glucose_dinner) + " "
				+ getString(R.string.blood_glucose_csv_glucose) + ";"
				+ getString(R.string.blood_glucose_before) + " "
				+ getString(R.string.blood_glucose_dinner) + " "
				+ getString(R.string.blood_glucose_csv_carbohydrate) + ";"
				+ getString(R.string.blood_glucose_before) + " "
				+ getString(R.string.blood_glucose_dinner) + " "
				+ getString(R.string.blood_glucose_csv_insulin) + ";"
				+ getString(R.string.blood_glucose_after) + " "
				+ getString(R.string.blood_glucose_dinner) + " "
				+ getString(R.string.blood_glucose_csv_glucose) + ";"
				+ getString(R.string.blood_glucose_after) + " "
				+ getString(R.string.blood_glucose_dinner) + " "
				+ getString(R.string.blood_glucose_csv_carbohydrate) + ";"
				+ getString(R.string.blood_glucose_after) + " "
				+ getString(R.string.blood_glucose_dinner) + " "
				+ getString(R.string.blood_glucose_csv_insulin) + ";"
				+ getString(R.string.blood_glucose_before) + " "
				+ getString(R.string.blood_glucose_supper) + " "
				+ getString(R.string.blood_glucose_csv_glucose) + ";"
				+ getString(R.string.blood_glucose_before) + " "
				+ getString(R.string.blood_glucose_supper) + " "
				+ getString(R.string.blood_glucose_csv_carbohydrate) + ";"
				+ getString(R.string.blood_glucose_before) + " "
				+ getString(R.string.blood_glucose_supper) + " "
				+ getString(R.string.blood_glucose_csv_insulin) + ";"
				+ getString(R.string.blood_glucose_after) + " "
				+ getString(R.string.blood_glucose_supper) + " "
				+ getString(R.string.blood_glucose_csv_glucose) + ";"
				+ getString(R.string.blood_glucose_after) + " "
				+ getString(R.string.blood_glucose_supper) + " "
				+ getString(R.string.blood_glucose_csv_carbohydrate) + ";"
				+ getString(R.string.blood_glucose_after) + " "
				+ getString(R.string.blood_glucose_supper) + " "
				+ getString(R.string.blood_glucose_csv_insulin) + ";"
				+ getString(R.string.blood_glucose_night) + " "
				+ getString(R.string.blood_glucose_csv_glucose) + ";"
				+ getString(R.string.blood_glucose_night) + " "
				+ getString(R.string.blood_glucose_csv_carbohydrate) + ";"
				+ getString(R.string.blood_glucose_night) + " "
				+ getString(R.string.blood_glucose_csv_insulin) + "\n";
		// Each line is the date followed by three values per reading in list order; every
		// displayed day is written, blank ones included, newest first.
		for (BloodGlucoseDay bloodGlucoseDay : bloodGlucoseDays) {
			csv += bloodGlucoseDay.getDate();
			for (BloodGlucose bloodGlucose : bloodGlucoseDay
					.getBloodGlucoseList())
				csv += ";" + bloodGlucose.getGlucose() + ";"
						+ bloodGlucose.getCarbohydrate() + ";"
						+ bloodGlucose.getInsulin();
			csv += "\n";
		}
		// Saved under a fixed file name, which onDestroy uses to delete the file again.
		File file = FileHelper.saveFile(this, csv,getString(R.string.blood_glucose_csv_file_name));
		Intent sendIntent = new Intent(Intent.ACTION_SEND);
		sendIntent.setType("text/csv");
		// The receiving app gets a file URI pointing at the saved file.
		sendIntent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(file));
		sendIntent.putExtra(Intent.EXTRA_SUBJECT,
				"Meine " + getString(R.string.medicalData_blood_glucose));
		startActivity(Intent.createChooser(
				sendIntent,
				getString(R.string.medicalData_blood_glucose) + " "
						+ getString(R.string.send)));
	}

	/**
	 * Linear search over stored days comparing formatted date strings; returns the first match, or
	 * null if none.
	 */
	private BloodGlucoseDay getBloodGlucoseDay(String date) {
		BloodGlucoseDay result = null;
		for (BloodGlucoseDay bloodGlucoseDay : bloodGlucoseDaysList)
			if (bloodGlucoseDay.getDate().equals(date)) {
				result = bloodGlucoseDay;
				break;
			}
		return result;
	}

	/**
	 * Per day: with values and an ID other than -1 it is updated; with values and ID -1 it is
	 * inserted under this medical record and added to the stored list only if the insert succeeds,
	 * else a toast reports failure; with no values and an ID it is deleted and removed from the
	 * stored list. A blank day that was never stored is left alone.
	 */
	private void updateBloodGlucoseDays() {
		for (BloodGlucoseDay bloodGlucoseDay : bloodGlucoseDays) {
			if (hasValues(bloodGlucoseDay)) {
				if (bloodGlucoseDay.getID() != -1)
					updateData(bloodGlucoseDay);
				else {
					bloodGlucoseDay.setParentId(medicaldata.getID());
					if (databaseAdapter.insert(bloodGlucoseDay))
						bloodGlucoseDaysList.add(bloodGlucoseDay);
					else
						Toast.makeText(this, R.string.dialog_save_data_fail,
								Toast.LENGTH_SHORT).show();
				}
			} else if (bloodGlucoseDay.getID() != -1) {
				deleteData(bloodGlucoseDay);
				bloodGlucoseDaysList
						.remove(bloodGlucoseDay);
			}
		}
	}

	/**
	 * True as soon as any reading has a non-empty glucose, carbohydrate or insulin text; false
	 * when all readings are empty or the day has none.
	 */
	private boolean hasValues(BloodGlucoseDay bloodGlucoseDay) {
		boolean result = false;
		for (BloodGlucose bloodGlucose : bloodGlucoseDay.getBloodGlucoseList()) {
			if (!bloodGlucose.getGlucose().equals("")
					|| !bloodGlucose.getCarbohydrate().equals("")
					|| !bloodGlucose.getInsulin().equals("")) {
				result = true;
				break;
			}
		}
		return result;

	}

	@Override
	public void refresh() {
		super.refresh();
		// Rows are rebuilt from bloodGlucoseDays after the inherited refresh; the day list itself
		// is not recomputed.
		initContent();
	}

	@Override
	protected void onDestroy() {
		// Removes the exported file when the activity is destroyed.
		FileHelper.deleteFile(this,  getString(R.string.blood_glucose_csv_file_name));
		super.onDestroy();
	}

}
