/*
 * Stand-in for Google's maps library (Google Play services), which cannot be had or run here.
 * Only what MapActivity calls is here, plus what the stand-in recorded; nothing is drawn.
 */
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;

public final class CameraUpdateFactory {

	private CameraUpdateFactory() {
	}

	/** Centres the camera on latLng. */
	public static CameraUpdate newLatLng(LatLng latLng) {
		// Only the target is kept; the real update keeps the zoom.
		return new CameraUpdate(new CameraPosition(latLng));
	}
}
