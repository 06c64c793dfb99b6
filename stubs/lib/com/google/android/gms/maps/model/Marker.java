/*
 * Stand-in for Google Play services' com.google.android.gms.maps.model.Marker: a marker added to
 * the GoogleMap stand-in. Two markers are equal only if they are the same object.
 */
package com.google.android.gms.maps.model;

public class Marker {

	private final MarkerOptions options;

	/** Made by GoogleMap.addMarker. */
	public Marker(MarkerOptions options) {
		this.options = options;
	}

	public String getTitle() {
		return options.title;
	}
}
