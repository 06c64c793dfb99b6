/*
 * Builds a one-wheel text picker from the three-wheel pick dialog layout. The constructor inflates
 * the view at once, so getView can be put into a dialog right away. setValue turns a text into a
 * wheel index, and getValue reads the text back at that index.
 */
package de.fenrovex.mediapp.util;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;

import de.fenrovex.mediapp.R;
import de.fenrovex.mediapp.widget.WheelView;
import de.fenrovex.mediapp.widget.adapters.StringWheelAdapter;

/**
 * Hilfsklasse für einen Auswahldialog: ein Rad mit den gegebenen Texten
 */
public class TextPicker {
	private final Context context;
	private final LayoutInflater inflater;
	private final String[] values;
	private WheelView valuesWheel;
	private View view;

	public TextPicker(Context context, String[] values) {
		this.context = context;
		this.values = values;
		inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		initContent();
	}

	private void initContent() {
		view = inflater.inflate(R.layout.pick_dialog_weehl_view, null);
		valuesWheel = (WheelView) view.findViewById(R.id.pick_dialog_wheel_view_1);
		// The layout's second and third wheels are hidden, so only the first one shows the texts.
		view.findViewById(R.id.pick_dialog_wheel_view_2).setVisibility(View.GONE);
		view.findViewById(R.id.pick_dialog_wheel_view_3).setVisibility(View.GONE);
		valuesWheel.setViewAdapter(new StringWheelAdapter(context, values));
	}

	/**
	 * Wählt den gegebenen Text; ein leerer oder unbekannter Wert wählt den ersten
	 * 
	 * @param value
	 */
	public void setValue(String value) {
		int result = 0;
		for (int i = 0; i < values.length; i++) {
			// With duplicate texts the first one wins; a null value matches nothing, so index 0
			// stays.
			if (values[i].equals(value)) {
				result = i;
				break;
			}
		}
		valuesWheel.setCurrentItem(result);
	}

	public String getValue() {
		return values[valuesWheel.getCurrentItem()];
	}

	public View getView() {
		return view;
	}
}
