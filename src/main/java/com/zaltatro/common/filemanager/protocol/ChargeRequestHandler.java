package com.zaltatro.common.filemanager.protocol;

/**
 * Reads the url server's answer for a song that is paid for (see UrlResponseHandler).
 */
public class ChargeRequestHandler extends UrlResponseHandler {
    public ChargeRequestHandler() {
        super(true);
    }
}
