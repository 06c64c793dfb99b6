package de.fenrovex.mediapp.util;

import android.widget.Spinner;

public class FormUtils {

	/**
	 * Selects the entry of values equal to value in the spinner; the first entry if none matches.
	 */
	public static void setSpinner(Spinner spinner, String[] values, String value) {
		int index = 0;
		for (int i = 0; i < values.length; i++) {
			if (values[i].equals(value)) {
				index = i;
				break;
			}
		}
		spinner.setSelection(index);
	}
}
