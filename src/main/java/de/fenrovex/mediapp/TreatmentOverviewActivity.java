/*
 * Lists the current family member's treatments as date-sorted rows, or an introduction text when
 * there are none. Tapping a row opens TreatmentActivity with that treatment's index in the shared
 * list. The add action creates a Treatment carrying the medical data's ID, adds it, passes it to
 * insertData, then opens it the same way. Any return from TreatmentActivity rebuilds all rows
 * through refresh, so edits, saves and deletes show up.
 */
package de.fenrovex.mediapp;

import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import de.fenrovex.mediapp.activity.FenrovexActivity;
import de.fenrovex.mediapp.data.MedicalData;
import de.fenrovex.mediapp.data.Treatment;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class TreatmentOverviewActivity extends FenrovexActivity {

  private ImageButton addTreatment;
  private LinearLayout itemsLayout;
  private View treatmentOverviewLayout;
  private List<Treatment> treatmentList;
  private MedicalData medicalData;
  /**
   * Day.month.four-digit-year pattern; dates stored in any other form fail to parse in the
   * comparator.
   */
  private static SimpleDateFormat dateFormater = new SimpleDateFormat(
      "dd.MM.yyyy");

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    setTitle(R.string.treatment_overview_titel);

    treatmentOverviewLayout =
        inflater.inflate(R.layout.treatment_overview_table, null);

    itemsLayout =
        (LinearLayout) treatmentOverviewLayout
            .findViewById(R.id.treatment_overview_layout_items_lay);

    medicalData = mediApp.getFamilyMember().getMedicaldata();
    // Get List from Model
    treatmentList = medicalData.getTreatmentList();

    initContent();
  }

  @Override
  public boolean onCreateOptionsMenu(Menu menu) {
    getMenuInflater().inflate(R.menu.menu_add, menu);

    return true;
  }

  @Override
  public boolean onOptionsItemSelected(MenuItem item) {
    switch (item.getItemId()) {
      case R.id.action_add:
        Treatment treatment = new Treatment(medicalData.getID());
        treatmentList.add(treatment);
        insertData(treatment);

        Intent intent =
            new Intent(TreatmentOverviewActivity.this, TreatmentActivity.class);
        // Index is taken after adding, so it points at the new last entry.
        intent.putExtra(Treatment.class.getName(),
            treatmentList.indexOf(treatment));
        startActivityForResult(intent, 0);

        return true;
      default:
        return super.onOptionsItemSelected(item);
    }
  }

  private void initContent() {
    if (treatmentList.size() != 0) {
      // Order List of Treatments
      List<Treatment> orderedTreatmentList = orderTreatments(treatmentList);

      for (Treatment treatment : orderedTreatmentList) {
        initTreatmentItem(treatment);
      }

      fenrovexContentLayout.addView(treatmentOverviewLayout);
    } else {
      initIntroduction(R.string.treatment_introduction_text);
    }
  }

  private void initTreatmentItem(final Treatment treatment) {

    // Inflated against itemsLayout for its layout params but not attached; addView at the end
    // attaches it.
    final View treatmentItem =
        inflater.inflate(R.layout.treatement_overview_item, itemsLayout, false);

    final TextView typ =
        (TextView) treatmentItem.findViewById(R.id.treatment_overview_typ);
    final TextView doctor =
        (TextView) treatmentItem.findViewById(R.id.treatment_overview_doctor);
    final TextView date =
        (TextView) treatmentItem.findViewById(R.id.treatment_overview_date);

    // Empty fields keep the layout's default text.
    if (!treatment.getTyp().equals("")) {
      typ.setText(treatment.getTyp());
    }
    if (!treatment.getDoctor().equals("")) {
      doctor.setText(treatment.getDoctor());
    }
    if (!treatment.getDate().equals("")) {
      date.setText(treatment.getDate());
    }

    treatmentItem.setOnClickListener(new View.OnClickListener() {

      @Override
      public void onClick(View v) {

        Intent intent =
            new Intent(TreatmentOverviewActivity.this, TreatmentActivity.class);
        // Looked up at click time, so it matches the list order left by the last sort.
        intent.putExtra(Treatment.class.getName(),
            treatmentList.indexOf(treatment));
        startActivityForResult(intent, 0);
      }
    });

    itemsLayout.addView(treatmentItem);
  }

  /**
   * Collections.sort reorders the given list in place and returns it, so the model's list itself
   * ends up date-ordered; the indexes handed to TreatmentActivity rely on that same order.
   */
  private List<Treatment> orderTreatments(List<Treatment> treatmentList) {
    // Order List of Treatment entries by date from old to new

    Collections.sort(treatmentList, new Comparator<Treatment>() {

      @Override
      public int compare(Treatment t0, Treatment t1) {
        // A date that fails to parse, including an empty one, keeps 0, so such entries sort as if
        // at time zero, ahead of later dates; ties keep their order because the sort is stable.
        long time0 = 0;
        long time1 = 0;
        try {
          time0 = dateFormater.parse(t0.getDate()).getTime();
        } catch (ParseException e) {
          e.printStackTrace();
        }
        try {
          time1 = dateFormater.parse(t1.getDate()).getTime();
        } catch (ParseException e) {
          e.printStackTrace();
        }
        // Compares explicitly instead of subtracting, since a long difference would not fit the
        // int result.
        return time0 > time1 ? 1 : (time0 < time1 ? -1 : 0);
      }
    });

    return treatmentList;
  }

  @Override
  protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    // Rebuilds regardless of request or result code, covering saves, deletes and cancelled edits
    // alike.
    refresh();
  }

  @Override
  public void refresh() {
    super.refresh();

    // Old rows are removed first; otherwise initContent would append a second set.
    itemsLayout.removeAllViews();
    initContent();
  }
}
