package com.zaltatro.common.filemanager.protocol;

/**
 * Reads the url server's answer for a long audio (album) song that is paid for (see UrlResponseHandler).
 */
public class ChargeResponseHandler extends UrlResponseHandler {
    public ChargeResponseHandler() {
        super(true);
    }
}
