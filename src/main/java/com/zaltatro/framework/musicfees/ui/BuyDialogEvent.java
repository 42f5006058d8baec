package com.zaltatro.framework.musicfees.ui;

/**
 * The buy page's leave dialog as a web page sets it: type 2 asks with this title, message and
 * button text before leaving, type 3 also closes the other web pages, type 100 closes the dialog.
 */
public class BuyDialogEvent {
    public final int type;
    public final String title;
    public final String message;
    public final String positiveHint;

    public BuyDialogEvent(int type, String title, String message, String positiveHint) {
        this.type = type;
        this.title = title;
        this.message = message;
        this.positiveHint = positiveHint;
    }
}
