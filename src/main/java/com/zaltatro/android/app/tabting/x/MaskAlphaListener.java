package com.zaltatro.android.app.tabting.x;

/** Told when the listen tab's top mask should show or hide. */
public interface MaskAlphaListener {

    void onMaskChanged(boolean visible);
}
