/*
 * Stand-in for Google's maps library (Google Play services), which cannot be had or run here.
 * Only what MapActivity calls is here, plus what the stand-in recorded; nothing is drawn.
 */
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/** Records where its camera was moved and the markers added to it. */
public class GoogleMap {

	/**
	 * Before any moveCamera the target is null here; the real map reports latitude 0, longitude 0.
	 */
	private CameraPosition mCameraPosition = new CameraPosition(null);
	private final List<Marker> mMarkers = new ArrayList<Marker>();

	public void moveCamera(CameraUpdate update) {
		mCameraPosition = update.position;
	}

	public Marker addMarker(MarkerOptions options) {
		Marker marker = new Marker(options.getPosition());
		mMarkers.add(marker);
		return marker;
	}

	public CameraPosition getCameraPosition() {
		return mCameraPosition;
	}

	/** The markers added so far, in order (the stand-in's record; the real map has no such list). */
	public List<Marker> getMarkers() {
		return Collections.unmodifiableList(mMarkers);
	}
}
