package com.zaltatro.android.app.dialog.confirmdialog;

/** Asks the main screen to confirm something with the user: a title, a message and what it is about. */
public class ConfirmDialogEvent {
    private final String title;
    private final String message;
    private final String extra;

    public ConfirmDialogEvent(String title, String message, String extra) {
        this.title = title;
        this.message = message;
        this.extra = extra;
    }

    public String getTitle() {
        return title;
    }

    public String getMessage() {
        return message;
    }

    /** What the confirmation opens: an address, or null. */
    public String getExtra() {
        return extra;
    }
}
