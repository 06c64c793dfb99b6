/*
 * Two-wheel picker for a blood group string made of a group followed by a one-character sign. One
 * wheel holds the groups from blood_group_values and the other the signs from pick_dialog_signs,
 * both set up in the inflated blood_group_picker_layout. setValue splits a stored string into the
 * two wheel positions, getValue joins the current positions back, and getView supplies the layout
 * for a dialog.
 */
package de.fenrovex.mediapp.util;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;

import de.fenrovex.mediapp.R;
import de.fenrovex.mediapp.widget.WheelView;
import de.fenrovex.mediapp.widget.adapters.StringWheelAdapter;

public class BloodGroupPicker {

	private final Context context;
	private final LayoutInflater inflater;

	private WheelView valuesWheel;
	private WheelView signsWheel;
	private View view;


	private String values[];
	private String signs[];

	public BloodGroupPicker(Context context) {

		this.context  = context;
		inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		initContent();

	}

	private void initContent()
	{

		view = inflater.inflate(R.layout.blood_group_picker_layout, null);

		valuesWheel = (WheelView) view.findViewById(R.id.blood_group_picker_values_wheel_view);
		signsWheel = (WheelView) view.findViewById(R.id.blood_group_picker_signs_wheel_view);

		values= context.getResources().getStringArray(R.array.blood_group_values);
		signs= context.getResources().getStringArray(R.array.pick_dialog_signs);


		valuesWheel.setViewAdapter(new StringWheelAdapter(context, values, 25));
		signsWheel.setViewAdapter(new StringWheelAdapter(context, signs, 25));


	}

	public void setValue(String value)
	{
		// An empty value leaves the defaults, group index 1 and sign index 0. Otherwise the last
		// character is the sign and the rest the group: "AB+" gives group "AB" and sign "+",
		// selecting indices 3 and 1. Any sign other than "+" selects index 0.
		int dialogValue = 1;
		int dialogSign = 0;

		if(!value.equals("")){
			int pos  = value.length();

			String blood = value.substring(0,pos-1);
			String sign  = value.substring(pos-1);

			dialogValue  = getValuesWheelIndex(blood);

			if(sign.equals("+"))
			{
				dialogSign = 1;
			}

		}

		valuesWheel.setCurrentItem(dialogValue);
		signsWheel.setCurrentItem(dialogSign);
	}


	public String getValue()
	{
		// Group index 0 returns the empty string, which setValue maps back to the defaults;
		// otherwise group index 3 with sign index 1 yields values[3] + signs[1].
		return valuesWheel.getCurrentItem()!= 0 ? values[valuesWheel.getCurrentItem()]+signs[signsWheel.getCurrentItem()]:"" ;
	}

	private int getValuesWheelIndex(String value)
	{
		// These hard-coded indices must match the order of blood_group_values: B is 2, AB 3, O 4,
		// and any other text, including "A", falls to 1.
		int valuesWheelIndex = 1;

		if(value.equals("B"))
		{
			valuesWheelIndex = 2;
		} 
		else if(value.equals("AB"))
		{
			valuesWheelIndex = 3;
		}
		else if(value.equals("O"))
		{
			valuesWheelIndex = 4;
		}

		return valuesWheelIndex;
	}


	public View getView() {
		return view;
	}


	public void setView(View view) {
		this.view = view;
	}

}
