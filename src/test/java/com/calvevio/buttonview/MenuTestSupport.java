/*
 * Drives MenuActivity under Robolectric against a local HTTP server that serves issue folders.
 * publisher() starts the server and points the publisher.url property and the Utilidades address
 * fields at it, and network() sets what ConnectivityManager reports; both must run before
 * launch(), which builds the activity and polls with waitFor until its list and covers are loaded.
 * The grid readers (cells, titles, cover) and the tap helpers then walk the TableLayout, where
 * each cell's second child is its title and its third holds the tappable cover. Downloads are
 * detected through the app's SharedPreferences, and context menus through the latest dialog
 * Robolectric recorded.
 */
package com.calvevio.buttonview;

import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TableLayout;
import android.widget.TextView;

import com.calvevio.buttonview.Utils.Utilidades;
import com.quavomex.guiaacb.R;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import publisher.PublisherServer;

/**
 * Starts the publisher stand-in on 127.0.0.1 and the menu against it, and reads the grid.
 */
public class MenuTestSupport {

    /**
     * Relative, so it resolves against the working directory of the test run, which must be the
     * folder that holds samples/issues.
     */
    public static final File SAMPLES = new File("samples/issues");

    public static PublisherServer publisher(File issues, String token) throws IOException {
        // Port 0 lets the system choose a free port; url() reports the one actually bound, so
        // every call gets its own address.
        PublisherServer server = new PublisherServer(0, issues, token);
        // Set before the menu starts so that code reading publisher.url sees this server.
        System.setProperty("publisher.url", server.url());
        if (!Utilidades.apiURL.equals(server.url())) {
            // Utilidades read publisher.url when an earlier test of this sandbox loaded it.
            Utilidades.apiURL = server.url();
            // The install and token endpoints hang off the same base, so they are rebuilt with it:
            // for base B they become B + "appInstall" and B + "connectToken", the paths
            // PublisherServer answers at its root.
            Utilidades.appInstall = server.url() + "appInstall";
            Utilidades.connectTokenUrl = server.url() + "connectToken";
        }
        return server;
    }

    /** Wi-Fi (switched on, joined or not) and mobile data as the device reports them. */
    public static void network(boolean wifi, boolean mobile) {
        // Wi-Fi is always reported available (switched on), and only its connected state follows
        // the flag, while mobile data is available only when mobile is true. For network(true,
        // false) the device shows Wi-Fi CONNECTED and mobile DISCONNECTED and unavailable; for
        // network(false, false) Wi-Fi is on but not joined.
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_WIFI, ShadowNetworkInfo.newInstance(state(wifi), ConnectivityManager.TYPE_WIFI, 0, true, wifi ? NetworkInfo.State.CONNECTED : NetworkInfo.State.DISCONNECTED));
        shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_MOBILE, ShadowNetworkInfo.newInstance(state(mobile), ConnectivityManager.TYPE_MOBILE, 0, mobile, mobile ? NetworkInfo.State.CONNECTED : NetworkInfo.State.DISCONNECTED));
    }

    /**
     * Keeps the detailed state in step with the coarse State that network() passes beside it, so
     * both readings of a NetworkInfo agree.
     */
    private static NetworkInfo.DetailedState state(boolean connected) {
        return connected ? NetworkInfo.DetailedState.CONNECTED : NetworkInfo.DetailedState.DISCONNECTED;
    }

    public static SharedPreferences prefs() {
        // Mode 0 is MODE_PRIVATE; opening the same PREFS_NAME file as MenuActivity lets tests read
        // what the app stored, such as the version keys download() waits on.
        return RuntimeEnvironment.getApplication().getSharedPreferences(MenuActivity.PREFS_NAME, 0);
    }

    /** A copy of the sample issues that a test may change. */
    public static File copySamples(File to) throws IOException {
        // Copies one level deep: each folder under SAMPLES and the plain files directly in it.
        // Files.copy refuses to overwrite, so to must not already hold these issues; a missing
        // SAMPLES folder makes listFiles give null.
        for (File issue : SAMPLES.listFiles()) {
            new File(to, issue.getName()).mkdirs();
            for (File file : issue.listFiles()) {
                Files.copy(file.toPath(), new File(to, issue.getName() + "/" + file.getName()).toPath());
            }
        }
        return to;
    }

    /** Taps the cover, then Download in the preview. */
    public static void tapDownload(MenuActivity activity, String title) {
        // byText only finds shown views, so the preview's Download button must be on screen once
        // the cover's click returns; otherwise byText gives null.
        cover(activity, title).performClick();
        byText(activity.getWindow().getDecorView(), "Download").performClick();
    }

    /** Downloads the issue and waits until it is unzipped. */
    public static void download(MenuActivity activity, String title, String zip) {
        tapDownload(activity, title);
        // Completion is read from the preferences key zip + "_Version" (for zip "a", the key
        // "a_Version"); waitFor gives up with an AssertionError after 15 s.
        waitFor(() -> prefs().contains(zip + "_Version"));
    }

    /** Starts the menu and waits until the grid shows the list and the covers are in the cache. */
    public static MenuActivity launch() {
        // setup() takes the activity through create, start, resume and visible, so its views are
        // laid out before the waits begin.
        MenuActivity activity = Robolectric.buildActivity(MenuActivity.class).setup().get();
        // magazinesCopy stays null until the activity has its issue list; the next wait iterates
        // it, so this one must come first.
        waitFor(() -> activity.magazinesCopy != null);
        waitFor(() -> {
            for (MagazineXML mag : activity.magazinesCopy) {
                // Issues whose version is "9999" are skipped; every other one must have a non-null
                // getPreviewImage3Saved() before the wait ends.
                if (!mag.getVersion().equals("9999") && mag.getPreviewImage3Saved() == null) {
                    return false;
                }
            }
            return true;
        });
        return activity;
    }

    /** Runs the main looper until the condition holds, while the app's threads work. */
    public static void waitFor(BooleanSupplier condition) {
        // The deadline is wall-clock time, 15 s from now, because the work waited on runs on real
        // threads, not on Robolectric's clock.
        long end = System.currentTimeMillis() + 15000;
        while (true) {
            // Runs what background threads have posted to the main looper so far, since their
            // results often reach the activity only through it.
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                // A second idle runs the tasks queued with or after the result that made the
                // condition true, such as view updates, before the caller looks at the views.
                shadowOf(Looper.getMainLooper()).idle();
                return;
            }
            // Checked after the condition, so a condition that turns true on the last pass still
            // succeeds.
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out");
            }
            try {
                // Sleeping 20 ms yields to the app's threads between polls.
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
    }

    /** The visible cells of the grid, in order. */
    public static List<LinearLayout> cells(MenuActivity activity) {
        List<LinearLayout> cells = new ArrayList<LinearLayout>();
        // Rows are the TableLayout's children and cells the rows' children, read row by row, so
        // the list is in reading order.
        TableLayout table = (TableLayout) activity.findViewById(R.id.TableLayout);
        for (int r = 0; r < table.getChildCount(); r++) {
            ViewGroup row = (ViewGroup) table.getChildAt(r);
            for (int c = 0; c < row.getChildCount(); c++) {
                LinearLayout cell = (LinearLayout) row.getChildAt(c);
                // A cell whose title (child 1) has alpha 0 is left out as an unused slot; for
                // example, two rows of three with only one filled slot in the second row give four
                // cells.
                if (cell.getChildAt(1).getAlpha() > 0) {
                    cells.add(cell);
                }
            }
        }
        return cells;
    }

    public static List<String> titles(MenuActivity activity) {
        List<String> titles = new ArrayList<String>();
        for (LinearLayout cell : cells(activity)) {
            // The text is taken as the grid renders it, so titles come out upper-cased as
            // StartMenu expects.
            titles.add(((TextView) cell.getChildAt(1)).getText().toString());
        }
        return titles;
    }

    /** Opens the context menu behind the top bar button and gives its items. */
    public static List<String> contextMenu(MenuActivity activity, String button) {
        // The button is found by its text; the menu it opens is taken as the most recent dialog
        // Robolectric recorded, which must be an AlertDialog with a list.
        byText(activity.getWindow().getDecorView(), button).performClick();
        ListView list = ((AlertDialog) ShadowDialog.getLatestDialog()).getListView();
        List<String> items = new ArrayList<String>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            // Items are compared by toString(), the same form choose() matches on.
            items.add(list.getAdapter().getItem(i).toString());
        }
        return items;
    }

    /** Chooses an item of the context menu that is showing. */
    public static void choose(String item) {
        ListView list = ((AlertDialog) ShadowDialog.getLatestDialog()).getListView();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            // Every item with this text is clicked, not only the first; an unknown item clicks
            // nothing and raises no error.
            if (list.getAdapter().getItem(i).toString().equals(item)) {
                shadowOf(list).performItemClick(i);
            }
        }
        // Runs the main looper so the work the click posted is done before the caller checks the
        // result.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The first shown view under root whose text is this. */
    public static TextView byText(View root, String text) {
        // Depth-first, parent before children in child order, so the first match in layout order
        // wins. Buttons are TextViews, so this finds them too; a view that is not shown, or whose
        // ancestor is hidden, never matches.
        if (root instanceof TextView && ((TextView) root).getText().toString().equals(text) && root.isShown()) {
            return (TextView) root;
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                TextView found = byText(((ViewGroup) root).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** The cover a user taps for the issue with this (upper-cased) title. */
    public static View cover(MenuActivity activity, String title) {
        for (LinearLayout cell : cells(activity)) {
            // The match is exact, so pass the title as the grid displays it; no visible cell with
            // this title ends in an AssertionError.
            if (((TextView) cell.getChildAt(1)).getText().toString().equals(title)) {
                // The first child of child 2 is the view a user taps.
                return ((ViewGroup) cell.getChildAt(2)).getChildAt(0);
            }
        }
        throw new AssertionError("no cell " + title);
    }
}
