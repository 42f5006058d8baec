/*
 * Runs the special radio mode: setSpecialRadio enters or leaves it by switching MusicRadioManager
 * flags and the jump monitor, then broadcasts the mode change. startLoadNextSong arms a delayed Rx
 * task that, on the io scheduler, asks getNextInfo for the song after the one now playing and
 * swaps it into the player queue, with at most one retry. getNextInfo serializes lookups and picks
 * among re-login, a stored answer, a prefetched queue item or a network request. currentEntity is
 * the shared state that these lookups fill and that getDelayTime reads. saveCurrentSpecialRadio
 * and loadLocalSpecialRadio persist the entity and the song queue across runs.
 */
package com.zaltatro.framework.specialradio.playback;

import android.content.Intent;
import android.os.SystemClock;
import android.text.TextUtils;

import com.zaltatro.common.broadcast.BroadcastHelper;
import com.zaltatro.common.useraccount.utils.SubscriptionUtils;
import com.zaltatro.common.utils.DebugLog;
import com.zaltatro.framework.service.PlayerManager;
import com.zaltatro.framework.service.entity.KGMusicWrapper;
import com.zaltatro.framework.service.player.radio.MusicRadioManager;
import com.zaltatro.framework.service.util.PlaybackServiceUtil;
import com.zaltatro.framework.setting.comment.CommentSetting;
import com.zaltatro.framework.setting.comment.PlayModeSetting;
import com.zaltatro.framework.specialradio.entity.SpecialRadioEntity;
import com.zaltatro.framework.specialradio.entity.SpecialRadioNextInfo;
import com.zaltatro.framework.specialradio.protocol.SpecialRadioProtocol;
import com.zaltatro.framework.specialradio.util.RadioPlayerUtils;
import com.zaltatro.framework.specialradio.util.RadioUiHelper;

import java.util.Arrays;
import java.util.List;
import java.util.Queue;
import java.util.Random;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.TimeUnit;

import rx.Observable;
import rx.Subscription;
import rx.functions.Action1;
import rx.schedulers.Schedulers;

public class SpecialRadioPlayerManager {
    private static volatile SpecialRadioPlayerManager instance;
    /**
     * The single pending next-song timer; each new load and resetNextSong unsubscribes it first,
     * so at most one lookup is scheduled at a time.
     */
    private Subscription subscription;
    /**
     * Active channel, or null outside radio mode; methods copy it into a local before use so a
     * concurrent setSpecialRadio cannot swap it halfway through.
     */
    private SpecialRadioEntity currentEntity;
    /**
     * Registered while a channel is active and unregistered when the mode is left.
     */
    private SpecialRadioJumpMonitor jumpMonitor = new SpecialRadioJumpMonitor();
    private SpecialRadioPlayerManager() {
    }

    public static SpecialRadioPlayerManager getInstance() {
        if (instance == null) {
            synchronized (SpecialRadioPlayerManager.class) {
                if (instance == null) {
                    instance = new SpecialRadioPlayerManager();
                }
            }
        }
        return instance;
    }

    /**
     * 判断电台是否播放
     */
    public boolean isPlayingSpecialRadio() {
        return MusicRadioManager.getInstance().isRadioModeActive();
    }

    public boolean isPlayerRadioActive() {
        return MusicRadioManager.getInstance().canSwitchToNext();
    }


    /**
     * 重置电台播放设置
     */
    public void resetNextSong(KGMusicWrapper kgMusicWrapper) {
        // Cancels any scheduled lookup so it cannot replace the queue item after this reset.
        SubscriptionUtils.unsubscribe(subscription);
        SpecialRadioEntity entity = currentEntity;
        if (entity != null) {
            SpecialRadioNextInfo nextInfo = entity.getNextInfo();
            // Only a real stored next song (id not -1) that differs from the given song counts;
            // then the entity is re-tagged with this song's id, so a later fetchNextInfo for it
            // passes the already-fetched check and returns the stored next info without a request.
            if (nextInfo != null && nextInfo.getAlbumAudioId() != -1 && nextInfo.getAlbumAudioId() != kgMusicWrapper.getId()) {
                if (DebugLog.enabled) {
                    DebugLog.info("SpecialRadioPlayerManager", "resetSpecialRadioNext next:" + nextInfo.getAlbumAudioId() + ",entity:" + entity.getAlbumAudioId() + ",wrapper:" + kgMusicWrapper.getId() + "-" + kgMusicWrapper.getName());
                }
                entity.setAlbumAudioId(kgMusicWrapper.getId());
            } else {
                if (DebugLog.enabled) {
                    DebugLog.info("SpecialRadioPlayerManager", "resetSpecialRadioNext nextInfo is null or mixid different");
                }
            }
        } else {
            if (DebugLog.enabled) {
                DebugLog.info("SpecialRadioPlayerManager", "resetSpecialRadioNext entity is null");
            }
        }
    }

    /**
     * 是否启用电台播放模式
     */
    public boolean isRadioEnabled() {
        return MusicRadioManager.getInstance().isRadioModeActive();
    }

    /**
     * 设置电台播放信息
     */
    public void setSpecialRadio(SpecialRadioEntity entity) {
        // False only when leaving while no channel is set, which is the one case where no
        // mode-change broadcast is sent.
        boolean changed = currentEntity != null || entity != null;
        if (entity == null) {
            if (DebugLog.enabled) {
                DebugLog.info("SpecialRadioPlayerManager", "exitSpecialRadio");
            }
            clearEntity();
            SpecialRadioHistory.getInstance().exitChannel();
            MusicRadioManager.getInstance().setRadioMode(false);
            MusicRadioManager.getInstance().setListening(false);
            MusicRadioManager.getInstance().resetQueue();
            jumpMonitor.unregister();
        } else {
            // The radio queue is reset only when the channel really changes; setting the same
            // radio key again keeps the queued songs.
            if (currentEntity == null || !TextUtils.equals(currentEntity.getRadioKey(), entity.getRadioKey())) {
                MusicRadioManager.getInstance().resetQueue();
            }
            clearEntity();
            if (DebugLog.enabled) {
                DebugLog.info("SpecialRadioPlayerManager", "setSpecialRadio:" + entity.toString());
            }
            currentEntity = entity;
            MusicRadioManager.getInstance().setListening(true);
            MusicRadioManager.getInstance().setRadioMode(true);
            jumpMonitor.register();
        }
        if (changed) {
            BroadcastHelper.send(new Intent("com.zaltatro.android.music.special_radio_mode_changed"));
        }
    }

    //清除特别播放信息
    private void clearEntity() {
        currentEntity = null;
    }

    /**
     * 获取电台播放信息
     */
    public SpecialRadioEntity getSpecialRadio() {
        return currentEntity;
    }


    /**
     * 开始加载下一首
     */
    public void startLoadNextSong(final KGMusicWrapper wrapper) {
        loadNextSongIndex(wrapper, true);
    }


    /**
     * The first call uses the plain delay; a retry adds 3 seconds and passes needRetry false, so a
     * failing lookup is retried at most once.
     */
    private void loadNextSongIndex(final KGMusicWrapper kgcurrentwrapper, final boolean needRetry) {
        if (!PlaybackServiceUtil.isServiceReady()) {
            return;
        }
        long delayTime = getDelayTime();
        if (DebugLog.enabled) {
            DebugLog.info("SpecialRadioPlayerManager", "startLoadNextSongIndex " + kgcurrentwrapper.getId() + "," + kgcurrentwrapper.getName() + ",needRetry:" + needRetry + ",delayTime:" + delayTime);
        }
        SubscriptionUtils.unsubscribe(subscription);
        subscription = Observable.just(kgcurrentwrapper)
                .delay(delayTime + (needRetry ? 0 : TimeUnit.SECONDS.toMillis(3)), TimeUnit.MILLISECONDS)
                .observeOn(Schedulers.io())
                .subscribe(new Action1<KGMusicWrapper>() {

                    @Override
                    public void call(KGMusicWrapper scheduledWrapper) {
                        if (DebugLog.enabled) {
                            DebugLog.info("SpecialRadioPlayerManager",
                                    "startLoadNextSongIndex start get");
                        }
                        KGMusicWrapper wrapper = PlayerManager.getInstance()
                                .getCurrentItem();
                        if (wrapper == null) {
                            if (DebugLog.enabled) {
                                DebugLog.debug("SpecialRadioPlayerManager",
                                        "startLoadNextSongIndex wrapper is null");
                            }
                            return;
                        }
                        SpecialRadioNextInfo nextInfo = getNextInfo(wrapper, true);
                        if (nextInfo != null && nextInfo.isFinal()) {
                            if (DebugLog.enabled && nextInfo.getWrapper() != null) {
                                DebugLog.info("SpecialRadioPlayerManager",
                                        "onNextSongConfirm cur:" + wrapper.getName() + ",next:" + nextInfo
                                                .getWrapper().getName());
                            }
                            // Only a final next info replaces the queue item; a missing or
                            // non-final one goes to the retry branch.
                            PlayerManager.getInstance().replaceQueueItem(nextInfo.getWrapper());
                        } else {
                            if (DebugLog.enabled) {
                                DebugLog.info("SpecialRadioPlayerManager",
                                        "startLoadNextSongIndex nextInfo fail retry");
                            }
                            if (!needRetry) {
                                return;
                            } else {
                                loadNextSongIndex(wrapper, false);
                            }
                        }

                    }
                });
    }

    /**
     * 是否允许获取数据
     */
    private boolean isFetchAllowed(long startTime) {
        // A fetch is allowed at once when the cached flag is set, otherwise only after more than
        // 30 seconds since startTime; e.g. start at 100000 ms and now 125000 ms gives 25 s, so it
        // is refused.
        return RadioUiHelper.getCachedFlag()
                || SystemClock.elapsedRealtime() - startTime > TimeUnit.SECONDS.toMillis(30);
    }


    /**
     * 获取延迟时间
     */
    private long getDelayTime() {
        // With the cached flag set a lookup waits only 1 second.
        if (RadioUiHelper.getCachedFlag()) {
            return TimeUnit.SECONDS.toMillis(1);
        }
        long delayTime = 0;
        SpecialRadioEntity entity = currentEntity;
        if (entity != null) {
            SpecialRadioNextInfo nextInfo = entity.getNextInfo();
            if (nextInfo != null) {
                // The value from getUserId is used as an elapsedRealtime timestamp, the same start
                // time isFetchAllowed measures against.
                long startTime = nextInfo.getUserId();
                long spanTime = SystemClock.elapsedRealtime() - startTime;
                if (DebugLog.enabled) {
                    DebugLog.info("SpecialRadioPlayerManager", "getDelayTime time:" + spanTime);
                }
                // Negative spans are clamped to 0; e.g. a span of 12000 ms gives a delay of 18000
                // ms, so the timer fires near the end of the 30-second window, and a span over 30
                // s gives no delay.
                spanTime = spanTime > 0 ? spanTime : 0L;
                if (spanTime <= TimeUnit.SECONDS.toMillis(30)) {
                    delayTime = TimeUnit.SECONDS.toMillis(30) - spanTime;
                }
            } else {
                if (DebugLog.enabled) {
                    DebugLog.info("SpecialRadioPlayerManager", "getDelayTime nextInfo is null");
                }
            }
        } else {
            // Without a channel the full 30 seconds is waited; with a channel but no next info the
            // delay stays 0.
            delayTime = TimeUnit.SECONDS.toMillis(30);
            if (DebugLog.enabled) {
                DebugLog.info("SpecialRadioPlayerManager", "getDelayTime entity is null");
            }
        }
        return delayTime;
    }

    /**
     * 重新获取token
     */
    private SpecialRadioNextInfo resetNextInfoToken(SpecialRadioEntity entity, KGMusicWrapper wrapper) {
        SpecialRadioNextInfo newNextInfo = SpecialRadioProtocol.loginSpecialRadio(entity, wrapper.getInitiator(), wrapper.getSourceTag(), 3);
        if (newNextInfo != null) {
            if (DebugLog.enabled) {
                DebugLog.debug("SpecialRadioPlayerManager", "resetSpecialRadioToken success newNextInfo:" + newNextInfo.getAlbumAudioId() + "," + newNextInfo.getWrapper().getName() + "," + newNextInfo.getWrapper().getHash());
            }
            // If login hands back the song that is already playing, its id is set to -1 so it is
            // not treated as a usable next song, and a single non-retrying load is scheduled to
            // ask again.
            if (newNextInfo.getAlbumAudioId() == wrapper.getId()) {
                if (DebugLog.enabled) {
                    DebugLog.debug("SpecialRadioPlayerManager", "resetSpecialRadioToken nextInfo equals");
                }
                newNextInfo.setAlbumAudioId(-1L);
                loadNextSongIndex(wrapper, false);
            }
            // The result is stored even when it was marked -1, tagging the entity with the current
            // song.
            updateNextInfo(wrapper, newNextInfo);
        } else {
            if (DebugLog.enabled) {
                DebugLog.debug("SpecialRadioPlayerManager", "resetNextSpecialRadioPlayerEntity fail");
            }
        }
        return newNextInfo;
    }

    /**
     * 从队列中取出nextInfo
     */
    private SpecialRadioNextInfo getNextInfoFromQueue(SpecialRadioEntity entity,
                                                      SpecialRadioNextInfo nextInfo,
                                                      KGMusicWrapper wrapper, boolean needLogin) {
        SpecialRadioNextInfo info = null;
        boolean needRefresh = false;
        if (entity != null) {
            Queue<SpecialRadioNextInfo> radioNextInfoQueue = entity.getNextQueue();
            if (radioNextInfoQueue == null) {
                if (DebugLog.enabled) {
                    DebugLog.info("SpecialRadioPlayerManager", "getNextSpecialRadioPlayerEntity radioNextInfoQueue is null");
                }
            } else {
                if (radioNextInfoQueue.size() > 0) {
                    info = radioNextInfoQueue.poll();
                    if (DebugLog.enabled) {
                        DebugLog.info("SpecialRadioPlayerManager", "getNextSpecialRadioPlayerEntity " + (info.getWrapper() != null ? info.getWrapper().getName() : ""));
                    }

                    // Fewer than 3 items left after taking one triggers a network refill, but only
                    // when needLogin is set; e.g. 3 queued, 1 taken, 2 left gives a refill.
                    if (radioNextInfoQueue.size() < 3 && needLogin) {
                        needRefresh = true;
                        if (DebugLog.enabled) {
                            DebugLog.info("SpecialRadioPlayerManager", "getNextSpecialRadioPlayerEntity need refresh");
                        }
                    }
                }
            }
        }
        if (info == null || needRefresh) {
            SpecialRadioNextInfo newSpecialRadioNextInfo = SpecialRadioProtocol.nextSong(entity, nextInfo, wrapper.getInitiator(), wrapper.getSourceTag());
            if (newSpecialRadioNextInfo != null && newSpecialRadioNextInfo.isFinal()) {
                if (DebugLog.enabled) {
                    DebugLog.info("SpecialRadioPlayerManagerDATA", newSpecialRadioNextInfo.getWrapper().getName());
                    if (newSpecialRadioNextInfo.getNextQueue() != null) {
                        for (SpecialRadioNextInfo infoItem : newSpecialRadioNextInfo.getNextQueue()) {
                            DebugLog.info("SpecialRadioPlayerManagerDATA", infoItem.getWrapper().getName());
                        }
                    }
                }
            }
            // With nothing cached the network answer is returned as is, which may be null or
            // non-final, and fetchNextInfo sorts those cases out.
            if (info == null) {// 如果直接为null，则返回新播放实体
                if (DebugLog.enabled) {
                    DebugLog.info("SpecialRadioPlayerManager", "getNextSpecialRadioPlayerEntity cacheSpecialRadioNextInfo is null");
                }
                return newSpecialRadioNextInfo;
            } else if (newSpecialRadioNextInfo != null && newSpecialRadioNextInfo.isFinal()) {
                // The fresh batch, its head first and then its own queue, becomes the polled
                // item's queue, and updateNextInfo later installs it as the entity's queue; the
                // head's own queue is cleared so the batch is held only once.
                Queue<SpecialRadioNextInfo> queue = new ConcurrentLinkedQueue<SpecialRadioNextInfo>();
                queue.add(newSpecialRadioNextInfo);
                if (newSpecialRadioNextInfo.getNextQueue() != null) {
                    queue.addAll(newSpecialRadioNextInfo.getNextQueue());
                }
                if (DebugLog.enabled) {
                    DebugLog.info("SpecialRadioPlayerManager", "getNextSpecialRadioPlayerEntity update cache queue:" + queue.size());
                }
                newSpecialRadioNextInfo.setNextQueue(null);
                info.setNextQueue(queue);
            }
        }
        return info;
    }

    private SpecialRadioNextInfo fetchNextInfo(SpecialRadioEntity entity, SpecialRadioNextInfo nextInfo, KGMusicWrapper wrapper, boolean needLogin) {
        if (DebugLog.enabled) {
            DebugLog.debug("SpecialRadioPlayerManager", "get next cur:" + nextInfo.getAlbumAudioId() + ",request:" + wrapper.getId() + "-" + wrapper.getName() + ","
                    + " entity:" + entity.getAlbumAudioId());

        }
        SpecialRadioNextInfo entityNextInfo = entity.getNextInfo();
        // Reuse the stored answer when it names a real song, was fetched for this same song, and,
        // on login-style calls, does not point back at the song itself; otherwise a fetch is
        // needed.
        if (nextInfo.getAlbumAudioId() != -1 && entity.getAlbumAudioId() == wrapper.getId() && (!needLogin || nextInfo.getAlbumAudioId() != wrapper.getId())) {
            if (DebugLog.enabled) {
                DebugLog.debug("SpecialRadioPlayerManager", "get next already get nextInfo:" + entityNextInfo.toString());
            }
            return entityNextInfo;
        } else {
            // Fetching is throttled through isFetchAllowed, and a refusal returns null, which the
            // timer callback treats as a failure.
            if (!isFetchAllowed(entityNextInfo.getUserId())) {
                if (DebugLog.enabled) {
                    DebugLog.debug("SpecialRadioPlayerManager", "getNextSpecialRadioToken can not Get");
                }
                return null;
            }
            SpecialRadioNextInfo newNextInfo = getNextInfoFromQueue(entity, nextInfo, wrapper, needLogin);
            if (newNextInfo != null) {
                if (newNextInfo.isFinal()) {
                    if (DebugLog.enabled) {
                        DebugLog.debug("SpecialRadioPlayerManager", "get next success newNextInfo:" + newNextInfo.getAlbumAudioId() + "," + newNextInfo.getWrapper().getName() + "," + newNextInfo.getWrapper().getHash());
                    }
                    updateNextInfo(wrapper, newNextInfo);
                    return newNextInfo;
                } else if (isTokenInvalidCode(newNextInfo.getIndex())) {
                    if (DebugLog.enabled) {
                        DebugLog.debug("SpecialRadioPlayerManager", "get next token invalid " + newNextInfo.getIndex());
                    }
                    entity.setNextInfo(null);
                    return resetNextInfoToken(entity, wrapper); //返回下一首的nextInfo
                } else {
                    if (DebugLog.enabled) {
                        DebugLog.debug("SpecialRadioPlayerManager", "get next fail " + newNextInfo.getIndex());
                    }
                    return null; //请求失败
                }

            } else {
                if (DebugLog.enabled) {
                    DebugLog.debug("SpecialRadioPlayerManager", "get next fail");
                }
                return null; //接口请求失败
            }
        }

    }

    /**
     * Synchronized so timer callbacks and outside callers cannot interleave their changes to the
     * entity; a channel with no next info goes through login, otherwise through fetchNextInfo.
     */
    public synchronized SpecialRadioNextInfo getNextInfo(KGMusicWrapper wrapper, boolean needLogin) {
        SpecialRadioEntity entity = currentEntity;
        if (entity != null && wrapper != null) {
            SpecialRadioNextInfo nextInfo = entity.getNextInfo();
            if (nextInfo == null) {
                return resetNextInfoToken(entity, wrapper);
            } else {
                return fetchNextInfo(entity, nextInfo, wrapper, needLogin);
            }
        } else {
            if (DebugLog.enabled) {
                DebugLog.debug("SpecialRadioPlayerManager", "getNextInfo entity is null");
            }
            return null;
        }
    }

    public KGMusicWrapper getRandomSong() {
        KGMusicWrapper[] songs = PlaybackServiceUtil.getQueue();
        KGMusicWrapper wrapper = null;
        if (songs != null) {
            List<KGMusicWrapper> lastList = Arrays.asList(songs);
            // Index 0, where SpecialRadioHistory puts the newest song, is never chosen; e.g. 5
            // songs give nextInt(4) of 0 to 3, plus 1, so an index from 1 to 4; fewer than 2 songs
            // give null.
            if (lastList.size() >= 2) {
                int index = new Random().nextInt(lastList.size() - 1) + 1;
                if (DebugLog.enabled) {
                    DebugLog.debug("SpecialRadioPlayerManager",
                            "getRadmonKGMusicWrapper random:" + index + ", name:"
                                    + lastList.get(index).getId() + "-"
                                    + lastList.get(index).getName());
                }
                wrapper = lastList.get(index);
            }
        }
        return wrapper;
    }

    private boolean isTokenInvalidCode(int index) {
        // Result codes that mark the radio token as invalid and lead fetchNextInfo to log in
        // again.
        return index == 310001 || index == 310002;
    }


    public void onRadioModeChanged(boolean default_mode) {

    }

    /**
     * Records which song the next info was fetched for, together with its reserved data and
     * prefetched queue, which later fetchNextInfo and getNextInfoFromQueue calls read.
     */
    private void updateNextInfo(KGMusicWrapper wrapper, SpecialRadioNextInfo nextInfo) {
        SpecialRadioEntity entity = currentEntity;
        if (entity != null && nextInfo != null) {
            entity.setAlbumAudioId(wrapper.getId());
            entity.setNextInfo(nextInfo);
            entity.setReserved(nextInfo.getReserved());
            entity.setNextQueue(nextInfo.getNextQueue());
        }
    }

    /**
     * 保存电台播放歌曲的信息
     */
    public void saveCurrentSpecialRadio() {
        if (DebugLog.enabled) {
            DebugLog.debug("SpecialRadioPlayerManager", "saveCurSpecialRadio " + (currentEntity != null ? currentEntity.toString() : " is no radio"));
        }
        // The channel is passed on even when it is null, while the queue history is saved only for
        // an active channel.
        RadioPlayerUtils.saveChannel(currentEntity);
        if (currentEntity != null) {
            RadioPlayerUtils.saveChannelMusicsHistory(PlaybackServiceUtil.getQueue());
        }
    }

    /**
     * 加载本地保存的电台播放信息
     */
    public void loadLocalSpecialRadio() {
        if (!PlaybackServiceUtil.isLoadAllowed()) {
            return;
        }
        SpecialRadioEntity entity = RadioPlayerUtils.loadChannel();
        if (entity != null) {
            // Restoring goes through setSpecialRadio so the mode flags, jump monitor and broadcast
            // are set up as for a live channel.
            setSpecialRadio(entity);
            PlaybackServiceUtil.setCurrentRadioKey(entity.getRadioKey());
            // Saved history fills the queue only when the service has none, so an existing queue
            // is kept.
            if (PlaybackServiceUtil.getQueue() == null) {
                PlaybackServiceUtil.setQueue(RadioPlayerUtils.loadChannelMusicsHistory());
            }
        }
        if (DebugLog.enabled) {
            DebugLog.debug("SpecialRadioPlayerManager", "loadLocalSpecialRadio " + (entity != null ? entity.toString() : " is no radio"));
        }
    }

    /** A channel is kept on this device (saveCurrentSpecialRadio), which loadLocalSpecialRadio restores. */
    public boolean isRadioCached() {
        return RadioPlayerUtils.loadChannel() != null;
    }

    public boolean isSpecialRadioAvailable() {
        return RadioUiHelper.canUseRadio();
    }

    /**
     * 重置播放设置
     */
    public void resetRadioSettings() {
        // Resets the play mode and comment settings, clears tracking info on the player queue's
        // items, then notifies the playback service with an action and a null argument.
        PlayModeSetting.getInstance().reset();
        CommentSetting.getInstance().clear();
        RadioPlayerUtils.clearTrackerInfo(PlayerManager.getInstance().getQueue());// 清理统计链接
        PlaybackServiceUtil.sendAction("com.zaltatro.android.album_buy_status_change", (String) null);
    }

}
