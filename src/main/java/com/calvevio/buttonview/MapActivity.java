/*
 * Reads a latitude and longitude from the Intent that started it, places a marker at that point on
 * the layout's map fragment, and moves the camera there without animation.
 */
package com.calvevio.buttonview;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;
import com.quavomex.guiaacb.R;

/**
 * Started by an InMap overlay with the extras latitude and longitude: shows the map of fragment
 * map centred on that point, with a marker there.
 */
public class MapActivity extends FragmentActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_map);

		// getExtras returns null when the Intent carries no extras. For a missing key getDouble
		// returns 0.0, which places the point at latitude or longitude 0.
		Bundle b = getIntent().getExtras();
		LatLng position = new LatLng(b.getDouble("latitude"), b.getDouble("longitude"));

		GoogleMap map = ((SupportMapFragment) getSupportFragmentManager().findFragmentById(R.id.map)).getMap();
		map.addMarker(new MarkerOptions().position(position));
		// newLatLng recentres on the point and keeps the current zoom level.
		map.moveCamera(CameraUpdateFactory.newLatLng(position));
	}
}
