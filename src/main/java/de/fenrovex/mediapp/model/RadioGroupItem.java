package de.fenrovex.mediapp.model;

import android.app.AlertDialog;
import android.content.DialogInterface;

import de.fenrovex.mediapp.R;
import de.fenrovex.mediapp.activity.FenrovexActivity;
import de.fenrovex.mediapp.adapter.DialogItemAdapter;
import de.fenrovex.mediapp.data.dao.DatabaseAdapter;

public class RadioGroupItem extends DialogItem {

	private final CharSequence[] items;
	/**
	 * Index into items of the choice OK writes: the checked one when the dialog opens (the first
	 * if none is), then the last tapped one.
	 */
	private int clickedItem;

	public RadioGroupItem(DialogItemAdapter dialogItemArrayAdapter,String name, String value, Object instance, String setter, CharSequence[] items) {
		super(dialogItemArrayAdapter, name, value, instance, setter);

		this.items =  items;

	}

	public void showDialog() {

		AlertDialog.Builder builder = new AlertDialog.Builder(getAdapter().getContext());


		builder.setTitle(getName());

		clickedItem = Math.max(getCheckedItem(), 0);
		// -1 from getCheckedItem leaves every choice unchecked.
		builder.setSingleChoiceItems(items, getCheckedItem(), new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int item) {

				clickedItem = item;
			} 
		});

		builder.setPositiveButton(R.string.dialog_item_button_ok, new DialogInterface.OnClickListener() {


			public void onClick(DialogInterface dialog, int which) {

				setValue(items[clickedItem].toString());
				getAdapter().notifyDataSetChanged();

				
				
				// The value is persisted only when bound to a FenrovexData. Other instances just
				// get the list refresh.
				if(instance instanceof DatabaseAdapter.FenrovexData)
				{
					((FenrovexActivity)adapter.getContext()).updateData((DatabaseAdapter.FenrovexData)instance);
				}
		
			} 
		});

		builder.setTitle(getName());
		builder.show();



	}

	/**
	 * Returns the index of the first item whose text equals the current value. If values repeat,
	 * the first one wins; if none match, it returns -1.
	 */
	private int getCheckedItem() {

		int checkedItem = -1;

		for ( int i = 0; i < items.length; i++ )
		{

			if ( items[i].toString().equals( getValue() ) )
			{

				checkedItem = i;
				break;

			}

		}

		return checkedItem;

	}

	

	@Override
	public String toString() {
		StringBuffer sb = new StringBuffer();

		sb.append("RadioButtonItem");
		sb.append("( ");
		sb.append("name:" + super.getName());
		sb.append(", ");
		sb.append("value:" + getValue());
		sb.append(" )\n");



		return sb.toString();
	}

}
