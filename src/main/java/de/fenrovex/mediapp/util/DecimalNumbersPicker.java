/*
 * Controls a picker of up to three wheels for a value made of an optional sign, one digit and a
 * quarter fraction such as "+7.50". The first wheel is hidden when the picker is created without a
 * sign. Wheel entries come from string array resources. setValue splits text into wheel indices
 * and getValue concatenates the selected entries back into text.
 */
package de.fenrovex.mediapp.util;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;

import de.fenrovex.mediapp.R;
import de.fenrovex.mediapp.widget.WheelView;
import de.fenrovex.mediapp.widget.adapters.StringWheelAdapter;

public class DecimalNumbersPicker {
	/**
	 * Stays null without a sign; it is read only when hasSign is true.
	 */
	private  String[] signs;
	private  String[] numbers;
	private  String[] decimals;
	private  WheelView signsWheel;
	private  WheelView numbersWheel;
	private  WheelView decimalsWheel;
	private final boolean hasSign;
	private final Context context;
	private final LayoutInflater inflater;
	private View view;

	/**
	 * Constructor
	 * 
	 * @param context
	 * @param hasSign
	 *                    Check if dieser input Feld hat mit vorzeichen ist
	 */
	public DecimalNumbersPicker(Context context, boolean hasSign) {
		this.context = context;
		this.hasSign = hasSign;
		inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		initContent();

	}

	private void initContent() {
		view = inflater.inflate(R.layout.pick_dialog_weehl_view, null);
		signsWheel = (WheelView) view.findViewById(R.id.pick_dialog_wheel_view_1);
		numbersWheel = (WheelView) view.findViewById(R.id.pick_dialog_wheel_view_2);
		decimalsWheel = (WheelView) view.findViewById(R.id.pick_dialog_wheel_view_3);
		numbers = context.getResources().getStringArray(R.array.pick_dialog_numbers);
		decimals = context.getResources().getStringArray(R.array.pick_dialog_decimals);
		numbersWheel.setViewAdapter(new StringWheelAdapter(context, numbers));
		numbersWheel.setCyclic(true);
		decimalsWheel.setViewAdapter(new StringWheelAdapter(context, decimals));
		if (hasSign) {
			signs = context.getResources().getStringArray(R.array.pick_dialog_signs);
			signsWheel.setViewAdapter(new StringWheelAdapter(context, signs));
		} else {
			signsWheel.setVisibility(View.GONE);
		}
	}

	/**
	 * Setzt den angezeigten Wert der Räder
	 * 
	 * @param value
	 */
	public void setValue(String value) {
		// -1 tells setUp to leave the sign wheel alone, which is the case without a sign.
		int sign = -1;
		int numbers = 0;
		int decimals = 0;

		if (hasSign) {
			// With a sign, an empty value selects sign index 0.
			sign = 0;
			if (!value.equals("")) {
				// Any first character other than "+" selects sign index 0.
				boolean isPositiv = value.substring(0, 1).equals("+");
				sign = isPositiv ? 1 : 0;
				// The single digit after the sign is used directly as wheel index, so "+7.50"
				// gives sign 1, digit 7 and fraction index 2.
				numbers = Integer.valueOf(value.substring(1, 2));
				decimals = getDecimalsWheelIndex(value.substring(2));
			}
		} else {
			if (!value.equals("")) {
				// Without a sign the text starts with the digit, so "3.25" gives digit 3 and
				// fraction index 1.
				numbers = Integer.valueOf(value.substring(0, 1));
				decimals = getDecimalsWheelIndex(value.substring(1));
			}
		}
		setUp(sign, numbers, decimals);
	}

	public String getValue() {
		String result = this.numbers[this.numbersWheel.getCurrentItem()] +
		this.decimals[this.decimalsWheel.getCurrentItem()];
		if (hasSign) {
			result = this.signs[this.signsWheel.getCurrentItem()] + result;
		}
		return result;
	}

	private void setUp(int signs, int numbers, int decimals) {
		if (signs != -1) {
			this.signsWheel.setCurrentItem(signs);
		}
		this.numbersWheel.setCurrentItem(numbers);
		this.decimalsWheel.setCurrentItem(decimals);
	}

	private int getDecimalsWheelIndex(String value) {
		// Any other suffix, such as ".00" or ".3", maps to index 0.
		return value.equals(".25") ? 1 : value.equals(".50") ? 2 : value.equals(".75") ? 3 : 0;
	}

	public View getView() {
		return view;
	}

	public void setView(View view) {
		this.view = view;
	}
}
