/*
 * Builds a 3D turn with a Camera each frame, moving both angles linearly with the interpolated
 * time and pivoting about the given centre.
 */
package com.calvevio.buttonview;

import android.graphics.Camera;
import android.graphics.Matrix;
import android.view.animation.Animation;
import android.view.animation.Transformation;

/**
 * One half of a card flip: turns the view about its vertical axis through (centerX, centerY)
 * from start to end degrees, turning it in its own plane from rotateStart to rotateEnd degrees
 * at the same time. 0 to -90 leaves the view edge-on; 90 to 0 brings a view back face-on.
 */
public class FlipAnimation extends Animation {

	private final float mStart;
	private final float mEnd;
	private final float mCenterX;
	private final float mCenterY;
	private final float mRotateStart;
	private final float mRotateEnd;
	private Camera mCamera;

	public FlipAnimation(float start, float end, float centerX, float centerY, float rotateStart, float rotateEnd) {
		mStart = start;
		mEnd = end;
		mCenterX = centerX;
		mCenterY = centerY;
		mRotateStart = rotateStart;
		mRotateEnd = rotateEnd;
	}

	@Override
	public void initialize(int width, int height, int parentWidth, int parentHeight) {
		super.initialize(width, height, parentWidth, parentHeight);
		// The Camera is made in initialize, which the animation framework calls before any
		// applyTransformation.
		mCamera = new Camera();
	}

	@Override
	protected void applyTransformation(float interpolatedTime, Transformation t) {
		// Halfway through a turn from 0 to -90 this gives -45.
		float degrees = mStart + ((mEnd - mStart) * interpolatedTime);
		float rotate = mRotateStart + ((mRotateEnd - mRotateStart) * interpolatedTime);

		Matrix matrix = t.getMatrix();

		mCamera.save();
		mCamera.rotateY(degrees);
		mCamera.rotateZ(rotate);
		mCamera.getMatrix(matrix);
		mCamera.restore();

		// The Camera turns about the origin; moving the centre to the origin first and back
		// afterwards makes the turn happen about (centerX, centerY).
		matrix.preTranslate(-mCenterX, -mCenterY);
		matrix.postTranslate(mCenterX, mCenterY);
	}
}
