package com.zaltatro.android.share.countersign.entity;

/**
 * The share service's answer to a {@link CountersignRequest}: the share code, the page it opens and
 * the id of the request (which names its cover picture); all null when no code was had.
 */
public class CountersignResult {
    private final String sign;
    private final String shareUrl;
    private final String requestId;

    public CountersignResult(String sign, String shareUrl, String requestId) {
        this.sign = sign;
        this.shareUrl = shareUrl;
        this.requestId = requestId;
    }

    public String getSign() {
        return sign;
    }

    public String getShareUrl() {
        return shareUrl;
    }

    public String getRequestId() {
        return requestId;
    }

    public boolean isSuccess() {
        return sign != null && sign.length() > 0;
    }
}
