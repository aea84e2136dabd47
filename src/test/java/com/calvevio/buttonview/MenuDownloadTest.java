/*
 * Exercises MenuActivity's grid against a PublisherServer that serves a copy of the samples made
 * in a temporary folder, so tests can delete or rewrite issue files freely. Each test launches the
 * menu and taps covers or their Download buttons. Background work is awaited by polling the
 * preferences, where a finished download or unzip writes the zip name's "_Version" int. Results
 * are read from the external cache dir, where an issue is unzipped into a folder named after its
 * zip and the zip is removed, and from started intents and the latest dialog. The server is
 * stopped after each test.
 */
package com.calvevio.buttonview;

import static com.calvevio.buttonview.MenuTestSupport.byText;
import static com.calvevio.buttonview.MenuTestSupport.cover;
import static com.calvevio.buttonview.MenuTestSupport.download;
import static com.calvevio.buttonview.MenuTestSupport.launch;
import static com.calvevio.buttonview.MenuTestSupport.prefs;
import static com.calvevio.buttonview.MenuTestSupport.tapDownload;
import static com.calvevio.buttonview.MenuTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowBitmapFactory;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.HashSet;

import publisher.PublisherServer;

/** Preview, download, open, new version, offline issues. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w1280dp-h800dp-land")
public class MenuDownloadTest {

    /**
     * Grid titles are compared in the upper case the grid shows, while the reader's extras carry
     * the mixed-case name.
     */
    private static final String GUIA = "GU\u00cdA DE LA TEMPORADA";

    @Rule
    public TemporaryFolder temp = new TemporaryFolder();

    private File issues;
    private PublisherServer server;

    @Before
    public void start() throws Exception {
        issues = MenuTestSupport.copySamples(temp.getRoot());
        server = MenuTestSupport.publisher(issues, "YOUR_API_TOKEN");
        MenuTestSupport.network(true, false);
    }

    @After
    public void stop() {
        server.stop();
    }

    @Test
    public void previewShowsTheCachedImagesAndCloses() {
        launch();
        MenuActivity activity = launch(); // the second launch finds the previews in the cache

        cover(activity, "SEASON GUIDE").performClick();
        View screen = activity.getWindow().getDecorView();
        assertNotNull(byText(screen, "Season Guide"));
        assertNotNull(byText(screen, "Squads, coaches & statistics of the season."));
        assertNotNull(byText(screen, "Download"));
        for (int i = 1; i <= 3; i++) {
            // The three preview images carry the tags -1, -2 and -3; each must be visible and
            // decoded to a bitmap.
            ImageView preview = (ImageView) screen.findViewWithTag(-i);
            assertTrue(preview.isShown());
            assertTrue(preview.getDrawable() instanceof BitmapDrawable);
        }

        // Clicking the view with id 654321 + 1 closes the preview, after which no view with the
        // text Download remains.
        activity.findViewById(654321 + 1).performClick();
        assertNull(byText(screen, "Download"));
    }

    @Test
    public void downloadsTwoIssues() {
        MenuActivity activity = launch();
        File cache = activity.getExternalCacheDir();

        tapDownload(activity, "SEASON GUIDE");
        // The progress dialog shows at once while the download runs in the background; the wait
        // then polls until guia02.zip_Version is written.
        assertTrue(ShadowDialog.getLatestDialog() instanceof ProgressDialog);
        waitFor(() -> prefs().contains("guia02.zip_Version"));
        download(activity, GUIA, "guia01.zip");

        for (String name : new String[] {"guia01", "guia02"}) {
            assertTrue(new File(cache, name + "/0/Article.xml").isFile());
            assertTrue(new File(cache, name + "/1/miniatures/0.jpg").isFile());
            assertFalse(new File(cache, name + ".zip").exists());
            assertTrue(prefs().getBoolean(name + ".zip", false));
        }
        // The stored versions come from each issue's properties on the server; guia01's holds
        // version=2, as the next test shows.
        assertEquals(2, prefs().getInt("guia01.zip_Version", 0));
        assertEquals(1, prefs().getInt("guia02.zip_Version", 0));
        // No price once downloaded.
        assertEquals(0f, MenuTestSupport.cells(activity).get(0).getChildAt(0).getAlpha(), 0f);
        // Cells 0 and 1 are the downloaded issues and hide their price; cell 2, the third issue,
        // keeps it.
        assertEquals(0f, MenuTestSupport.cells(activity).get(1).getChildAt(0).getAlpha(), 0f);
        assertEquals(1f, MenuTestSupport.cells(activity).get(2).getChildAt(0).getAlpha(), 0f);
    }

    @Test
    public void opensADownloadedIssueInTheReader() {
        MenuActivity activity = launch();
        download(activity, GUIA, "guia01.zip");

        cover(activity, GUIA).performClick();
        Intent intent = shadowOf(activity).getNextStartedActivity();
        Bundle extras = intent.getExtras();
        assertEquals(MainScrollActivity.class.getName(), intent.getComponent().getClassName());
        // The reader is pointed at the unzipped folder, not the zip, and told to open on
        // SummaryPage 1.
        assertEquals(activity.getExternalCacheDir() + "/guia01", extras.getString("url"));
        assertEquals("Gu\u00eda de la temporada", extras.getString("magName"));
        assertEquals("Plantillas, entrenadores y estad\u00edsticas de la temporada.", extras.getString("magSummary"));
        assertEquals("101", extras.getString("issueId"));
        assertEquals(1, extras.getInt("SummaryPage"));

        MainScrollActivity reader = Robolectric.buildActivity(MainScrollActivity.class, intent).setup().get();
        assertFalse(reader.isFinishing());
        // Building the reader is enough to save a place key named after the issue path plus
        // "pages".
        assertTrue(prefs().contains(extras.getString("url") + "pages"));
    }

    @Test
    public void aNewerVersionAsksBeforeDownloadingAgain() throws Exception {
        MenuActivity activity = launch();
        download(activity, GUIA, "guia01.zip");
        File properties = new File(issues, "guia01/issue.properties");
        // Rewriting version=2 to version=3 on the server copy and relaunching makes the listed
        // version exceed the stored 2, so a tap asks before opening.
        Files.write(properties.toPath(), new String(Files.readAllBytes(properties.toPath()), "UTF-8").replace("version=2", "version=3").getBytes("UTF-8"));
        activity = launch();

        cover(activity, GUIA).performClick();
        AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("A new version of this issue is available, do you want to download it?", shadowOf(ask).getMessage().toString());
        ask.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        // The main looper is idled so the dialog's click handler finishes before the started
        // intent is read; declining opens the copy already on disk.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(MainScrollActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());

        cover(activity, GUIA).performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Accepting downloads again, and the wait ends once the stored version reaches 3.
        waitFor(() -> prefs().getInt("guia01.zip_Version", 0) == 3);
        assertTrue(new File(activity.getExternalCacheDir(), "guia01/0/Article.xml").isFile());
    }

    @Test
    public void offlineIssuesAreListedAndOpen() throws Exception {
        MenuActivity activity = launch();
        download(activity, GUIA, "guia01.zip");
        File cache = activity.getExternalCacheDir();
        // The zips are copied straight into the cache under new names and the server is stopped,
        // so the relaunched menu must build its list from the cache alone. It lists the downloaded
        // folder and the two loose zips, titled by their upper-cased names, and they are compared
        // as sets, so order does not matter.
        Files.copy(new File(issues, "guia03/guia03.zip").toPath(), new File(cache, "extra.zip").toPath());
        Files.copy(new File(issues, "guia02/guia02.zip").toPath(), new File(cache, "other.zip").toPath());
        server.stop();
        activity = launch();

        assertEquals(new HashSet<String>(Arrays.asList("GUIA01", "EXTRA", "OTHER")), new HashSet<String>(MenuTestSupport.titles(activity)));
        cover(activity, "GUIA01").performClick();
        Bundle extras = shadowOf(activity).getNextStartedActivity().getExtras();
        assertEquals(cache + "/guia01", extras.getString("url"));
        assertEquals("101", extras.getString("issueId"));
        assertEquals(1, extras.getInt("SummaryPage"));

        // A local zip is unzipped on the first tap and opens from its folder on the next.
        for (String name : new String[] {"extra", "other"}) {
            cover(activity, name.toUpperCase()).performClick();
            // The first tap on a loose zip only unzips it, and the wait ends when its "_Version"
            // key appears.
            waitFor(() -> prefs().contains(name + ".zip_Version"));
            assertFalse(new File(cache, name + ".zip").exists());

            cover(activity, name.toUpperCase()).performClick();
            Intent intent = shadowOf(activity).getNextStartedActivity();
            assertEquals(cache + "/" + name, intent.getStringExtra("url"));
            MainScrollActivity reader = Robolectric.buildActivity(MainScrollActivity.class, intent).setup().get();
            // The reader gets one page per entry in the unzipped folder.
            assertEquals(new File(cache, name).list().length, reader.viewPager.getAdapter().getCount());
        }
    }

    @Test
    public void downloadFollowsTheConnection() {
        MenuActivity activity = launch();
        MenuTestSupport.network(false, false);
        tapDownload(activity, "SEASON GUIDE");
        // With neither network connected, the tap shows this alert instead of downloading.
        assertEquals("You are not connected to internet, please check your connection", message());

        MenuTestSupport.network(false, true); // Wi-Fi on but not joined, mobile data on
        tapDownload(activity, "SEASON GUIDE");
        // On mobile data alone the download waits for a confirmation, and the positive button lets
        // it run.
        assertEquals("Download Magazine with 3G. Are you sure?", message());
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor(() -> prefs().contains("guia02.zip_Version"));
        assertTrue(new File(activity.getExternalCacheDir(), "guia02/0/Article.xml").isFile());
    }

    @Test
    public void aFailedDownloadIsNotMarkedDownloaded() {
        // Deleting the zip on the server makes the download fail, and the wait ends when the
        // progress dialog closes.
        new File(issues, "guia02/guia02.zip").delete();
        MenuActivity activity = launch();
        tapDownload(activity, "SEASON GUIDE");
        Dialog progress = ShadowDialog.getLatestDialog();
        waitFor(() -> !progress.isShowing());

        // With a default of true, this passes only if the failed download wrote false for the
        // flag; cell 1 still shows its price.
        assertFalse(prefs().getBoolean("guia02.zip", true));
        assertEquals(1f, MenuTestSupport.cells(activity).get(1).getChildAt(0).getAlpha(), 0f);
    }

    @Test
    public void aCoverOrPreviewThatIsNoImageLeavesNoFileAndTheRestIsCached() throws Exception {
        Files.write(new File(issues, "guia02/cover.png").toPath(), "no image".getBytes("UTF-8"));
        Files.write(new File(issues, "guia02/preview2.png").toPath(), "no image".getBytes("UTF-8"));
        // Cover and second preview hold bytes that are no image, so they decode to null and must
        // not be cached, while the vertical cover for the same issue still is.
        ShadowBitmapFactory.setAllowInvalidImageData(false); // decodes them to null, as a device does
        MenuActivity activity = launch(); // waits for every issue's third preview in the cache

        assertFalse(new File(activity.getExternalCacheDir(), "guia02.png").exists());
        assertTrue(new File(activity.getExternalCacheDir(), "guia02Vertical.png").isFile());
        assertFalse(new File(activity.getExternalCacheDir(), "guia02Preview2.png").exists());
    }

    @Test
    public void downloadWithoutAMobileNetworkSaysNotConnected() {
        MenuActivity activity = launch();
        MenuTestSupport.network(false, false);
        ConnectivityManager cm = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
        // With no mobile network info at all, the tap must still end in the not-connected alert.
        shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_MOBILE, null);
        tapDownload(activity, "SEASON GUIDE");
        assertEquals("You are not connected to internet, please check your connection", message());
    }

    @Test
    public void aFailedUnzipClosesItsDialog() throws Exception {
        // An empty extra.zip is made before launch so the grid lists EXTRA, then deleted so its
        // unzip fails; the progress dialog must close anyway.
        File zip = new File(RuntimeEnvironment.getApplication().getExternalCacheDir(), "extra.zip");
        zip.createNewFile();
        MenuActivity activity = launch();
        zip.delete();
        cover(activity, "EXTRA").performClick();
        Dialog unzip = ShadowDialog.getLatestDialog();
        assertTrue(unzip instanceof ProgressDialog);
        waitFor(() -> !unzip.isShowing());
    }

    /**
     * Reads the message of the latest AlertDialog through its shadow, which fails with a
     * NullPointerException if no alert was shown.
     */
    private static String message() {
        return shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
    }
}
