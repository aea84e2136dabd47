/*
 * Callback that receives every scroll change of a CentralObservableScrollView, with new and old
 * offsets.
 */
package com.calvevio.buttonview;

import android.content.Context;
import android.view.MotionEvent;
import android.widget.HorizontalScrollView;

/**
 * The horizontal strip scroller of CentralIndexView. Every scroll change goes to the
 * CentralIndexListener. When the strips have moved and then stay still, with no finger down,
 * for REST_DELAY ms (a drag let go or a fling or smooth scroll that has ended), the
 * CentralIndexListenerEndDecelerating is told once.
 */
public class CentralObservableScrollView extends HorizontalScrollView {

	private static final int REST_DELAY = 100;

	private CentralIndexListener scrollViewListener = null;
	private CentralIndexListenerEndDecelerating scrollViewEndDecelerating = null;

	private boolean touching = false;
	private boolean moved = false;
	private int lastCheckX;
	/**
	 * The start offset given to scroll() before the strips were laid out, or -1.
	 */
	private int startX = -1;

	/**
	 * Runs on the view's handler REST_DELAY ms after a scroll change or finger-up. While a finger
	 * is down it returns quietly, since the finger-up event schedules a fresh check.
	 */
	private final Runnable restCheck = new Runnable() {
		@Override
		public void run() {
			if (touching) {
				return;
			}
			// The offset changed since the last check, as during a fling, so the check records the
			// new offset and looks again later instead of reporting.
			if (getScrollX() != lastCheckX) {
				lastCheckX = getScrollX();
				postDelayed(this, REST_DELAY);
				return;
			}
			// moved keeps a touch that never scrolled, or a second check after rest, from
			// reporting again; it is set only in onScrollChanged.
			if (moved) {
				moved = false;
				if (scrollViewEndDecelerating != null) {
					scrollViewEndDecelerating.onScrollEndDecelerating();
				}
			}
		}
	};

	public CentralObservableScrollView(Context context) {
		super(context);
	}

	public void setScrollViewListener(CentralIndexListener scrollViewListener) {
		this.scrollViewListener = scrollViewListener;
	}

	public void setScrollViewEndDecelerating(CentralIndexListenerEndDecelerating scrollViewEndDecelerating) {
		this.scrollViewEndDecelerating = scrollViewEndDecelerating;
	}

	/**
	 * Scrolls to x. Before the first layout the strips have no width yet, so the offset is kept
	 * and applied once they are laid out. The listener hears the offset even when the strips are
	 * already there (x 0), so it always learns where they start.
	 */
	public void scroll(int x) {
		if (isLaidOut()) {
			scrollToStart(x);
		} else {
			startX = x;
		}
	}

	/**
	 * scrollTo leads to onScrollChanged only when the offset really changes. When x equals the
	 * current offset, or is clamped to it, the listener is called here by hand with equal old and
	 * new values so it still learns the start.
	 */
	private void scrollToStart(int x) {
		int oldX = getScrollX();
		scrollTo(x, 0);
		if (getScrollX() == oldX && scrollViewListener != null) {
			scrollViewListener.onScrollChanged(this, oldX, getScrollY(), oldX, getScrollY());
		}
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		super.onLayout(changed, l, t, r, b);
		// startX is cleared before scrolling so later layout passes do not jump back to the start
		// offset after the user has scrolled.
		if (startX >= 0) {
			int x = startX;
			startX = -1;
			scrollToStart(x);
		}
	}

	@Override
	protected void onScrollChanged(int x, int y, int oldx, int oldy) {
		super.onScrollChanged(x, y, oldx, oldy);
		if (scrollViewListener != null) {
			scrollViewListener.onScrollChanged(this, x, y, oldx, oldy);
		}
		// Any scroll, from a drag, a fling or code, marks movement and restarts the rest timer, so
		// the end callback waits until REST_DELAY ms pass with no change.
		moved = true;
		checkRestLater();
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		// Touches are watched in dispatchTouchEvent, which sees every event before the children
		// do, so touching stays right even when a child consumes the touch.
		int action = ev.getActionMasked();
		if (action == MotionEvent.ACTION_DOWN) {
			touching = true;
		} else if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
			touching = false;
			checkRestLater();
		}
		return super.dispatchTouchEvent(ev);
	}

	/**
	 * Removing the pending check first keeps only one queued at a time; the offset saved here is
	 * what the next check compares against.
	 */
	private void checkRestLater() {
		removeCallbacks(restCheck);
		lastCheckX = getScrollX();
		postDelayed(restCheck, REST_DELAY);
	}
}
