/*
 * Callback for a parent tab being selected; the selected tab is passed as an object.
 */
package com.zaltatro.android.audiobook.mainv2.abs;

public interface ParentSelectListener {
    void onParentSelected(Object parentTab);
}
