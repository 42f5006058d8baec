package com.zaltatro.android.app.additionalui.queuepanel.queuelist;

import android.content.Context;

import com.zaltatro.android.app.player.domain.queue.PlayQueueDialog;
import com.zaltatro.android.common.delegate.DelegateFragment;
import com.zaltatro.common.player.queue2.QueueInfoEntity;
import com.zaltatro.framework.service.entity.KGMusicWrapper;

/**
 * One entry of the play queue panel's history: where a queue came from (its queueInfo) and how the
 * panel shows and opens it. A subclass per kind of source names it, says whether it is shown,
 * usable and online, and opens the page it came from.
 */
public abstract class QueueItem {
    /** The first segment of every item's statistics path. */
    private static final String PATH_KEY = "播放队列";

    protected final Context context;
    protected QueueInfoEntity queueInfo;
    protected DelegateFragment hostFragment;
    protected String cacheKey;

    public QueueItem(Context context) {
        this.context = context;
    }

    public void setListInfo(QueueInfoEntity queueInfo) {
        this.queueInfo = queueInfo;
    }

    public QueueInfoEntity getListInfo() {
        return queueInfo;
    }

    /** The page that shows the item; the item opens its target through it. */
    public void setFragment(DelegateFragment hostFragment) {
        this.hostFragment = hostFragment;
    }

    /** The key the queue's songs are cached under. */
    public void setCacheKey(String cacheKey) {
        this.cacheKey = cacheKey;
    }

    public String getCacheKey() {
        return cacheKey;
    }

    /** Opens the page the queue came from; a subclass opens its own page after this. */
    public void openTarget(KGMusicWrapper[] playList) {
    }

    /** Plays the queue's songs from the one at position. */
    public void playItem(int position, KGMusicWrapper[] playList) {
        com.zaltatro.framework.service.util.PlaybackServiceUtil.playAll(context, playList, position, -1L, true,
                hostFragment == null ? null : hostFragment.getMusicFeesDelegate());
    }

    /** Closes the play queue panel that shows the item, when it is up, so the opened page is seen. */
    protected void dismissPanel() {
        if (PlayQueueDialog.hasInstance()) {
            PlayQueueDialog.getInstance(context).dismiss();
        }
    }

    /** The tag shown beside the title; by default the kind of the source. */
    public String getLabel() {
        return getTitle();
    }

    /** The kind of page the source is ("歌手", "专辑" ...), as the entry's title says. */
    protected String getTitle() {
        return "";
    }

    /** The name of the source; by default the one its queue info carries. */
    public String getTypeName() {
        return queueInfo == null || queueInfo.typeName == null ? "" : queueInfo.typeName;
    }

    public boolean isVisible() {
        return false;
    }

    public boolean isEnabled() {
        return false;
    }

    /** True when opening the source needs the network. */
    public boolean isOnlineList() {
        return false;
    }

    /** True when the queue is the user's own: one played from this device's songs. */
    public boolean isOwnList() {
        return queueInfo != null && queueInfo.isLocalQueue();
    }

    /** The statistics path of the item; a subclass appends its own segment. */
    public String getPathKey() {
        return PATH_KEY;
    }
}
