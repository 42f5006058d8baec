package com.zaltatro.common.event;

/** Events of the scan page, posted on the default EventBus. */
public class ScanEvent {

    /** The scanner read a desktop player's DLNA QR code and handed it to the cast page. */
    public static class DlnaQrCodeScanned {
    }
}
