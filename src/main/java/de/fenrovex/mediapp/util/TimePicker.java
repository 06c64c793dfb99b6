package de.fenrovex.mediapp.util;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;

import de.fenrovex.mediapp.R;
import de.fenrovex.mediapp.widget.WheelView;
import de.fenrovex.mediapp.widget.adapters.StringWheelAdapter;

import java.util.Calendar;
import java.util.StringTokenizer;

/**
 * Hilfsklasse für den Uhrzeitpicker Dialog: Räder für Stunden und Minuten, Wert "HH:mm"
 */
public class TimePicker {
	private final Context context;
	private final LayoutInflater inflater;
	private WheelView hoursWheel, minutesWheel;
	private String[] hours, minutes;
	private View view;

	public TimePicker(Context context) {
		this.context = context;
		inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		initContent();
	}

	private void initContent() {
		view = inflater.inflate(R.layout.pick_dialog_weehl_view, null);
		hoursWheel = (WheelView) view.findViewById(R.id.pick_dialog_wheel_view_1);
		minutesWheel = (WheelView) view.findViewById(R.id.pick_dialog_wheel_view_2);
		view.findViewById(R.id.pick_dialog_wheel_view_3).setVisibility(View.GONE);
		// A wheel index is the hour or minute itself: "00" to "23" and "00" to "59".
		hours = new String[24];
		for (int i = 0; i < hours.length; i++) {
			hours[i] = i < 10 ? "0" + i : String.valueOf(i);
		}
		minutes = new String[60];
		for (int i = 0; i < minutes.length; i++) {
			minutes[i] = i < 10 ? "0" + i : String.valueOf(i);
		}
		hoursWheel.setViewAdapter(new StringWheelAdapter(context, hours));
		hoursWheel.setCyclic(true);
		minutesWheel.setViewAdapter(new StringWheelAdapter(context, minutes));
		minutesWheel.setCyclic(true);
	}

	/**
	 * Setzt die angezeigte Uhrzeit "HH:mm"; ein leerer Wert wählt die aktuelle Uhrzeit
	 * 
	 * @param value
	 */
	public void setValue(String value) {
		Calendar c = Calendar.getInstance();
		int hour = c.get(Calendar.HOUR_OF_DAY);
		int minute = c.get(Calendar.MINUTE);

		if (!value.equals("")) {
			StringTokenizer st = new StringTokenizer(value, ":");
			hour = Integer.valueOf(st.nextToken());
			minute = Integer.valueOf(st.nextToken());
		}
		hoursWheel.setCurrentItem(hour);
		minutesWheel.setCurrentItem(minute);
	}

	/**
	 * Builds the same "HH:mm" form that setValue reads.
	 */
	public String getValue() {
		return hours[hoursWheel.getCurrentItem()] + ":" + minutes[minutesWheel.getCurrentItem()];
	}

	public View getView() {
		return view;
	}
}
