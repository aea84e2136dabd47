/*
 * A callback that receives a MotionEvent and returns whether it consumed it.
 */
package com.calvevio.buttonview;

import android.view.MotionEvent;

public interface VerticalTouchListener {
	boolean onTouchEvent(MotionEvent event);
}
