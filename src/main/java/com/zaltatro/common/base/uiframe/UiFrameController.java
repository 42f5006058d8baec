package com.zaltatro.common.base.uiframe;

import com.zaltatro.framework.uiframe.UiFrame;

/** Holds the frame look that the main screen shows (UiFrame.getDefault() until one is set). */
public class UiFrameController {

    private static final UiFrameController instance = new UiFrameController();

    private volatile UiFrame uiFrame = UiFrame.getDefault();

    public static UiFrameController getInstance() {
        return instance;
    }

    public void setUiFrame(UiFrame frame) {
        uiFrame = frame != null ? frame : UiFrame.getDefault();
    }

    public UiFrame getUiFrame() {
        return uiFrame;
    }
}
