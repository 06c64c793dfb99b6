/*
 * Shows one consultant's contact details. The consultant either arrives in the launch intent under
 * "consulterItem" or is found by locating the device, turning the fix into a postal code with the
 * Geocoder and looking up that code's agency in a local database. On the location path,
 * triggerLocalizationAndConsulterTask requests updates, posts a timeout and shows a progress
 * dialog. A fix starts AgencyInfosRetriever and stops the updates, while the timeout stops them
 * and offers the location settings. A found agency replaces positionItem and the screen is
 * rebuilt, and tapping a contact row launches a map, dial, mail or add-contact intent.
 */
package de.fenrovex.mediapp;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.provider.ContactsContract;
import android.provider.Settings;
import android.support.v7.app.ActionBar;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import de.fenrovex.mediapp.activity.FenrovexActivity;
import de.fenrovex.mediapp.model.Berater;
import de.fenrovex.mediapp.util.LocationUtils;
import de.fenrovex.mediapp.util.LogHelper;
import de.fenrovex.mediapp.util.PLZDataBaseHelper;
import de.keyboardsurfer.android.widget.crouton.Crouton;
import de.keyboardsurfer.android.widget.crouton.Style;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.List;
import java.util.Locale;

/**
 * The activity is itself the LocationListener: startLocationUpdates registers it and
 * stopLocationUpdates removes it again.
 */
public class BeraterDetailActivity extends FenrovexActivity implements LocationListener {

    /**
     * true if a button to re-locate should be shown
     */
    private boolean showLocationButton = false;

    private TextView mAdresseTextView;
    private TextView mTelefonTextView;
    private TextView mMobilTextView;
    private TextView mEmailTextView;

    /**
     * Stays null when the consultant came from the intent, which is why onResume and
     * stopLocationUpdates check it before use.
     */
    private LocationManager locationManager;
    private String mProvider;

    /**
     * A new dialog is created on every location start; while it is showing, a wait for a fix is in
     * progress, and onResume relies on that.
     */
    private ProgressDialog mProgressDialog;

    /**
     * Built once on first use and then reused, so repeated failures never stack dialogs.
     */
    private AlertDialog mLocationSettingsDialog;

    /**
     * The {@link Berater} to display
     */
    private Berater positionItem;

    /**
     * Created in onCreate on the main thread; it carries the pending locationTimeout.
     */
    private Handler mHandler;

    /**
     * 20 * 1000 = 20000 ms, so the wait for a fix gives up after 20 seconds.
     */
    private int GPS_TIMEOUT_IN_MILLISECONDS = 20 * 1000;

    /**
     * Holds the last started lookup so that a newer fix can cancel one still running.
     */
    private AgencyInfosRetriever agencyInfosRetriever;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_service_berater_detail);
        mHandler = new Handler();
        final Intent intent = getIntent();
        // With the extra, the details show at once and the location menu button stays hidden;
        // without it, the device is located first.
        if (intent.hasExtra("consulterItem")) {
            positionItem = intent.getExtras().getParcelable("consulterItem");
            initContent();
            initViews();
        } else {
            triggerLocalizationAndConsulterTask();
        }
    }

    /**
     * Each call shows a new progress dialog and posts a fresh timeout, both on first start and on
     * a repeat from the menu or onProviderEnabled.
     */
    private void triggerLocalizationAndConsulterTask() {
        // onPrepareOptionsMenu reads this flag and keeps the locate button only while it is true.
        setLocationButtonEnabled(true);
        locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
        LocationUtils.getCurrentPosition(locationManager);
        mProvider = LocationUtils.getBestProvider(locationManager);
        startLocationUpdates(mProvider);
        showProgressDialog();
    }

    /**
     * Sets if a localization button should be shown.
     * <br>
     * Currently a menu button in the applications action bar.
     * @param enable if true button is set to visible
     */
    private void setLocationButtonEnabled(boolean enable) {
        showLocationButton = enable;
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Refresh the best location provider
        if(locationManager!=null) {
            // Runs only on the location path. It picks up providers switched on in the system
            // settings, and a wait for a fix that onPause broke off starts again.
            mProvider = LocationUtils.getBestProvider(locationManager);
            // Restarts only while no fix and no timeout has ended the wait yet; stopping first
            // clears the old timeout so it is not posted twice.
            if(mProgressDialog!=null && mProgressDialog.isShowing()) {
                stopLocationUpdates();
                startLocationUpdates(mProvider);
            }
        }
    }

    private void onLocalizationFailed() {
        showLocationSettingsDialog();
    }

    private void showLocationSettingsDialog() {
        if(mLocationSettingsDialog==null) {
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setTitle(R.string.localization_failed);
            builder.setMessage(R.string.go_to_localization_settings);
            builder.setPositiveButton(R.string.go_to_settings, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int i) {
                    // Opens the system location settings; coming back runs onResume, which picks
                    // the best provider again.
                    startActivity(new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS));
                }
            });
            builder.setNegativeButton(R.string.cancel, null);
            mLocationSettingsDialog = builder.create();
        }

        if(!mLocationSettingsDialog.isShowing())
            mLocationSettingsDialog.show();
    }

    private void showProgressDialog() {
        mProgressDialog = ProgressDialog.show(this, "Lokalisierung läuft...", "");
        // Cancelling by back press dismisses the dialog, and the dismiss listener then ends the
        // wait without showing the failure dialog.
        mProgressDialog.setCancelable(true);
        mProgressDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialogInterface) {
                // Also runs when a fix or the timeout dismisses the dialog; a second stop has
                // nothing left to remove.
                stopLocationUpdates();
            }
        });
    }

    private void startLocationUpdates(String locationProvider) {
        // The timeout is posted before the request; minTime and minDistance of 0 deliver every
        // update.
        mHandler.postDelayed(locationTimeout, GPS_TIMEOUT_IN_MILLISECONDS);
        locationManager.requestLocationUpdates(locationProvider, 0, 0, this);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_locate, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        // Clearing the menu hides action_locate on the intent path.
        if (!showLocationButton)
            menu.clear();
        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    public void onLocationChanged(Location location) {
        // The lookup starts before the updates stop; later fixes are unlikely to arrive because
        // updates are removed right after.
        getAgencyInfos(location.getLatitude(), location.getLongitude());
        stopLocationUpdates();
        dismissProgressDialog();
    }

    private void getAgencyInfos(double lat, double longi) {
        // An AsyncTask runs only once, so each fix needs a new instance; a running older lookup is
        // cancelled so its result does not overwrite the newer one.
        if(agencyInfosRetriever!=null && agencyInfosRetriever.getStatus()== AsyncTask.Status.RUNNING)
            agencyInfosRetriever.cancel(true);

        agencyInfosRetriever = new AgencyInfosRetriever();
        // Passed as Double varargs and read back as params[0] and params[1].
        agencyInfosRetriever.execute(lat, longi);
    }

    private void stopLocationUpdates() {
        if(locationManager!=null)
            locationManager.removeUpdates(this);
        if(mHandler!=null)
            mHandler.removeCallbacks(locationTimeout);
    }

    /**
     * Runs 20 seconds after startLocationUpdates unless a fix, dismissal or onPause removes it
     * first.
     */
    private Runnable locationTimeout = new Runnable() {
        @Override
        public void run() {
            stopLocationUpdates();
            dismissProgressDialog();
            onLocalizationFailed();
        }
    };

    private void dismissProgressDialog() {
        if(mProgressDialog!=null && mProgressDialog.isShowing()) {
            mProgressDialog.dismiss();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Updates and the pending timeout stop whenever the screen leaves the foreground. While
        // the progress dialog shows, onResume starts them again.
        stopLocationUpdates();
    }

    @Override
    public void onStatusChanged(String provider, int status, Bundle extras) {

    }

    @Override
    public void onProviderEnabled(String provider) {
        // Enabling a provider restarts the whole location flow, dialog included.
        triggerLocalizationAndConsulterTask();
    }

    @Override
    public void onProviderDisabled(String provider) {

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                onBackPressed();
                break;
            case R.id.action_locate:
                triggerLocalizationAndConsulterTask();
                break;
        }
        // super is still called after the item is handled.
        return super.onOptionsItemSelected(item);
    }

    private void initContent() {
        final ActionBar actionBar = getSupportActionBar();
        // The name becomes the title; the subtitle is set only when a designation exists.
        actionBar.setTitle(positionItem.name);
        if(positionItem.designation!=null)
            actionBar.setSubtitle(positionItem.designation);
        actionBar.setDisplayHomeAsUpEnabled(true);
    }

    private void initViews() {
        mAdresseTextView = (TextView) findViewById(R.id.berater_address);
        mTelefonTextView = (TextView) findViewById(R.id.berater_telefon);
        mMobilTextView = (TextView) findViewById(R.id.berater_mobil);
        mEmailTextView = (TextView) findViewById(R.id.berater_email);

        // A null field leaves that text view with the layout's own text.
        if(positionItem.address!=null)
            mAdresseTextView.setText(positionItem.getFormattedAddress());
        if(positionItem.telephone!=null)
            mTelefonTextView.setText(positionItem.telephone);
        if(positionItem.mobile!=null)
            mMobilTextView.setText(positionItem.mobile);
        if(positionItem.mail!=null)
            mEmailTextView.setText(positionItem.mail);

        // The clickable rows are the containers, not the text views, and all share one listener
        // that tells them apart by id.
        findViewById(R.id.adresse).setOnClickListener(onClick);
        findViewById(R.id.telefon).setOnClickListener(onClick);
        findViewById(R.id.mobil).setOnClickListener(onClick);
        findViewById(R.id.email).setOnClickListener(onClick);
        findViewById(R.id.kontakt_hinzufuegen).setOnClickListener(onClick);
    }

    private final View.OnClickListener onClick = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            // Stays null when the number or mail is empty, so nothing is started.
            Intent intent = null;
            switch (v.getId()) {
                case R.id.adresse:
                    String request;
                    try {
                        // The geo URI centres on the coordinates. The query carries the
                        // URL-encoded address, if there is one, so for example "Hauptstr 1"
                        // becomes "?q=Hauptstr+1".
                        request = "geo:" + positionItem.latitude + "," + positionItem.longitude;
                        if(positionItem.address!=null)
                            request += "?q=" + URLEncoder.encode(positionItem.address, "utf-8");
                    } catch (UnsupportedEncodingException e) {
                        // UTF-8 is a charset every Java platform must support, so this fallback
                        // without a query only answers the checked exception.
                        request = "geo:" + positionItem.latitude + "," + positionItem.longitude;
                        e.printStackTrace();
                    }
                    intent = new Intent(Intent.ACTION_VIEW, Uri.parse(request));
                    break;
                case R.id.telefon:
                    // TextUtils.isEmpty treats both null and "" as empty.
                    if(!TextUtils.isEmpty(positionItem.telephone)) {
                        intent = new Intent(Intent.ACTION_DIAL);
                        intent.setData(Uri.parse("tel:" + positionItem.telephone));
                    }
                    break;
                case R.id.mobil:
                    if(!TextUtils.isEmpty(positionItem.mobile)) {
                        intent = new Intent(Intent.ACTION_DIAL);
                        intent.setData(Uri.parse("tel:" + positionItem.mobile));
                    }
                    break;
                case R.id.email:
                    if(!TextUtils.isEmpty(positionItem.mail)) {
                        intent = new Intent(Intent.ACTION_SENDTO);
                        intent.setData(Uri.parse("mailto:" + positionItem.mail));
                    }
                    break;
                case R.id.kontakt_hinzufuegen:
                    // Null fields are put as null extras; the landline goes in as work phone and
                    // the mobile number as secondary phone.
                    intent = new Intent(Intent.ACTION_INSERT);
                    intent.setType(ContactsContract.Contacts.CONTENT_TYPE);
                    intent.putExtra(ContactsContract.Intents.Insert.NAME, positionItem.name);
                    intent.putExtra(ContactsContract.Intents.Insert.PHONE, positionItem.telephone);
                    intent.putExtra(ContactsContract.Intents.Insert.PHONE_TYPE, ContactsContract.CommonDataKinds.Phone.TYPE_WORK);
                    intent.putExtra(ContactsContract.Intents.Insert.SECONDARY_PHONE, positionItem.mobile);
                    intent.putExtra(ContactsContract.Intents.Insert.SECONDARY_PHONE_TYPE, ContactsContract.CommonDataKinds.Phone.TYPE_MOBILE);
                    intent.putExtra(ContactsContract.Intents.Insert.EMAIL, positionItem.mail);
                    intent.putExtra(ContactsContract.Intents.Insert.EMAIL_TYPE, ContactsContract.CommonDataKinds.Email.TYPE_WORK);
                    intent.putExtra(ContactsContract.Intents.Insert.COMPANY, "Fenrovex");
                    intent.putExtra(ContactsContract.Intents.Insert.JOB_TITLE, positionItem.designation);
                    intent.putExtra(ContactsContract.Intents.Insert.POSTAL, positionItem.address!=null ? positionItem.getFormattedAddress() : null);
                    intent.putExtra(ContactsContract.Intents.Insert.POSTAL_TYPE, ContactsContract.CommonDataKinds.StructuredPostal.TYPE_WORK);
                    break;
                default:
                    break;
            }
            if (intent != null)
                startActivity(intent);
        }
    };

    /**
     * doInBackground runs on a worker thread; onPostExecute runs on the UI thread, where it may
     * touch views and positionItem.
     */
    private class AgencyInfosRetriever extends AsyncTask<Double, Void, Berater> {



        private PLZDataBaseHelper plzDBHelper;

        private AgencyInfosRetriever() {
            // The helper is built when the task is created on the UI thread, before execute.
            plzDBHelper = new PLZDataBaseHelper(BeraterDetailActivity.this);
        }


        @Override
        protected Berater doInBackground(Double... params) {
            double lat = params[0], longi = params[1];

            // Null when the Geocoder found nothing, failed, or gave an address without a postal
            // code.
            String postalCode = retrievePostalCode(lat, longi);
            if(postalCode!=null)
            {

                {
                    try {
                        // createDataBase and openDataBase run before each query; an IOException
                        // ends the task with null.
                        plzDBHelper.createDataBase();
                        plzDBHelper.openDataBase();
                        return plzDBHelper.retrieveAgencyInfos(postalCode);
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
            return null;
        }

        @Override
        protected void onPostExecute(Berater result) {
            // A null result covers a missing postal code, a database error or no agency for the
            // code, and all of them show the same alert Crouton.
            if(result!=null) {
                positionItem = result;
                // Fresh views, so that a field this agency lacks shows the layout's default again.
                setContentView(R.layout.activity_service_berater_detail);
                initContent();
                initViews();
            } else {
                Crouton.makeText(BeraterDetailActivity.this, R.string.service_not_available, Style.ALERT).show();
            }
        }

        private String retrievePostalCode(double lat, double longi) {
            try {
                Geocoder geocoder = new Geocoder(BeraterDetailActivity.this, Locale.getDefault());
                // At most one address is asked for, and only its postal code is used.
                List<Address> addresses = geocoder.getFromLocation(lat, longi, 1);
                if (addresses != null && addresses.size() != 0) {
                    LogHelper.logD(getClass(), addresses.get(0).getPostalCode());
                    return addresses.get(0).getPostalCode();
                }
            } catch (IOException e) {
                // The Geocoder throws IOException when its service cannot be reached; the message
                // is logged and null returned.
                LogHelper.logD(getClass(), e.getMessage());
            }
            return null;
        }
    }
}
