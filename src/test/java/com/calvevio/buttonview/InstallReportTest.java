/*
 * Launches the app against a local publisher server built by MenuTestSupport with a given token
 * and checks the install report. The test checks the XML stats body sent on the first launch, that
 * the next launch sends nothing more, and that after a refused report a later launch sends it.
 */
package com.calvevio.buttonview;

import static com.calvevio.buttonview.MenuTestSupport.launch;
import static com.calvevio.buttonview.MenuTestSupport.prefs;
import static com.calvevio.buttonview.MenuTestSupport.waitFor;
import static org.junit.Assert.assertEquals;

import android.os.Build;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Locale;

import publisher.PublisherServer;

/** The first launch reports the install to the publisher, once, with one retry. */
@RunWith(RobolectricTestRunner.class)
public class InstallReportTest {

    /**
     * Assigned by each test and shut down by stop() after every test, so the next test can start
     * its own.
     */
    private PublisherServer server;

    @After
    public void stop() {
        server.stop();
    }

    @Test
    public void theFirstLaunchReportsTheInstallOnce() throws Exception {
        server = MenuTestSupport.publisher(MenuTestSupport.SAMPLES, "YOUR_API_TOKEN");
        launch();
        waitFor(() -> server.installs().size() == 1);

        String stats = server.installs().get(0);
        // Built from the running device's build values and default locale, so the expected body
        // matches in any test environment.
        assertEquals("<?xml version='1.0' encoding='UTF-8'?><stats><platform>Android</platform>"
                + "<device>" + Build.MANUFACTURER + " " + Build.MODEL + "</device>"
                + "<osversion>" + Build.VERSION.RELEASE + "</osversion>"
                + "<lang>" + Locale.getDefault().getLanguage() + "</lang>"
                + "<version>1.0</version><bundleid>com.quavomex.guiaacb</bundleid></stats>", stats);

        launch();
        // The sleep gives the second launch's background work time to run before the count is
        // read.
        Thread.sleep(500);
        waitFor(() -> true);
        assertEquals(1, server.installs().size());
        // numLaunch counts launches, so it is 2 after two.
        assertEquals(2, prefs().getInt("numLaunch", 0));
    }

    @Test
    public void refusedTwiceTheNextLaunchReportsAgain() throws Exception {
        server = MenuTestSupport.publisher(MenuTestSupport.SAMPLES, "ANOTHER_APP_TOKEN");
        launch();
        // A server built with another token records no install, and numLaunch is back at 0, so the
        // next launch reports again.
        waitFor(() -> prefs().getInt("numLaunch", -1) == 0);
        assertEquals(0, server.installs().size());
        // Stopped here so the second server can start; @After stops that one.
        server.stop();

        server = MenuTestSupport.publisher(MenuTestSupport.SAMPLES, "YOUR_API_TOKEN");
        launch();
        waitFor(() -> server.installs().size() == 1);
    }
}
