package com.zaltatro.framework.musicfees.ui.musicad;

/**
 * The pages that a fee dialog shows: each {@link PageItem} is one page, its picture and the index
 * of the page's scheme among the dialog's pages.
 */
public class FeeViewPageAdapter {

    /** One page of a fee dialog: the drawable it shows and the index of its scheme. */
    public static class PageItem {
        private final int drawableRes;
        private final int schemeIndex;

        public PageItem(int drawableRes, int schemeIndex) {
            this.drawableRes = drawableRes;
            this.schemeIndex = schemeIndex;
        }

        public int getDrawableRes() {
            return drawableRes;
        }

        public int getSchemeIndex() {
            return schemeIndex;
        }
    }
}
