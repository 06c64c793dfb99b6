/*
 * Stand-in for Google Play services' com.google.android.gms.maps.SupportMapFragment, which needs
 * the Play services app on a device. No map is drawn: the view is a plain vertical list of the
 * markers' titles, kept by the GoogleMap stand-in.
 */
package com.google.android.gms.maps;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ScrollView;

public class SupportMapFragment extends Fragment {

	private GoogleMap map;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		LinearLayout list = new LinearLayout(inflater.getContext());
		list.setOrientation(LinearLayout.VERTICAL);
		ScrollView view = new ScrollView(inflater.getContext());
		view.addView(list);
		map = new GoogleMap(list);
		return view;
	}

	/** Null until the fragment's view exists, as with the real fragment. */
	public GoogleMap getMap() {
		return map;
	}
}
