package com.zennenor.android.rasmobile.activity.screen;

/**
 * The playback speeds of the search screen. A speed value is ten times the multiplier (HALF is 5,
 * x1 is 10, x16 is 160); a negative value plays backward.
 */
public class PlaySpeeds {

    public enum PlaySpeed {
        BACKWARD_X16(-160, "x16"),
        BACKWARD_X8(-80, "x8"),
        BACKWARD_X4(-40, "x4"),
        BACKWARD_X2(-20, "x2"),
        BACKWARD_X1(-10, "x1"),
        BACKWARD_HALF(-5, "x1/2"),
        FORWARD_HALF(5, "x1/2"),
        FORWARD_X1(10, "x1"),
        FORWARD_X2(20, "x2"),
        FORWARD_X4(40, "x4"),
        FORWARD_X8(80, "x8"),
        FORWARD_X16(160, "x16");

        private final int value;
        private final String label;

        PlaySpeed(int value, String label) {
            this.value = value;
            this.label = label;
        }

        public int getValue() {
            return value;
        }

        public String getLabel() {
            return label;
        }

        public boolean isBackward() {
            return value < 0;
        }

        /**
         * The speed for a value; a value between two speeds gives the nearest one in its direction,
         * 0 gives FORWARD_X1.
         */
        public static PlaySpeed fromPlaySpeed(int value) {
            if (value == 0) {
                return FORWARD_X1;
            }
            PlaySpeed nearest = null;
            for (PlaySpeed speed : values()) {
                if ((speed.value < 0) != (value < 0)) {
                    continue;
                }
                if (nearest == null || Math.abs(speed.value - value) < Math.abs(nearest.value - value)) {
                    nearest = speed;
                }
            }
            return nearest;
        }

        /** The next faster speed in the same direction; after x16 it starts again at x2. */
        public PlaySpeed next() {
            if (Math.abs(value) == 160) {
                return fromPlaySpeed(value < 0 ? -20 : 20);
            }
            return fromPlaySpeed(value * 2);
        }
    }
}
