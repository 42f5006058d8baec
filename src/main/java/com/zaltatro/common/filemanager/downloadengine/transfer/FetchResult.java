package com.zaltatro.common.filemanager.downloadengine.transfer;

import java.io.InputStream;

/** The answer of an HttpFetcher: its status code, its open content stream, length and type. */
public class FetchResult {
    private final int responseCode;
    private final InputStream contentStream;
    private long contentLength = -1;
    private String contentType;

    public FetchResult(int responseCode, InputStream contentStream) {
        this.responseCode = responseCode;
        this.contentStream = contentStream;
    }

    public int getResponseCode() {
        return responseCode;
    }

    /** Open: the reader closes it. */
    public InputStream getContentStream() {
        return contentStream;
    }

    /** negative when the server gives none */
    public long getContentLength() {
        return contentLength;
    }

    public void setContentLength(long contentLength) {
        this.contentLength = contentLength;
    }

    public String getContentType() {
        return contentType;
    }

    public void setContentType(String contentType) {
        this.contentType = contentType;
    }
}
