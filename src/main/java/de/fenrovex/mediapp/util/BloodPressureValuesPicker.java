/*
 * Three-wheel picker for the systolisch, diastolisch and puls readings, where each wheel lists
 * integers as strings so that a wheel's index equals its value. The setters take a stored numeric
 * string and move the wheel to that index. The getters return the string at the current index, and
 * getView hands the view inflated from blood_pressure_values_picker to a dialog.
 */
package de.fenrovex.mediapp.util;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;

import de.fenrovex.mediapp.R;
import de.fenrovex.mediapp.widget.WheelView;
import de.fenrovex.mediapp.widget.adapters.StringWheelAdapter;

public class BloodPressureValuesPicker {
	
	private final Context context;
	private final LayoutInflater inflater;
	
	private WheelView systolischWheel;
	private WheelView diastolischWheel;
	private WheelView pulsWheel;
	
	private View view;
	
	private String systolisch[];
	private String diastolisch[];
	private String puls[];
	
	
	
	
	public BloodPressureValuesPicker(Context context) {
		
		this.context  = context;
		inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		
		initContent();
		
	}

	private void initContent()
	{
		
		view = inflater.inflate(R.layout.blood_pressure_values_picker, null);
		
		systolischWheel = (WheelView) view.findViewById(R.id.blood_pressure_values_picker_systolisch);
		diastolischWheel = (WheelView) view.findViewById(R.id.blood_pressure_values_picker_diastolisch);
		pulsWheel = (WheelView) view.findViewById(R.id.blood_pressure_values_picker_puls);
		
		
		// Systolisch and diastolisch cover 0 to 199 and puls 0 to 249; the second loop fills the
		// puls entries the first loop cannot reach.
		systolisch = new String[200];
		diastolisch = new String[200];
		puls = new String[250];
		
		for(int i=0;i<200;i++)
		{
			systolisch[i] = String.valueOf(i);
			diastolisch[i] = String.valueOf(i);
			puls[i] = String.valueOf(i);
		}
		
		for(int i=200;i<250;i++)
		{
			puls[i] = String.valueOf(i);
		}
		
		
		
	
		
		systolischWheel.setViewAdapter(new StringWheelAdapter(context, systolisch));
		diastolischWheel.setViewAdapter(new StringWheelAdapter(context, diastolisch));
		pulsWheel.setViewAdapter(new StringWheelAdapter(context, puls));
		
	}
	
	
	
	/**
	 * Null leaves the wheel at 0; otherwise the parsed number is the index, so "120" selects entry
	 * "120". Integer.valueOf throws NumberFormatException for non-numeric text, including the
	 * empty string.
	 */
	public void setSystolisch(String systolisch)
	{
		int pos = 0;

		if(systolisch !=null)
		{
			pos = Integer.valueOf(systolisch);

		}
		
		systolischWheel.setCurrentItem(pos);
		
	}
	
	public void setDiastolisch(String diastolisch)
	{
		int pos = 0;

		if(diastolisch !=null)
		{
			pos = Integer.valueOf(diastolisch);

		}

		diastolischWheel.setCurrentItem(pos);
		
	}
	
	public void setPuls(String puls)
	{
		int pos = 0;

		if(puls !=null)
		{
			pos = Integer.valueOf(puls);

		}
		
		pulsWheel.setCurrentItem(pos);
		
	}
	
	

	/**
	 * Because entry i holds String.valueOf(i), the result is the current index as text; index 85
	 * gives "85".
	 */
	public String getSystolisch(){
		return systolisch[systolischWheel.getCurrentItem()];
	}
	
	public String  getDiastolisch(){
		return diastolisch[diastolischWheel.getCurrentItem()];
	}
	
	public String  getPuls(){
		return puls[pulsWheel.getCurrentItem()];
	}
	/**
	 * The wheels belong to the view inflated in the constructor; setView replaces only the
	 * reference this getter returns.
	 */
	public View getView() {
		return view;
	}

	
	public void setView(View view) {
		this.view = view;
	}

}
