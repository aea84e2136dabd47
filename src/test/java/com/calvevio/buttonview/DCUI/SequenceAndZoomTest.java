/*
 * Drives the sequence and tiling-zoom overlays of the "sequences" test issue with touch events
 * sent through the activity. The results are checked by image file names: for a sequence, the file
 * its shown bitmap was decoded from; for the zoom, the tile files named in Robolectric's record of
 * the draw calls on a canvas. Timed playback moves forward by idling the main looper, so frame
 * changes line up with each idle step. levelFor is also checked on its own as a pure function of
 * scale and level count.
 */
package com.calvevio.buttonview.DCUI;

import static com.calvevio.buttonview.ReaderTestSupport.drag;
import static com.calvevio.buttonview.ReaderTestSupport.find;
import static com.calvevio.buttonview.ReaderTestSupport.idle;
import static com.calvevio.buttonview.ReaderTestSupport.openIssue;
import static com.calvevio.buttonview.ReaderTestSupport.send;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.os.SystemClock;
import android.view.MotionEvent;

import com.calvevio.buttonview.VerticalScrollView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * A sequence and a zoom overlay on the article in src/test/resources/sequences.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w1024dp-h768dp-land-mdpi")
public class SequenceAndZoomTest {

    private static String frame(DCSequenceView view) {
        // Robolectric's shadow bitmap remembers the file it was decoded from; only the file name
        // after the last slash is compared.
        String path = shadowOf(((BitmapDrawable) view.getDrawable()).getBitmap()).getCreatedFromPath();
        return path.substring(path.lastIndexOf('/') + 1);
    }

    private static DCSequenceView sequence(Activity activity, int overlayId) {
        // Looks the overlay up by view id inside the page's VerticalScrollView, so an id missing
        // from the page gives null.
        return find(activity.getWindow().getDecorView(), VerticalScrollView.class).findViewById(overlayId);
    }

    @Test
    public void sequenceShowsFirstFrameStepsOnSwipeAndPlaysOnTap() {
        Activity activity = openIssue("sequences");
        DCSequenceView sequence = sequence(activity, 5);

        // The first frame is shown before any touch.
        assertEquals("f0.png", frame(sequence));

        // A 100 px drag to the left steps one frame forward, and the same drag to the right steps
        // back.
        drag(activity, sequence, 150, 75, 50, 75);
        assertEquals("f1.png", frame(sequence));
        drag(activity, sequence, 50, 75, 150, 75);
        assertEquals("f0.png", frame(sequence));

        // Time 0.3 s over 3 frames: one frame every 100 ms, stopping on the last one.
        drag(activity, sequence, 100, 75, 100, 75);
        // A drag that starts and ends on one point acts as a tap; playback starts on the frame
        // already shown.
        assertEquals("f0.png", frame(sequence));
        idle(100);
        assertEquals("f1.png", frame(sequence));
        idle(100);
        assertEquals("f2.png", frame(sequence));
        idle(500);
        // 500 ms past the last frame it is still shown, so this sequence does not loop.
        assertEquals("f2.png", frame(sequence));
    }

    @Test
    public void reversedLoopingSequencePlaysByItselfBackwardsAndWraps() {
        Activity activity = openIssue("sequences");
        DCSequenceView sequence = sequence(activity, 6);

        String seen = "";
        for (int i = 0; i < 6; i++) {
            // The second character of a frame's file name is the digit that differs between
            // frames.
            seen += frame(sequence).charAt(1);
            idle(100);
        }
        // Six readings 100 ms apart must be a slice of 2, 1, 0 repeated. The nine-character string
        // holds every six-character slice, whichever frame the playback starts on.
        assertTrue(seen, "210210210".contains(seen));
    }

    private static String drawn(DCTilingView view) {
        // Draws the view into a fresh bitmap of its own size. The shadow canvas's description
        // lists what was drawn, including bitmap file names. Bitmap.createBitmap throws if the
        // view has no width or height yet.
        Canvas canvas = new Canvas(Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888));
        view.draw(canvas);
        return shadowOf(canvas).getDescription();
    }

    /**
     * Builds a two-finger event at window coordinates. x0 and x1 place the two fingers, they share
     * y, and all are offset by the view's window position in at. Pointer ids 0 and 1 stay fixed
     * over the gesture, so each move follows the same fingers.
     */
    private static MotionEvent twoFingers(long down, long time, int action, float x0, float x1, float y, int[] at) {
        MotionEvent.PointerProperties[] properties = new MotionEvent.PointerProperties[2];
        MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[2];
        for (int i = 0; i < 2; i++) {
            properties[i] = new MotionEvent.PointerProperties();
            properties[i].id = i;
            properties[i].toolType = MotionEvent.TOOL_TYPE_FINGER;
            coords[i] = new MotionEvent.PointerCoords();
            coords[i].x = at[0] + (i == 0 ? x0 : x1);
            coords[i].y = at[1] + y;
            coords[i].pressure = 1;
            coords[i].size = 1;
        }
        return MotionEvent.obtain(down, time, action, 2, properties, coords, 0, 0, 1, 1, 0, 0, 0, 0);
    }

    @Test
    public void zoomShowsLowestLevelAndNextLevelTilesWhenZoomedIn() {
        Activity activity = openIssue("sequences");
        // The first tiling view found in the window is the zoom overlay under test.
        DCTilingView zoom = find(activity.getWindow().getDecorView(), DCTilingView.class);

        // 1024 x 512 image in a 256 x 128 overlay: level 0 (256 x 128, one tile) fits it.
        String before = drawn(zoom);
        assertTrue(before, before.contains("image7_0_0_0.png"));
        assertFalse(before, before.contains("image7_1_"));

        // Fingers 50 px apart spread to 100 px around the middle: twice the size, level 1 (512 x
        // 256), whose two tiles both reach into the view.
        int[] at = new int[2];
        // The view's window position turns the view-relative touch points into points that land on
        // it.
        zoom.getLocationInWindow(at);
        long down = SystemClock.uptimeMillis();
        // First finger at x 103, y 64; with the second at 153, the two centre on x 128, y 64, the
        // middle of the 256 x 128 view.
        send(activity, MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, at[0] + 103, at[1] + 64, 0));
        // The pointer index 1, shifted into the action, marks the second finger going down.
        send(activity, twoFingers(down, down + 10, MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), 103, 153, 64, at));
        for (int i = 1; i <= 5; i++) {
            // Each of five moves spreads both fingers 5 px outward, so the gap grows from 50 px to
            // 100 px.
            send(activity, twoFingers(down, down + 10 + i * 10, MotionEvent.ACTION_MOVE, 103 - 5 * i, 153 + 5 * i, 64, at));
        }
        // The second finger lifts first, then the last one with a plain ACTION_UP.
        send(activity, twoFingers(down, down + 70, MotionEvent.ACTION_POINTER_UP | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), 78, 178, 64, at));
        send(activity, MotionEvent.obtain(down, down + 80, MotionEvent.ACTION_UP, at[0] + 78, at[1] + 64, 0));

        String after = drawn(zoom);
        assertTrue(after, after.contains("image7_1_0_0.png"));
        assertTrue(after, after.contains("image7_1_1_0.png"));
        // After the zoom only level-1 tiles are drawn; the level-0 tile is gone.
        assertFalse(after, after.contains("image7_0_0_0.png"));
    }

    @Test
    public void levelIsTheSmallestWithEnoughPixels() {
        // 3 levels hold 1/4, 1/2 and 1 of the full size.
        assertEquals(0, DCTilingView.levelFor(0.25f, 3));
        assertEquals(1, DCTilingView.levelFor(0.3f, 3));
        assertEquals(2, DCTilingView.levelFor(0.75f, 3));
        assertEquals(2, DCTilingView.levelFor(4f, 3));
    }
}
