/*
 * Runs the menu against a local server on samples/issues, in a landscape 1280 by 800 dp
 * configuration with Wi-Fi only. It checks the grid's titles, the cover images and Issues.xml in
 * the external cache, then draws the window; native graphics mode makes that drawing produce real
 * pixels.
 */
package com.calvevio.buttonview;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Arrays;

import publisher.PublisherServer;

/**
 * The start command: the publisher stand-in on samples/issues and the menu pointed at it. Prints
 * the titles the grid shows and writes the screen to target/menu.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w1280dp-h800dp-land")
public class StartMenu {

    @Test
    public void listsTheIssues() throws Exception {
        // Started before launch() so the menu's first requests already go to this server.
        PublisherServer server = MenuTestSupport.publisher(MenuTestSupport.SAMPLES, "YOUR_API_TOKEN");
        System.out.println("Publisher stand-in at " + server.url());
        MenuTestSupport.network(true, false);
        MenuActivity activity = MenuTestSupport.launch();

        System.out.println("The menu lists: " + MenuTestSupport.titles(activity));
        // The order is the grid's reading order as MenuTestSupport.cells collects it.
        assertEquals(Arrays.asList("GU\u00cdA DE LA TEMPORADA", "SEASON GUIDE", "CALENDARIO DE PARTIDOS"), MenuTestSupport.titles(activity));
        File cache = activity.getExternalCacheDir();
        for (String name : new String[] {"guia01", "guia02", "guia03"}) {
            assertTrue(name, new File(cache, name + ".png").isFile());
        }
        assertTrue(new File(cache, "Issues.xml").isFile());

        View screen = activity.getWindow().getDecorView();
        // The size comes from the window as laid out under the qualifiers in @Config.
        Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(bitmap));
        // The target folder must already exist; FileOutputStream does not create it.
        try (FileOutputStream out = new FileOutputStream("target/menu.png")) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        server.stop();
    }
}
