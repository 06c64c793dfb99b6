/*
 * Shows a navigation list of six entries, each opening a web view on a URL held in a string
 * resource, and hands the filled adapter to initList.
 */
package de.fenrovex.mediapp;

import android.os.Bundle;

import de.fenrovex.mediapp.activity.FenrovexActivity;
import de.fenrovex.mediapp.adapter.FenrovexAdapter;
import de.fenrovex.mediapp.model.NavigationItem;
import de.fenrovex.mediapp.util.WebviewIntent;

public class VorsorgeActivity extends FenrovexActivity {

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    setTitle(R.string.vorsorge_title);

    initContent();
  }

  private void initContent() {
    FenrovexAdapter adapter = new FenrovexAdapter(this);

    // Each entry uses one string resource both as its list label and as the web view title, so the
    // opened page is titled like the tapped entry; entries appear in the order added.
    adapter.add(new NavigationItem(getString(R.string.vorsorge_item_1),
        new WebviewIntent(this, getString(R.string.vorsorge_item_1),
            getString(R.string.PRECAUTION_BY_COLORECTAL_CANCER_URL)), this));
    adapter.add(new NavigationItem(getString(R.string.vorsorge_item_2),
        new WebviewIntent(this, getString(R.string.vorsorge_item_2),
            getString(R.string.PRECAUTION_BY_SKIN_CANCER_URL)), this));
    adapter.add(new NavigationItem(getString(R.string.vorsorge_item_3),
        new WebviewIntent(this, getString(R.string.vorsorge_item_3),
            getString(R.string.PRECAUTION_BY_EYE_DISEASE_URL)), this));
    adapter.add(new NavigationItem(getString(R.string.vorsorge_item_4),
        new WebviewIntent(this, getString(R.string.vorsorge_item_4),
            getString(R.string.PRECAUTION_BY_DENTAL_HEALTH_URL)), this));
    adapter.add(new NavigationItem(getString(R.string.vorsorge_item_5),
        new WebviewIntent(this, getString(R.string.vorsorge_item_5),
            getString(R.string.PRECAUTION_BY_KIDS_URL)), this));
    adapter.add(new NavigationItem(getString(R.string.vorsorge_item_6),
        new WebviewIntent(this, getString(R.string.vorsorge_item_6),
            getString(R.string.PRECAUTION_BY_ADULTS_URL)), this));

    initList(adapter);
  }
}
