/*
 * Single-method callback that carries no arguments, so implementers learn only that the event
 * occurred.
 */
package com.calvevio.buttonview;

public interface CentralIndexListenerEndDecelerating {
	void onScrollEndDecelerating();
}
