package com.zaltatro.android.app.flexowebview.event;

/** A payment made in a web page finished; result "1" means it went through. */
public class FlexWebPayEvent {
    public String result;

    public FlexWebPayEvent(String result) {
        this.result = result;
    }
}
