/*
 * Checks the issue list MenuActivity loads from a PublisherServer serving the samples. The
 * Languages context menu offers each issue language, then "All languages", and choosing one
 * narrows the grid. After a choice, the menu entry's label becomes the chosen language. With no
 * network and no server, the menu shows an alert, leaves the grid empty and offers only "All
 * languages". Each test starts its own server, which the @After method stops.
 */
package com.calvevio.buttonview;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.Arrays;

import publisher.PublisherServer;

/** The list, the language filter and the no-network alert. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w1280dp-h800dp-land")
public class MenuListTest {

    private PublisherServer server;

    @After
    public void stop() {
        server.stop();
    }

    @Test
    public void languagesFilterTheGrid() throws Exception {
        server = MenuTestSupport.publisher(MenuTestSupport.SAMPLES, "YOUR_API_TOKEN");
        MenuTestSupport.network(true, false);
        MenuActivity activity = MenuTestSupport.launch();

        // Languages are listed in this order, followed by the entry that clears the filter.
        assertEquals(Arrays.asList("es", "en", "All languages"), MenuTestSupport.contextMenu(activity, "Languages"));
        MenuTestSupport.choose("en");
        assertEquals(Arrays.asList("SEASON GUIDE"), MenuTestSupport.titles(activity));
        // Once "en" is chosen, the context menu is opened through an entry labelled "en", not
        // "Languages".
        MenuTestSupport.contextMenu(activity, "en");
        MenuTestSupport.choose("All languages");
        assertEquals(3, MenuTestSupport.titles(activity).size());
    }

    @Test
    public void noNetworkShowsTheAlert() throws Exception {
        server = MenuTestSupport.publisher(MenuTestSupport.SAMPLES, "YOUR_API_TOKEN");
        // The server is stopped before launch, so the menu gets no answer as well as seeing no
        // network.
        server.stop(); // nothing answers
        MenuTestSupport.network(false, false);
        MenuActivity activity = MenuTestSupport.launch();

        AlertDialog alert = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("No internet connection detected", shadowOf(alert).getMessage().toString());
        assertEquals(0, MenuTestSupport.titles(activity).size());
        assertEquals(Arrays.asList("All languages"), MenuTestSupport.contextMenu(activity, "Languages"));
    }
}
