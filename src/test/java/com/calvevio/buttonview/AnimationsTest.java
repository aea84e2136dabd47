/*
 * Opens the animations issue, finds its VerticalScrollView and looks up image views by their path
 * tag. It then runs the animation clock forward in 20 ms steps, checking keyframe, path and
 * scroll-driven animations through position, scale and alpha. The time-based tests count changes
 * of direction in one coordinate instead of asserting exact times, so a small shift in timing does
 * not make them fail.
 */
package com.calvevio.buttonview;

import static com.calvevio.buttonview.ReaderTestSupport.find;
import static com.calvevio.buttonview.ReaderTestSupport.idle;
import static com.calvevio.buttonview.ReaderTestSupport.openIssue;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Matrix;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.view.animation.Transformation;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;

/**
 * The animations of the article in src/test/resources/animations (one screen is 768 px,
 * the article three screens). Its images have no files: under native graphics (which paths need)
 * a decode on the page's loader threads aborts the test JVM.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w1024dp-h768dp-land-mdpi")
public class AnimationsTest {

    private VerticalScrollView page;

    private View image(String name) {
        // findViewWithTag compares tags with equals, so each tag must be exactly the article
        // file's folder, then /pics/, then the file name.
        String dir = new File(page._theArticle.get_path()).getParent();
        return page.findViewWithTag(dir + "/pics/" + name);
    }

    /**
     * Counts the turns of a value that swings between low and high, sampled every 20 ms for the
     * given time, and checks each sample with the given check.
     */
    private int swings(long millis, float low, float high, java.util.function.Supplier<Float> value, Runnable check) {
        int turns = 0;
        boolean goingUp = true;
        // One sample every 20 ms, so 4000 ms gives 200 samples.
        for (long t = 0; t < millis; t += 20) {
            idle(20);
            float v = value.get();
            check.run();
            // && binds tighter than ||, so a turn is counted when the value comes within 10 of the
            // bound it is heading for. With bounds 100 and 300, rising to 290 counts one turn, and
            // falling back to 110 counts the next.
            if (goingUp && v >= high - 10 || !goingUp && v <= low + 10) {
                turns++;
                goingUp = !goingUp;
            }
        }
        return turns;
    }

    @Test
    public void initialKeyframesMoveScaleAndFadeTheTargetAndLoop() {
        MainScrollActivity activity = openIssue("animations");
        page = find(activity.getWindow().getDecorView(), VerticalScrollView.class);
        final View target = image("a.png");
        // The first keyframe is where the target already is: it stays there for a step (1 s).
        assertEquals(100, target.getX(), 0.5);

        // Keyframes (100, 100, 100 x 100, alpha 1) and (300, 100, 200 x 200, alpha 0.5), 1 s
        // each way: size and alpha follow the position all along.
        int turns = swings(4000, 100, 300, target::getX, () -> {
            // The fraction of the way from 100 to 300. For example, x = 200 gives 0.5, which means
            // a scale of 1.5 and an alpha of 0.75.
            float done = (target.getX() - 100) / 200;
            assertEquals(100, target.getY(), 0.5);
            assertEquals(1 + done, target.getScaleX(), 0.02);
            assertEquals(1 + done, target.getScaleY(), 0.02);
            assertEquals(1 - done / 2, target.getAlpha(), 0.02);
        });
        // In 4 s (a 1 s stay, then 1 s each way), x rises to 300, returns to 100 and rises again,
        // which makes three turns.
        assertTrue("turns " + turns, turns >= 3);
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void pathAnimationMovesTheTargetAlongItsAnchors() {
        MainScrollActivity activity = openIssue("animations");
        page = find(activity.getWindow().getDecorView(), VerticalScrollView.class);
        final View target = image("b.png");
        final View grouped = image("f.png");
        // One-element arrays let the lambdas write results back, since captured locals must be
        // effectively final.
        final float[] drawnAt = new float[2];
        final int[] between = new int[1];

        // Anchors (100, 400), (400, 400) and back to the first one, 2 s over 3 anchors: it glides
        // there and back rather than jumping. In the group at (100, 550), the first of two targets
        // follows its path at y 600 in the group's coordinates.
        int turns = swings(3000, 100, 400, () -> drawnAt[0], () -> {
            drawnAt[0] = drawnAt(target)[0];
            drawnAt[1] = drawnAt(target)[1];
            assertEquals(400, drawnAt[1], 0.5);
            // getY is measured from the parent, so the grouped target is checked in its group's
            // coordinates, where it sits at 50.
            assertEquals(50, drawnAt(grouped)[1], 0.5);
            assertTrue(drawnAt[0] >= 99.5 && drawnAt[0] <= 400.5);
            // Samples strictly between 150 and 350 show the target passing through the points in
            // between instead of jumping from anchor to anchor. At 20 ms per sample, 20 such
            // samples amount to 400 ms.
            between[0] += drawnAt[0] > 150 && drawnAt[0] < 350 ? 1 : 0;
        });
        assertTrue("turns " + turns, turns >= 3);
        assertTrue("between " + between[0], between[0] >= 20);
    }

    private static float[] drawnAt(View view) {
        Transformation transformation = new Transformation();
        // Reads the transformation at the current animation time. Its translation, which getX and
        // getY leave out, is added to give where the view is actually drawn; the view must have an
        // Animation set, or getAnimation returns null.
        view.getAnimation().getTransformation(AnimationUtils.currentAnimationTimeMillis(), transformation);
        float[] values = new float[9];
        transformation.getMatrix().getValues(values);
        return new float[] {view.getX() + values[Matrix.MTRANS_X], view.getY() + values[Matrix.MTRANS_Y]};
    }

    /**
     * Checks position to within 0.5 px and scale and alpha to within 0.01; only scaleX is
     * compared, not scaleY.
     */
    private void assertFrame(View view, float x, float y, float scale, float alpha) {
        assertEquals(x, view.getX(), 0.5);
        assertEquals(y, view.getY(), 0.5);
        assertEquals(scale, view.getScaleX(), 0.01);
        assertEquals(alpha, view.getAlpha(), 0.01);
    }

    @Test
    public void verticalAnimationsFollowTheScroll() {
        MainScrollActivity activity = openIssue("animations");
        page = find(activity.getWindow().getDecorView(), VerticalScrollView.class);
        View framed = image("c.png");
        View curved = image("d.png");
        View grouped = image("e.png");

        // Middle of the range (768 of 1536): the middle keyframe; along the curves, which are 300
        // and 600 long and mapped by length, a quarter into the second one.
        page.scrollTo(0, 384);
        // The page is reached in two half-screen steps of 384 px, not in a single jump.
        page.scrollTo(0, 768);
        assertFrame(framed, 500, 1200, 1, 0.5f);
        // The curves are 300 and 600 long, 900 in all. Half of that is 450, which is 150 into the
        // 600-long second curve, a quarter of the way along it.
        assertFrame(curved, 900, 1050, 1, 1);

        page.scrollTo(0, 1152);
        page.scrollTo(0, 1536);
        // At 1536, the end of the scroll range, each animation is on its last keyframe.
        assertFrame(framed, 100, 1600, 2, 1);
        assertFrame(curved, 900, 1500, 1, 1);
        // Inside its group (at 500, 1700) the last keyframe (800, 1900) is (300, 200).
        assertFrame(grouped, 300, 200, 1, 1);

        // Scrolls back through 1152, 768, 384 and 0, which returns every target to its first
        // keyframe.
        for (int y = 1152; y >= 0; y -= 384) {
            page.scrollTo(0, y);
        }
        assertFrame(framed, 100, 800, 1, 1);
        assertFrame(curved, 600, 900, 1, 1);
        // Like its end point, the grouped target's start is given in its group's coordinates.
        assertFrame(grouped, 50, 50, 1, 1);
    }
}
