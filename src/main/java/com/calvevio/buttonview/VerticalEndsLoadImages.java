/*
 * A callback with no arguments, signalling that image loading has ended.
 */
package com.calvevio.buttonview;

public interface VerticalEndsLoadImages {
	void endLoadImages();
}
