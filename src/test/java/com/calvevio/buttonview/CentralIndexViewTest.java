/*
 * Tests the overview activity by reaching it the way a user does. A reader is opened and moved to
 * an article, its top bar is shown with a double tap, and the intent started by its Overview
 * button is captured and used to build the overview. The helpers reach into the overview's view
 * tree by child position and by reflection, so they depend on that exact nesting. Smooth scrolls
 * only advance while the window is drawn, so `frames` follows setup and every gesture. The reader
 * and the overview share the stored article and the per-article pages, kept in shared preferences
 * keyed by the issue path.
 */
package com.calvevio.buttonview;

import static com.calvevio.buttonview.MainScrollActivityTest.ISSUE;
import static com.calvevio.buttonview.MainScrollActivityTest.frames;
import static com.calvevio.buttonview.MainScrollActivityTest.idle;
import static com.calvevio.buttonview.MainScrollActivityTest.open;
import static com.calvevio.buttonview.MainScrollActivityTest.position;
import static com.calvevio.buttonview.MainScrollActivityTest.prefs;
import static com.calvevio.buttonview.MainScrollActivityTest.showTopBar;
import static com.calvevio.buttonview.MainScrollActivityTest.touch;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TextView;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.util.ReflectionHelpers;

/**
 * The overview, opened from the reader's Overview button on the reader's test issue (or on
 * numbered). Strips are 300 px wide with 30 px between them, so strip n is centred at a scroll of
 * n * 330.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w1024dp-h768dp-land")
public class CentralIndexViewTest {

    /**
     * The reader opened by overviewFrom, kept so a test can move it behind the overview or hand it
     * the intent the overview starts. It stays null in tests that build the overview some other
     * way.
     */
    private ActivityController<MainScrollActivity> reader;
    /**
     * The titles extra of the last captured Overview intent; it is only set once overviewIntent
     * has run.
     */
    private List<String> titles;

    /**
     * Opens the reader with summary page 0, builds the overview from its Overview intent at the
     * given article, then draws for a second so the opening scroll to the centred strip settles.
     */
    private CentralIndexView overviewFrom(int position) {
        reader = open(0);
        CentralIndexView overview = Robolectric.buildActivity(CentralIndexView.class, overviewIntent(reader.get(), position)).setup().get();
        frames(slider(overview), 1000);
        return overview;
    }

    /** The intent of the reader's Overview button at the given article. */
    private Intent overviewIntent(MainScrollActivity a, int position) {
        // Passing false makes the pager jump without animation; the idle then lets the page settle
        // before the top bar is brought up.
        a.viewPager.setCurrentItem(position, false);
        idle(600);
        // The top bar holds the Overview button, so it is shown before the click.
        showTopBar(a);
        a.indexTop.performClick();
        // Robolectric records started activities instead of launching them; this pops the intent
        // the click produced.
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        titles = intent.getStringArrayListExtra("titles");
        return intent;
    }

    private static List<ScrollView> strips(CentralIndexView overview) {
        // Reads the private strip list by its field name through reflection, so every test that
        // uses it depends on that name.
        return ReflectionHelpers.getField(overview, "tiresScrolls");
    }

    private static View miniature(CentralIndexView overview, int strip) {
        // The first child of a strip's content is its first miniature; getChildAt returns null out
        // of range, so an empty strip, such as folder 2's, gives null.
        return ((ViewGroup) strips(overview).get(strip).getChildAt(0)).getChildAt(0);
    }

    private static ViewGroup slider(CentralIndexView overview) {
        ViewGroup root = overview.findViewById(android.R.id.content);
        // Goes from the content root to the overview's own layout and then to its first child, the
        // horizontal slider; the row of strips is the slider's first child.
        return (ViewGroup) ((ViewGroup) root.getChildAt(0)).getChildAt(0);
    }

    private static String title(CentralIndexView overview) {
        // The view with id 555 holds the title of the centred article, which the tests compare
        // with the upper-cased title from the intent.
        return ((TextView) overview.findViewById(555)).getText().toString();
    }

    /**
     * Depth-first search for the first TextView whose text equals the label. The tests use it to
     * find the Reset and Home buttons. It returns null when nothing matches.
     */
    private static View clickable(View v, String text) {
        if (v instanceof TextView && text.equals(((TextView) v).getText().toString())) return v;
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                View found = clickable(((ViewGroup) v).getChildAt(i), text);
                if (found != null) return found;
            }
        }
        return null;
    }

    private static Intent nextStarted() {
        // Pops the next recorded started intent, or null when none has been started since the last
        // pop.
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    @Test
    public void showsOneStripPerArticleWithTheCurrentOneLitAndItsInfo() {
        int first = position("1");
        CentralIndexView overview = overviewFrom(first);
        ViewGroup slider = slider(overview);
        // One strip for each of the reader issue's three article folders.
        assertEquals(3, ((ViewGroup) slider.getChildAt(0)).getChildCount());
        // position("1") is 0, so the slider opens at scroll 0; opening at the second article would
        // give 330.
        assertEquals(330 * first, slider.getScrollX());
        for (int i = 0; i < 3; i++) {
            // The views with ids 100 + i follow the strips: full alpha for the centred one, half
            // for the rest.
            assertEquals(i == first ? 1f : 0.5f, overview.findViewById(100 + i).getAlpha(), 0f);
        }
        assertEquals("CAF\u00c9 BAR", title(overview));
        assertEquals("First article", ((TextView) overview.findViewById(777)).getText().toString());
        assertEquals("\u00a9 Ana", ((TextView) overview.findViewById(666)).getText().toString());
    }

    @Test
    public void stripIShowsTheMiniaturesOfTheReadersArticleIAtItsPlace() {
        // Article folders 1, 2, 3 and 10, titled by their names; 2 has no miniatures and gets an
        // empty strip; web is no article and gets none.
        CentralIndexView overview = Robolectric.buildActivity(CentralIndexView.class,
                overviewIntent(ReaderTestSupport.openIssue("numbered"), 0)).setup().get();
        frames(slider(overview), 1000);
        List<ScrollView> strips = strips(overview);
        // One strip for each title in the intent, so a folder that is no article adds neither a
        // title nor a strip.
        assertEquals(titles.size(), strips.size());
        for (int i = 0; i < strips.size(); i++) {
            View mini = miniature(overview, i);
            assertEquals(titles.get(i).equals("2"), mini == null);
            // The tag of a miniature holds its file path, which must lie in that article's
            // miniatures folder.
            if (mini != null) assertTrue(mini.getTag().toString().contains("/" + titles.get(i) + "/miniatures/"));
            // Distances are measured from the first strip's right edge, so strip 3 must sit 990 px
            // to the right of strip 0.
            assertEquals(330 * i, strips.get(i).getRight() - strips.get(0).getRight());
        }
    }

    @Test
    public void backFromAMiniatureTapAStripFarFromTheStartStillLoadsWhenScrolledTo() {
        ActivityController<CentralIndexView> c = Robolectric.buildActivity(CentralIndexView.class,
                overviewIntent(ReaderTestSupport.openIssue("numbered"), 0)).setup();
        ViewGroup slider = slider(c.get());
        frames(slider, 1000);
        // The tap starts the reader; the lifecycle calls that follow are the return from it to the
        // overview.
        miniature(c.get(), 0).performClick();
        c.pause().stop().restart().start().resume();

        // Strip 3 (folder 10) is beyond the two strips on each side of the start that load first.
        slider.scrollTo(990, 0);
        // Drawing for a second lets the settled scroll reach the strip and its loading run.
        frames(slider, 1000);
        ImageView far = (ImageView) miniature(c.get(), 3);
        assertEquals(1, far.getId());
        // A drawable is present only if strip 3 loaded after the return.
        assertNotNull(far.getDrawable());
    }

    @Test
    public void aDragLetGoSnapsToTheNearestStripAndShowsItsArticle() {
        CentralIndexView overview = overviewFrom(0);
        ViewGroup slider = slider(overview);
        // Dragged 340 px to the left, starting beside the strips.
        long t = SystemClock.uptimeMillis();
        // Ten moves of 34 px, 20 ms apart, take the finger from x 350 to x 10.
        touch(slider, t, t, MotionEvent.ACTION_DOWN, 350, 150);
        for (int i = 1; i <= 10; i++) {
            touch(slider, t, t + 20 * i, MotionEvent.ACTION_MOVE, 350 - 34 * i, 150);
        }
        // The finger rests before it is lifted, so there is no fling.
        touch(slider, t, t + 580, MotionEvent.ACTION_MOVE, 10, 150);
        touch(slider, t, t + 600, MotionEvent.ACTION_UP, 10, 150);
        // Lets the snap animation run to its end.
        frames(slider, 1500);

        // The 340 px scroll is nearer strip 1 at 330 than strip 0 at 0 or strip 2 at 660, so the
        // snap ends at 330.
        assertEquals(330, slider.getScrollX());
        assertEquals(1f, overview.findViewById(101).getAlpha(), 0f);
        assertEquals(0.5f, overview.findViewById(100).getAlpha(), 0f);
        assertEquals(titles.get(1).toUpperCase(), title(overview));
    }

    @Test
    public void tappingAMiniatureOfArticle2BringsTheSameReaderThere() throws Exception {
        CentralIndexView overview = overviewFrom(0);
        // Row of strips, then its second child (strip 1's ScrollView), then that strip's content;
        // its first child is the first miniature of article 2.
        ViewGroup strip = (ViewGroup) ((ViewGroup) ((ViewGroup) slider(overview).getChildAt(0)).getChildAt(1)).getChildAt(0);
        strip.getChildAt(0).performClick();

        Intent intent = nextStarted();
        // The tap starts the reader class, not another overview.
        assertEquals(MainScrollActivity.class.getName(), intent.getComponent().getClassName());
        ActivityInfo info = RuntimeEnvironment.getApplication().getPackageManager()
                .getActivityInfo(new ComponentName(RuntimeEnvironment.getApplication(), MainScrollActivity.class), 0);
        // The reader's singleTask launch mode, from the manifest, is what sends the intent to the
        // running reader rather than to a new one.
        assertEquals(ActivityInfo.LAUNCH_SINGLE_TASK, info.launchMode);

        MainScrollActivity before = reader.get();
        // Robolectric does not route the intent on its own, so it is handed to the kept
        // controller; assertSame then checks that the same reader instance took it.
        reader.newIntent(intent);
        idle(600);
        assertSame(before, reader.get());
        // Item 1 is the pager position of folder 2.
        assertEquals(1, reader.get().viewPager.getCurrentItem());
    }

    @Test
    public void resetScrollsBackToTheFirstStripAndStoresPageZeroForEveryStrip() {
        // Stored pages for all three articles, two of them non-zero, which Reset must overwrite.
        prefs().edit().putString(ISSUE + "pages", "1,0,1").commit();
        CentralIndexView overview = overviewFrom(2);
        ViewGroup slider = slider(overview);
        // Opened at article 3: 2 * 330 = 660.
        assertEquals(660, slider.getScrollX());

        clickable(slider.getRootView(), "Reset").performClick();
        // Lets the animated scroll back to the first strip finish.
        frames(slider, 1500);
        assertEquals(0, slider.getScrollX());
        // One zero for each strip, with the same length as the stored list.
        assertEquals("0,0,0", prefs().getString(ISSUE + "pages", null));
        assertEquals(titles.get(0).toUpperCase(), title(overview));
    }

    @Test
    public void resetRightAfterOpeningOnTheFirstStripStoresPageZeroToo() {
        prefs().edit().putString(ISSUE + "pages", "1,0,1").commit();
        // Here the slider is already at 0, so Reset causes no scroll, yet the pages must still be
        // stored.
        CentralIndexView overview = overviewFrom(0);
        clickable(slider(overview).getRootView(), "Reset").performClick();
        assertEquals("0,0,0", prefs().getString(ISSUE + "pages", null));
    }

    @Test
    public void resetBeforeTheStripsAreLaidOutStoresPageZeroForEveryStoredEntry() {
        // The intent is captured first, because opening the reader can itself write the pages
        // entry.
        Intent intent = overviewIntent(open(0).get(), 0);
        prefs().edit().putString(ISSUE + "pages", "1,0,1").commit();
        // Created only: no layout yet, so no scroll callback has read the stored pages.
        CentralIndexView overview = Robolectric.buildActivity(CentralIndexView.class, intent).create().get();
        // The view tree exists after create, so the Reset button can be found and clicked before
        // any layout.
        clickable(slider(overview).getRootView(), "Reset").performClick();
        assertEquals("0,0,0", prefs().getString(ISSUE + "pages", null));
    }

    @Test
    public void homeClosesTheOverviewAndTakesTheReaderToTheCentredArticle() {
        // Article 1 is three pages high; the reader comes back to its first page.
        int threePages = position("1");
        CentralIndexView overview = overviewFrom(threePages);
        // The reader opens on article 1, the first; it is moved off it behind the overview, so
        // that Home has to bring it back and store it.
        reader.get().viewPager.setCurrentItem(threePages + 1, false);
        // Home must finish the overview and start the reader.
        clickable(slider(overview).getRootView(), "Home").performClick();
        assertTrue(overview.isFinishing());

        // The intent Home started goes to the kept reader, as it would with singleTask.
        reader.newIntent(nextStarted());
        frames(reader.get().viewPager, 600);
        assertEquals(threePages, reader.get().viewPager.getCurrentItem());
        // The centred article is also stored as the issue's current article, under the issue path
        // key.
        assertEquals(threePages, prefs().getInt(ISSUE, -1));
        // The reader is on the article's first page, not on a page kept from before.
        assertEquals(0, MainScrollActivityTest.page(reader.get(), threePages).getScrollY());
    }
}
