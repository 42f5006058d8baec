/*
 * Groups fixed integer resource identifiers by kind for code that needs them as constants.
 */
package com.zaltatro.fanxing.allinone.base;

public final class ResIds {
    public static final class StyleableIds {
        public static final int[] styleArray = {2130773647, 2130773648, 2130773649, 2130773650, 2130773651, 2130773652};
        /**
         * The four side constants are positions into styleArray rather than ids themselves, so
         * styleLeft, value 2, selects its third entry.
         */
        public static final int styleBottom = 3;
        public static final int styleLeft = 2;
        public static final int styleRight = 5;
        public static final int styleTop = 4;
    }

    public static final class ValueIds {
        public static final int valuePrimary = 2131034164;
    }

    public static final class ViewIds {
        public static final int viewPrimary = 2131361807;
        public static final int viewSecondary = 2131361808;
    }
}
