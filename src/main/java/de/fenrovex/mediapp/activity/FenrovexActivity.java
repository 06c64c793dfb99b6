package de.fenrovex.mediapp.activity;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.PixelFormat;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.ActionBarActivity;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.Adapter;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import de.fenrovex.mediapp.ContactsActivity;
import de.fenrovex.mediapp.EmergencyActivity;
import de.fenrovex.mediapp.FamilyActivity;
import de.fenrovex.mediapp.HomeActivity;
import de.fenrovex.mediapp.InfoActivity;
import de.fenrovex.mediapp.LoginActivity;
import de.fenrovex.mediapp.R;
import de.fenrovex.mediapp.app.FenrovexApp;
import de.fenrovex.mediapp.data.FamilyMember;
import de.fenrovex.mediapp.data.dao.DatabaseAdapter;
import de.fenrovex.mediapp.util.ActivityChecker;
import de.fenrovex.mediapp.util.EmergencyFamilyMember;
import de.fenrovex.mediapp.util.LogHelper;

import java.util.Date;

/**
 * Base for the app's activities. It loads shared app state and gives top-level screens a
 * navigation dropdown; other screens get an up button. It also tracks time spent in the background
 * so that, after more than MAXIMUM_TIME_IN_BACKGROUND_IN_SECONDS, the database is closed and login
 * is required again.
 */
public class FenrovexActivity extends ActionBarActivity implements ActionBar.OnNavigationListener {

    // this constant is used to evaluate, if the user has to log in again or not
    public static final int MAXIMUM_TIME_IN_BACKGROUND_IN_SECONDS = 120;

    /**
     * Created in each instance's onCreate, from that activity.
     */
    protected LayoutInflater inflater;

    protected View inputDialogView;

    protected EditText inputDialogEditText;

    protected FenrovexApp mediApp;

    // this is the database adapter the activities are using
    protected DatabaseAdapter databaseAdapter;

    // this variable is needed, because when the spinner is initialized, it also starts an intent, so here a
    // flag is set, if there were already at least one call of onNavigationItemSelected
    private int mNavigationCalls;
    protected ArrayAdapter<CharSequence> mActionBarSpinnerAdapter;

    // this is the layout which contains every activity
    protected LinearLayout fenrovexLayout;

    // this is the layout which contains the activity specific code. the introduction text view and the list view are using
    // this layout as their own parent layout
    protected LinearLayout fenrovexContentLayout;

    protected TextView introductionTextView;

    private EmergencyFamilyMember emergencyFamilyMember;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().setFormat(PixelFormat.RGBA_8888);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_DITHER);
        setContentView(R.layout.fenrovex_layout);

        fenrovexLayout = (LinearLayout) findViewById(R.id.fenrovex_layout);
        fenrovexContentLayout = (LinearLayout) findViewById(R.id.fenrovex_content_layout);

        if (inflater == null) {
            inflater = (LayoutInflater) this.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        }
        // Replaced by initIntroduction, which inflates a new view into the content layout.
        View view = inflater.inflate(R.layout.introdution_layout, null);
        introductionTextView = (TextView) view.findViewById(R.id.introduction_tv);

        mediApp = (FenrovexApp) getApplicationContext();

        // Ohne geladene Familienmitglieder zur FamilyActivity wechseln
        if (mediApp.getFamilyMembers() == null) {
            // onCreate does not return here, so the rest of the setup still runs after
            // FamilyActivity is started.
            goToFamilyMemberActivity();
        }
        databaseAdapter = mediApp.getDatabaseAdapter();

        // Action Bar Dropdown System Initialisieren
        ActionBar actionBar = getSupportActionBar();
        // Only these screens get mActionBarSpinnerAdapter. In all others it stays null, and
        // onNavigationItemSelected relies on it.
        if (this instanceof FamilyActivity || this instanceof InfoActivity || this instanceof ContactsActivity || this instanceof HomeActivity || this instanceof EmergencyActivity || this instanceof LoginActivity) {
            // Action Bar Items über eine Dropdown List (Spinner) realisieren
            actionBar.setNavigationMode(ActionBar.NAVIGATION_MODE_LIST);
            mActionBarSpinnerAdapter = ArrayAdapter.createFromResource(this, R.array.menu, R.layout.support_simple_spinner_item);
            mActionBarSpinnerAdapter.setDropDownViewResource(R.layout.support_simple_spinner_dropdown_item);
            actionBar.setListNavigationCallbacks(mActionBarSpinnerAdapter, this);
        } else {
            actionBar.setDisplayShowTitleEnabled(true);
            actionBar.setDisplayHomeAsUpEnabled(true);
        }
    }

    // Startet die FamilyActivity.
    protected void goToFamilyMemberActivity() {
        Intent intent = new Intent(this, FamilyActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
    }

    // Startet die LoginActivity in einem neuen Task.
    protected void gotoLoginActivity() {
        Intent intent = new Intent(this, LoginActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(intent);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                // this operation sets the behavior of the auto options menu back button
                // this way this activity gets finished and the back stack is set so that the previous activity gets started
                finish();
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public boolean onNavigationItemSelected(int itemPosition, long itemId) {
        // This ensures that we don't send the intent the first time when onNavigationItemSelected is
        // called, which happens as soon as the spinner controller gets its adapter!
        if (mNavigationCalls < 1) {
            mNavigationCalls++;
        } else {
            // Aufgrund der ausgewählten Action Bar Item wird sich das entsprechende Intent erstellt.
            Intent selectedIntent = null;
            // Items are matched by their label text, so the entries in R.array.menu must equal
            // these string resources. The family entry opens LoginActivity.
            CharSequence selectedItemName = mActionBarSpinnerAdapter.getItem(itemPosition);
            if (selectedItemName.equals(getString(R.string.menu_family))) {
                selectedIntent = new Intent(this, LoginActivity.class);
            } else if (selectedItemName.equals(getString(R.string.menu_infos))) {
                selectedIntent = new Intent(this, InfoActivity.class);
            } else if (selectedItemName.equals(getString(R.string.menu_contacts))) {
                selectedIntent = new Intent(this, ContactsActivity.class);
            } else if (selectedItemName.equals(getString(R.string.menu_home))) {
                selectedIntent = new Intent(this, HomeActivity.class);
            } else if (selectedItemName.equals(getString(R.string.menu_emergency))) {
                selectedIntent = new Intent(this, EmergencyActivity.class);
            }
            // Gewähltes Intent starten, ohne Activity flackern
            this.startActivity(selectedIntent);
            overridePendingTransition(0, 0);
        }
        return true;
    }

    /**
     * Clears only the activity-specific content. Subclasses add their views again afterwards.
     */
    public void refresh() {
        fenrovexContentLayout.removeAllViews();
    }

    /**
     * Builds every row at once with no view recycling, so all rows stay as children of the content
     * layout.
     */
    public void initList(Adapter adapter) {
        for (int i = 0; i < adapter.getCount(); i++) {
            fenrovexContentLayout.addView(adapter.getView(i, null, fenrovexContentLayout));
        }
    }

    protected void initIntroduction(int id) {
        View view = inflater.inflate(R.layout.introdution_layout, fenrovexContentLayout, false);
        introductionTextView = (TextView) view.findViewById(R.id.introduction_tv);
        introductionTextView.setText(id);
        fenrovexContentLayout.addView(introductionTextView);
    }

    /**
     * The view and EditText are kept in fields so a positive button set by the caller can read the
     * entered text. Only the cancel button is set here.
     */
    protected void prepareInputDialog(final AlertDialog.Builder builder, CharSequence title, CharSequence text) {
        inputDialogView = inflater.inflate(R.layout.input_dialog_edit_text, null);
        inputDialogEditText = (EditText) inputDialogView.findViewById(R.id.input_dialog_edit_text_et);
        inputDialogEditText.setText(text);
        builder.setTitle(title);
        builder.setView(inputDialogView);
        builder.setNegativeButton(R.string.dialog_item_button_cancel, null);
    }

    protected void prepareDeleteDialog(AlertDialog.Builder builder, int resourceId) {
        builder.setMessage(resourceId);
        builder.setNegativeButton(R.string.dialog_item_button_cancel, null);
    }

    /**
     * Non-owners are ignored. The owner's name, address, blood group, allergies and passes are
     * stored as one Gson JSON string under a single key.
     */
    public void savePreferencesForEmergency(FamilyMember familyMember) {
        // only the owner is saved for emergency use
        if (familyMember.isOwner()) {
            emergencyFamilyMember = new EmergencyFamilyMember(familyMember.getName(),
                    familyMember.getAddress(),
                    familyMember.getMedicaldata().getBloodGroup(),
                    familyMember.getMedicaldata().getAllergyList(),
                    familyMember.getMedicaldata().getAllergyPass(),
                    familyMember.getMedicaldata().getOrganDonationPass(),
                    familyMember.getMedicaldata().getPatientProvisionPass());
            SharedPreferences.Editor editor = mediApp.getSettings().edit();
            // the previous entry is removed first, so only one emergency family member is saved to the
            // shared preferences
            editor.remove(getString(R.string.EMERGENCY_FAMILY_MEMBER_KEY));
            editor.commit();
            editor.putString(getString(R.string.EMERGENCY_FAMILY_MEMBER_KEY), mediApp.getGson().toJson(emergencyFamilyMember));
            editor.commit();
        }
    }

    public void savePreferencesForEmergency() {
        savePreferencesForEmergency(mediApp.getFamilyMember());
    }

    public void insertData(DatabaseAdapter.FenrovexData fenrovexData) {
        databaseAdapter.insert(fenrovexData);
    }

    /**
     * An IllegalStateException from update sends the user to login and closes this screen. insert
     * and delete do not catch it.
     */
    public void updateData(DatabaseAdapter.FenrovexData fenrovexData) {
        try {
            databaseAdapter.update(fenrovexData);
        } catch (IllegalStateException ise) {
            gotoLoginActivity();
            finish();
        }
    }

    public void deleteData(DatabaseAdapter.FenrovexData fenrovexData) {
        databaseAdapter.delete(fenrovexData);
    }

    @Override
    protected void onStop() {
        super.onStop();
        // The activity is either being stopped because another activity is started
        // or the application is closed. If the last occured activity from the app
        // is stopped, the application is minimized
        if (!ActivityChecker.getInstance(mediApp).isAppOnForeground()) {
            setInBackground(true);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        LogHelper.logD(FenrovexActivity.class, "onResume");
        // The feedback prompt runs on every return from the background, except when login is forced,
        // which finishes this screen.
        if (wasInBackground()) {
            // Seconds are truncated. Leaving at 10:00:00 and returning at 10:02:01 gives 121,
            // which forces login; exactly 120 does not.
            if (secondsInBackground() > MAXIMUM_TIME_IN_BACKGROUND_IN_SECONDS) {
                if (databaseAdapter.isOpen()) {
                    databaseAdapter.close();
                }
                startLoginActivity();
            } else {
                popupFeedbackRequest();
            }
        }
        // Runs on every resume. It also restamps the background start time.
        setInBackground(false);
    }

    private void startLoginActivity() {
        Intent intent = new Intent(this, LoginActivity.class);
        startActivity(intent);
        finish();
    }

    /**
     * Counts returns from the background under APP_START_COUNT_KEY. While the app is not rated,
     * the 5th, 10th, 15th and so on return shows the rating dialog.
     */
    private void popupFeedbackRequest() {
        SharedPreferences sp = getSharedPreferences(
                getString(R.string.PREFS_NAME),
                Context.MODE_PRIVATE
        );
        int count = sp.getInt(getString(R.string.APP_START_COUNT_KEY), 0);
        // incrementing the start count and saving it back to the shared preferences
        count++;
        sp.edit().putInt(getString(R.string.APP_START_COUNT_KEY), count).commit();
        boolean rated = sp.getBoolean(getString(R.string.APP_RATED_KEY), false);
        // every 5th return from the background, if the app has not been rated yet, the user is asked to rate the app
        boolean startRateDialog = count != 0 && count % 5 == 0 && !rated;
        if (startRateDialog) {
            // Prepare the Dialog
            AlertDialog.Builder builder = new AlertDialog.Builder(this)
                    .setTitle(getString(R.string.rate_app_title))
                    .setMessage(getString(R.string.rate_app_description));
            final FrameLayout frameView = new FrameLayout(this);
            frameView.setLayoutParams(new FrameLayout.LayoutParams(
                    FrameLayout.LayoutParams.WRAP_CONTENT,
                    FrameLayout.LayoutParams.WRAP_CONTENT));
            builder.setView(frameView);

            // Create the Rate App Dialog
            final AlertDialog alertDialog = builder.create();
            LayoutInflater inflater = alertDialog.getLayoutInflater();
            View dialoglayout = inflater.inflate(R.layout.rate_app_dialog, frameView);

            // setting up the button click listeners
            Button rate_now = (Button) dialoglayout.findViewById(R.id.rate_app_now);
            Button rate_later = (Button) dialoglayout.findViewById(R.id.rate_app_later);
            Button rate_never = (Button) dialoglayout.findViewById(R.id.rate_app_never);
            View.OnClickListener rateButtonsOnClickListener = new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Every button closes the dialog. "Later" does not set the rated flag, so the
                    // prompt comes back at the next multiple of five.
                    switch (v.getId()) {
                        case R.id.rate_app_now:
                            setAppRated();
                            Intent rateAppIntent = createRatingIntent();
                            FenrovexActivity.this.startActivity(rateAppIntent);
                            break;
                        case R.id.rate_app_never:
                            setAppRated();
                            break;
                        case R.id.rate_app_later:
                            // this is like a "cancel" button, so nothing happens here
                            break;
                    }
                    alertDialog.dismiss();
                }
            };
            rate_now.setOnClickListener(rateButtonsOnClickListener);
            rate_later.setOnClickListener(rateButtonsOnClickListener);
            rate_never.setOnClickListener(rateButtonsOnClickListener);

            // showing the dialog
            alertDialog.show();
        }
    }

    private void setAppRated() {
        SharedPreferences sp = getSharedPreferences(
                getString(R.string.PREFS_NAME),
                Context.MODE_PRIVATE
        );
        sp.edit().putBoolean(getString(R.string.APP_RATED_KEY), true).commit();
    }

    private Intent createRatingIntent() {
        String uri = getString(R.string.feedback_store_url);
        Intent i = new Intent(Intent.ACTION_VIEW);
        i.setData(Uri.parse(uri));
        return i;
    }

    /**
     * The timestamp is written for both true and false, so it always holds the time of the latest
     * change. secondsInBackground therefore measures from the onStop that set the flag.
     */
    private void setInBackground(boolean b) {
        SharedPreferences sp = getSharedPreferences(
                getString(R.string.PREFS_NAME),
                Context.MODE_PRIVATE
        );
        sp.edit().putLong(getString(R.string.APP_IN_BACKGROUND_START), new Date().getTime()).commit();
        sp.edit().putBoolean(getString(R.string.APP_IN_BACKGROUND), b).commit();
    }

    private boolean wasInBackground() {
        SharedPreferences sp = getSharedPreferences(
                getString(R.string.PREFS_NAME),
                Context.MODE_PRIVATE
        );
        return sp.getBoolean(getString(R.string.APP_IN_BACKGROUND), false);
    }

    private long secondsInBackground() {
        long now = new Date().getTime();
        SharedPreferences sp = getSharedPreferences(
                getString(R.string.PREFS_NAME),
                Context.MODE_PRIVATE
        );
        // If no start time is stored, the default is now, which gives 0 seconds.
        long backgroundStart = sp.getLong(getString(R.string.APP_IN_BACKGROUND_START), now);
        return (now - backgroundStart) / 1000;
    }
}
