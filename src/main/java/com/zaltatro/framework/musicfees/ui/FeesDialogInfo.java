package com.zaltatro.framework.musicfees.ui;

/**
 * What a fee dialog tells its opener: the buy button (onConfirm), closing it (onClose), its second
 * button, and a buy tapped while offline. The last two do nothing unless the opener handles them.
 */
public abstract class FeesDialogInfo {
    public abstract void onConfirm();

    public abstract void onClose();

    public void onSecondaryClick() {
    }

    public void onOfflineClick() {
    }
}
