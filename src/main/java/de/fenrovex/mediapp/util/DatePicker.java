/*
 * Controls a three-wheel date chooser for a dialog, with day, month and year wheels taken from one
 * inflated layout. Month names come from a string array resource, and years run from 1900 to 2099.
 * The date is exchanged as text of the form day.monthname.year: setValue turns text into wheel
 * positions and getValue joins the selected entries back. The day wheel is rebuilt whenever month
 * or year changes, so it offers only that month's days. Its array exists only after the first
 * rebuild, so setValue must run before getValue.
 */
package de.fenrovex.mediapp.util;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;

import de.fenrovex.mediapp.R;
import de.fenrovex.mediapp.widget.OnWheelChangedListener;
import de.fenrovex.mediapp.widget.WheelView;
import de.fenrovex.mediapp.widget.adapters.StringWheelAdapter;

import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.StringTokenizer;

/**
 * Hilfsklasse für das Datumsicker Dialog
 * 
 * 
 */
public class DatePicker {
	private final Context context;
	private final LayoutInflater inflater;
	private WheelView daysWheel, monthsWheel, yearsWheel;
	private String[] days, months, years;
	private View view;

	
	public DatePicker(Context context) {
		this.context =context;
		inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		initContent();

	}

	private void initContent() {
		view = inflater.inflate(R.layout.pick_dialog_weehl_view, null);
		daysWheel = (WheelView) view.findViewById(R.id.pick_dialog_wheel_view_1);
		monthsWheel = (WheelView) view.findViewById(R.id.pick_dialog_wheel_view_2);
		yearsWheel = (WheelView) view.findViewById(R.id.pick_dialog_wheel_view_3);
		months = context.getResources().getStringArray(R.array.pick_dialog_months);
		// Index i holds year 1900 + i, so index 0 is 1900 and index 199 is 2099.
		years = new String[200];
		for (int i = 0; i < years.length; i++) {
			years[i] = String.valueOf(i + 1900);
		}
		initWheelView(monthsWheel, months);
		initWheelView(yearsWheel, years);
	}

	/**
	 * Setzt das angezeigte Datum; ein leerer Wert wählt das heutige Datum
	 * 
	 * @param value
	 */
	public void setValue(String value) {
		Calendar c = Calendar.getInstance();
		// Wheel positions are zero-based: day 1 is index 0, and the year index is the year minus
		// 1900, so 1950 gives 50.
		int days = c.get(Calendar.DATE) - 1;
		int months = c.get(Calendar.MONTH);
		int years = c.get(Calendar.YEAR) - 1900;

		// Text must have three dot-separated tokens; fewer throw NoSuchElementException and a
		// non-numeric day or year throws NumberFormatException.
		if (!value.equals("")) {
			StringTokenizer st = new StringTokenizer(value, ".");
			days = Integer.valueOf(st.nextToken()) - 1;
			// A month name not found in the resource array falls back to index 0.
			months = getMonthIndex(st.nextToken());
			years = Integer.valueOf(st.nextToken()) - 1900;
		}
		setUp(days, months, years);
	}

	public String getValue() {
		return this.days[this.daysWheel.getCurrentItem()] + "." +
				this.months[this.monthsWheel.getCurrentItem()] + "." +
				this.years[this.yearsWheel.getCurrentItem()];
	}
	
	/**
	 * Month and year are set first so that the rebuilt day wheel gets the new month's length.
	 */
	private void setUp(int days, int months, int years) {
		this.monthsWheel.setCurrentItem(months);
		this.yearsWheel.setCurrentItem(years);
		updateDaysWheel(days);
	}

	private void initWheelView(WheelView wv, String[] values) {
		wv.setViewAdapter(new StringWheelAdapter(context, values));
		wv.setCyclic(true);
		wv.addChangingListener(wheelChangedListener);
	}

	private void updateDaysWheel(int oldPosition) {
		int currMonth = this.monthsWheel.getCurrentItem();
		int currYear = this.yearsWheel.getCurrentItem() + 1900;
		int maxDays = 31;

		// Indices follow Calendar.MONTH from zero, so 3, 5, 8 and 10 are April, June, September
		// and November, and 1 is February.
		if (currMonth == 3 ||
				currMonth == 5 ||
				currMonth == 8 ||
				currMonth == 10) {
			maxDays = 30;
		} else if (currMonth == 1) {
			GregorianCalendar gc = new GregorianCalendar();
			if (gc.isLeapYear(currYear)) {
				maxDays = 29;
			} else {
				maxDays = 28;
			}
		}

		this.days = new String[maxDays];
		for (int i = 0; i < this.days.length; i++) {
			// Days are zero-padded to two digits: index 0 gives "01" and index 9 gives "10".
			this.days[i] = i < 9 ? "0" + String.valueOf(i + 1) : String.valueOf(i + 1);
		}

		// Clamps the old day to the new month, so day 31 (index 30) moved to February of a
		// non-leap year becomes index 27, the 28th.
		oldPosition = Math.min(maxDays - 1, oldPosition);
		// initWheelView adds the listener again, so the one of the last rebuild goes first.
		this.daysWheel.removeChangingListener(wheelChangedListener);
		initWheelView(this.daysWheel, this.days);
		this.daysWheel.setCurrentItem(oldPosition);
	}

	private int getMonthIndex(String month) {
		int result = 0;
		for (int i = 0; i < this.months.length; i++) {
			if (this.months[i].equals(month)) {
				result = i;
				break;
			}
		}
		return result;
	}

	public View getView() {
		return view;
	}

	public void setView(View view) {
		this.view = view;
	}

	/**
	 * Aktualisiert das Tage-Rad, wenn sich Monat oder Jahr ändern
	 */
	private final OnWheelChangedListener wheelChangedListener = new OnWheelChangedListener() {
		public void onChanged(WheelView wheel, int oldPosition, int newPosition) {
			// Only month and year moves rebuild the days; the current day index is kept and
			// clamped there.
			if (wheel.getId() != daysWheel.getId()) {
				updateDaysWheel(daysWheel.getCurrentItem());
			}
		}
	};
}
