package com.zaltatro.android.app.flexowebview.event;

/** A web page set the user's kumi value. */
public class KumiChangeEvent {
    public final int kumi;

    public KumiChangeEvent(int kumi) {
        this.kumi = kumi;
    }
}
