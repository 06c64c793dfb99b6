/*
 * Edits one labelled value of a dialog list through a modal picker chosen by an integer type code.
 * showDialog builds an AlertDialog whose content view is a time, date, blood-group or text picker
 * seeded from the current value. OK copies the picker's value back with setValue and refreshes the
 * owning adapter's list; for some types it also writes the bound instance back through the hosting
 * activity. Cancel only closes the dialog.
 */
package de.fenrovex.mediapp.model;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

import de.fenrovex.mediapp.R;
import de.fenrovex.mediapp.activity.FenrovexActivity;
import de.fenrovex.mediapp.adapter.DialogItemAdapter;
import de.fenrovex.mediapp.data.dao.DatabaseAdapter;
import de.fenrovex.mediapp.util.BloodGroupPicker;
import de.fenrovex.mediapp.util.DatePicker;
import de.fenrovex.mediapp.util.RequestSender;
import de.fenrovex.mediapp.util.TextPicker;
import de.fenrovex.mediapp.util.TimePicker;

public class PickDialogItem extends DialogItem {
	

	


	/**
	 * Type codes compared in showDialog's switch; any other code falls to the default case, which
	 * shows a dialog with only the title and Cancel.
	 */
	public static final int PICK_TYPE_TIME_TYPE = 1;
	public static final int PICK_TYPE_DATE_TYPE = 2;
	public static final int PICK_TYPE_BLOODGROUP_TYPE = 3;
	public static final int PICK_TYPE_TEXT_TYPE = 4;
	
	
	/**
	 * Selects the picker; set by the constructor and changeable through setPickTyp, which takes
	 * effect at the next showDialog call.
	 */
	private int pickType = 0;
	

	public PickDialogItem(DialogItemAdapter dialogItemArrayAdapter, String name, String value,Object instance,String setter, int pickType) {
		
		super(dialogItemArrayAdapter, name, value, instance, setter);
		this.pickType = pickType;
		
		
	}

	

	public int getPickTyp() {
		return pickType;
	}

	public void setPickTyp(int pickType) {
		this.pickType = pickType;
	}

	@Override
	public void showDialog() {
		
		
		// The builder uses the adapter's context, which the OK handlers of the persisting cases
		// also cast to FenrovexActivity.
		AlertDialog.Builder builder = new AlertDialog.Builder(getAdapter().getContext());
		
		switch (pickType) {
	
		case PICK_TYPE_TIME_TYPE:
			
			
			// Each showDialog call builds a new picker; it is final so the anonymous OK listener
			// can read its value when pressed.
			final TimePicker timePicker = new TimePicker(getAdapter().getContext());
			timePicker.setValue(getValue());
			builder.setPositiveButton(R.string.dialog_item_button_ok, new AlertDialog.OnClickListener() {
				
				@Override
				public void onClick(DialogInterface dialog, int which) {
					setValue(timePicker.getValue());
					
					// The list is refreshed first, then the value is persisted. The time case
					// casts without a check, so time items must be bound to a
					// DatabaseAdapter.FenrovexData and shown from a FenrovexActivity.
					getAdapter().notifyDataSetChanged();
					
					((FenrovexActivity)adapter.getContext()).updateData((DatabaseAdapter.FenrovexData)instance);
					
				}
			});
				
			
			builder.setView(timePicker.getView());
			
			break;
			
			
		case PICK_TYPE_TEXT_TYPE:
			
			final Context context=adapter.getContext();
			// The text picker appears only when bound to a RequestSender; for other instances this
			// case adds no view and no OK button, leaving just the title and Cancel.
			if(instance instanceof RequestSender){

				// The offered choices come from the request_subject_values string array resource.
				final TextPicker textPicker = new TextPicker(context,context.getResources().getStringArray(R.array.request_subject_values));
				textPicker.setValue(getValue());
				builder.setPositiveButton(R.string.dialog_item_button_ok, new AlertDialog.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						setValue(textPicker.getValue());

						getAdapter().notifyDataSetChanged();
					}
				});

				builder.setView(textPicker.getView());
			}
			break;
			
		case PICK_TYPE_DATE_TYPE:
			
			
			final DatePicker datePicker = new DatePicker(getAdapter().getContext());
			datePicker.setValue(getValue());
			builder.setPositiveButton(R.string.dialog_item_button_ok, new AlertDialog.OnClickListener() {
				
				@Override
				public void onClick(DialogInterface dialog, int which) {
					setValue(datePicker.getValue());
					
					getAdapter().notifyDataSetChanged();
					
					// The date case persists only when the bound instance is a FenrovexData. Other
					// instances just get the list refresh.
					if(instance instanceof DatabaseAdapter.FenrovexData)
					{
						((FenrovexActivity)adapter.getContext()).updateData((DatabaseAdapter.FenrovexData)instance);
					}

				}
			});
			
			
			
			
			builder.setView(datePicker.getView());
			
			break;
			
		case PICK_TYPE_BLOODGROUP_TYPE:
			
			
			final BloodGroupPicker bloodGroupPicker = new BloodGroupPicker(getAdapter().getContext());
			
			bloodGroupPicker.setValue(getValue());
			
			builder.setPositiveButton(R.string.dialog_item_button_ok, new AlertDialog.OnClickListener() {
				
				@Override
				public void onClick(DialogInterface dialog, int which) {
							
					setValue(bloodGroupPicker.getValue());
					
					// After the refresh, OK persists the instance with the same unchecked casts as
					// the time case, then also calls the activity's savePreferencesForEmergency,
					// in that order.
					getAdapter().notifyDataSetChanged();
					
					
					((FenrovexActivity)adapter.getContext()).updateData((DatabaseAdapter.FenrovexData)instance);
					
					
					
					((FenrovexActivity)adapter.getContext()).savePreferencesForEmergency();
					
				}
			});
				
			
			builder.setView(bloodGroupPicker.getView());
			
			break;

		default:
			break;
		}
		
		
		
		// Title and Cancel are added for every type after the switch; Cancel has no listener, so
		// it only dismisses and leaves the value unchanged.
		builder.setTitle(getName());
		builder.setNegativeButton(R.string.dialog_item_button_cancel, null);
		builder.show();
		
		
	}

	@Override
	public String toString() {
		
		// With name "Time" and value "08:30" the result is "PickDialogItem( name:Time, value:08:30
		// )" followed by a newline.
		StringBuffer sb = new StringBuffer();
		
		sb.append("PickDialogItem");
		sb.append("( ");
		
		sb.append("name:" + getName());
		sb.append(", ");
		sb.append("value:" + getValue());
		sb.append(" )\n");
		
		
		
		return sb.toString();
	}

}
