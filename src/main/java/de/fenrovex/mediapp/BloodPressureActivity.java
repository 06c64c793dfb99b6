/*
 * Shows a month calendar grid in the top bar and, below it, the blood pressure readings stored for
 * the selected day, with dialogs to add, edit and delete readings and a menu action to share a day
 * as a CSV file. Dates are plain strings of the form day.month.year without zero padding, and
 * selectedDate links the calendar cells, the day lookup in getBloodPressureDay and the rows shown.
 * Adding a reading runs the time picker, then the values picker, then insertData and refresh.
 * refresh calls initContent, which rebuilds the rows for selectedDate. Each calendar adapter
 * builds its cell strings once, and every cell shows a pointer when its date has stored readings.
 */
package de.fenrovex.mediapp;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.text.format.DateFormat;
import android.util.Log;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import de.fenrovex.mediapp.activity.FenrovexActivity;
import de.fenrovex.mediapp.data.BloodPressure;
import de.fenrovex.mediapp.data.BloodPressureDay;
import de.fenrovex.mediapp.util.BloodPressureValuesPicker;
import de.fenrovex.mediapp.util.FileHelper;
import de.fenrovex.mediapp.util.TimePicker;
import de.keyboardsurfer.android.widget.crouton.Crouton;
import de.keyboardsurfer.android.widget.crouton.Style;

import java.io.File;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.List;
import java.util.Locale;
import java.util.StringTokenizer;

public class BloodPressureActivity extends FenrovexActivity implements View.OnClickListener {
	private final DateFormat dateFormatter = new DateFormat();
	/**
	 * Full month name followed by the four-digit year, used for the month header.
	 */
	private static final String month_year_template = "MMMM yyyy";

	private RelativeLayout topBar;
	private ImageButton addBloodPressureValue;
	private ImageButton toCSV;

	/**
	 * Holds the date of the shown month; month below is 1-based (1 to 12), unlike Calendar.MONTH.
	 */
	private Calendar calendar;
	private int month;
	private int year;
	private CalendarCellAdapter adapter;
	private GridView calendarView;
	private ImageButton prevMonth;
	private ImageButton nextMonth;
	private TextView currentMonth;

	private BloodPressureValuesPicker bloodPressureValuesPicker;
	private BloodPressureDay bloodPressureDay;
	private TimePicker timePicker;
	/**
	 * List of the family member's medical data; this activity adds and removes days in it
	 * directly, so the calendar pointers and lookups see the changes at once.
	 */
	private List<BloodPressureDay> bloodPressureDaysList;
	/**
	 * Key for the shown day, e.g. day 7 of the third month becomes "7.3." plus the year; it must
	 * match BloodPressureDay.getDate() and the calendar cell tags character for character.
	 */
	private String selectedDate;

	/**
	 * Every CSV written by toCsv is recorded here so onDestroy can delete it.
	 */
	private List<String> csvFileNames = new ArrayList<String>();

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setTitle(R.string.blood_pressure_titel);
		fenrovexContentLayout.setPadding(0, 0, 0, 0);
		topBar = (RelativeLayout) findViewById(R.id.fenrovex_layout_top_bar);
		bloodPressureDaysList = mediApp.getFamilyMember().getMedicaldata().getBloodPressureDaysList();
		// initCalendar must run first because it sets selectedDate, which initContent reads.
		initCalendar();
		initContent();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		final MenuInflater inflater = getMenuInflater();
		inflater.inflate(R.menu.menu_blood_pressure, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean back = true;
		switch (item.getItemId()) {
		// A null reading tells the time picker to start a new entry; the values picker follows
		// once the time is confirmed.
		case R.id.action_add:
			showTimePicker(null, null);
			break;
		case R.id.action_tocsv:
			// Only the selected day is exported; a missing or empty day shows an alert instead.
			bloodPressureDay = getBloodPressureDay(selectedDate);
			if (bloodPressureDay == null || bloodPressureDay.getBloodPressureList().size() == 0)
				Crouton.makeText(BloodPressureActivity.this, getString(R.string.no_blood_pressure_values), Style.ALERT).show();
			else
				toCsv(bloodPressureDay);
			break;
		default:
			back = super.onOptionsItemSelected(item);
		}
		return back;
	}

	/**
	 * Appends either one row per reading of the selected day or the introduction text; it only
	 * adds views, so it relies on whatever the base refresh does before it is called again.
	 */
	private void initContent() {
		bloodPressureDay = getBloodPressureDay(selectedDate);
		if (bloodPressureDay != null) {
			showBloodPressureValues();
		} else {
			introductionTextView.setText(R.string.blood_pressure_introduction_text);
			fenrovexContentLayout.addView(introductionTextView);
		}
	}

	private void initCalendar() {
		calendar = Calendar.getInstance(Locale.getDefault());
		// Calendar.MONTH is 0-based, hence the +1.
		selectedDate = calendar.get(Calendar.DAY_OF_MONTH) + "." + (calendar.get(Calendar.MONTH) + 1) + "." + calendar.get(Calendar.YEAR);
		month = calendar.get(Calendar.MONTH) + 1;
		year = calendar.get(Calendar.YEAR);

		View calendarLayout = inflater.inflate(R.layout.blood_pressure_calendar, null);
		prevMonth = (ImageButton) calendarLayout.findViewById(R.id.prevMonth);
		prevMonth.setOnClickListener(this);
		currentMonth = (TextView) calendarLayout.findViewById(R.id.currentMonth);
		currentMonth.setText(DateFormat.format(month_year_template, calendar.getTime()));
		nextMonth = (ImageButton) calendarLayout.findViewById(R.id.nextMonth);
		nextMonth.setOnClickListener(this);
		calendarView = (GridView) calendarLayout.findViewById(R.id.calendar);

		// The adapter fills its cells in its constructor, so changing the month means building a
		// new adapter.
		adapter = new CalendarCellAdapter(R.id.calendar_item_text, month, year);
		adapter.notifyDataSetChanged();
		calendarView.setAdapter(adapter);

		RelativeLayout.LayoutParams tableHeaderLayParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		topBar.addView(calendarLayout, tableHeaderLayParams);

	}

	/**
	 * Switches the grid to another month and keeps the same day number where the target month
	 * allows. Example: on day 31, moving to a 30-day month sets the 1st of that month, reads an
	 * actual maximum of 30, and selects day min(31, 30) = 30.
	 */
	private void setCalendarCellAdapterToDate(int month, int year) {
		adapter = new CalendarCellAdapter(R.id.calendar_item_text, month, year);
		int dayOfMonth = calendar.get(Calendar.DAY_OF_MONTH);
		// Setting day 1 first keeps a lenient Calendar from rolling a day such as 31 into the
		// following month when month and year change.
		calendar.set(year, month - 1, 1);
		// keep the day within the length of the target month
		calendar.set(Calendar.DAY_OF_MONTH, Math.min(dayOfMonth, calendar.getActualMaximum(Calendar.DAY_OF_MONTH)));
		selectedDate = calendar.get(Calendar.DAY_OF_MONTH) + "." + (calendar.get(Calendar.MONTH) + 1) + "." + calendar.get(Calendar.YEAR);
		currentMonth.setText(DateFormat.format(month_year_template, calendar.getTime()));
		adapter.notifyDataSetChanged();
		calendarView.setAdapter(adapter);
	}

	@Override
	public void onClick(View v) {
		// Previous wraps month 1 to 12 of the year before; next wraps month 12 to 1 of the year
		// after.
		if (v == prevMonth) {
			if (month <= 1) {
				month = 12;
				year--;
			} else {
				month--;
			}
			setCalendarCellAdapterToDate(month, year);
		}
		if (v == nextMonth) {
			if (month > 11) {
				month = 1;
				year++;
			} else {
				month++;
			}
			setCalendarCellAdapterToDate(month, year);
		}
		// Runs after either button so the rows match the new selectedDate.
		refresh();
	}

	/**
	 * Each row receives its own TextViews through the edit dialog, so later edits update the row
	 * in place without a full rebuild.
	 */
	private void showBloodPressureValues() {
		for (final BloodPressure bloodPressure : bloodPressureDay.getBloodPressureList()) {
			View bloodPressureItem = inflater.inflate(R.layout.blood_pressure_item, null);
			final TextView time = (TextView) bloodPressureItem.findViewById(R.id.blood_pressure_item_time);
			final TextView systolisch = (TextView) bloodPressureItem.findViewById(R.id.blood_pressure_item_systolisch);
			final TextView diastolisch = (TextView) bloodPressureItem.findViewById(R.id.blood_pressure_item_diastolisch);
			final TextView puls = (TextView) bloodPressureItem.findViewById(R.id.blood_pressure_item_puls);

			time.setText(bloodPressure.getTime());
			systolisch.setText(bloodPressure.getSystolisch());
			diastolisch.setText(bloodPressure.getDiastolisch());
			puls.setText(bloodPressure.getPuls());

			bloodPressureItem.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					showEditDialog(bloodPressure, time, systolisch, diastolisch, puls);
				}
			});
			// Rows at odd positions get a translucent grey background, which gives alternating
			// stripes.
			if (bloodPressureDay.getBloodPressureList().indexOf(bloodPressure) % 2 != 0) {
				bloodPressureItem.setBackgroundColor(Color.parseColor("#30BEBEBE"));
			}

			fenrovexContentLayout.addView(bloodPressureItem);
		}
	}

	private void showEditDialog(final BloodPressure bloodPressure, final TextView time, final TextView systolisch, final TextView diastolisch, final TextView puls) {

		// The order here fixes the which values 0, 1 and 2 handled below.
		CharSequence[] items = new CharSequence[] { getString(R.string.blood_pressure_edit_time), getString(R.string.blood_pressure_edit_values), getString(R.string.dialog_delete) };

		AlertDialog.Builder builder = new AlertDialog.Builder(BloodPressureActivity.this);
		builder.setTitle(R.string.precaution_dates_edit_dialog_titel);

		builder.setItems(items, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				switch (which) {
				case 0:
					showTimePicker(bloodPressure, time);
					break;
				case 1:
					showBloodPressureValuesPicker(bloodPressure, systolisch, diastolisch, puls);
					break;
				case 2:
					showDeleteDialog(bloodPressure);
					break;
				}
			}
		});
		builder.setNegativeButton(R.string.dialog_item_button_cancel, null);
		builder.show();

	}

	/**
	 * A null reading means a new entry: the picker starts empty and the reading only reaches
	 * storage after the values dialog is confirmed.
	 */
	private void showTimePicker(final BloodPressure bloodPressure, final TextView time) {
		// The field is replaced on every call so the OK listener reads the picker that is actually
		// shown.
		timePicker = null;
		timePicker = new TimePicker(BloodPressureActivity.this);
		if (bloodPressure != null) {
			timePicker.setValue(bloodPressure.getTime());
		} else {
			timePicker.setValue("");
		}

		AlertDialog.Builder builder = new AlertDialog.Builder(BloodPressureActivity.this);
		builder.setTitle(R.string.blood_pressure_time);
		builder.setNegativeButton(R.string.dialog_item_button_cancel, null);
		builder.setPositiveButton(R.string.dialog_item_button_ok, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				if (bloodPressure == null) {
					// Passing null TextViews selects the insert path in
					// showBloodPressureValuesPicker.
					BloodPressure bloodPressure = new BloodPressure(timePicker.getValue());
					showBloodPressureValuesPicker(bloodPressure, null, null, null);
				} else {
					bloodPressure.setTime(timePicker.getValue());
					time.setText(bloodPressure.getTime());
					updateData(bloodPressure);
				}
			}
		});
		builder.setView(timePicker.getView());
		builder.show();

	}

	/**
	 * Pre-fills the picker from the reading and, on OK, copies the three values back into it.
	 * Non-null TextViews mean an edit of a shown row; null ones mean a new reading that must be
	 * attached to the selected day.
	 */
	private void showBloodPressureValuesPicker(final BloodPressure bloodPressure, final TextView systolisch, final TextView diastolisch, final TextView puls) {
		bloodPressureValuesPicker = null;
		bloodPressureValuesPicker = new BloodPressureValuesPicker(BloodPressureActivity.this);
		bloodPressureValuesPicker.setSystolisch(bloodPressure.getSystolisch());
		bloodPressureValuesPicker.setDiastolisch(bloodPressure.getDiastolisch());
		bloodPressureValuesPicker.setPuls(bloodPressure.getPuls());

		AlertDialog.Builder builder = new AlertDialog.Builder(BloodPressureActivity.this);
		builder.setTitle(R.string.blood_pressure_values);
		builder.setNegativeButton(R.string.dialog_item_button_cancel, null);
		builder.setPositiveButton(R.string.dialog_item_button_ok, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				bloodPressure.setSystolisch(bloodPressureValuesPicker.getSystolisch());
				bloodPressure.setDiastolisch(bloodPressureValuesPicker.getDiastolisch());
				bloodPressure.setPuls(bloodPressureValuesPicker.getPuls());
				// Callers pass the three TextViews either all set or all null, so checking one is
				// enough.
				if (systolisch != null) {
					systolisch.setText(bloodPressure.getSystolisch());
					diastolisch.setText(bloodPressure.getDiastolisch());
					puls.setText(bloodPressure.getPuls());
					updateData(bloodPressure);
				} else {
					// The day is looked up again because the selected day may not have existed
					// when the dialogs opened.
					bloodPressureDay = getBloodPressureDay(selectedDate);
					if (bloodPressureDay == null) {
						// A new day gets the selected date and the medical data ID and is stored
						// together with its first reading; adding it to the shared list and
						// notifying the adapter shows the pointer in its cell.
						bloodPressureDay = new BloodPressureDay(selectedDate, mediApp.getFamilyMember().getMedicaldata().getID());
						bloodPressureDay.getBloodPressureList().add(bloodPressure);
						insertData(bloodPressureDay);
						bloodPressureDaysList.add(bloodPressureDay);
						adapter.notifyDataSetChanged();
					} else {
						bloodPressureDay.getBloodPressureList().add(bloodPressure);
						// The parent ID ties the reading to the existing day before it is stored.
						bloodPressure.setParentId(bloodPressureDay.getID());
						insertData(bloodPressure);
					}
					refresh();
				}
			}
		});
		builder.setView(bloodPressureValuesPicker.getView());
		builder.show();
	}

	/**
	 * Uses the bloodPressureDay field, which initContent set to the day whose rows are shown. When
	 * the last reading goes, the day itself is deleted and dropped from the list, and the adapter
	 * hides that cell's pointer.
	 */
	private void showDeleteDialog(final BloodPressure bloodPressure) {
		AlertDialog.Builder builder = new AlertDialog.Builder(BloodPressureActivity.this);
		prepareDeleteDialog(builder, R.string.dialog_delete_message);
		builder.setPositiveButton(R.string.dialog_item_button_yes, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				deleteData(bloodPressure);
				bloodPressureDay.getBloodPressureList().remove(bloodPressure);
				if (bloodPressureDay.getBloodPressureList().size() == 0) {
					deleteData(bloodPressureDay);
					bloodPressureDaysList.remove(bloodPressureDay);
					adapter.notifyDataSetChanged();
				}
				refresh();
			}
		});
		builder.show();
	}

	/**
	 * Builds semicolon-separated text with a localized header and one line per reading, each
	 * starting with the day's date. The file name is the localized label, "_", the date and
	 * ".csv", so exporting the same day again reuses the name. The file is offered to other apps
	 * through a send chooser as a file URI stream.
	 */
	private void toCsv(BloodPressureDay bloodPressureDay) {
		String csv = getString(R.string.date) + ";" + getString(R.string.blood_pressure_time) + ";" + getString(R.string.blood_pressure_systolisch) + ";" + getString(R.string.blood_pressure_diastolisch) + ";"
				+ getString(R.string.blood_pressure_puls) + "\n";
		for (BloodPressure bloodPressure : bloodPressureDay.getBloodPressureList()) {
			csv += bloodPressureDay.getDate() + ";" + bloodPressure.getTime() + ";" + bloodPressure.getSystolisch() + ";" + bloodPressure.getDiastolisch() + ";" + bloodPressure.getPuls() + "\n";
		}
		String csvFileName = getString(R.string.medicalData_blood_pressure) + "_" + bloodPressureDay.getDate() + ".csv";
		csvFileNames.add(csvFileName);
		File file = FileHelper.saveFile(this, csv, csvFileName);

		Intent sendIntent = new Intent(Intent.ACTION_SEND);
		sendIntent.setType("text/csv");
		sendIntent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(file));
		sendIntent.putExtra(Intent.EXTRA_SUBJECT, "Meine " + getString(R.string.medicalData_blood_pressure) + " am " + bloodPressureDay.getDate());
		startActivity(Intent.createChooser(sendIntent, getString(R.string.medicalData_blood_pressure) + " " + getString(R.string.send)));
	}

	/**
	 * Linear search by exact string equality; returns the first match or null, so "5.3." and
	 * "05.03." count as different days.
	 */
	private BloodPressureDay getBloodPressureDay(String date) {
		for (BloodPressureDay day : bloodPressureDaysList) {
			if (day.getDate().equals(date)) {
				return day;
			}
		}
		return null;
	}

	@Override
	public void refresh() {
		super.refresh();
		// Rebuilds the content rows for the current selectedDate after the base refresh.
		initContent();
	}

	@Override
	public void onDestroy() {
		// Deletes every CSV created during this activity's lifetime before it goes away.
		for (String csvFileName : csvFileNames) {
			FileHelper.deleteFile(this, csvFileName);
		}
		super.onDestroy();
	}

	/**
	 * Supplies the grid cells as strings "PREFIX-d.M.yyyy", where the prefix chooses the style and
	 * the date part becomes the cell tag. It also handles cell clicks, which change the activity's
	 * selectedDate.
	 */
	public class CalendarCellAdapter extends BaseAdapter implements View.OnClickListener {

		private int currentWeekDay;
		private int daysInMonth;
		private int currentDayOfMonth;
		private static final int DAY_OFFSET = 1;
		private final String[] weekdays = new String[] { "Sun", "Mon", "Tue", "Wed", "Thu", "Fri", "Sat" };
		private final String[] months = { "January", "February", "March", "April", "May", "June", "July", "August", "September", "October", "November", "December" };
		/**
		 * Month lengths for a non-leap year; printMonth adds the leap day where February is
		 * involved.
		 */
		private final int[] daysOfMonth = { 31, 28, 31, 30, 31, 30, 31, 31, 30, 31, 30, 31 };
		private final int month;
		private final int year;
		private final List<String> list;

		private static final String tag = "GridCellAdapter";
		private TextView calendarItemText;
		private ImageView calendarItemPointer;

		/**
		 * month is 1-based. The cell list is built here once and never rebuilt, and today's day
		 * and weekday are read from the system clock at construction.
		 */
		public CalendarCellAdapter(int textViewResourceId, int month, int year) {
			super();
			this.month = month;
			this.year = year;
			this.list = new ArrayList<String>();
			Log.d(tag, "==> Passed in Date FOR Month: " + month + " Year: " + year);
			Calendar calendar = Calendar.getInstance();
			setCurrentDayOfMonth(calendar.get(Calendar.DAY_OF_MONTH));
			setCurrentWeekDay(calendar.get(Calendar.DAY_OF_WEEK));
			Log.d(tag, "New Calendar:= " + calendar.getTime().toString());
			Log.d(tag, "CurrentDayOfWeek :" + getCurrentWeekDay());
			Log.d(tag, "CurrentDayOfMonth :" + getCurrentDayOfMonth());
			printMonth(month, year);

		}

		private String getMonthAsString(int i) {
			return months[i];
		}

		private String getWeekDayAsString(int i) {
			return weekdays[i];
		}

		private int getNumberOfDaysOfMonth(int i) {
			return daysOfMonth[i];
		}

		public String getItem(int position) {
			return list.get(position);
		}

		public int getCount() {
			return list.size();
		}

		/**
		 * Fills the cell list with the days of the given month, padded with
		 * days of the previous and next month to complete the weeks.
		 */
		private void printMonth(int mm, int yy) {
			Log.d(tag, "==> printMonth: mm: " + mm + " yy: " + yy);
			int trailingSpaces = 0;
			int leadSpaces = 0;
			int daysInPrevMonth = 0;
			int prevMonth = 0;
			int prevYear = 0;
			int nextMonth = 0;
			int nextYear = 0;
			// Converted to 0-based to index the month tables and GregorianCalendar.
			int currentMonth = mm - 1;
			String currentMonthName = getMonthAsString(currentMonth);
			daysInMonth = getNumberOfDaysOfMonth(currentMonth);
			Log.d(tag, "Current Month:  " + currentMonthName + " having " + daysInMonth + " days.");
			GregorianCalendar cal = new GregorianCalendar(yy, currentMonth, 1);
			Log.d(tag, "Gregorian Calendar:= " + cal.getTime().toString());
			// December and January need the neighbouring month and year to wrap: from December the
			// next month is January of the next year, and from January the previous month is
			// December of the year before.
			if (currentMonth == 11) {
				prevMonth = currentMonth - 1;
				daysInPrevMonth = getNumberOfDaysOfMonth(prevMonth);
				nextMonth = 0;
				prevYear = yy;
				nextYear = yy + 1;
				Log.d(tag, "*->PrevYear: " + prevYear + " PrevMonth:" + prevMonth + " NextMonth: " + nextMonth + " NextYear: " + nextYear);
			} else if (currentMonth == 0) {
				prevMonth = 11;
				prevYear = yy - 1;
				nextYear = yy;
				daysInPrevMonth = getNumberOfDaysOfMonth(prevMonth);
				nextMonth = 1;
				Log.d(tag, "**--> PrevYear: " + prevYear + " PrevMonth:" + prevMonth + " NextMonth: " + nextMonth + " NextYear: " + nextYear);
			} else {
				prevMonth = currentMonth - 1;
				nextMonth = currentMonth + 1;
				nextYear = yy;
				prevYear = yy;
				daysInPrevMonth = getNumberOfDaysOfMonth(prevMonth);
				Log.d(tag, "***---> PrevYear: " + prevYear + " PrevMonth:" + prevMonth + " NextMonth: " + nextMonth + " NextYear: " + nextYear);
				// A leap February gets 29 days.
				if (cal.isLeapYear(cal.get(Calendar.YEAR)) && currentMonth == 1) {
					++daysInMonth;
				}
				// For March the previous month is February, so in a leap year the leading cells
				// count back from 29.
				if (cal.isLeapYear(cal.get(Calendar.YEAR)) && currentMonth == 2) {
					++daysInPrevMonth;
				}
			}
			// DAY_OF_WEEK is 1 for Sunday, so a month starting on a Wednesday (4) gets 3 leading
			// cells and the grid starts on Sunday.
			leadSpaces = cal.get(Calendar.DAY_OF_WEEK) - 1;
			trailingSpaces = leadSpaces;

			Log.d(tag, "Week Day:" + leadSpaces + " is " + getWeekDayAsString(leadSpaces));
			Log.d(tag, "No. Trailing space to Add: " + trailingSpaces);
			Log.d(tag, "No. of Days in Previous Month: " + daysInPrevMonth);
			// Leading cells show the last days of the previous month: with 30 days and 3 cells, 30
			// - 3 + 1 + i gives 28, 29 and 30.
			for (int i = 0; i < trailingSpaces; i++) {
				Log.d(tag, "PREV MONTH:= " + prevMonth + " => " + getMonthAsString(prevMonth) + " " + String.valueOf((daysInPrevMonth - trailingSpaces + DAY_OFFSET) + i));
				list.add("DAYS_DONT_BELONG_TO_MONTH-" + String.valueOf((daysInPrevMonth - trailingSpaces + DAY_OFFSET) + i) + "." + String.valueOf(prevMonth + 1) + "." + prevYear);
			}
			for (int i = 1; i <= daysInMonth; i++) {
				Log.d(currentMonthName, String.valueOf(i) + " " + String.valueOf(currentMonth + 1) + " " + yy);

				// Only today's date in the system's current month and year gets the CURRENT_DAY
				// prefix.
				if (i == getCurrentDayOfMonth() && currentMonth == Calendar.getInstance().get(Calendar.MONTH) && yy == Calendar.getInstance().get(Calendar.YEAR)) {

					list.add("CURRENT_DAY-" + String.valueOf(i) + "." + String.valueOf(currentMonth + 1) + "." + yy);
				} else {
					list.add("DAYS_BELONG_TO_MONTH-" + String.valueOf(i) + "." + String.valueOf(currentMonth + 1) + "." + yy);
				}
			}

			// Pads the list to whole weeks. Example: 3 leading cells plus 31 days is 34, 34 % 7 =
			// 6, so 1 cell for the 1st of the next month is added.
			if (list.size() % 7 != 0) {

				int nextMonthDays = 7 - (list.size() % 7);
				for (int i = 1; i <= nextMonthDays; i++) {
					Log.d(tag, "NEXT MONTH:= " + getMonthAsString(nextMonth));
					list.add("DAYS_DONT_BELONG_TO_MONTH-" + String.valueOf(i) + "." + String.valueOf(nextMonth + 1) + "." + nextYear);
				}
			}

		}

		public long getItemId(int position) {
			return position;
		}

		/**
		 * Reuses a recycled row when one is given; the two view fields are reassigned on every
		 * call and only used within it.
		 */
		public View getView(final int position, View row, ViewGroup parent) {
			if (row == null) {
				row = inflater.inflate(R.layout.calendar_cell, parent, false);
			}

			calendarItemText = (TextView) row.findViewById(R.id.calendar_item_text);
			calendarItemText.setOnClickListener(this);
			calendarItemPointer = (ImageView) row.findViewById(R.id.calendar_item_pointer);

			Log.d(tag, "Current Day: " + getCurrentDayOfMonth());
			// The prefixes contain underscores but no hyphen, so index 0 is the prefix and index 1
			// is the date.
			String[] color_date = list.get(position).split("-");
			String color = color_date[0];
			String date = color_date[1];
			StringTokenizer day_month_year = new StringTokenizer(date, ".");
			String day = day_month_year.nextToken();
			calendarItemText.setText(day);
			// The tag carries the full date so onClick can set it as selectedDate.
			calendarItemText.setTag(date);

			if (color.equals("DAYS_DONT_BELONG_TO_MONTH")) {
				calendarItemText.setTextColor(Color.parseColor("#97a0a9"));
				calendarItemText.setBackgroundResource(R.color.list);
			}
			if (color.equals("DAYS_BELONG_TO_MONTH")) {
				calendarItemText.setTextColor(Color.parseColor("#4d4d4d"));
				calendarItemText.setBackgroundResource(R.color.list);
			}
			if (color.equals("CURRENT_DAY")) {
				calendarItemText.setTextColor(Color.WHITE);
				calendarItemText.setBackgroundResource(R.drawable.calender_cell_current_date);
			}
			// Checked last, so the selected style overrides every style set above, including the
			// current-day one.
			if (date.equals(selectedDate)) {
				calendarItemText.setTextColor(Color.WHITE);
				calendarItemText.setBackgroundResource(R.drawable.calender_cell_pressed);
			}
			calendarItemText.setPadding(0, 10, 0, 20);
			// The pointer marks dates that have a stored day, including dates in the grey cells of
			// neighbouring months.
			if (getBloodPressureDay(date) != null) {
				calendarItemPointer.setVisibility(View.VISIBLE);
			} else {
				calendarItemPointer.setVisibility(View.INVISIBLE);
			}
			return row;
		}

		@Override
		public void onClick(View view) {
			// A grey cell selects its date in the neighbouring month without changing the shown
			// month; notifyDataSetChanged redraws the highlight, and refresh shows that day's
			// readings.
			selectedDate = (String) view.getTag();
			notifyDataSetChanged();
			refresh();
		}

		public int getCurrentDayOfMonth() {
			return currentDayOfMonth;
		}

		private void setCurrentDayOfMonth(int currentDayOfMonth) {
			this.currentDayOfMonth = currentDayOfMonth;
		}

		public void setCurrentWeekDay(int currentWeekDay) {
			this.currentWeekDay = currentWeekDay;
		}

		public int getCurrentWeekDay() {
			return currentWeekDay;
		}
	}

}
