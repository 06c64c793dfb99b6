package de.fenrovex.mediapp;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import de.fenrovex.mediapp.activity.FenrovexActivity;
import de.fenrovex.mediapp.adapter.FenrovexAdapter;
import de.fenrovex.mediapp.data.MedicalData;
import de.fenrovex.mediapp.data.Prosthese;
import de.fenrovex.mediapp.model.NavigationItem;
import de.fenrovex.mediapp.util.PassIntent;

import java.util.List;

/**
 * Lists the current family member's prostheses. Entries can be added from the menu, edited by
 * tapping the type, and deleted via the icon.
 */
public class ProstheseActivity extends FenrovexActivity {

	private ImageButton				addProsthese;
	private List<Prosthese>			prostheseList;
	private MedicalData				medicaldata;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Set Prosthese titel
		setTitle(R.string.prosthese_titel);
		// Get medical data and Prosthese list of the family member
		medicaldata = mediApp.getFamilyMember().getMedicaldata();
		// Add and delete handlers change this list and then rebuild the screen from it, so it must
		// stay in step with the database calls.
		prostheseList = medicaldata.getProstheseList();

		initContent();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.menu_add, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean result;
		switch (item.getItemId()) {
		case R.id.action_add:
			// The new entry is appended to the list and stored before refresh(), because refresh()
			// rebuilds the items from prostheseList.
			Prosthese prosthese = new Prosthese(medicaldata.getID());
			prostheseList.add(prosthese);
			insertData(prosthese);
			refresh();
			result = true;
			break;
		default:
			result = super.onOptionsItemSelected(item);
		}
		return result;
	}

	/**
	 * Inits Activity Content
	 */
	private void initContent() {
		// Inits top Navigation Buttons
		FenrovexAdapter adapter = new FenrovexAdapter(this);
		adapter.add(new NavigationItem(getString(R.string.prosthese_pass), new PassIntent(this,
				getString(R.string.prosthese_pass)), this, 0));
		initList(adapter);

		// An empty list shows only the introduction text, never an empty item area.
		if (prostheseList.size() == 0)
			// Inits introduction if prostheseList is empty
			initIntroduction(R.string.prosthese_introduction_text);
		else
			// Inits Prosthese Items
			for (int i = prostheseList.size() - 1; i >= 0; i--) {
				// Walks the list backwards, so the most recently appended entry is added to the
				// layout first.
				Prosthese prosthese = prostheseList.get(i);
				initProstheseItem(prosthese);
			}

	}

	/**
	 * Initiate Prosthese list item
	 * 
	 * @param prosthese
	 *            shown by the item
	 */
	private void initProstheseItem(Prosthese prosthese) {
		// Inflate and init prosthesen layout
		View prostheseItem = inflater.inflate(R.layout.prosthese_item, null);
		// An empty type keeps the layout's default text rather than setting a blank label.
		TextView typ = (TextView) prostheseItem.findViewById(R.id.prosthese_item_typ);
		ImageView deleteIcon = (ImageView) prostheseItem.findViewById(R.id.prosthese_item_delete);
		// Check if data is available and set data
		if (!prosthese.getTyp().equals(""))
			typ.setText(prosthese.getTyp());
		// Inits listeners for clickable views
		initTypClickListener(typ, prosthese);
		initDeleteIconClickListener(deleteIcon, prosthese);
		// Add Prosthese item to content layout
		fenrovexContentLayout.addView(prostheseItem);
	}

	/**
	 * OK always stores the entered text, even when it is empty. The label only changes for
	 * non-empty text.
	 */
	private void initTypClickListener(final TextView typ, final Prosthese prosthese) {
		typ.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Show input dialog and pass entered String of input dialog to
				// prosthese
				AlertDialog.Builder builder = new AlertDialog.Builder(ProstheseActivity.this);
				prepareInputDialog(builder, getString(R.string.prosthese_titel), prosthese.getTyp());
				inputDialogEditText.setLines(3);
				builder.setPositiveButton(R.string.dialog_item_button_ok, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// Set entered text to TextView
						prosthese.setTyp(inputDialogEditText.getText().toString());
						if (!prosthese.getTyp().equals(""))
							typ.setText(prosthese.getTyp());
						// Update prosthese in database
						updateData(prosthese);
					}
				});
				builder.show();
			}
		});
	}

	private void initDeleteIconClickListener(ImageView deleteIcon, final Prosthese prosthese) {
		deleteIcon.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Show delete dialog
				showDeleteDialog(prosthese);
			}
		});
	}

	/**
	 * Nothing is removed unless 'yes' is pressed. Then the entry leaves the list and the database,
	 * and the screen is rebuilt.
	 */
	private void showDeleteDialog(final Prosthese prosthese) {
		// Set title and text of dialog
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		prepareDeleteDialog(builder, R.string.dialog_delete_message);
		// If 'yes' is pressed delete item from list and database and refresh
		// activity
		builder.setPositiveButton(R.string.dialog_item_button_yes, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// Remove Data from List
				prostheseList.remove(prosthese);
				// Delete data from database
				deleteData(prosthese);
				// Refresh Activity
				refresh();
			}
		});
		builder.show();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Rebuilds the content after any started activity returns, whatever the request or result
		// code.
		refresh();
	}

	/**
	 * To refresh the activity's content
	 */
	@Override
	public void refresh() {
		// Refreshes the ActionBar
		super.refresh();
		// Refreshes the Content
		initContent();
	}

}
