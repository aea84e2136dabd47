/*
 * A callback for opening a given article at a given page, with or without animation.
 */
package com.calvevio.buttonview;

public interface LinkAppListener {
	void didPressLinkButton(int article, int page, boolean animated);
}
