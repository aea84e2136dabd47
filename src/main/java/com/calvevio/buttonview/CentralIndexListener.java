/*
 * Callback handed the scroll view together with its new and previous x and y offsets.
 */
package com.calvevio.buttonview;

public interface CentralIndexListener {
	void onScrollChanged(CentralObservableScrollView scrollView, int x, int y, int oldx, int oldy);
}
