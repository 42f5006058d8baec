/*
 * Holds the MIME type, encoding and body stream that a RequestInterceptor returns through
 * FAWebViewClient's interception methods. The no-argument constructor leaves every field null.
 */
package com.zaltatro.fanxing.allinone.base.fawebview.widget.adapter;

import java.io.InputStream;
import java.util.Map;

/**
 * 标准x5，system WebResourceResponse
 */

public class WebResourceResponse2 {
    private String mimeType;
    private String encoding;
    private InputStream data;
    private Map<String, String> responseHeaders;

    public WebResourceResponse2() {
    }

    public WebResourceResponse2(String mimeType, String encoding, InputStream data) {
        this.mimeType = mimeType;
        this.encoding = encoding;
        setData(data);
    }

    public String getMimeType() {
        return mimeType;
    }

    public String getEncoding() {
        return encoding;
    }

    public Map<String, String> getResponseHeaders() {
        return responseHeaders;
    }

    /**
     * Stores the stream reference as given; it is neither read nor copied here, so the caller
     * keeps it open until the engine consumes it.
     */
    public void setData(InputStream data) {
        this.data = data;
    }

    public InputStream getData() {
        return data;
    }

}
