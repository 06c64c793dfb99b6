/*
 * Edits a single Treatment belonging to the current family member's medical data, in one of two
 * modes chosen by the calling activity's class name. When started from PrecautionDatesActivity it
 * builds a fresh Treatment from an intent string array, offers only a save action, and joins the
 * shared treatment list only on save. Otherwise it edits the list entry at the index passed in the
 * intent and offers delete. Each row opens a dialog whose OK button writes the value into the
 * treatment, updates the row's text and calls updateData. A doctor name can also come from the
 * contact picker, resolved on a background thread and written back on the UI thread.
 */
package de.fenrovex.mediapp;

import android.app.AlertDialog;
import android.content.ContentResolver;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import de.fenrovex.mediapp.activity.FenrovexActivity;
import de.fenrovex.mediapp.contactmanagement.ContactAccessor;
import de.fenrovex.mediapp.data.Contact;
import de.fenrovex.mediapp.data.MedicalData;
import de.fenrovex.mediapp.data.PrecautionDate;
import de.fenrovex.mediapp.data.Treatment;
import de.fenrovex.mediapp.util.DatePicker;
import de.fenrovex.mediapp.util.TextPicker;

import java.util.List;

public class TreatmentActivity extends FenrovexActivity implements View.OnClickListener {

  /**
   * Filled lazily inside the background task, so the resolver is fetched once and reused for later
   * contact picks.
   */
  private ContactAccessor contactAccessor;
  private ContentResolver contentResolver;
  private Treatment treatment;
  /**
   * Replaced on each type-row click; the OK listener reads the picker stored here, which is the
   * one shown in the current dialog.
   */
  private TextPicker textPicker;
  private DatePicker datePicker;
  private TextView typ;
  private TextView date;
  private TextView doctor;
  private TextView diagnosis;
  /**
   * Fully qualified class name of the starting activity; onCreate, initTitle and
   * onPrepareOptionsMenu compare it against PrecautionDatesActivity to switch mode.
   */
  private String mCallingActivity;
  private View dateItem;
  private View typItem;
  private View doctorItem;
  /**
   * The same list object the medical data holds, so adding or removing here changes the model the
   * overview screen reads.
   */
  private List<Treatment> treatmentList;
  private MedicalData medicalData;

  private ImageButton buttonRight;

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    contactAccessor = mediApp.getContactAccessor();
    medicalData = mediApp.getFamilyMember().getMedicaldata();
    treatmentList = medicalData.getTreatmentList(); 

    // getCallingActivity is only set when this activity was started with startActivityForResult,
    // which the overview screen does for both add and edit.
    mCallingActivity = getCallingActivity().getClassName();
    if (mCallingActivity.equals(PrecautionDatesActivity.class.getName())) {
      Intent intent = getIntent();
      String[] precautionInfos =
          intent.getStringArrayExtra(PrecautionDate.class.getName());
      // The extra must hold at least two strings; entries 0 and 1 fill the first and third
      // constructor arguments, and the other two start empty.
      treatment = new Treatment(precautionInfos[0],"", precautionInfos[1], "");

    } else {
      // -1 is the default when no index extra was sent; the index refers to the list's current
      // order, which the overview sorts in place before passing it.
      int treatmentIndex =
          getIntent().getIntExtra(Treatment.class.getName(), -1);
      if (treatmentIndex != -1) {
        treatment = treatmentList.get(treatmentIndex);
      }
    }

    initTitle(mCallingActivity);
    initContent();
  }

  @Override
  public boolean onCreateOptionsMenu(Menu menu) {
    getMenuInflater().inflate(R.menu.menu_delete, menu);

    return true;
  }

  @Override
  public boolean onOptionsItemSelected(MenuItem item) {
    switch (item.getItemId()) {
      case R.id.action_save:
        // In precaution mode the treatment joins the shared list only here, so leaving without
        // saving keeps the list unchanged.
        treatmentList.add(treatment);
        
        // ID of Parent is the ID of MedicalData
        treatment.setParentId(medicalData.getID());
        
        // Insert treatment in database
        insertData(treatment);

        setResult(RESULT_OK);
        finish();
        return true;
      case R.id.action_delete:
        // List.remove(Object) matches by equals and removes only the first equal entry.
        treatmentList.remove(treatment);
        
        // Delete treatment from database
        deleteData(treatment);
        
        // No result code is set, but the overview refreshes on any return, so the removed row
        // disappears there too.
        finish();
        return true;
      default:
        return super.onOptionsItemSelected(item);
    }
  }

  @Override
  public boolean onPrepareOptionsMenu(Menu menu) {
    // Runs before each menu display; clearing drops the delete item inflated in
    // onCreateOptionsMenu, so only save shows in precaution mode.
    if (mCallingActivity.equals(PrecautionDatesActivity.class.getName())) {
      menu.clear();
      getMenuInflater().inflate(R.menu.menu_save, menu);
    }
    return super.onPrepareOptionsMenu(menu);
  }

  private void initTitle(String callingActivity) {
    if (callingActivity.equals(PrecautionDatesActivity.class.getName())) {
      setTitle(getString(R.string.treatment_titel_from_precaution_dates));
    } else {
      setTitle(getString(R.string.treatment_titel));
    }
  }

  /**
   * Builds three navigation rows plus the diagnosis text from one inflated layout, fills them from
   * the treatment, and registers this activity as the click listener for all four.
   */
  private void initContent() {
    View treatmentItem = inflater.inflate(R.layout.treatment_item, null);

    dateItem = treatmentItem.findViewById(R.id.treatment_item_date_item);
    typItem = treatmentItem.findViewById(R.id.treatment_item_typ_item);
    doctorItem =
        treatmentItem.findViewById(R.id.treatment_item_doctor_item);

    // Top, middle and bottom selectors make the three rows look like one grouped block.
    dateItem.setBackgroundResource(R.drawable.list_item_selector_top);
    typItem.setBackgroundResource(R.drawable.list_item_selector);
    doctorItem.setBackgroundResource(R.drawable.list_item_selector_bottom);

    ((TextView) dateItem.findViewById(R.id.navigation_item_with_value_name))
        .setText(R.string.date);
    ((TextView) typItem.findViewById(R.id.navigation_item_with_value_name))
        .setText(R.string.treatment_typ);
    ((TextView) doctorItem
        .findViewById(R.id.navigation_item_with_value_name))
        .setText(R.string.doctor);

    // All three rows reuse the same child ids, so each value view is looked up inside its own row.
    date =
        (TextView) dateItem
            .findViewById(R.id.navigation_item_with_value_value);
    typ =
        (TextView) typItem
            .findViewById(R.id.navigation_item_with_value_value);
    doctor =
        (TextView) doctorItem
            .findViewById(R.id.navigation_item_with_value_value);
    diagnosis =
        (TextView) treatmentItem.findViewById(R.id.treatment_item_diagnosis);

    // Empty fields show a hint instead of text; the diagnosis view gets no hint and keeps its
    // layout default when empty.
    if (!treatment.getDate().equals("")) {
      date.setText(treatment.getDate());
    } else {
      date.setHint(R.string.date);
    }
    if (!treatment.getTyp().equals("")) {
      typ.setText(treatment.getTyp());
    } else {
      typ.setHint(R.string.treatment_typ_hint);
    }
    if (!treatment.getDoctor().equals("")) {
      doctor.setText(treatment.getDoctor());
    } else {
      doctor.setHint(R.string.doctor);
    }
    if (!treatment.getDiagnosis().equals("")) {
      ((TextView) treatmentItem.findViewById(R.id.treatment_item_diagnosis)).setText(treatment.getDiagnosis());
    }

    dateItem.setOnClickListener(this);
    typItem.setOnClickListener(this);
    doctorItem.setOnClickListener(this);
    diagnosis.setOnClickListener(this);

    fenrovexContentLayout.addView(treatmentItem);
  }

  @Override
  public void onClick(View v) {
    int id = v.getId();
    // One builder serves every branch; each branch only configures it, and the single show() after
    // the branches displays it.
    AlertDialog.Builder builder = new AlertDialog.Builder(TreatmentActivity.this);

    if (id == dateItem.getId()) {
      // A new picker per click, seeded with the stored date, so the dialog opens at the current
      // value.
      datePicker = null;
      datePicker = new DatePicker(this);
      datePicker.setValue(treatment.getDate());

      // prepare the dialog box
      builder.setTitle(R.string.date);
      builder.setView(datePicker.getView());

      builder.setNegativeButton(R.string.dialog_item_button_cancel, null);
      builder.setPositiveButton(R.string.dialog_item_button_ok,
          new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
              treatment.setDate(datePicker.getValue());
              date.setText(treatment.getDate());
              updateData(treatment);
            }
          });
    } else if (id == typItem.getId()) {
      textPicker = null;
      textPicker =
          new TextPicker(this, getResources().getStringArray(
              R.array.treatment_typ_values));
      textPicker.setValue(treatment.getTyp());

      // prepare the dialog box
      builder.setTitle(R.string.treatment_typ);
      builder.setView(textPicker.getView());

      builder.setNegativeButton(R.string.dialog_item_button_cancel, null);
      builder.setPositiveButton(R.string.dialog_item_button_ok,
          new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
              // Choosing the "Benutzerdefiniert" entry opens a second free-text dialog instead of
              // storing that label; the stored type is then whatever the user types.
              if (textPicker.getValue().equals("Benutzerdefiniert")) {
                // A fresh builder is needed because the outer dialog has already been shown.
                AlertDialog.Builder builder =
                    new AlertDialog.Builder(TreatmentActivity.this);
                // prepareInputDialog must run before inputDialogEditText is used, since the
                // following lines configure and read that field for this dialog.
                prepareInputDialog(builder,
                    getString(R.string.treatment_typ), treatment.getTyp());
                inputDialogEditText.setSingleLine(true);
                builder.setPositiveButton(R.string.dialog_item_button_ok,
                    new DialogInterface.OnClickListener() {
                      public void onClick(DialogInterface dialog, int id) {
                        treatment.setTyp(inputDialogEditText.getText()
                            .toString());
                        // An empty entry is still stored and passed to updateData, but the row
                        // keeps its previous text.
                        if (!treatment.getTyp().equals("")) {
                          typ.setText(treatment.getTyp());
                        }
                        updateData(treatment);
                      }
                    });
                builder.show();
              } else {
                treatment.setTyp(textPicker.getValue());
                typ.setText(treatment.getTyp());
                updateData(treatment);
              }
            }
          });
    } else if (id == doctorItem.getId()) {
      final CharSequence[] items =
          { getString(R.string.dialog_from_contacts),
              getString(R.string.dialog_enter_name) };

      builder.setTitle(R.string.doctor);
      // Positions follow the items array: 0 picks from contacts, 1 types a name.
      builder.setItems(items, new DialogInterface.OnClickListener() {
        public void onClick(DialogInterface dialog, int item) {
          switch (item) {
            case (0):
              // Request code 1 is not checked on return; onActivityResult treats any OK result as
              // a picked contact.
              startActivityForResult(contactAccessor.getPickContactIntent(), 1);
              break;
            case (1):
              AlertDialog.Builder builder =
                  new AlertDialog.Builder(TreatmentActivity.this);
              prepareInputDialog(builder,
                  getString(R.string.doctor), treatment.getDoctor());
              inputDialogEditText.setSingleLine(true);
              builder.setPositiveButton(R.string.dialog_item_button_ok,
                  new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                      treatment.setDoctor(inputDialogEditText.getText()
                          .toString());
                      if (!treatment.getDoctor().equals("")) {
                        doctor.setText(treatment.getDoctor());
                      }
                      updateData(treatment);
                    }
                  });
              builder.show();
              break;
          }
        }
      });
    } else if (id == diagnosis.getId()) {
      prepareInputDialog(builder, getString(R.string.treatment_diagnosis),
          treatment.getDiagnosis());
      // The diagnosis dialog allows three lines, while the type and doctor inputs are single-line.
      inputDialogEditText.setLines(3);
      builder.setPositiveButton(R.string.dialog_item_button_ok,
          new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
              treatment.setDiagnosis(inputDialogEditText.getText()
                  .toString());
              if (!treatment.getDiagnosis().equals("")) {
                diagnosis.setText(treatment.getDiagnosis());
              }
              updateData(treatment);
            }
          });
    }

    builder.show();
  }

  @Override
  protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    // A cancelled pick returns a non-OK code and leaves the doctor unchanged.
    if (resultCode == RESULT_OK) {
      loadDoctorName(data.getDataString());
    }
  }

  /**
   * Resolves the picked contact URI into a Contact off the UI thread, then sets the doctor in
   * onPostExecute on the UI thread, where touching views is allowed.
   */
  private void loadDoctorName(String contactUri) {
    AsyncTask<String, Void, Contact> contactTask =
        new AsyncTask<String, Void, Contact>() {

          @Override
          protected Contact doInBackground(String... params) {
            String contactUri = params[0];
            if (contentResolver == null) {
              contentResolver = getContentResolver();
            }
            return contactAccessor.pickContactData(
                contentResolver,
                Uri.parse(contactUri));
          }

          @Override
          protected void onPostExecute(Contact result) {
            String doctorName = result.getName();
            // A contact with an empty name leaves the stored doctor and the row text untouched.
            if (!"".equals(doctorName)) {
              treatment.setDoctor(doctorName);
              doctor.setText(treatment.getDoctor());
              updateData(treatment);
            }
          }
        };

    contactTask.execute(contactUri);
  }
}
