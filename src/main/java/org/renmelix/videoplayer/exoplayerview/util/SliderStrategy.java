package org.renmelix.videoplayer.exoplayerview.util;

/**
 * Strategy used to map positions in a list of values to actual values.
 */
public interface SliderStrategy {
    /**
     * The value belonging to the provided position.
     */
    double valueAt(int position);

    /**
     * The position the given value would be at.
     */
    int positionOf(double value);

    /**
     * An easement slider strategy.
     *
     * Distributes values quadratically around the center, so values change
     * slowly near the middle of the slider and faster towards its ends.
     */
    final class Quadratic implements SliderStrategy {
        private final double lowerRange;
        private final double upperRange;
        private final double center;
        private final int midIndex;

        /**
         * @param min    lowest possible value
         * @param max    highest possible value
         * @param center which value your slider needs to be centered on
         * @param length max length of your slider
         *
         * @throws IllegalArgumentException if center not between min and max
         */
        public Quadratic(final double min, final double max, final double center, final int length) {
            if (center < min || center > max) {
                throw new IllegalArgumentException("Center must be in between minimum and maximum");
            }
            lowerRange = min - center;
            upperRange = max - center;
            this.center = center;

            // With an odd length the top position is length - 1 = 2 * midIndex, so both ends map
            // to min and max; a length below 2 makes midIndex zero and valueAt divides by it.
            midIndex = (length / 2);
        }

        @Override
        public double valueAt(final int position) {
            final int positionFromMid = position - midIndex;
            // Squaring the normalised distance keeps values near center for small offsets; e.g.
            // min 0, max 2, center 1, length 11 gives midIndex 5, and position 8 maps to 1 +
            // (3/5)^2 * 1 = 1.36.
            return center + Math.pow((double) positionFromMid / midIndex, 2) * (positionFromMid >= 0 ? upperRange : lowerRange);
        }

        @Override
        public int positionOf(final double value) {
            final double offset = value - center;
            // Inverse of valueAt: the sign of the offset picks which half-range to divide by, and
            // below center the root is negated so the position falls left of midIndex.
            final double sqrt = offset >= 0 ? Math.sqrt(offset / upperRange) : -Math.sqrt(Math.abs(offset / lowerRange));
            // Rounding to the nearest position means positionOf(valueAt(p)) returns p, while
            // arbitrary values snap to the closest slot.
            return (int) (midIndex + Math.round(sqrt * midIndex));
        }
    }
}
