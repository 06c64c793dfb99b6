/* Stand-in for Google Play services' com.google.android.gms.maps.model.BitmapDescriptor: a marker icon; never drawn. */
package com.google.android.gms.maps.model;

public class BitmapDescriptor {

	BitmapDescriptor() {
	}
}
