package de.fenrovex.mediapp.util;

import android.location.Criteria;
import android.location.Location;
import android.location.LocationManager;

import com.google.android.gms.maps.model.LatLng;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

/**
 * Location helpers for the consultant finder.
 * <p>
 * {@link #getLocationFromString(String)} is the fallback when the platform Geocoder fails. It asks
 * a geocoding web service whose address is the system property {@code fenrovex.geocoding.url}
 * (default {@code https://geocoding.fenrovex.example/geocode}):
 * <ul>
 *   <li>Request: {@code GET <url>?address=<text, URL-encoded in UTF-8>}, e.g.
 *   {@code ?address=10115%2C+Deutschland}.</li>
 *   <li>Answer for a found address: status 200, a plain-text body whose first line is
 *   {@code <latitude>,<longitude>} in decimal degrees with a dot, e.g. {@code 52.5321,13.3849}.</li>
 *   <li>Not found: any other status (e.g. 404), or an empty body.</li>
 * </ul>
 */
public class LocationUtils {

	/**
	 * @return the best enabled provider, or the GPS provider when none is enabled (never null)
	 */
	public static String getBestProvider(LocationManager locationManager) {
		Criteria criteria = new Criteria();
		criteria.setAccuracy(Criteria.ACCURACY_FINE);
		String provider = locationManager.getBestProvider(criteria, true);
		if (provider == null) {
			provider = LocationManager.GPS_PROVIDER;
		}
		return provider;
	}

	/**
	 * @return the newest last known location of the enabled providers, or null
	 */
	public static Location getCurrentPosition(LocationManager locationManager) {
		Location result = null;
		for (String provider : locationManager.getProviders(true)) {
			Location location = locationManager.getLastKnownLocation(provider);
			if (location != null && (result == null || location.getTime() > result.getTime())) {
				result = location;
			}
		}
		return result;
	}

	/**
	 * Asks the geocoding web service (see the class comment) for the coordinates of the given
	 * text. Blocks, so call it off the main thread.
	 *
	 * @return the coordinates, or null if the service does not know the text or cannot be reached
	 */
	public static LatLng getLocationFromString(String address) {
		try {
			URL url = new URL(System.getProperty("fenrovex.geocoding.url", "https://geocoding.fenrovex.example/geocode")
					+ "?address=" + URLEncoder.encode(address, "UTF-8"));
			HttpURLConnection connection = (HttpURLConnection) url.openConnection();
			try {
				if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
					return null;
				}
				BufferedReader reader = new BufferedReader(new InputStreamReader(connection.getInputStream(), "UTF-8"));
				String line = reader.readLine();
				reader.close();
				if (line == null) {
					return null;
				}
				String[] latLng = line.trim().split(",");
				if (latLng.length != 2) {
					return null;
				}
				return new LatLng(Double.parseDouble(latLng[0].trim()), Double.parseDouble(latLng[1].trim()));
			} finally {
				connection.disconnect();
			}
		} catch (IOException e) {
			LogHelper.logD(LocationUtils.class, e.getMessage());
		} catch (NumberFormatException e) {
			LogHelper.logD(LocationUtils.class, e.getMessage());
		}
		return null;
	}
}
