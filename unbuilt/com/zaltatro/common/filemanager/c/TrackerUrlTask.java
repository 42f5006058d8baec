/*
 * Resolves URLs for a file key through UrlRequester, starting from tracker info cached in
 * TaskManager when there is some. fetch clears the state and runs the request on the background
 * executor. onUrlResult then fills the URL list and the metadata under the object's lock and calls
 * the callback. Results count as valid for one hour after fetchTime; when requireValid is set,
 * they also need a stored UrlResult that reports itself valid.
 */
package com.zaltatro.common.filemanager.c;

import android.text.TextUtils;

import com.zaltatro.common.filemanager.query.FileQuery;
import com.zaltatro.common.filemanager.b.FlowZoneUtils;
import com.zaltatro.common.filemanager.entity.ResourceTrackerInfo;
import com.zaltatro.common.filemanager.protocol.UrlRequester;
import com.zaltatro.common.utils.BackgroundExecutor;

import java.util.ArrayList;

/**
 * 跟踪链
 */
public class TrackerUrlTask extends UrlTask {
    private ArrayList<String> urls;
    private volatile boolean fetching;
    private long fetchTime;
    private UrlRequester.UrlResult urlResult;
    private String fileKey;
    protected boolean requireValid;

    /**
     * Cached tracker info is used only when its primary URL is non-empty. Its fetch time then
     * starts the one-hour window, so a new task can be valid before fetch is ever called.
     */
    public TrackerUrlTask(long vipType, String fileKey, boolean requireValid, UrlTaskCallback callback) {
        this.insertPlayIcon = vipType;
        this.fileKey = fileKey;
        this.requireValid = requireValid;
        this.urls = new ArrayList<String>();
        this.mvIconView = callback;
        ResourceTrackerInfo trackerInfo = TaskManager.getInstance().getTrackerInfo(fileKey);
        if (trackerInfo != null && !TextUtils.isEmpty(trackerInfo.getUrl())) {
            urls.add(trackerInfo.getUrl());
            String[] backupUrls = trackerInfo.getBackupUrls();
            if (backupUrls != null) {
                for (String url : backupUrls) {
                    urls.add(url);
                }
            }
            this.songNameView = trackerInfo.getSongName();
            this.singerNameView = trackerInfo.getSingerName();
            this.songItemContent = trackerInfo.getSongItemContent();
            this.fetchTime = trackerInfo.getFetchTime();
        }
    }

    @Override
    public String getSourceKey() {
        // Like the other result getters, reads the field once into a local and returns an empty
        // string, or 0, when no result is stored.
        UrlRequester.UrlResult urlResult = this.urlResult;
        return urlResult != null ? urlResult.getSourceKey() : "";
    }

    @Override
    public synchronized String getFirstUrl() {
        if (!urls.isEmpty()) {
            return urls.get(0);
        }
        return null;
    }

    @Override
    public synchronized String[] getUrls() {
        if (urls.size() > 0) {
            return urls.toArray(new String[0]);
        }
        return null;
    }

    @Override
    public synchronized boolean isValid() {
        // With requireValid, validity also needs a stored urlResult whose isValid is true;
        // onUrlResult stores urlResult only when its isSuccess is false.
        if (requireValid) {
            if (urlResult == null || !urlResult.isValid()) {
                return false;
            }
        }
        // 结果一小时内有效
        return !urls.isEmpty() && System.nanoTime() - fetchTime < 3600000000000L;
    }

    @Override
    public synchronized boolean fetch(boolean isHighPrior) {
        // Ignores a call while a request is in flight and returns false.
        if (fetching) {
            return false;
        }
        urls.clear();
        urlResult = null;
        fetching = true;
        // fetchTime marks the start of the request, so the hour runs from the moment fetch was
        // called.
        fetchTime = System.nanoTime();
        final UrlRequester requester = new UrlRequester();
        BackgroundExecutor.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                UrlRequester.UrlResult urlRsult = null;
                try {
                    // An exception leaves the result null; onUrlResult still clears fetching and
                    // notifies the callback.
                    urlRsult = requester.request(fileKey, requireValid);
                } catch (Exception e) {
                }
                onUrlResult(urlRsult);
            }
        });
        return true;

    }

    @Override
    public int getBitrate() {
        UrlRequester.UrlResult urlResult = this.urlResult;
        if (urlResult != null) {
            return urlResult.getBitrate();
        } else {
            return 0;
        }
    }

    @Override
    public String getBackupUrl() {
        UrlRequester.UrlResult urlResult = this.urlResult;
        return urlResult != null ? urlResult.getBackupUrl() : "";
    }

    @Override
    public String getPlayUrl() {
        UrlRequester.UrlResult urlResult = this.urlResult;
        return urlResult != null ? urlResult.getPlayUrl() : "";
    }

    private void onUrlResult(UrlRequester.UrlResult urlResult) {
        synchronized (this) {
            // Clears fetching, so another fetch may start, even when the result is null.
            fetching = false;

            if (urlResult != null) {
                if (!urlResult.isSuccess()) {
                    this.urlResult = urlResult;
                }

                this.songNameView = urlResult.getSongName();
                this.singerNameView = urlResult.getSingerName();
                this.localIconView = urlResult.getLocalIcon();
                this.songItemContent = urlResult.getSongItemContent();
                // Metadata and RequestItem are taken from every non-null result, whether it
                // succeeded or not.
                this.RequestItem = urlResult.getRequestItem();

                // The primary URL goes first when it is non-empty, then each backup in order.
                // fetch emptied the list beforehand, so the list holds only this result's URLs.
                if (!TextUtils.isEmpty(urlResult.getUrl())) {
                    urls.add(urlResult.getUrl());
                }
                // backup URLs.
                String[] backupUrls = urlResult.getBackupUrls();
                if (backupUrls != null && backupUrls.length > 0) {
                    for (String url : backupUrls) {
                        urls.add(url);
                    }
                }
                // Records the primary URL against the file key, then updates the stored metadata
                // for getId().
                FlowZoneUtils.record(getId(), urlResult.getUrl(), fileKey, urlResult.getSongName(), 0L);
                FileQuery.update(getId(), urlResult.getSingerName(), urlResult.getSongItemContent(),
                        urlResult.getSongName(), urlResult.getLocalIcon());
            }
            // The callback fires on every completion, unlike SongUrlTask.onUrlInfo, which skips it
            // when localFirst is set.
            if (this.mvIconView != null) {
                this.mvIconView.onFetched(getId());
            }
        }
    }
}
