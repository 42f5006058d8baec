package com.zaltatro.common.event;

/** Asks the main screen to open a URL in a web page. */
public class OpenUrlEvent {

    private final String url;

    public OpenUrlEvent(String url) {
        this.url = url;
    }

    public String getUrl() {
        return url;
    }

    /** Posted when a PC's long QR code has been scanned, so that the play source is recorded. */
    public static class PcQrScanEvent {
    }
}
