/*
 * Stand-in for Google's maps library (Google Play services), which cannot be had or run here.
 * Only what MapActivity calls is here, plus what the stand-in recorded; nothing is drawn.
 */
package com.google.android.gms.maps;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

/** The map's fragment, inflated from a layout's fragment tag. Its view is an empty frame. */
public class SupportMapFragment extends Fragment {

	private final GoogleMap mMap = new GoogleMap();

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return new FrameLayout(inflater.getContext());
	}

	/**
	 * Never null; the real getMap gives null until the map is ready.
	 */
	public GoogleMap getMap() {
		return mMap;
	}
}
