/*
 * Evaluates a cubic curve from its four control points with the Bernstein weights. BezierLiveModel
 * uses it both to sample the curve and to find a point on it.
 */
package com.calvevio.buttonview.LiveModels;

import java.util.List;

/**
 * Cubic Bezier arithmetic shared by the curve models. A curve is given by its four points: start
 * anchor, start handle, end handle and end anchor, each as {x, y}.
 */
public class BezierHelper {

    /**
     * The point of the cubic at parameter u (0 to 1, not to be confused with the fraction of the
     * length): (1-u)^3 P0 + 3(1-u)^2 u P1 + 3(1-u) u^2 P2 + u^3 P3.
     */
    public static float[] pointAtParameter(List<float[]> points, float u) {
        float v = 1 - u;
        // The four weights always add up to 1. At u = 0.5 they are 0.125, 0.375, 0.375 and 0.125,
        // so the ends give exactly P0 and P3.
        float b0 = v * v * v;
        float b1 = 3 * v * v * u;
        float b2 = 3 * v * u * u;
        float b3 = u * u * u;

        // Only indexes 0 to 3 are read, and each needs at least {x, y}; a shorter list throws
        // IndexOutOfBoundsException.
        float[] p0 = points.get(0), p1 = points.get(1), p2 = points.get(2), p3 = points.get(3);

        return new float[]{
                b0 * p0[0] + b1 * p1[0] + b2 * p2[0] + b3 * p3[0],
                b0 * p0[1] + b1 * p1[1] + b2 * p2[1] + b3 * p3[1]};
    }
}
