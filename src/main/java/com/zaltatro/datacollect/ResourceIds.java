/*
 * Holds two int resource id constants, each in its own nested holder class.
 */
package com.zaltatro.datacollect;

public final class ResourceIds {

    public static final class DrawableRes {
        public static final int resId = 2130845726;
    }

    public static final class IdRes {
        public static final int resId = 2131431147;
    }
}
