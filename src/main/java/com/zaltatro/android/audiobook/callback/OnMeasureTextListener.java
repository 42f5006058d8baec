package com.zaltatro.android.audiobook.callback;

/**
 * Told, after a text has been measured against its view's width, whether it runs past the lines
 * the view shows while collapsed.
 */
public interface OnMeasureTextListener {

    /**
     * @param canExpand true when the text needs more lines than the collapsed view shows
     */
    void onMeasureResult(boolean canExpand);
}
