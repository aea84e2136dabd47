/*
 * Translates its view to the point reached along a path each frame, measured by arc length so
 * equal steps of interpolated time cover equal distances.
 */
package com.calvevio.buttonview.DCUI;

import android.graphics.Path;
import android.graphics.PathMeasure;
import android.view.animation.Animation;
import android.view.animation.Transformation;

/**
 * Moves its view along a path. The path is in the view's own coordinates: (0, 0) is where the
 * view is laid out, so the view is drawn translated by the path's point. The interpolated time
 * is the fraction of the path's length walked.
 */
public class PathAnimation extends Animation {

    private PathMeasure pathMeasure;
    private float length;
    private float[] position = new float[2];

    public PathAnimation(Path path) {
        pathMeasure = new PathMeasure(path, false);
        // The length is measured once here and reused for every frame.
        length = pathMeasure.getLength();
    }

    @Override
    protected void applyTransformation(float interpolatedTime, Transformation t) {
        // At interpolatedTime 0.5 on a path 200 long, the point 100 along it is taken; the tangent
        // is not needed, so null is passed.
        pathMeasure.getPosTan(length * interpolatedTime, position, null);

        // setTranslate replaces the whole matrix, so the only change to the view is this move.
        t.getMatrix().setTranslate(position[0], position[1]);
    }
}
