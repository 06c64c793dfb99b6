/*
 * Lets the user edit one item's string value in an AlertDialog that wraps an EditText, either as
 * free text or as a number only. Pressing OK stores the text, refreshes the list adapter, and,
 * when the target instance is a FenrovexData, has the hosting FenrovexActivity persist it.
 * Pressing Cancel closes the dialog and changes nothing.
 */
package de.fenrovex.mediapp.model;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.text.InputType;
import android.view.View;
import android.widget.EditText;

import de.fenrovex.mediapp.R;
import de.fenrovex.mediapp.activity.FenrovexActivity;
import de.fenrovex.mediapp.adapter.DialogItemAdapter;
import de.fenrovex.mediapp.data.dao.DatabaseAdapter;

public class InputDialogItem extends DialogItem {
	
	/**
	 * Only INPUT_TYPE_NUMERIC changes the keyboard; any other value leaves the EditText's default
	 * input type from the layout.
	 */
	public static final int INPUT_TYPE_TEXT = 0;
	public static final int INPUT_TYPE_NUMERIC = 1;
	
	private int inputType;
	
	public InputDialogItem(DialogItemAdapter adapter, String name, String value, Object instance, String setter, int inputType) {
		super(adapter, name, value, instance, setter);
		this.inputType = inputType;
	}
	
	public int getInputType() {
		return inputType;
	}

	public void setInputType(int inputType) {
		this.inputType = inputType;
	}

	@Override
	public void showDialog() {
		// The view is inflated with no parent because the AlertDialog takes it over through
		// setView.
		final View inputDialog = getAdapter().getInflater().inflate(R.layout.input_dialog_edit_text, null);
		final EditText inputText = (EditText) inputDialog.findViewById(R.id.input_dialog_edit_text_et);
		// The field starts with the current value, so the user edits it rather than retyping it.
		inputText.setText(getValue());
		if(inputType == INPUT_TYPE_NUMERIC) {
			inputText.setInputType(InputType.TYPE_CLASS_NUMBER);
		}
		// Single-line mode keeps the entry on one row, so Enter cannot insert a line break.
		inputText.setSingleLine(true);
		final AlertDialog.Builder builder = new AlertDialog.Builder(getAdapter().getContext());
		builder.setPositiveButton(R.string.dialog_item_button_ok, new DialogInterface.OnClickListener() {
			@Override
			public void onClick (DialogInterface dialog, int which) {
				// The value is set before notifyDataSetChanged so the list shows the new text.
				// When the instance is a FenrovexData, the adapter's context must be a
				// FenrovexActivity, or the cast throws.
				setValue(inputText.getText().toString());
				adapter.notifyDataSetChanged();
				if(instance instanceof DatabaseAdapter.FenrovexData)
					((FenrovexActivity)adapter.getContext()).updateData((DatabaseAdapter.FenrovexData) instance);
			}
		});
		builder.setView(inputDialog);
		// A null listener lets Cancel just dismiss the dialog, so the stored value stays as it
		// was.
		builder.setNegativeButton(R.string.dialog_item_button_cancel, null);
		builder.setTitle(getName());
		builder.show();
	}
	
	/**
	 * Builds a short debug string from the name and the current value.
	 */
	@Override
	public String toString() {
		final StringBuffer sb = new StringBuffer();
	    sb.append("InputDialogItem( ");
	    sb.append("name:" + getName());
	    sb.append(", ");
	    sb.append("value:" + getValue());
	    sb.append(" )\n");
		return sb.toString();
	}

}
