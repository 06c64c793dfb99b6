/*
 * Builds the info menu as a list that mixes entries created with WebviewIntent from a title and a
 * URL resource with entries that start other activities of the app. onResume marks the infos entry
 * in the action bar spinner.
 */
package de.fenrovex.mediapp;

import android.content.Intent;
import android.os.Bundle;

import de.fenrovex.mediapp.activity.FenrovexActivity;
import de.fenrovex.mediapp.adapter.FenrovexAdapter;
import de.fenrovex.mediapp.model.NavigationItem;
import de.fenrovex.mediapp.util.WebviewIntent;

public class InfoActivity extends FenrovexActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initContent();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Repeated on each resume so the spinner shows the infos entry again after another screen
        // changed the selection.
        getSupportActionBar().setSelectedNavigationItem(mActionBarSpinnerAdapter.getPosition(getString(R.string.menu_infos)));
    }

    private void initContent() {
        FenrovexAdapter adapter = new FenrovexAdapter(this);
        // The same string serves as the list label and as the title passed to WebviewIntent, so
        // the two always match.
        adapter.add(new NavigationItem(getString(R.string.info_item_1), new WebviewIntent(this, getString(R.string.info_item_1), getString(R.string.VACCINATION_CALENDAR_URL)), this));
        adapter.add(new NavigationItem(getString(R.string.vorsorge_title), new Intent(this, VorsorgeActivity.class), this));
        adapter.add(new NavigationItem(getString(R.string.info_item_3), new WebviewIntent(this, getString(R.string.info_item_3), getString(R.string.PHARMACY_DOCTORS_URL)), this));
        adapter.add(new NavigationItem(getString(R.string.info_item_4), new WebviewIntent(this, getString(R.string.info_item_4), getString(R.string.INFO_FOR_FOREIGN_DOCTOR_URL)), this));
        adapter.add(new NavigationItem(getString(R.string.office_exercises_title), new Intent(this, OfficeExercisesActivity.class), this));
        adapter.add(new NavigationItem(getString(R.string.info_item_6), new WebviewIntent(this, getString(R.string.info_item_6), getString(R.string.FLIGHT_URL)), this));
        initList(adapter);
    }
}
