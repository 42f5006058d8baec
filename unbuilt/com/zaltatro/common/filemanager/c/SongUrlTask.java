/*
 * Resolves a song's download URLs through SongUrlRequestor and keeps them as an ordered list.
 * fetch runs the request on the background executor and passes the result to onUrlInfo, which
 * fills the list and the metadata fields and queues tracker records. buildRequest instead lets a
 * caller such as DownloadJob run the request itself and then hand the result to onUrlInfo. The URL
 * list, the running flag, the start time and the last failed result are shared state, changed
 * under the object's lock in the synchronized methods, and the list counts as valid for one hour
 * after startTime.
 */
package com.zaltatro.common.filemanager.c;

import android.text.TextUtils;

import com.zaltatro.common.entity.QualityLevel;
import com.zaltatro.common.filemanager.query.FileQuery;
import com.zaltatro.common.filemanager.b.FlowZoneUtils;
import com.zaltatro.common.filemanager.downloadengine.DownloadRequest;
import com.zaltatro.common.filemanager.downloadengine.HugeFileInfo;
import com.zaltatro.common.filemanager.entity.TrackerResult;
import com.zaltatro.common.filemanager.protocol.CommNetSongUrlInfo;
import com.zaltatro.common.filemanager.protocol.SongPlayParams;
import com.zaltatro.common.filemanager.protocol.SongUrlRequestor;
import com.zaltatro.common.utils.BackgroundExecutor;
import com.zaltatro.common.utils.DebugLog;

import java.util.ArrayList;

/**
 * 歌曲URL获取任务
 */
public class SongUrlTask extends UrlTask {
    private String playUrl;
    private String downloadUrl;
    private QualityLevel quality;
    private String backupUrl;
    private boolean downloadFlag;
    private boolean ktv;

    private ArrayList<String> urls;
    private volatile boolean running;
    private long startTime;
    private CommNetSongUrlInfo songUrlInfo;
    private String fallbackUrl;
    private SongPlayParams feeOption;
    private boolean useCdn;
    private boolean shortVideo;
    private boolean freePart;
    private boolean vip;
    private DownloadRequest downloadRequest;
    private String extra;
    private boolean flag;

    public void setExtra(String extra) {
        this.extra = extra;
    }

    /**
     * The duet and appServer arguments are stored as downloadFlag and ktv. A null feeOption throws
     * in debug builds; otherwise a default is built with behavior play, disabled, and an empty
     * module and page, so feeOption is never null once the task exists.
     */
    public SongUrlTask(long platformId, String playUri, String downloadUri, QualityLevel quality, String backupUrl,
                       boolean duet, boolean appServer, UrlTaskCallback callback, SongPlayParams feeOption,
                       boolean useCdn, boolean shortVideo, boolean freePart, String fallbackUrl, boolean vip,
                       DownloadRequest downloadRequest, String extra, boolean flag) {
        this.insertPlayIcon = platformId;
        this.playUrl = playUri;
        this.downloadUrl = downloadUri;
        this.quality = quality;
        this.backupUrl = backupUrl;
        this.urls = new ArrayList<String>();
        this.downloadFlag = duet;
        this.ktv = appServer;
        this.mvIconView = callback;
        this.fallbackUrl = fallbackUrl;
        if (feeOption == null) {
            if (DebugLog.isDebug()) {
                throw new NullPointerException("feeOption can not be null");
            } else {
                this.feeOption = new SongPlayParams();
                this.feeOption.setBehavior("play").setEnabled(false).setModule("").setPage("");
            }
        } else {
            this.feeOption = feeOption;
        }

        this.useCdn = useCdn;
        this.shortVideo = shortVideo;
        this.freePart = freePart;
        this.vip = vip;
        this.downloadRequest = downloadRequest;
        this.extra = extra;
        this.flag = flag;
    }

    public void setBackupUrl(String backupUrl) {
        this.backupUrl = backupUrl;
    }

    public void setDownloadFlag(boolean downloadFlag) {
        this.downloadFlag = downloadFlag;
    }

    public void setDownloadUrl(String downloadUrl) {
        this.downloadUrl = downloadUrl;
    }

    public void setQuality(QualityLevel quality) {
        this.quality = quality;
    }

    public void setPlayUrl(String playUrl) {
        this.playUrl = playUrl;
    }

    public void setVip(boolean vip) {
        this.vip = vip;
    }

    @Override
    public synchronized String getFirstUrl() {
        // The first entry is the primary URL when the latest result had one, otherwise its first
        // backup; returns null when the list is empty.
        if (!urls.isEmpty()) {
            return urls.get(0);
        }
        return null;
    }

    @Override
    public synchronized String[] getUrls() {
        // Returns null, not an empty array, when there are no URLs.
        if (urls.size() > 0) {
            return urls.toArray(new String[0]);
        }
        return null;
    }

    @Override
    public synchronized boolean isValid() {
        // 结果一小时内有效
        return !urls.isEmpty() && System.nanoTime() - startTime < 3600000000000L;
    }

    public SongUrlRequestor buildRequest() {
        // Chooses the hash argument. Fee type 20 always uses backupUrl; otherwise low quality or
        // VIP uses playUrl and anything else uses backupUrl. E.g. type 0, QUALITY_LOW and not VIP
        // gives playUrl.
        String hash = this.feeOption != null && this.feeOption.type == 20 ? this.backupUrl :
                ((quality == QualityLevel.QUALITY_LOW || vip) ? this.playUrl : this.backupUrl);
        // The request gets the value returned by SongPlayParams.copy, with its behavior set to
        // download, rather than feeOption itself.
        SongPlayParams clone = SongPlayParams.copy(feeOption);
        clone.setBehavior("download");
        // Unlike fetch, this passes false as the high-priority argument and hands extra to
        // setCouponId rather than to the constructor.
        SongUrlRequestor requestor = new SongUrlRequestor(hash, this.downloadUrl, this.quality.getValue(),
                this.downloadFlag,
                this.ktv, false, clone, this.useCdn, this.shortVideo, this.freePart, this.fallbackUrl,
                this.vip, this.downloadRequest);
        requestor.setCouponId(extra);
        requestor.setAlbumPaid(flag);
        return requestor;
    }

    @Override
    public synchronized boolean fetch(boolean isHighPrior) {
        // A fetch that is already in flight is not restarted, and false tells the caller that no
        // new request began.
        if (running) {
            return false;
        }
        // The old URLs and result are dropped before the request, so isValid stays false and the
        // result getters return defaults until onUrlInfo runs.
        this.urls.clear();
        songUrlInfo = null;
        running = true;
        // The one-hour validity window is measured from the start of the request, not from its
        // completion.
        startTime = System.nanoTime();

        String hash = this.feeOption != null && this.feeOption.type == 20 ? this.backupUrl :
                ((this.quality == QualityLevel.QUALITY_LOW || this.vip) ? this.playUrl : this.backupUrl);
        final SongUrlRequestor requestor = new SongUrlRequestor(hash, this.downloadUrl,
                this.quality.getValue(), this.downloadFlag, this.ktv, isHighPrior, this.feeOption,
                this.useCdn, this.shortVideo, this.freePart, this.fallbackUrl, this.vip, this.downloadRequest, extra);
        requestor.setAlbumPaid(flag);
        BackgroundExecutor.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                CommNetSongUrlInfo info = null;
                try {
                    // An exception from fetchUrl leaves info null; onUrlInfo still runs, which
                    // clears running and fires the callback.
                    info = requestor.fetchUrl();
                } catch (Exception e) {
                }
                onUrlInfo(info, false);
            }
        });
        return true;
    }

    @Override
    public HugeFileInfo getHugeFileInfo() {
        return null;
    }

    @Override
    public int getBitrate() {
        // Reads the field once into a local, so the null check and the use see the same object.
        CommNetSongUrlInfo songUrlInfo = this.songUrlInfo;
        if (songUrlInfo != null) {
            return songUrlInfo.getBitrate();
        } else {
            return 0;
        }
    }

    @Override
    public String getBackupUrl() {
        CommNetSongUrlInfo songUrlInfo = this.songUrlInfo;
        // Returns the stored result's message, or an empty string. songUrlInfo is stored only for
        // unsuccessful results, so after a fetch that ended in success this is empty.
        return songUrlInfo != null ? songUrlInfo.getMessage() : "";
    }

    @Override
    public String getPlayUrl() {
        CommNetSongUrlInfo songUrlInfo = this.songUrlInfo;
        // Returns the stored result's detail code, or an empty string when no result is stored.
        return songUrlInfo != null ? songUrlInfo.getDetailCode() : "";
    }

    @Override
    public String getSourceKey() {
        CommNetSongUrlInfo songUrlInfo = this.songUrlInfo;
        return songUrlInfo != null ? songUrlInfo.getSourceKey() : "";
    }

    public synchronized void onUrlInfo(CommNetSongUrlInfo info, boolean localFirst) {
        // Clears running first, so a new fetch can start once this result has been handled, even
        // when the result is null.
        running = false;
        if (info != null) {
            if (!info.isSuccess()) {
                songUrlInfo = info;
                // A failed result that has a report URL and a non-zero report type is queued with
                // TaskManager as a TrackerResult built from that URL, the result's message and its
                // song URL type.
                if (!TextUtils.isEmpty(info.getReportUrl()) && info.getReportType() != 0) {
                    String reportUrl = info.getReportUrl();
                    String time = info.getMessage();
                    int songUrlType = info.getSongUrlType();
                    TrackerResult trackerResult = new TrackerResult(reportUrl, time, songUrlType);
                    TaskManager.getInstance().addTrackerResult(trackerResult);
                }
            }

            // Metadata is copied from every non-null result, whether it succeeded or not.
            this.songNameView = info.getSongName();
            this.singerNameView = info.getSingerName();
            this.localIconView = info.getLocalIcon();
            this.songItemContent = info.getSongItemContent();
            // URLs are appended, not replaced. Only fetch clears the list, so a call that follows
            // buildRequest adds to whatever the list already holds.
            if (!TextUtils.isEmpty(info.getUrl())) {
                urls.add(info.getUrl());
            }
            if (info.getBackupUrls() != null && !info.getBackupUrls().isEmpty()) {
                urls.addAll(info.getBackupUrls());
            }
            // Records the primary URL against this task's backupUrl field, then updates the stored
            // file metadata for getId().
            FlowZoneUtils.record(getId(), info.getUrl(), backupUrl, info.getSongName(), 0L);
            FileQuery.update(getId(), info.getSingerName(), info.getSongItemContent(), info.getSongName(),
                    info.getLocalIcon());
        }

        // localFirst restarts the one-hour window from now and skips the onFetched callback;
        // otherwise the callback fires, even for a null result.
        if (localFirst) {
            startTime = System.nanoTime();
        }
        if (!localFirst && this.mvIconView != null) {
            this.mvIconView.onFetched(getId());
        }
    }

    public SongPlayParams getFeeOption() {
        return feeOption;
    }
}
