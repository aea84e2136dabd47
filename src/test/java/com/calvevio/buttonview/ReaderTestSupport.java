/*
 * Starts MainScrollActivity with the extras MenuActivity would send, pointing url at an issue
 * folder found on the test classpath, and gives it a second of main-looper time to settle. idle
 * steps the paused main looper task by task and then sets the clock, which openIssue and
 * OverlayTestSupport.frames rely on; find, drag and send reach views by type and through touch
 * events dispatched to the activity.
 */
package com.calvevio.buttonview;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;

/**
 * Opens the reader on an issue folder under src/test/resources, as MenuActivity does, and
 * touches its views through the activity.
 */
public class ReaderTestSupport {

    public static MainScrollActivity openIssue(String folder) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MainScrollActivity.class);
        // getResource looks the folder up on the classpath, so it must be under the test
        // resources; a missing folder gives null and fails here.
        intent.putExtra("url", new File(ReaderTestSupport.class.getResource("/" + folder).getFile()).getAbsolutePath());
        intent.putExtra("magName", folder);
        intent.putExtra("magSummary", "");
        intent.putExtra("issueId", folder);
        intent.putExtra("SummaryPage", 0);

        MainScrollActivity activity = Robolectric.buildActivity(MainScrollActivity.class, intent).setup().get();
        idle(1000);
        return activity;
    }

    /**
     * Runs the main looper's tasks one by one for the given time. (ShadowLooper.idleFor can spin
     * on one instant here: a frame drawn while the view animations run asks for a vsync again at
     * the same time.)
     */
    public static void idle(long millis) {
        ShadowLooper looper = shadowOf(Looper.getMainLooper());
        long end = SystemClock.uptimeMillis() + millis;
        long next;
        // getNextScheduledTaskTime gives 0 when nothing is queued, which ends the loop; a task due
        // after end stays queued. For example, at uptime 1000, idle(16) gives end 1016, so tasks
        // at 1000 and 1010 run and one at 1020 waits.
        while ((next = looper.getNextScheduledTaskTime().toMillis()) != 0 && next <= end) {
            looper.runOneTask();
        }
        // Moves the clock to end even when the queue ran dry earlier, so each call lets the full
        // span pass.
        SystemClock.setCurrentTimeMillis(end);
    }

    @SuppressWarnings("unchecked")
    public static <T extends View> T find(View root, Class<T> type) {
        // Depth-first, parent first: the first shown view of the type wins; null when there is
        // none.
        if (type.isInstance(root) && root.isShown()) {
            return (T) root;
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                T found = find(((ViewGroup) root).getChildAt(i), type);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /**
     * Sends one finger from (x1, y1) to (x2, y2) in the view's own coordinates, in five moves.
     */
    public static void drag(Activity activity, View view, float x1, float y1, float x2, float y2) {
        int[] at = new int[2];
        // dispatchTouchEvent takes window coordinates, so the view's offset in the window is added
        // to every point.
        view.getLocationInWindow(at);
        long down = SystemClock.uptimeMillis();

        send(activity, MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, at[0] + x1, at[1] + y1, 0));
        for (int i = 1; i <= 5; i++) {
            // Each move covers a fifth of the way, 10 ms apart: from x 0 to 100 the moves land at
            // 20, 40, 60, 80 and 100, and the up follows at 60 ms.
            send(activity, MotionEvent.obtain(down, down + i * 10, MotionEvent.ACTION_MOVE,
                    at[0] + x1 + (x2 - x1) * i / 5, at[1] + y1 + (y2 - y1) * i / 5, 0));
        }
        send(activity, MotionEvent.obtain(down, down + 60, MotionEvent.ACTION_UP, at[0] + x2, at[1] + y2, 0));
    }

    public static void send(Activity activity, MotionEvent event) {
        activity.dispatchTouchEvent(event);
        // The event goes back to the pool after dispatch, so callers pass a fresh event each time
        // and must not touch it afterwards.
        event.recycle();
    }
}
