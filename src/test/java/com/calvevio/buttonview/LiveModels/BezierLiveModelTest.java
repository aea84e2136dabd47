/*
 * Checks that points on the cubic Bézier model are placed by arc length rather than by curve
 * parameter.
 */
package com.calvevio.buttonview.LiveModels;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

import java.util.Arrays;

public class BezierLiveModelTest {

    private static BezierLiveModel curve(float... xy) {
        // Eight numbers make four x, y control points in order: start, two handles, end.
        return new BezierLiveModel(Arrays.asList(new float[]{xy[0], xy[1]}, new float[]{xy[2], xy[3]},
                new float[]{xy[4], xy[5]}, new float[]{xy[6], xy[7]}));
    }

    @Test
    public void pointsGoByLengthNotByParameter() {
        // Handles bunched at the end: half the parameter is already at x 77.5, but a quarter of
        // the length is at x 25.
        BezierLiveModel line = curve(0, 0, 90, 0, 100, 0, 100, 0);

        // All four points lie on the x axis from 0 to 100, so the length is 100.
        assertEquals(100, line.get_length(), 0.01);
        assertEquals(25, line.antiGetPointAtTime(0.25f)[0], 0.5);
        assertEquals(100, line.antiGetPointAtTime(1)[0], 0.001);
    }

    @Test
    public void symmetricArcHasItsMiddleAtHalfLength() {
        // The points are symmetric about x 50. At half length the point is also the curve's value
        // at parameter 0.5: y = 0.375 * 100 + 0.375 * 100 = 75.
        BezierLiveModel arc = curve(0, 0, 0, 100, 100, 100, 100, 0);

        float[] middle = arc.antiGetPointAtTime(0.5f);
        assertEquals(50, middle[0], 0.1);
        assertEquals(75, middle[1], 0.1);
        float[] start = arc.antiGetPointAtTime(0);
        assertEquals(0, start[0], 0.001);
        assertEquals(0, start[1], 0.001);
    }
}
