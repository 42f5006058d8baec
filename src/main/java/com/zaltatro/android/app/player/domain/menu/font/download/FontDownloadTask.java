package com.zaltatro.android.app.player.domain.menu.font.download;

import com.zaltatro.android.app.player.domain.menu.font.api.FontDownloadUrlResult;
import com.zaltatro.android.app.player.domain.menu.font.api.FontRequestResult;

/**
 * One lyric font download: the font, the address the service gave for it, where it was asked
 * from, and how far it got (status 0 waiting, 1 downloading, 2 failed, 3 done; progress of total
 * bytes).
 */
public class FontDownloadTask {
    public static final int STATUS_WAITING = 0;
    public static final int STATUS_DOWNLOADING = 1;
    public static final int STATUS_FAILED = 2;
    public static final int STATUS_DONE = 3;

    private FontRequestResult.DataBean.FontsBean font;
    private FontDownloadUrlResult downloadUrlResult;
    private String from;
    private volatile int status = STATUS_WAITING;
    private volatile long progress;
    private volatile long total;

    public FontRequestResult.DataBean.FontsBean getFont() {
        return font;
    }

    public void setFont(FontRequestResult.DataBean.FontsBean font) {
        this.font = font;
    }

    public int getFontId() {
        return font == null ? -1 : font.getId();
    }

    public FontDownloadUrlResult getDownloadUrlResult() {
        return downloadUrlResult;
    }

    public void setDownloadUrlResult(FontDownloadUrlResult downloadUrlResult) {
        this.downloadUrlResult = downloadUrlResult;
    }

    /** The address to download from; null when the service gave none. */
    public String getUrl() {
        return downloadUrlResult == null || downloadUrlResult.getData() == null
                ? null : downloadUrlResult.getData().getUrl();
    }

    public String getFrom() {
        return from;
    }

    public void setFrom(String from) {
        this.from = from;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public long getProgress() {
        return progress;
    }

    public long getTotal() {
        return total;
    }

    public void setProgress(long progress, long total) {
        this.progress = progress;
        this.total = total;
    }
}
