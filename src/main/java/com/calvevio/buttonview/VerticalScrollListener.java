/*
 * A callback that receives the VerticalScrollView together with its new and old scroll offsets.
 */
package com.calvevio.buttonview;

public interface VerticalScrollListener {
	void onScrollChanged(VerticalScrollView scrollView, int x, int y, int oldx, int oldy);
}
