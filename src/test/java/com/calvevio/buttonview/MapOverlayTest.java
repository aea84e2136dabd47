/*
 * Opens the "maps" issue in the reader and clicks each map overlay button on its first page, then
 * checks the MapActivity that the click starts. The two overlays are told apart only by their
 * AbsoluteLayout x offsets, 0 and 300. For each one, the helper builds the started activity from
 * the captured intent and reads the GoogleMap from the fragment with id map. It then checks that
 * the camera centre and the single marker both sit on the expected latitude and longitude.
 */
package com.calvevio.buttonview;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.AbsoluteLayout;
import android.widget.Button;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;
import com.quavomex.guiaacb.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** The map overlays of maps/0/Article.xml open MapActivity on their own coordinates. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w1024dp-h768dp-land")
public class MapOverlayTest {

	@Test
	public void eachMapOverlayOpensTheMapCentredOnItsPointWithOneMarker() {
		MainScrollActivity reader = ReaderTestSupport.openIssue("maps");
		VerticalScrollView page = OverlayTestSupport.page(reader, 0);

		assertMapAt(reader, page, 0, 40.4168, -3.7038);
		assertMapAt(reader, page, 300, 41.3874, 2.1686);
	}

	private static void assertMapAt(MainScrollActivity reader, VerticalScrollView page, int x, double lat, double lon) {
		// Every Button whose x matches is clicked, so two buttons at the same x would both start
		// an activity, and only the first intent would be checked here.
		for (Button button : OverlayTestSupport.findAll(page, Button.class)) {
			if (((AbsoluteLayout.LayoutParams) button.getLayoutParams()).x == x) {
				button.performClick();
			}
		}
		// getNextStartedActivity consumes the intent it returns, so the call for x 300 sees only
		// what the second click started, not the one already checked for x 0.
		Intent intent = shadowOf(reader).getNextStartedActivity();
		assertEquals(MapActivity.class.getName(), intent.getComponent().getClassName());

		MapActivity map = Robolectric.buildActivity(MapActivity.class, intent).setup().get();
		GoogleMap googleMap = ((SupportMapFragment) map.getSupportFragmentManager().findFragmentById(R.id.map)).getMap();
		LatLng centre = googleMap.getCameraPosition().target;
		// A tolerance of 1e-4 degrees accepts small rounding in the stored coordinates while still
		// telling the two cities apart.
		assertEquals(lat, centre.latitude, 1e-4);
		assertEquals(lon, centre.longitude, 1e-4);
		assertEquals(1, googleMap.getMarkers().size());
		assertEquals(lat, googleMap.getMarkers().get(0).getPosition().latitude, 1e-4);
		assertEquals(lon, googleMap.getMarkers().get(0).getPosition().longitude, 1e-4);
	}
}
