package com.zaltatro.android.app.miniapp.main.page.outer;

/**
 * A page that the mini app's activity opens above its main page (settings, a share card, a web
 * link, a game's result): the activity hands each key to the newest one first, and tells it when
 * another page covers it.
 */
public abstract class BaseOuterSubPage extends OuterAbsPage {

    /** What the opener of a sub page hands it along. */
    public interface SubPageCallback {
    }

    private SubPageCallback callback;

    public void setCallback(SubPageCallback callback) {
        this.callback = callback;
    }

    public SubPageCallback getCallback() {
        return callback;
    }
}
