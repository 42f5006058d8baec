package com.zaltatro.android.app.miniapp.main.mixlayer;

/**
 * Posted on the EventBus when the page's video leaves ("default": the page's navigation bar and
 * scrolling come back) or enters full screen ("custom": the page shows no bar and doesn't scroll).
 */
public class UpdatePageConfigEvent {

    public final String navigationStyle;

    public UpdatePageConfigEvent(String navigationStyle) {
        this.navigationStyle = navigationStyle;
    }
}
