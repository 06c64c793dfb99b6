/*
 * Lists two office exercise entries. Each opens a WebviewIntent built from a title and a URL, both
 * taken from string resources.
 */
package de.fenrovex.mediapp;

import android.os.Bundle;

import de.fenrovex.mediapp.activity.FenrovexActivity;
import de.fenrovex.mediapp.adapter.FenrovexAdapter;
import de.fenrovex.mediapp.model.NavigationItem;
import de.fenrovex.mediapp.util.WebviewIntent;

public class OfficeExercisesActivity extends FenrovexActivity{
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setTitle(R.string.office_exercises_title);
		
		initContent();
	}

	private void initContent() {
		FenrovexAdapter adapter = new FenrovexAdapter(this);
		// The label string is also passed as the web view's title. The URL comes from a separate
		// string resource.
		adapter.add(new NavigationItem(getString(R.string.office_exercises_for_eyes), new WebviewIntent(this, getString(R.string.office_exercises_for_eyes), getString(R.string.OFFICE_EXERCISES_FOR_EYES_URL)), this));
		adapter.add(new NavigationItem(getString(R.string.office_exercises_for_back), new WebviewIntent(this, getString(R.string.office_exercises_for_back), getString(R.string.OFFICE_EXERCISES_FOR_BACK_URL)), this));
		initList(adapter);
	}
}
