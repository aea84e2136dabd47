/*
 * Chains the two halves of a card flip: set as the listener of the first FlipAnimation, it swaps
 * which of two views shows when that half ends and starts the second half on the other view with
 * the same duration.
 */
package com.calvevio.buttonview;

import android.view.View;
import android.view.animation.Animation;
import android.view.animation.DecelerateInterpolator;

/**
 * Listens to the first half of a flip. When the turning view is edge-on it is hidden (alpha 0)
 * and the other view is shown and turned in from the other side. firstImage true turns image1
 * away and shows image2; false does the reverse.
 */
public class DisplayNextView implements Animation.AnimationListener {

	private final boolean mFirstImage;
	private final View mImage1;
	private final View mImage2;

	public DisplayNextView(boolean firstImage, View image1, View image2) {
		mFirstImage = firstImage;
		mImage1 = image1;
		mImage2 = image2;
	}

	@Override
	public void onAnimationStart(Animation animation) {
	}

	@Override
	public void onAnimationRepeat(Animation animation) {
	}

	@Override
	public void onAnimationEnd(final Animation animation) {
		final View front = mFirstImage ? mImage1 : mImage2;
		final View back = mFirstImage ? mImage2 : mImage1;

		// The swap waits for the current drawing pass to end before starting the second half.
		front.post(new Runnable() {
			@Override
			public void run() {
				front.setAlpha(0);
				back.setVisibility(View.VISIBLE);
				back.setAlpha(1);

				// Turning from 90 to 0 degrees about the view's centre brings it from edge-on to
				// face-on, mirroring the first half, with no turn in the view's plane.
				FlipAnimation rotation = new FlipAnimation(90, 0, back.getWidth() / 2.0f, back.getHeight() / 2.0f, 0, 0);
				rotation.setDuration(animation.getDuration());
				rotation.setInterpolator(new DecelerateInterpolator());
				back.startAnimation(rotation);
			}
		});
	}
}
