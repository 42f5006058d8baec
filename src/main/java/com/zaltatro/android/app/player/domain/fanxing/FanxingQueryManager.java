package com.zaltatro.android.app.player.domain.fanxing;

import android.text.TextUtils;

import com.zaltatro.android.app.player.entity.FanxingQueryEntity;
import com.zaltatro.android.app.player.entity.PlaySource;
import com.zaltatro.android.app.player.toppop.FanxingQueryV3Result;
import com.zaltatro.android.app.player.toppop.TopPopQueryHelper;
import com.zaltatro.framework.service.util.PlaybackServiceUtil;

import java.util.Observable;
import java.util.Observer;
import java.util.concurrent.TimeUnit;

import rx.Scheduler;
import rx.Subscription;
import rx.functions.Action0;
import rx.schedulers.Schedulers;

/**
 * Asks which live rooms sing the playing song (TopPopQueryHelper.queryPopDialog, through
 * FanxingQueryRequest) for the page set by
 * setPlaySource or query, and hands each result, success or not, to its observers. The entity
 * last asked about stays in the holder, so a caller can reuse the last result for the same song.
 * With auto refresh on, the query is asked again after the interval the result names.
 */
public class FanxingQueryManager extends Observable {
    private final QueryHolder holder = new QueryHolder();
    private final Scheduler.Worker worker = Schedulers.io().createWorker();
    private volatile FanxingQueryV3Result lastResult;
    private volatile PlaySource playSource;
    private volatile boolean active = true;
    private volatile boolean autoRefresh;
    private volatile boolean querying;
    private Subscription refreshTask;

    /** The entity last asked about; tryUpdate takes a newer entity for the same query. */
    public static class QueryHolder {
        private FanxingQueryEntity entity;

        public synchronized FanxingQueryEntity getEntity() {
            return entity;
        }

        synchronized void set(FanxingQueryEntity entity) {
            this.entity = entity;
        }

        /** Takes entity in place of the held one when both ask the same query; false otherwise. */
        public synchronized boolean tryUpdate(FanxingQueryEntity other) {
            if (entity == null || other == null) {
                return false;
            }
            if (other.entry == null) {
                other.entry = entity.entry;
            }
            if (!entity.isSameQuery(other)) {
                return false;
            }
            entity = FanxingQueryEntity.copyOf(other);
            return true;
        }
    }

    public QueryHolder getHolder() {
        return holder;
    }

    public FanxingQueryEntity getQueryEntity() {
        return holder.getEntity();
    }

    public FanxingQueryV3Result getResult() {
        return lastResult;
    }

    public FanxingQueryV3Result getLastResult() {
        return lastResult;
    }

    public void removeObserver(Observer observer) {
        if (observer != null) {
            deleteObserver(observer);
        }
    }

    /** Sets the page that asks; an active manager then asks about the playing song. */
    public void setPlaySource(PlaySource source) {
        this.playSource = source;
        if (active) {
            query(source);
        }
    }

    /** An inactive manager asks nothing and stops refreshing; turning it on asks again. */
    public void setActive(boolean active) {
        this.active = active;
        if (!active) {
            cancelRefresh();
        } else if (playSource != null) {
            query(playSource);
        }
    }

    public void setAutoRefresh(boolean autoRefresh) {
        this.autoRefresh = autoRefresh;
        if (!autoRefresh) {
            cancelRefresh();
        }
    }

    /** Asks, on the io scheduler, about the playing song for source's page. */
    public void query(PlaySource source) {
        if (source != null) {
            playSource = source;
        }
        final FanxingQueryEntity entity = buildEntity(playSource);
        if (entity == null) {
            return;
        }
        synchronized (this) {
            FanxingQueryEntity held = holder.getEntity();
            if (querying && held != null && held.isSameQuery(entity)) {
                return;
            }
            querying = true;
            holder.set(entity);
        }
        cancelRefresh();
        worker.schedule(new Action0() {
            @Override
            public void call() {
                runQuery(entity);
            }
        });
    }

    private void runQuery(FanxingQueryEntity entity) {
        FanxingQueryV3Result result;
        try {
            result = TopPopQueryHelper.getInstance().queryPopDialog(entity);
        } catch (RuntimeException e) {
            e.printStackTrace();
            result = new FanxingQueryV3Result();
            result.setFxQueryEntity(entity);
        }
        synchronized (this) {
            querying = false;
            if (!entity.isSameQuery(holder.getEntity())) {
                return; // another song was asked about meanwhile
            }
        }
        lastResult = result;
        if (!active) {
            return;
        }
        setChanged();
        notifyObservers(result);
        scheduleRefresh(result.getInterval());
    }

    private synchronized void scheduleRefresh(int seconds) {
        if (!autoRefresh || seconds <= 0) {
            return;
        }
        refreshTask = worker.schedule(new Action0() {
            @Override
            public void call() {
                if (active && autoRefresh) {
                    query(playSource);
                }
            }
        }, seconds, TimeUnit.SECONDS);
    }

    private synchronized void cancelRefresh() {
        if (refreshTask != null) {
            refreshTask.unsubscribe();
            refreshTask = null;
        }
    }

    /** The playing song as the query asks it; a trailing "[mqms6]" is cut from the name. */
    private static FanxingQueryEntity buildEntity(PlaySource source) {
        String hash = PlaybackServiceUtil.getCurrentHashvalue();
        if (TextUtils.isEmpty(hash)) {
            return null;
        }
        String name = PlaybackServiceUtil.getTrackName();
        if (name != null && name.endsWith("[mqms6]")) {
            name = name.substring(0, name.lastIndexOf("[")).trim();
        }
        return new FanxingQueryEntity(name == null ? "" : name.trim(), PlaybackServiceUtil.getCurrentSingerId(),
                PlaybackServiceUtil.getCurrentAlbumId(), hash, source == null ? null : source.getEntry());
    }
}
