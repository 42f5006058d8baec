package com.zaltatro.common.filemanager.protocol;

/**
 * Reads the url server's answer for a free song (see UrlResponseHandler).
 */
public class FreeRequestHandler extends UrlResponseHandler {
    public FreeRequestHandler() {
        super(false);
    }
}
