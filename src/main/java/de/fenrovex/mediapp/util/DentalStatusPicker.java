/*
 * Controls a single-wheel picker for a dental status, shown with an image given by resource id and
 * a text view. The wheel shows the dental_status array, and the text view shows the
 * dental_status_values entry at the same index. That text is refreshed by setValue and on every
 * wheel change. The status is exchanged as its text in the first array.
 */
package de.fenrovex.mediapp.util;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import de.fenrovex.mediapp.R;
import de.fenrovex.mediapp.widget.OnWheelChangedListener;
import de.fenrovex.mediapp.widget.WheelView;
import de.fenrovex.mediapp.widget.adapters.StringWheelAdapter;

/**
 * 
 * Display picker controller
 * 
 * 
 */
public class DentalStatusPicker {
	private final Context context;
	private final LayoutInflater inflater;
	private final String[] statusList, values;
	private View view;
	private ImageView iv;
	private TextView value_tv;
	private WheelView statusWheel;
	
	public DentalStatusPicker(Context context, int resourceId) {
		this.context = context;
		inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// Both arrays share one index, so values needs an entry for every status position.
		this.statusList = context.getResources().getStringArray(R.array.dental_status);
		this.values = context.getResources().getStringArray(R.array.dental_status_values);
		initContent(resourceId);

	}

	private void initContent(int resourceId) {
		view =  inflater.inflate(R.layout.dental_status_picker_layout, null);
		iv = (ImageView) view.findViewById(R.id.dentalstatus_picker_imageview);
		iv.setImageResource(resourceId);
		value_tv = (TextView) view.findViewById(R.id.dentalstatus_picker_textview);
		statusWheel = (WheelView) view.findViewById(R.id.dental_status_picker_wheel_view);
		statusWheel.setViewAdapter(new StringWheelAdapter(context, statusList, 18));
		statusWheel.addChangingListener(wheelChangedListener);
	}
	
	/**
	 * Setzt den ausgewählten Status
	 * 
	 * @param value
	 */
	public void setValue(String value) {
		int result = 0;
		// An empty or unknown status selects index 0.
		if (!value.equals("")) {
			for (int i = 0; i < this.statusList.length; i++) {
				if(value.equals(this.statusList[i])){
					result = i;
					break;
				}
			}
		}
		statusWheel.setCurrentItem(result);
		// The text is set here directly as well as by the wheel listener.
		value_tv.setText(values[result]);
	}
	
	public String getValue() {
		return this.statusList[this.statusWheel.getCurrentItem()];
	}
	
	public View getView() {
		return view;
	}

	public void setView(View view) {
		this.view = view;
	}
	
	/**
	 * Listener for WheelView input reflashing
	 */
	private final OnWheelChangedListener wheelChangedListener = new OnWheelChangedListener() {
		public void onChanged(WheelView wheel, int oldPosition, int newPosition) {
			// newPosition indexes values directly, so the text always matches the wheel position.
			value_tv.setText(values[newPosition]);
		}
	};
}
