/*
 * A callback asking the implementer to release what it holds for one page index.
 */
package com.calvevio.buttonview;

public interface PageAdapterCleanMemoryListener {
	void cleanPage(int page);
}
