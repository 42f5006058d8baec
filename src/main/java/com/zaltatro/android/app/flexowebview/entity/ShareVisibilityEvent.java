package com.zaltatro.android.app.flexowebview.entity;

/** A web page showed or hid the share entry of the short-video page (its data is in the preferences). */
public class ShareVisibilityEvent {
    public final boolean show;

    public ShareVisibilityEvent(boolean show) {
        this.show = show;
    }
}
