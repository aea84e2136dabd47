/*
 * The constructor fills a table of running arc lengths for one segment, and antiGetPointAtTime
 * uses it to turn a fraction of the length into a parameter. It does so by binary search followed
 * by linear interpolation inside one table piece. After construction the table and the total
 * length never change.
 */
package com.calvevio.buttonview.LiveModels;

import java.util.List;

/**
 * One cubic Bezier segment of an animation path: anchor, right handle of that anchor, left handle
 * of the next anchor and the next anchor. The curve is measured once, as a polyline of SEGMENTS
 * straight pieces, so points can be found by length instead of by parameter.
 */
public class BezierLiveModel {

    private static final int SEGMENTS = 100;

    public List<float[]> _points;

    private float _length;

    /**
     * Length walked from the start up to parameter i / SEGMENTS.
     */
    private float[] _lengths = new float[SEGMENTS + 1];

    public BezierLiveModel(List<float[]> points) {
        _points = points;

        float[] previous = BezierHelper.pointAtParameter(_points, 0);

        for (int i = 1; i <= SEGMENTS; i++) {
            float[] point = BezierHelper.pointAtParameter(_points, (float) i / SEGMENTS);

            // Adds the straight chord of each of the 100 pieces to the running total. _lengths[0]
            // keeps its default of 0, and the table never decreases.
            _lengths[i] = _lengths[i - 1] + (float) Math.hypot(point[0] - previous[0], point[1] - previous[1]);
            previous = point;
        }

        // This is the sum of the chords, which can never exceed the true arc length.
        _length = _lengths[SEGMENTS];
    }

    public float get_length() {
        return _length;
    }

    /**
     * The point reached after fraction t (0 to 1) of the curve's length. Equal steps of t give
     * equal distances along the curve even where the handles bunch the parameter up.
     */
    public float[] antiGetPointAtTime(float t) {
        // A curve whose points all coincide has length 0 and would divide by zero below, so it
        // returns the start point instead.
        if (t <= 0 || _length == 0) {
            return BezierHelper.pointAtParameter(_points, 0);
        }
        if (t >= 1) {
            return BezierHelper.pointAtParameter(_points, 1);
        }

        float target = t * _length;

        // First table entry at or beyond the wanted length.
        int low = 0, high = SEGMENTS;
        // Finishes with low as the smallest index where _lengths[low] >= target. Because 0 <
        // target < _length and _lengths[0] is 0, low falls between 1 and SEGMENTS, so low - 1 is
        // always a valid index.
        while (low < high) {
            int mid = (low + high) / 2;
            if (_lengths[mid] < target) {
                low = mid + 1;
            } else {
                high = mid;
            }
        }

        float pieceLength = _lengths[low] - _lengths[low - 1];
        // A piece of zero length, where the curve stalls in place, gives a fraction of 0 instead
        // of dividing by zero.
        float inPiece = pieceLength == 0 ? 0 : (target - _lengths[low - 1]) / pieceLength;
        // Example: a target halfway through piece low = 40 gives u = (39 + 0.5) / 100 = 0.395.
        float u = (low - 1 + inPiece) / SEGMENTS;

        return BezierHelper.pointAtParameter(_points, u);
    }
}
