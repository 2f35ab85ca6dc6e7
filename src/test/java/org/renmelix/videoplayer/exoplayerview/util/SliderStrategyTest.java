/*
 * Checks how SliderStrategy.Quadratic maps slider positions to values and back. The minimum,
 * centre and maximum land on the first, middle and last positions. Every position survives a round
 * trip through valueAt and positionOf, and values rise strictly from one position to the next. A
 * centre outside the range is rejected.
 */
package org.renmelix.videoplayer.exoplayerview.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import org.junit.Test;

/** The speed dialog's slider mapping: SliderStrategy.Quadratic, its only strategy. */
public class SliderStrategyTest {

    @Test
    public void quadraticRoundTripsEveryPositionAndHitsItsEnds() {
        // With 201 positions, position 100 is the midpoint of 0..200, so it is where the centre
        // value 1.00 must fall.
        SliderStrategy s = new SliderStrategy.Quadratic(0.10, 3.00, 1.00, 201);
        assertEquals(0.10, s.valueAt(0), 1e-9);
        assertEquals(1.00, s.valueAt(100), 1e-9);
        assertEquals(3.00, s.valueAt(200), 1e-9);
        for (int p = 0; p <= 200; p++) {
            assertEquals(p, s.positionOf(s.valueAt(p)));
            assertTrue(p == 0 || s.valueAt(p) > s.valueAt(p - 1));
        }
        // a value between two positions snaps to the nearest (1.36 lies at position 8 of 0..10)
        assertEquals(8, new SliderStrategy.Quadratic(0, 2, 1, 11).positionOf(1.37));
    }

    @Test
    public void quadraticRejectsACenterOutsideItsRange() {
        try {
            // The centre 2.5 lies above the maximum 2.0, so the constructor must throw
            // IllegalArgumentException before fail() is reached.
            new SliderStrategy.Quadratic(0.5, 2.0, 2.5, 11);
            fail();
        } catch (IllegalArgumentException expected) {
        }
    }
}
