package com.zaltatro.android.remix;

/**
 * Attribute sets that views read under these names; each is a styleable of
 * res/values/constellation_view.xml, whose attributes stand in the order of the indices the views read.
 */
public final class AttrResources {

    private AttrResources() {
    }

    public static final class Styleable {
        private Styleable() {
        }

        /** ConstellationView: index 0 is the radius (a dimension). */
        public static final int[] constellationView = R.styleable.ConstellationView;
    }
}
