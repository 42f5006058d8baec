package com.zaltatro.common.filemanager.protocol;

/**
 * Reads the url server's answer for a song of the music cloud (see UrlResponseHandler).
 */
public class CloudResponseHandler extends UrlResponseHandler {
    public CloudResponseHandler() {
        super(false);
    }
}
