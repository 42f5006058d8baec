package com.zaltatro.android.remix;

/**
 * Groups of resource ids that views read through one name. Styleable arrays point at the ones aapt
 * generates in R.
 */
public final class RemixRes {

    private RemixRes() {
    }

    public static final class Styleable {

        public static final int[] UserCenterFunctionTextView = R.styleable.UserCenterFunctionTextView;

        private Styleable() {
        }
    }
}
