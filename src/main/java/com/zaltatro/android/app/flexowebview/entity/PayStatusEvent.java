package com.zaltatro.android.app.flexowebview.entity;

/** The pay status a web page reported ("1" paid, "0" not) while a fee check waits on it. */
public class PayStatusEvent {
    public final String status;

    public PayStatusEvent(String status) {
        this.status = status;
    }
}
