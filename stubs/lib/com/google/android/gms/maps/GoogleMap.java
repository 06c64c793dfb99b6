/*
 * Stand-in for Google Play services' com.google.android.gms.maps.GoogleMap (Play services can't
 * be had here). No map is drawn: each marker is a row with its title in the fragment's list, and
 * a click on a row calls the info-window listener with that marker. The camera is only kept.
 */
package com.google.android.gms.maps;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

public class GoogleMap {

	public interface OnInfoWindowClickListener {
		void onInfoWindowClick(Marker marker);
	}

	private final LinearLayout list;
	private OnInfoWindowClickListener listener;
	private CameraPosition cameraPosition;

	GoogleMap(LinearLayout list) {
		this.list = list;
	}

	/** Removes all markers. */
	public void clear() {
		list.removeAllViews();
	}

	public Marker addMarker(MarkerOptions options) {
		final Marker marker = new Marker(options);
		TextView row = new TextView(list.getContext());
		row.setText(marker.getTitle());
		row.setPadding(16, 16, 16, 16);
		row.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (listener != null) {
					listener.onInfoWindowClick(marker);
				}
			}
		});
		list.addView(row);
		return marker;
	}

	public void setOnInfoWindowClickListener(OnInfoWindowClickListener listener) {
		this.listener = listener;
	}

	/** Only keeps the new camera position; nothing moves. */
	public void animateCamera(CameraUpdate update) {
		cameraPosition = update.position;
	}
}
