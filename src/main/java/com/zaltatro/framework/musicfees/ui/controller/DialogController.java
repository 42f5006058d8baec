package com.zaltatro.framework.musicfees.ui.controller;

/** What hides a fee task's dialog when its page leaves the screen (FeeTaskDialogVisibleMgr). */
public interface DialogController {
    void dismiss();
}
