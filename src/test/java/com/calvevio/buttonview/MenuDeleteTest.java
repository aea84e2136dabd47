/*
 * Tests deleting issues from MenuActivity against a local PublisherServer serving the sample
 * issues. Before each test, the network is set as connected, the menu is launched, and guia01.zip
 * and guia02.zip are downloaded through the grid, so both are unzipped into the external cache dir
 * and flagged in the preferences. The server is stopped after each test. A deleted issue is
 * checked on disk and through its preference keys: the boolean named after its zip, its "_Version"
 * int, and the reader's place keys under the cache path.
 */
package com.calvevio.buttonview;

import static com.calvevio.buttonview.MenuTestSupport.byText;
import static com.calvevio.buttonview.MenuTestSupport.download;
import static com.calvevio.buttonview.MenuTestSupport.launch;
import static com.calvevio.buttonview.MenuTestSupport.prefs;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TableLayout;

import com.quavomex.guiaacb.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowInstrumentation;

import java.io.File;
import java.util.Arrays;

import publisher.PublisherServer;

/** Deleting all issues, and some of them through DeleteMagsActivity. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w1280dp-h800dp-land")
public class MenuDeleteTest {

    private PublisherServer server;
    private MenuActivity activity;
    private File cache;

    @Before
    public void downloadTwo() throws Exception {
        server = MenuTestSupport.publisher(MenuTestSupport.SAMPLES, "YOUR_API_TOKEN");
        MenuTestSupport.network(true, false);
        activity = launch();
        cache = activity.getExternalCacheDir();
        download(activity, "GU\u00cdA DE LA TEMPORADA", "guia01.zip");
        download(activity, "SEASON GUIDE", "guia02.zip");
    }

    @After
    public void stop() {
        server.stop();
    }

    @Test
    public void deleteAllIssues() {
        // The Preferences context menu must offer exactly these two entries, in this order.
        assertEquals(Arrays.asList("Delete issues", "Delete all issues"), MenuTestSupport.contextMenu(activity, "Preferences"));
        MenuTestSupport.choose("Delete all issues");

        for (String name : new String[] {"guia01", "guia02"}) {
            assertFalse(new File(cache, name).exists());
            // The getters default to true and 0, so these pass only if deletion writes false and
            // -1; removing the keys alone would fail them.
            assertFalse(prefs().getBoolean(name + ".zip", true));
            assertEquals(-1, prefs().getInt(name + ".zip_Version", 0));
        }
        // Alpha 1 on the first cell's child means the price is shown again, since a downloaded
        // issue shows it at alpha 0.
        assertEquals(1f, MenuTestSupport.cells(activity).get(0).getChildAt(0).getAlpha(), 0f);
    }

    @Test
    public void deleteSomeIssues() {
        // Where the reader keeps its place in guia02.
        prefs().edit().putInt(cache + "/guia02", 1).putString(cache + "/guia02pages", "0,0,").commit();
        // Deletion must also remove both place keys, cache + "/guia02" and cache + "/guia02pages",
        // checked at the end.
        MenuTestSupport.contextMenu(activity, "Preferences");
        MenuTestSupport.choose("Delete issues");
        Intent intent = shadowOf(activity).getNextStartedActivity();
        // The extra alternates title and zip name in grid order, so index 2k is the title of the
        // issue whose zip is at 2k + 1.
        assertEquals(Arrays.asList("Gu\u00eda de la temporada", "guia01.zip", "Season Guide", "guia02.zip"), intent.getStringArrayListExtra("magZips"));

        DeleteMagsActivity delete = Robolectric.buildActivity(DeleteMagsActivity.class, intent).setup().get();
        ImageView first = cover(delete, 0);
        ImageView second = cover(delete, 1);
        // Covers are drawn as decoded bitmaps, read from the issues already cached.
        assertTrue(first.getDrawable() instanceof BitmapDrawable);
        first.performClick();
        // Clicking a cover selects it. "Select All" then inverts every cover: the selected first
        // becomes unselected and the unselected second becomes selected, which is why Remove
        // deletes only guia02.
        assertEquals(R.drawable.deleteborderbackground, shadowOf(first.getBackground()).getCreatedFromResId());
        byText(delete.getWindow().getDecorView(), "Select All").performClick();
        assertEquals(R.drawable.deleteborderbackgroundunselected, shadowOf(first.getBackground()).getCreatedFromResId());
        byText(delete.getWindow().getDecorView(), "Remove").performClick();

        // Remove finishes the activity once the chosen issues are gone, and guia01's unzipped
        // files stay in place.
        assertTrue(delete.isFinishing());
        assertTrue(new File(cache, "guia01/0/Article.xml").isFile());
        assertFalse(new File(cache, "guia02").exists());
        assertFalse(prefs().getBoolean("guia02.zip", true));
        assertEquals(-1, prefs().getInt("guia02.zip_Version", 0));
        assertFalse(prefs().contains(cache + "/guia02"));
        assertFalse(prefs().contains(cache + "/guia02pages"));

        // Resuming the menu by hand makes it refresh. Its DeleteScreen flag must then be false,
        // guia01 must still hide its price, and guia02 must show its price again.
        ShadowInstrumentation.getInstrumentation().callActivityOnResume(activity);
        assertFalse(prefs().getBoolean("DeleteScreen", true));
        assertEquals(0f, MenuTestSupport.cells(activity).get(0).getChildAt(0).getAlpha(), 0f);
        assertEquals(1f, MenuTestSupport.cells(activity).get(1).getChildAt(0).getAlpha(), 0f);
    }

    @Test
    public void cancelLeavesTheIssues() {
        MenuTestSupport.contextMenu(activity, "Preferences");
        MenuTestSupport.choose("Delete issues");
        DeleteMagsActivity delete = Robolectric.buildActivity(DeleteMagsActivity.class, shadowOf(activity).getNextStartedActivity()).setup().get();
        cover(delete, 0).performClick();
        // Cancel must finish without deleting, even with guia01's cover selected.
        byText(delete.getWindow().getDecorView(), "Cancel").performClick();

        assertTrue(delete.isFinishing());
        assertTrue(new File(cache, "guia01").isDirectory());
        assertTrue(prefs().getBoolean("guia01.zip", false));
    }

    /**
     * The cover is the third child (index 2) of the index-th cell in the table's first row, so
     * this depends on that layout order.
     */
    private static ImageView cover(DeleteMagsActivity delete, int index) {
        ViewGroup row = (ViewGroup) ((TableLayout) delete.findViewById(R.id.TableLayout)).getChildAt(0);
        return (ImageView) ((ViewGroup) row.getChildAt(index)).getChildAt(2);
    }
}
