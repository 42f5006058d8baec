package com.zaltatro.dto.sing.opus;

/**
 * The karaoke service's answer to a short-link request: status 1 when it made one, and data, the
 * link to share (the short one, or the long one itself when none was asked for).
 */
public class ShortLinkData {
    private int status;
    private String data;

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public String getData() {
        return data;
    }

    public void setData(String data) {
        this.data = data;
    }
}
