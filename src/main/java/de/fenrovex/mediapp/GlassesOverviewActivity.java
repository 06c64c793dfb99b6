/*
 * Lists the current family member's glasses as rows of buy date, mark and left and right sphere,
 * with the newest-added shown first. Tapping a row opens GlassesActivity and passes that row's
 * list index. Adding creates a glasses entry tied to the medical data ID, then appends and stores
 * it before the editor opens, so the editor finds it in the list. Every return from the editor
 * clears the rows and rebuilds them from the shared list. An empty list shows an introduction
 * instead of the table.
 */
package de.fenrovex.mediapp;

import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import de.fenrovex.mediapp.activity.FenrovexActivity;
import de.fenrovex.mediapp.data.Glasses;
import de.fenrovex.mediapp.data.MedicalData;

import java.util.List;

public class GlassesOverviewActivity extends FenrovexActivity {

	private List<Glasses> glassesList;
	private LinearLayout tdLayout;
	private MedicalData medicaldata;
	private View glassesTable;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setTitle(R.string.glasses_overview_title);

		this.glassesTable = inflater.inflate(R.layout.glasses_overview_table, null);
		this.tdLayout = (LinearLayout) glassesTable.findViewById(R.id.glasses_overview_table_td_lay);

		this.medicaldata = mediApp.getFamilyMember().getMedicaldata();
		this.glassesList = medicaldata.getGlassesList();
	
		initContent();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.menu_add, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Handle item selection
		switch (item.getItemId()) {
		case R.id.action_add:
			Intent addGlasses = new Intent(this, GlassesActivity.class);
			// The new entry is appended and inserted before its index is taken. indexOf then gives
			// its position at the end, for example 2 when two glasses already exist.
			Glasses glasses = new Glasses(medicaldata.getID());

			glassesList.add(glasses);
			insertData(glasses);

			addGlasses.putExtra(Glasses.class.getName(),
					glassesList.indexOf(glasses));

			startActivityForResult(addGlasses, 0);
			return true;
		default:
			return super.onOptionsItemSelected(item);
		}
	}

	private void initContent() {
		// With no glasses, only the introduction text is shown, and the table is not added.
		if (this.glassesList.size() != 0) {
			// Walks from the last entry to the first, so the most recently appended glasses comes
			// first.
			for (int i = this.glassesList.size() - 1; i >= 0; i--) {
				initGlassesItem(this.glassesList.get(i));
			}

			this.fenrovexContentLayout.addView(this.glassesTable);
		} else {
			this.initIntroduction(R.string.glasses_overview_introduction_text);
		}
	}

	private void initGlassesItem(final Glasses glasses) {
		final View glassesItem = inflater.inflate(
				R.layout.glasses_overview_item, null);
		final TextView buyDate = (TextView) glassesItem
				.findViewById(R.id.glasses_overview_date);
		final TextView mark = (TextView) glassesItem
				.findViewById(R.id.glasses_overview_mark);
		final TextView sphereLeft = (TextView) glassesItem
				.findViewById(R.id.glasses_overview_sphere_left);
		final TextView sphereRight = (TextView) glassesItem
				.findViewById(R.id.glasses_overview_spehere_right);

		// Empty fields are skipped, so the row keeps whatever text its layout gives.
		if (!glasses.getBuyDate().equals(""))
			buyDate.setText(glasses.getBuyDate());
		if (!glasses.getMark().equals(""))
			mark.setText(glasses.getMark());
		if (!glasses.getSphereLeft().equals(""))
			sphereLeft.setText(glasses.getSphereLeft());
		if (!glasses.getSphereRight().equals(""))
			sphereRight.setText(glasses.getSphereRight());

		glassesItem.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(GlassesOverviewActivity.this,
						GlassesActivity.class);
				// The index is looked up at click time, so it matches the list as it stands then.
				intent.putExtra(Glasses.class.getName(),
						glassesList.indexOf(glasses));
				startActivityForResult(intent, 0);
			}
		});

		tdLayout.addView(glassesItem);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode,
			Intent data) {
		this.refresh();
	}

	@Override
	public void refresh() {
		super.refresh();

		// Rows are added to tdLayout, not the content layout, so they are cleared here. Without
		// this, each rebuild would add them again.
		this.tdLayout.removeAllViews();

		initContent();
	}
}
