/*
 * Stand-in for Google's maps library (Google Play services), which cannot be had or run here.
 * Only what MapActivity calls is here, plus what the stand-in recorded; nothing is drawn.
 */
package com.google.android.gms.maps.model;

/** Where the camera looks: its target point. */
public final class CameraPosition {

	public final LatLng target;

	public CameraPosition(LatLng target) {
		this.target = target;
	}
}
