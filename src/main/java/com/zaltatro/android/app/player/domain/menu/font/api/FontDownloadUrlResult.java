package com.zaltatro.android.app.player.domain.menu.font.api;

/**
 * The font download service's answer, as Gson reads it: errcode 0 on success (87004 when the font
 * must be paid for), and the address the font file is downloaded from.
 */
public class FontDownloadUrlResult {
    private int errcode;
    private DataBean data;

    public int getErrcode() {
        return errcode;
    }

    public DataBean getData() {
        return data;
    }

    public static class DataBean {
        private String url;

        public String getUrl() {
            return url;
        }
    }
}
