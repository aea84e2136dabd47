/*
 * Stand-in for Google's maps library (Google Play services), which cannot be had or run here.
 * Only what MapActivity calls is here, plus what the stand-in recorded; nothing is drawn.
 */
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.CameraPosition;

/** A camera move: the position the camera goes to. */
public final class CameraUpdate {

	final CameraPosition position;

	CameraUpdate(CameraPosition position) {
		this.position = position;
	}
}
