/*
 * Helpers for reader tests that walk MainScrollActivity's view tree: findAll collects views of a
 * type, page picks a page by its id, view maps an overlay id through the page's viewsIDsSparse,
 * and frames advances the main looper 16 ms at a time while redrawing.
 */
package com.calvevio.buttonview;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

/** Finds the reader's pages and the views of their overlays (issues opened with ReaderTestSupport). */
final class OverlayTestSupport {

	static <T extends View> List<T> findAll(View root, Class<T> type) {
		List<T> found = new ArrayList<T>();
		// Unlike ReaderTestSupport.find, this keeps views that are not shown and goes on after the
		// first match; the root counts too.
		if (type.isInstance(root)) {
			found.add(type.cast(root));
		}
		if (root instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
				found.addAll(findAll(((ViewGroup) root).getChildAt(i), type));
			}
		}
		return found;
	}

	/** The page at pager position index (MainScrollActivity gives each page its index as id). */
	static VerticalScrollView page(MainScrollActivity activity, int index) {
		for (VerticalScrollView page : findAll(activity.getWindow().getDecorView(), VerticalScrollView.class)) {
			if (page.getId() == index) {
				return page;
			}
		}
		return null;
	}

	/** The view of an overlay: images under their generated id, the others under the overlay id. */
	static View view(VerticalScrollView page, int overlayId) {
		// The lookup falls back to overlayId: overlay 7 mapped to 1234 finds view 1234, an
		// unmapped overlay 8 finds view 8.
		return page.findViewById(page.viewsIDsSparse.get(overlayId, overlayId));
	}

	/**
	 * Lets ms pass, drawing the window every 16 ms (which moves smooth scrolls) and giving the
	 * page's image loads, on their own threads, time to hand back their results.
	 */
	static void frames(View v, long ms) throws InterruptedException {
		Canvas canvas = new Canvas(Bitmap.createBitmap(1024, 768, Bitmap.Config.ARGB_8888));
		// Time moves in whole 16 ms steps, rounded up: frames(v, 50) runs t = 0, 16, 32, 48, so 64
		// ms pass.
		for (long t = 0; t < ms; t += 16) {
			Thread.sleep(1);
			ReaderTestSupport.idle(16);
			v.getRootView().draw(canvas);
		}
	}
}
