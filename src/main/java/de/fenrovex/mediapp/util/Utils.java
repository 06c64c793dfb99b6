/*
 * Reports whether the device's active network is connected, as ConnectivityManager reports it.
 */
package de.fenrovex.mediapp.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public class Utils {

	/**
	 * @return True if a network connection is available.
	 */
	public static boolean isOnline(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo networkInfo = cm.getActiveNetworkInfo();
		// When there is no active network, the call returns null, which counts as offline.
		return networkInfo != null && networkInfo.isConnected();
	}
}
