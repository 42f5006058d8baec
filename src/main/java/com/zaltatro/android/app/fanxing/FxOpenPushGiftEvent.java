package com.zaltatro.android.app.fanxing;

/** The push-gift page returned to the activity; the request code tells which page it was (1000 or 1001). */
public class FxOpenPushGiftEvent {
    private final int requestCode;

    public FxOpenPushGiftEvent(int requestCode) {
        this.requestCode = requestCode;
    }

    public int getRequestCode() {
        return requestCode;
    }
}
