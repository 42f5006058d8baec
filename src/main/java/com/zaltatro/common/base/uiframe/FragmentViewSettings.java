package com.zaltatro.common.base.uiframe;

/**
 * Settings of the frame's page views.
 */
public class FragmentViewSettings {

    private static final FragmentViewSettings INSTANCE = new FragmentViewSettings();

    /** Nothing turns it on yet: pages are made before their view slides in. */
    private final boolean animationFirstEnabled = false;

    public static FragmentViewSettings getInstance() {
        return INSTANCE;
    }

    /**
     * A page's view slides in before the page is made (showing its placeholder), instead of the page
     * being made first.
     */
    public boolean isAnimationFirstEnabled() {
        return animationFirstEnabled;
    }
}
