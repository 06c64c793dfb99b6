/*
 * Shows advisers near the user or near a typed postal code, both in a list fragment and as map
 * markers, with one options item switching between the two views. Searches run as chained
 * AsyncTasks whose results come back on the main thread. A postal code is geocoded to coordinates
 * by ConsulterZIPFinderTask, which then starts ConsulterLocationTask to fetch the advisers around
 * them; at startup the last known position goes straight to ConsulterLocationTask. That task
 * stores the search centre in mLatitude and mLongitude, then passes the loaded list to
 * replaceMarker and the list fragment and moves the camera. One shared ProgressDialog is shown by
 * the task constructors and dismissed by ConsulterLocationTask when it finishes.
 */
package de.fenrovex.mediapp;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import de.fenrovex.mediapp.activity.FenrovexActivity;
import de.fenrovex.mediapp.model.Berater;
import de.fenrovex.mediapp.util.BeraterHelper;
import de.fenrovex.mediapp.util.LocationUtils;
import de.fenrovex.mediapp.util.Utils;
import de.keyboardsurfer.android.widget.crouton.Crouton;
import de.keyboardsurfer.android.widget.crouton.Style;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class BeraterActivity extends FenrovexActivity {

	private static final String LOGTAG = "berater";

	/**
	 * Starts in list mode; onOptionsItemSelected toggles it and switchMainView and
	 * onPrepareOptionsMenu read it.
	 */
	private Mode mMode = Mode.LIST;
	private BeraterListFragment mListFragment;
	private GoogleMap mMap;
	private FrameLayout mMapFrame;
	private LocateUserTask mLocateUserTask;
	private ConsulterLocationTask mConsulterTask;
	private ConsulterZIPFinderTask mConsulterZipFinderTask;
	private LinearLayout mPlzContainer;
	private EditText mPlzEditText;
	/**
	 * Latest loaded advisers, kept so a map obtained later can still draw them in setUpMap.
	 */
	public ArrayList<Berater> mBeraterList;
	/**
	 * Centre of the latest adviser search, written by the ConsulterLocationTask constructor; both
	 * stay 0 until the first search starts.
	 */
	private double mLatitude;
	private double mLongitude;
	private Location mLocation;
	private LocationManager locationManager;
	/**
	 * Parallel to mBeraterList: the marker at index i belongs to the adviser at index i, which the
	 * info window click relies on.
	 */
	private ArrayList<Marker> mMarkerList;
	private ProgressDialog mProgress;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_service_berater);
		setTitle(R.string.berater_vor_ort);
		initViews();
		initListener();
		setUpMapIfNeeded();

		// Without a connection no search starts, so the user sees only a notice and can still
		// enter a postal code later.
		if (!Utils.isOnline(this)) {
			AlertDialog.Builder dialog = new AlertDialog.Builder(this);
			dialog.setTitle(getString(R.string.hinweis));
			dialog.setMessage(getString(R.string.message_kein_internet));
			dialog.setPositiveButton(getString(R.string.button_ok), null);
			dialog.show();
		} else {
			tryToLocateAndGetConsulters();
		}
	}

	private void tryToLocateAndGetConsulters() {
		locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
		// Only an already known position is used here, so nothing waits for a new fix; with no
		// position, no search starts until a postal code is entered.
		Location lastKnownLocation = LocationUtils.getCurrentPosition(locationManager);

		if (lastKnownLocation != null) {
			startConsulterLocationTask(new LatLng(lastKnownLocation.getLatitude(), lastKnownLocation.getLongitude()));
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		setUpMapIfNeeded();
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// A task cancelled here does not get onPostExecute, so no UI update reaches a destroyed
		// activity, and its progress dialog is dismissed here.
		mProgress.dismiss();
		if (mLocateUserTask != null) {
			mLocateUserTask.cancel(true);
		}
		if (mConsulterTask != null) {
			mConsulterTask.cancel(true);
		}
		if (mConsulterZipFinderTask != null) {
			mConsulterZipFinderTask.cancel(true);
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.menu_berater, menu);
		return true;
	}

	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		// The item shows the view the user would switch to: a map icon in list mode and a list
		// icon in map mode.
		MenuItem mode = menu.findItem(R.id.menu_map);
		if (mMode == Mode.LIST) {
			mode.setIcon(R.drawable.ic_map);
			mode.setTitle(getString(R.string.menu_karte));
		} else if (mMode == Mode.MAP) {
			mode.setIcon(R.drawable.ic_list);
			mode.setTitle(getString(R.string.menu_liste));
		}
		return super.onPrepareOptionsMenu(menu);
	}

	@SuppressLint("NewApi")
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Handle item selection
		switch (item.getItemId()) {
		case R.id.menu_map:
			if (mMode == Mode.LIST) {
				mMode = Mode.MAP;
			} else if (mMode == Mode.MAP) {
				mMode = Mode.LIST;
			}
			switchMainView();
			// Makes the system call onPrepareOptionsMenu again, so the icon and title follow the
			// new mode.
			invalidateOptionsMenu();
			break;
		case android.R.id.home:
			// There is no break, but the switch ends here, so both cases return the superclass
			// result.
			onBackPressed();
		}
		return super.onOptionsItemSelected(item);
	}

	private void setUpMapIfNeeded() {
		// Do a null check to confirm that we have not already instantiated the
		// map.
		if (mMap == null) {
			// Try to obtain the map from the SupportMapFragment.
			mMap = ((SupportMapFragment) getSupportFragmentManager().findFragmentById(R.id.berater_map)).getMap();
			// Check if we were successful in obtaining the map.
			if (mMap != null) {
				setUpMap();
			}
		}
		mPlzContainer.setVisibility(View.VISIBLE);
	}

	private void setUpMap() {
		if (mBeraterList != null) {
			replaceMarker(mBeraterList);
		}

		// Zero means no search has started yet, so the camera only moves once a search centre has
		// been stored.
		if (mLatitude > 0 && mLongitude > 0) {
			moveCamera();
		}
	}

	private void initViews() {
		mMapFrame = (FrameLayout) findViewById(R.id.berater_map_frame);
		mListFragment = (BeraterListFragment) getSupportFragmentManager().findFragmentById(R.id.berater_list);
		mProgress = new ProgressDialog(this);
		mPlzContainer = (LinearLayout) findViewById(R.id.berater_plz_container);
		mPlzEditText = (EditText) findViewById(R.id.berater_plz);
		ImageButton searchButton = (ImageButton) findViewById(R.id.button_search);
		searchButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startConsulterZIPFinderTask(mPlzEditText.getText().toString());
			}
		});
	}

	private void initListener() {
		mPlzEditText.setOnEditorActionListener(new EditText.OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				switch (actionId) {
				case EditorInfo.IME_ACTION_NONE:
				case EditorInfo.IME_NULL:
					// A hardware Enter key reports the field's action on key down and IME_NULL on
					// key up, so the search starts only on key up, or when no event is given. The
					// key down is consumed, or its key up never reaches this listener.
					if (event == null || event.getAction() == KeyEvent.ACTION_UP) {
						startConsulterZIPFinderTask(mPlzEditText.getText().toString());
					}
					return true;
				}
				return false;
			}

		});
	}

	public void startBeraterDetailActivity(Berater berater) {
		Intent i = new Intent(this, BeraterDetailActivity.class);
		i.putExtra("consulterItem", berater);
		startActivity(i);
	}

	/**
	 * Rebuilds every marker from the list: mMap.clear removes the old ones, and a new mMarkerList
	 * keeps them in list order. Without a map only the list is stored, and setUpMap draws it
	 * later.
	 */
	private void replaceMarker(ArrayList<Berater> beraterList) {
		mBeraterList = beraterList;
		if (mMap != null) {

			mMarkerList = new ArrayList<Marker>();
			mMap.clear();

			for (Berater berater : beraterList) {
				Marker marker = mMap.addMarker(new MarkerOptions()
						.position(new LatLng(berater.latitude, berater.longitude))
						.title(berater.name)
						.snippet(berater.address != null ? berater.getStreet() : null)
						.icon(BitmapDescriptorFactory.defaultMarker()));

				mMarkerList.add(marker);
			}

			// Markers are matched by their position in mMarkerList, so this lookup holds only
			// while it and mBeraterList come from the same call.
			mMap.setOnInfoWindowClickListener(new GoogleMap.OnInfoWindowClickListener() {

				@Override
				public void onInfoWindowClick(Marker marker) {
					for (int i = 0; i < mMarkerList.size(); i++) {
						if (marker.equals(mMarkerList.get(i))) {
							startBeraterDetailActivity(mBeraterList.get(i));
							break;
						}
					}
				}
			});
		}
	}

	private void startConsulterLocationTask(LatLng latLng) {
		mConsulterTask = new ConsulterLocationTask(latLng);
		mConsulterTask.execute();
	}

	private void moveCamera() {
		CameraPosition cameraPosition = new CameraPosition.Builder()
				.target(new LatLng(mLatitude, mLongitude)).zoom(11)
				.build();
		mMap.animateCamera(CameraUpdateFactory.newCameraPosition(cameraPosition));
	}

	private void startConsulterZIPFinderTask(String plz) {
		removeFocusFromEditText();
		mConsulterZipFinderTask = new ConsulterZIPFinderTask(plz);
		mConsulterZipFinderTask.execute();
	}

	private void removeFocusFromEditText() {
		InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(mPlzEditText.getWindowToken(), 0);
		mPlzEditText.clearFocus();
	}

	/**
	 * Reverse-geocodes at most one address and returns the first space-separated token of its
	 * second address line; for a line "12345 Stadt" this gives "12345". Returns null when no line
	 * has a space or the geocoder throws IOException.
	 */
	private String getZipCodeFromLocation(Location location) {
		Geocoder geoCoder = new Geocoder(this);
		try {
			List<Address> addresses = geoCoder.getFromLocation(location.getLatitude(), location.getLongitude(), 1);
			for (Address address : addresses) {
				String line = address.getAddressLine(1);
				if (line != null && line.indexOf(" ") != -1) {
					return address.getAddressLine(1).split(" ")[0];
				}
			}
		} catch (IOException exception) {
			exception.printStackTrace();
		}
		return null;
	}

	class ConsulterZIPFinderTask extends AsyncTask<Void, Object, LatLng> {

		private final String zip;

		public ConsulterZIPFinderTask(String plz) {
			this.zip = plz;
		}

		@Override
		protected LatLng doInBackground(Void... params) {
			LatLng result = null;
			try {
				Geocoder geoCoder = new Geocoder(BeraterActivity.this);
				// The country is added to the query so a bare postal code is looked up in Germany.
				List<Address> addresses = geoCoder.getFromLocationName(zip + ", Deutschland", 1);
				if (addresses != null) {
					if (addresses.size() == 1) {
						Address address = addresses.get(0);
						// A match counts only if exactly one address comes back and its postal
						// code equals the input exactly; anything else leaves result null and
						// shows the not-found message.
						if (address.getPostalCode() != null && address.getPostalCode().equals(zip)) {
							result = new LatLng(address.getLatitude(), address.getLongitude());
						}
					}
				}
			} catch (IOException e) {
				Log.d(LOGTAG, e.getMessage());
				// If the platform geocoder fails with an I/O error, the lookup falls back to
				// LocationUtils with the same query string.
				result = LocationUtils.getLocationFromString(zip + ", Deutschland");
			}
			return result;
		}

		@Override
		protected void onPostExecute(LatLng latLng) {
			if (latLng != null && !isCancelled()) {
				startConsulterLocationTask(latLng);
			} else {
				Crouton.makeText(BeraterActivity.this, getString(R.string.postal_code_not_found), Style.ALERT).show();
			}
		}

	}

	/**
	 * Reverse-geocodes a given position to a postal code in the background and then runs the
	 * normal postal code search, so the field shows the code that was used.
	 */
	class LocateUserTask extends AsyncTask<Void, Void, String> {

		Location location;

		public LocateUserTask(Location location) {
			this.location = location;
			mProgress.setMessage(getString(R.string.service_message_ortung));
			if (!mProgress.isShowing() && !isFinishing()) {
				mProgress.show();
			}
		}

		@Override
		protected String doInBackground(Void... params) {
			String plz = null;

			if (location != null) {
				plz = getZipCodeFromLocation(location);
			}

			return plz;
		}

		@Override
		protected void onPostExecute(String result) {
			if (result != null) {
				mPlzEditText.setText(result);
				startConsulterZIPFinderTask(result);
			} else {
				// With no postal code found, the field is cleared and the raw coordinates are
				// searched instead; the dialog is dismissed here only when there is nothing at all
				// to search.
				mPlzEditText.setText(null);
				if (location != null) {
					startConsulterLocationTask(new LatLng(location.getLatitude(), location.getLongitude()));
				} else {
					mProgress.dismiss();
				}
			}
		}
	}

	class ConsulterLocationTask extends AsyncTask<Void, Object, Object> {

		private final LatLng latLng;

		/**
		 * This runs on the calling thread before doInBackground, so the coordinates are set before
		 * the later moveCamera reads them. The background lookup reads the task's own latLng, which
		 * a later search does not change.
		 */
		public ConsulterLocationTask(LatLng latLng) {
			this.latLng = latLng;
			mLongitude = latLng.longitude;
			mLatitude = latLng.latitude;
			mProgress.setMessage(getString(R.string.service_message_daten_werden_geladen));
			if (!mProgress.isShowing() && !isFinishing()) {
				mProgress.show();
			}
		}

		@Override
		protected Object doInBackground(Void... params) {
			// Runs off the main thread, so it only reads this task's own coordinates and touches
			// no views.
			return BeraterHelper.getConsulterLocations(latLng.latitude, latLng.longitude);
		}

		@Override
		@SuppressWarnings("unchecked")
		protected void onPostExecute(Object result) {
			// A null result leaves the current list and markers as they are; the dialog is still
			// dismissed below in every case.
			if (result != null && !isCancelled()) {
				mBeraterList = (ArrayList<Berater>) result;
				replaceMarker(mBeraterList);
				mListFragment.replaceItems(mBeraterList);
				if (mMap != null) {
					moveCamera();
				}
			}
			mProgress.dismiss();
		}
	}

	private void switchMainView() {
		removeFocusFromEditText();
		if (mMode == Mode.LIST) {
			// A width of 0 hides the map frame in the LinearLayout while keeping the map fragment
			// alive.
			mMapFrame.setLayoutParams(new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT));
			mPlzContainer.setVisibility(View.VISIBLE);
		} else if (mMode == Mode.MAP) {
			if (mMap == null) {
				// INVISIBLE rather than GONE hides the postal code row while keeping its space,
				// and only when no map could be obtained.
				mPlzContainer.setVisibility(View.INVISIBLE);
			}
			mMapFrame.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
					LinearLayout.LayoutParams.MATCH_PARENT));
		}
	}

	private enum Mode {
		MAP, LIST
	}

}
