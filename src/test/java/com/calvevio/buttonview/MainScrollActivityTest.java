/*
 * Tests the reader activity on the "reader" test issue and holds the static helpers that the
 * overview tests import. The helpers open the reader with its extras, read the shared preferences,
 * move the main looper on, draw frames so scrolls advance, wait on conditions, find pager pages
 * and send timed touch events. The reader's stored state is in "MyPrefsFile": the current article
 * under the issue path, and the comma-separated page of each article under the path plus "pages".
 * Tests that write those entries first decide where the reader opens. Every gesture is followed by
 * idle or frames so the reader's handlers and animations run.
 */
package com.calvevio.buttonview;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ScrollView;

import com.calvevio.buttonview.LayoutModels.Article;
import com.calvevio.buttonview.LayoutModels.Overlay;
import com.quavomex.guiaacb.R;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.util.ReflectionHelpers;

/**
 * The reader on src/test/resources/reader: three article folders (1 is three pages high, 2 holds an
 * asset and a group, 3 is the summary).
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w1024dp-h768dp-land")
public class MainScrollActivityTest {

    /**
     * Absolute path of the test issue folder, used both as the reader's url extra and as the
     * preferences key for its stored article.
     */
    static final String ISSUE = new File(MainScrollActivityTest.class.getResource("/reader").getFile()).getAbsolutePath();
    /** Article folders 1, 2, 3 and 10, titled by their names (2 has no miniatures), and web/miniatures. */
    static final String NUMBERED = new File(MainScrollActivityTest.class.getResource("/numbered").getFile()).getAbsolutePath();

    /**
     * Builds the reader with the extras it reads; summaryPage is the article the Index button goes
     * to. The 600 ms idle after setup lets the first page load.
     */
    static ActivityController<MainScrollActivity> open(int summaryPage) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MainScrollActivity.class);
        intent.putExtra("url", ISSUE);
        intent.putExtra("magName", "Mag");
        intent.putExtra("magSummary", "summary");
        intent.putExtra("issueId", "7");
        intent.putExtra("SummaryPage", summaryPage);
        ActivityController<MainScrollActivity> c = Robolectric.buildActivity(MainScrollActivity.class, intent).setup();
        idle(600);
        return c;
    }

    static SharedPreferences prefs() {
        // The same preferences file the reader writes, so tests can set up and check stored
        // positions.
        return RuntimeEnvironment.getApplication().getSharedPreferences("MyPrefsFile", Context.MODE_PRIVATE);
    }

    static void idle(long ms) {
        // Runs every main-looper task due within ms of fake time, including delayed messages.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    /** Lets ms pass drawing the window every 16 ms, which is what moves smooth scrolls and flings. */
    static void frames(View v, long ms) {
        // 1024 x 768 matches the configured screen size in dp at the default density.
        Canvas canvas = new Canvas(Bitmap.createBitmap(1024, 768, Bitmap.Config.ARGB_8888));
        for (long t = 0; t < ms; t += 16) {
            // Each 16 ms step runs the callbacks due by then, and the draw lets scrolling views
            // move their scrollers forward.
            idle(16);
            v.getRootView().draw(canvas);
        }
    }

    static void waitFor(BooleanSupplier done) throws InterruptedException {
        // Polls up to 250 times, 20 ms each, about 5 s. The real sleep lets background threads
        // work, and the idle runs the results they post. If the condition never holds, the final
        // assert fails.
        for (int i = 0; i < 250 && !done.getAsBoolean(); i++) {
            Thread.sleep(20);
            idle(20);
        }
        assertTrue(done.getAsBoolean());
    }

    /** Pager position of an article folder: the reader keeps the folders 1..3 in numeric order. */
    static int position(String folder) {
        // "1" gives 0 and "3" gives 2. It only holds for the reader issue: in "numbered", folder
        // 10 sits at 3, not 9.
        return Integer.parseInt(folder) - 1;
    }

    static VerticalScrollView page(MainScrollActivity a, int index) {
        ViewGroup pager = a.viewPager;
        // Only the pages the pager has created are its children, so a page that is not loaded ends
        // in the AssertionError.
        for (int i = 0; i < pager.getChildCount(); i++) {
            // Each pager page is the fragment's wrapper around the VerticalScrollView.
            View v = ((ViewGroup) pager.getChildAt(i)).getChildAt(0);
            // Pages are matched by their index field, not by child order, which the pager does not
            // keep.
            if (((VerticalScrollView) v).index == index) return (VerticalScrollView) v;
        }
        throw new AssertionError("page " + index + " not in the pager");
    }

    static void touch(View v, long down, long at, int action, float x, float y) {
        MotionEvent e = MotionEvent.obtain(down, at, action, x, y, 0);
        v.dispatchTouchEvent(e);
        // Events from obtain come from a pool, so each is recycled once dispatched.
        e.recycle();
    }

    /** A finger moves up the page by the given pixels and rests before it lifts; the scroll settles. */
    static void dragUp(VerticalScrollView page, int by) {
        long t = SystemClock.uptimeMillis();
        touch(page, t, t, MotionEvent.ACTION_DOWN, 500, 600);
        // The move is made in two steps, then the finger rests 360 ms before lifting, which keeps
        // the lift velocity near zero so no fling starts.
        touch(page, t, t + 20, MotionEvent.ACTION_MOVE, 500, 600 - by / 2);
        touch(page, t, t + 40, MotionEvent.ACTION_MOVE, 500, 600 - by);
        touch(page, t, t + 400, MotionEvent.ACTION_UP, 500, 600 - by);
        frames(page, 1000);
    }

    /** Two quick taps on the page, starting at time t. */
    static void doubleTap(View v, long t) {
        touch(v, t, t, MotionEvent.ACTION_DOWN, 500, 300);
        touch(v, t, t + 40, MotionEvent.ACTION_UP, 500, 300);
        // The second tap starts 100 ms after the first, within the double-tap window; the 400 ms
        // idle lets the bar's response finish.
        touch(v, t + 100, t + 100, MotionEvent.ACTION_DOWN, 500, 300);
        touch(v, t + 100, t + 140, MotionEvent.ACTION_UP, 500, 300);
        idle(400);
    }

    static void showTopBar(MainScrollActivity a) {
        // Double-taps the page of the current item, then fails at once if the bar did not appear.
        doubleTap(page(a, a.viewPager.getCurrentItem()), SystemClock.uptimeMillis());
        assertTrue(a.topBarVisible);
    }

    static List<ImageView> images(ViewGroup group, List<ImageView> out) {
        for (int i = 0; i < group.getChildCount(); i++) {
            View v = group.getChildAt(i);
            // Only images with a tag count, and nested groups are searched too; the list is
            // returned so calls can be chained.
            if (v instanceof ImageView && v.getTag() != null) out.add((ImageView) v);
            if (v instanceof ViewGroup) images((ViewGroup) v, out);
        }
        return out;
    }

    static boolean loaded(VerticalScrollView page) {
        for (ImageView image : images(page, new ArrayList<ImageView>())) {
            // A page without tagged images also counts as loaded.
            if (image.getDrawable() == null) return false;
        }
        return true;
    }

    @Test
    public void openingShowsTheFirstArticleWithItsImagesLoaded() throws Exception {
        MainScrollActivity a = open(0).get();
        ViewGroup cover = a.findViewById(R.id.subAbsoluteMain);
        // The loading cover is emptied once loading ends.
        waitFor(() -> cover.getChildCount() == 0);
        // The emptied loading overlay stays in front of the pager, and the page shows through it.
        assertTrue(Color.alpha(((ColorDrawable) cover.getBackground()).getColor()) < 255);

        assertEquals(0, a.viewPager.getCurrentItem());
        VerticalScrollView page = page(a, 0);
        assertFalse(images(page, new ArrayList<ImageView>()).isEmpty());
        assertTrue(loaded(page));
        for (Overlay o : page._theArticle.get_overlays()) {
            // Overlays are matched by simple class name; every image overlay must be visible after
            // loading.
            if (o.getClass().getSimpleName().equals("Image")) assertTrue(o.get_visible());
        }
        // The miniatures laid over the page are cleared once loading ends.
        for (int i = 1; i < page.main.getChildCount(); i++) {
            assertEquals(0, ((ImageView) page.main.getChildAt(i)).getImageAlpha());
        }
    }

    @Test
    public void imageOfAGroupIsMovedIntoTheGroupsView() {
        MainScrollActivity a = open(0).get();
        a.viewPager.setCurrentItem(position("2"), false);
        idle(600);
        VerticalScrollView page = page(a, position("2"));
        ImageView inGroup = null;
        for (ImageView image : images(page, new ArrayList<ImageView>())) {
            if (image.getTag().toString().endsWith("/2/img/g.png")) inGroup = image;
        }
        assertEquals(20, ((View) inGroup.getParent()).getId());
        // The grouped image ends up inside a PassthroughView, not in the page's own layout.
        assertTrue(inGroup.getParent() instanceof PassthroughView);
    }

    @Test
    public void anAssetBeforeTheOverlaysDoesNotStopTheParse() {
        // Parses the article file directly, without an activity.
        Article article = new Article(ISSUE + "/2/Article.xml");
        article.startParse();
        assertEquals(3, article.get_overlays().size());
        assertEquals("Second", article.titleArticle);
        // The article is one 768 px page high.
        assertEquals(768f, article.get_size()[1], 0f);
    }

    @Test
    public void swipingStoresTheArticleAndReopeningStartsThere() throws Exception {
        ActivityController<MainScrollActivity> c = open(0);
        // A smooth move; the idle lets it settle, and the new article is then stored under the
        // issue key.
        c.get().viewPager.setCurrentItem(2);
        idle(600);
        assertEquals(2, prefs().getInt(ISSUE, -1));
        VerticalScrollView page = page(c.get(), 2);
        // The page finishes loading before the reader is torn down.
        waitFor(() -> loaded(page));
        c.pause().stop().destroy();

        MainScrollActivity again = open(0).get();
        // The reopened reader starts at the stored article instead of the summary page of 0.
        assertEquals(2, again.viewPager.getCurrentItem());
    }

    @Test
    public void articleFoldersTakeTheirPagerPositionsInNumericOrder() {
        MainScrollActivity a = ReaderTestSupport.openIssue("numbered");
        String[] folders = {"1", "2", "3", "10"};
        for (int i = 0; i < folders.length; i++) {
            a.viewPager.setCurrentItem(i, false);
            idle(100);
            // Position i holds folders[i], so folder 10 comes after 3 rather than after 1, as
            // string order would place it.
            assertEquals(NUMBERED + "/" + folders[i] + "/Article.xml", page(a, i)._theArticle.get_path());
        }
    }

    @Test
    public void aPositionSavedWhenTheIssueHadMoreArticlesOpensOnTheFirstArticle() {
        // Saved with six articles; the issue has four now.
        prefs().edit().putInt(NUMBERED, 5).putString(NUMBERED + "pages", "0,0,0,0,0,0").commit();
        // The second opening finds the stored list of the right length beside the same position.
        for (int opening = 0; opening < 2; opening++) {
            // The stored 5 is past the last position, 3, so the reader opens at 0. The loop checks
            // that the second opening also opens at 0.
            assertEquals(0, ReaderTestSupport.openIssue("numbered").viewPager.getCurrentItem());
        }
    }

    @Test
    public void reopeningComesBackToTheArticlesPageWhichTheOverviewShowsAndATapKeeps() throws Exception {
        ActivityController<MainScrollActivity> c = open(0);
        int threePages = position("1");
        c.get().viewPager.setCurrentItem(threePages, false);
        VerticalScrollView page = page(c.get(), threePages);
        frames(page, 1000);
        dragUp(page, 200);
        dragUp(page, 200);
        // Each 200 px drag snaps one page further: 0, then 768, then 1536.
        assertEquals(1536, page.getScrollY());
        // The third page of the article is stored as "2".
        assertEquals("2", prefs().getString(ISSUE + "pages", "").split(",")[threePages]);
        c.pause().stop().destroy();

        // Drawn from the start, as a screen is, so the reader's scroll to the page runs.
        MainScrollActivity a = Robolectric.buildActivity(MainScrollActivity.class, c.getIntent()).setup().get();
        frames(a.viewPager, 1000);
        page = page(a, threePages);
        assertEquals(threePages, a.viewPager.getCurrentItem());
        // The scroll comes back to page 2: 2 * 768 = 1536.
        assertEquals(1536, page.getScrollY());
        long t = SystemClock.uptimeMillis();
        touch(page, t, t, MotionEvent.ACTION_DOWN, 500, 300);
        touch(page, t, t + 40, MotionEvent.ACTION_UP, 500, 300);
        frames(page, 1000);
        // A single tap does not move the page.
        assertEquals(1536, page.getScrollY());

        showTopBar(a);
        a.indexTop.performClick();
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        CentralIndexView overview = Robolectric.buildActivity(CentralIndexView.class, intent).setup().get();
        frames(overview.findViewById(android.R.id.content), 1000);
        List<ScrollView> strips = ReflectionHelpers.getField(overview, "tiresScrolls");
        // The strip scrolls as far as it goes towards the third miniature, which is then in view.
        ScrollView strip = strips.get(threePages);
        // The third miniature of the article's strip, matching the stored page 2.
        View third = ((ViewGroup) strip.getChildAt(0)).getChildAt(2);
        assertTrue(third.getTop() >= strip.getScrollY() && third.getBottom() <= strip.getScrollY() + strip.getHeight());
    }

    @Test
    public void pagingSnapsToTheNextPageOnlyAfterATenthOfAPage() {
        MainScrollActivity a = open(0).get();
        int threePages = position("1");
        a.viewPager.setCurrentItem(threePages, false);
        idle(600);
        VerticalScrollView page = page(a, threePages);
        // Opening the article starts it at its top.
        assertEquals(0, page.getScrollY());

        // 50 px is less than a tenth of the 768 px page: back to the top.
        dragUp(page, 50);
        assertEquals(0, page.getScrollY());

        dragUp(page, 200);
        // 200 px is more than the 76.8 px tenth, so the page snaps to the next one at 768.
        assertEquals(768, page.getScrollY());
    }

    @Test
    public void twoQuickTapsShowTheTopBarAndTwoMoreHideIt() {
        MainScrollActivity a = open(0).get();
        // The top bar, looked up by id, starts hidden at alpha 0.
        View bar = a.findViewById(987321);
        assertEquals(0f, bar.getAlpha(), 0f);

        VerticalScrollView page = page(a, 0);
        long t = SystemClock.uptimeMillis();
        doubleTap(page, t);
        assertEquals(1f, bar.getAlpha(), 0f);
        assertTrue(a.backTop.isEnabled());

        // A second pair of taps one second later, so it is not taken as part of the first.
        doubleTap(page, t + 1000);
        assertFalse(a.topBarVisible);
        assertFalse(a.backTop.isEnabled());
        assertEquals(0f, bar.getAlpha(), 0f);
    }

    @Test
    public void homeClosesTheReader() {
        MainScrollActivity a = open(0).get();
        showTopBar(a);
        a.backTop.performClick();
        // The Home button finishes the reader.
        assertTrue(a.isFinishing());
    }

    @Test
    public void indexJumpsToTheSummaryArticle() {
        // Opened with summary page 2, which the Index button jumps to.
        MainScrollActivity a = open(2).get();
        showTopBar(a);
        a.index.performClick();
        idle(1000);
        assertEquals(2, a.viewPager.getCurrentItem());
    }

    @Test
    public void resetGoesToTheFirstArticleAndZeroesTheStoredPages() {
        // Stored article 1 and stored pages; the reader opens at article 1.
        prefs().edit().putInt(ISSUE, 1).putString(ISSUE + "pages", "1,0,1").commit();
        MainScrollActivity a = open(0).get();
        assertEquals(1, a.viewPager.getCurrentItem());

        showTopBar(a);
        a.resetTop.performClick();
        idle(1000);
        assertEquals(0, a.viewPager.getCurrentItem());
        assertEquals(0, prefs().getInt(ISSUE, -1));
        // One zero for each article, and the stored article is back at 0.
        assertEquals("0,0,0", prefs().getString(ISSUE + "pages", null));
    }

    @Test
    public void overviewOpensTheIndexWithTheArticlesTexts() {
        MainScrollActivity a = open(0).get();
        showTopBar(a);
        a.indexTop.performClick();

        // The overview gets each article's title, description and contents as parallel lists
        // ordered by pager position.
        Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(CentralIndexView.class.getName(), next.getComponent().getClassName());
        int first = position("1");
        assertEquals("Caf\u00e9 Bar", next.getStringArrayListExtra("titles").get(first));
        assertEquals("First article", next.getStringArrayListExtra("descriptions").get(first));
        assertEquals("\u00a9 Ana", next.getStringArrayListExtra("contents").get(first));
        assertEquals("Summary", next.getStringArrayListExtra("titles").get(position("3")));
        // The current article is passed as a string.
        assertEquals("0", next.getStringExtra("article"));
    }
}
