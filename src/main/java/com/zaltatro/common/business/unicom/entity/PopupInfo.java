package com.zaltatro.common.business.unicom.entity;

/** The plan's promotion pop-up that the app has on hand: whether it was shown to the user. */
public class PopupInfo {
    private boolean shown;

    public boolean isShown() {
        return shown;
    }
}
