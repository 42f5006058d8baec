package com.zaltatro.common.filemanager.protocol;

/**
 * Reads the url server's answer for a free long audio (album) song (see UrlResponseHandler).
 */
public class FreeResponseHandler extends UrlResponseHandler {
    public FreeResponseHandler() {
        super(false);
    }
}
