/*
 * Keeps a snapshot of the playback queue so that it can be put back later. saveFromPlayback copies
 * the queue, index, music type, play mode, net-play flag and progress from the playback service
 * and writes them as JSON to a key-value store on an I/O thread. restoreToPlayback loads the
 * snapshot into a PlayerManager. The lazily created singleton reads any cached snapshot in its
 * constructor, and reads again during restore when the in-memory queue is empty. Clearing, saving
 * and restoring are synchronized on the instance, but disk writes and cache removal run
 * asynchronously afterwards.
 */
package com.zaltatro.android.app.player;

import android.content.Intent;
import android.text.TextUtils;

import com.zaltatro.common.app.KGCommonApplication;
import com.zaltatro.common.broadcast.BroadcastHelper;
import com.zaltatro.common.utils.KeyValueStore;
import com.zaltatro.fanxing.base.entity.PtcBaseEntity;
import com.zaltatro.framework.service.PlayerManager;
import com.zaltatro.framework.service.entity.KGMusicWrapper;
import com.zaltatro.framework.service.ipc.core.playback.control.PlayStateHelper;
import com.zaltatro.framework.service.util.PlaybackServiceUtil;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import rx.Observable;
import rx.functions.Action1;
import rx.schedulers.Schedulers;

public class QueueKeeper {

    private static volatile QueueKeeper instance;
    /**
     * Starts empty and is only replaced by a non-empty array, apart from clearQueue resetting it
     * to empty, so it is never null.
     */
    private KGMusicWrapper[] queue = new KGMusicWrapper[0];
    private int musicType = 0;
    private int playPos = 0;
    private int playMode = 1;
    /**
     * Assigned only from the cache, so saving writes back whatever owner was last loaded.
     */
    private int playOwner = 0;
    private boolean autoRestore = true;
    //进入前是否在网络播放
    private boolean netPlay;
    //进入前播放歌曲的播放进度
    private long playPosition;

    public QueueKeeper() {
        loadQueue();
    }

    /**
     * Double-checked locking: the volatile field ensures that other threads see a fully
     * constructed instance, including the cache load done in the constructor.
     */
    public static QueueKeeper getInstance() {
        if (instance == null){
            synchronized (QueueKeeper.class){
                if (instance == null){
                    instance = new QueueKeeper();
                }
            }
        }
        return instance;
    }

    public synchronized void clearQueue() {
        // Memory is cleared at once, but the cached entry is removed later on an I/O thread, so an
        // immediate loadQueue may still read the old snapshot.
        this.queue = new KGMusicWrapper[0];
        //清除缓存
        Observable.just((Object) null).observeOn(Schedulers.io()).subscribe(new Action1<Object>() {
            @Override
            public void call(Object o) {
                getCachePrefs().remove("queue_cache");
            }
        });
    }

    public synchronized void saveFromPlayback(PlayerManager mPlayerManager) {
        if (mPlayerManager == null) {
            return;
        }
        // Channel music, the isKuqunPlaying2 state and an empty service queue all leave the
        // previous snapshot untouched.
        if (PlaybackServiceUtil.isPlayChannelMusic() || mPlayerManager.isKuqunPlaying2()) {
            return;
        }
        KGMusicWrapper[] music = PlaybackServiceUtil.getQueueWrapper();
        if (music == null || music.length == 0) {
            return;
        }
        this.queue = music;
        this.playPos = PlaybackServiceUtil.getPlayPos();
        this.musicType = PlaybackServiceUtil.getMusicType();
        this.playMode = PlaybackServiceUtil.getPlayModeValue();
        this.netPlay = PlaybackServiceUtil.isNetPlay();
        this.playPosition = PlaybackServiceUtil.getCurrentPosition();
        // The entity is built on the calling thread while the lock is held, so the background
        // write sees the field values set just above.
        saveQueue();
    }

    public synchronized void restoreToPlayback(PlayerManager mPlayerManager) {
        if (mPlayerManager == null) {
            // Without a manager only the play-state broadcast goes out, and nothing is restored.
            BroadcastHelper.sendBroadcast(new Intent("com.zaltatro.android.music.playstatechanged"));
            return;
        }
        if (queue == null || queue.length == 0) {
            loadQueue();
        }
        // The saved owner is made active before either branch, including when the queue turns out
        // to be empty.
        PlayStateHelper.setActiveId(playOwner);

        // Still empty after reading the cache: playback is fully cleared, music type is reset to
        // 0, and listeners are notified.
        if (queue == null || queue.length == 0) {
            mPlayerManager.clearQueue(true);
            PlaybackServiceUtil.setQueueWrapper((KGMusicWrapper[]) null);
            PlaybackServiceUtil.removeAllTrack();
            PlaybackServiceUtil.setMusicType(0);
            PlaybackServiceUtil.reloadQueueAfterScan(false);
            BroadcastHelper.sendBroadcast(new Intent("com.zaltatro.android.music.playstatechanged"));
            return;
        }

        // The order matters: the music type is set before songs are added, the index before the
        // play mode, and the seek comes last so that it applies to the song at playPos; the saved
        // progress is narrowed to int.
        mPlayerManager.clearQueue(false);
        mPlayerManager.setPlayType(musicType);
        mPlayerManager.addToQueue(queue, true);
        mPlayerManager.setCurrentPlayIndex(playPos);
        mPlayerManager.applyPlayModeFull(getPlayMode(), false, true);
        mPlayerManager.seekTo((int) playPosition);

    }

    public KGMusicWrapper[] getQueue() {
        return queue;
    }

    public int getPlayMode() {
        return playMode;
    }

    public void saveQueue() {
        saveAsync(buildSaveEntity());
    }

    public void saveAsync(final SaveQueueEnity enity) {
        Observable.just(enity).observeOn(Schedulers.io()).subscribe(new Action1() {
            @Override
            public void call(Object o) {
                saveEntity((SaveQueueEnity) o);
            }

            private void saveEntity(SaveQueueEnity enity) {
                getCachePrefs().put("queue_cache", enity.toJson());
            }
        });
    }

    public KeyValueStore getCachePrefs() {
        return KeyValueStore.open(KGCommonApplication.getContext(), "play_queue_before_fm");
    }

    /**
     * 从缓存恢复队列
     */
    public void loadQueue() {
        final String json = getCachePrefs().get("queue_cache");
        SaveQueueEnity enity = SaveQueueEnity.fromJson(json);
        if (enity != null && enity.beforeSongsQue != null && enity.beforeSongsQue.length != 0) {
            queue = enity.beforeSongsQue;
            musicType = enity.beforeMusicType;
            playPos = enity.lastPlayPos;
            playMode = enity.lastPlayMode;
            netPlay = enity.lastIsNetPlay;
            playPosition = enity.lastPlayPosition;
            playOwner = enity.mPlayOwner;
        }
    }

    private SaveQueueEnity buildSaveEntity() {
        SaveQueueEnity enity = new SaveQueueEnity();
        enity.beforeSongsQue = queue;
        enity.beforeMusicType = musicType;
        enity.lastPlayPos = playPos;
        enity.lastPlayMode = playMode;
        enity.lastIsNetPlay = netPlay;
        enity.lastPlayPosition = playPosition;
        enity.mPlayOwner = playOwner;
        return enity;
    }

    /**
     * The JSON form of a snapshot. The defaults match QueueKeeper's own defaults, and toJson and
     * fromJson use the field names as keys.
     */
    public static class SaveQueueEnity implements PtcBaseEntity {
        public KGMusicWrapper[] beforeSongsQue = new KGMusicWrapper[0];
        public int beforeMusicType = 0;
        public int lastPlayPos = 0;
        public int lastPlayMode = 1;
        public boolean lastIsNetPlay;
        public long lastPlayPosition;
        public int mPlayOwner = 0;

        public String toJson() {
            JSONObject object = new JSONObject();
            try {
                // A null queue leaves the key out of the JSON, and any other field is still
                // written; after a JSONException, whatever was put before it is still returned.
                if (beforeSongsQue != null) {
                    JSONArray jsonArray = new JSONArray();

                    for (KGMusicWrapper entity : beforeSongsQue) {
                        jsonArray.put(entity.toJSONObject());
                    }
                    object.put("beforeSongsQue", jsonArray);
                }
                object.put("beforeMusicType", beforeMusicType);
                object.put("lastPlayPos", lastPlayPos);
                object.put("lastPlayMode", lastPlayMode);
                object.put("lastIsNetPlay", lastIsNetPlay);
                object.put("lastPlayPosition", lastPlayPosition);
                object.put("mPlayOwner", mPlayOwner);

            } catch (JSONException e) {
                e.printStackTrace();
            }
            return object.toString();
        }

        public static SaveQueueEnity fromJson(String json) {
            SaveQueueEnity enity = new SaveQueueEnity();
            // A null or empty string yields a default entity with an empty queue, which loadQueue
            // then ignores.
            if (TextUtils.isEmpty(json)) {
                return enity;
            }
            try {
                JSONObject jsonObject = new JSONObject(json);
                JSONArray jsonArray = jsonObject.optJSONArray("beforeSongsQue");
                if (jsonArray != null) {
                    KGMusicWrapper[] beforeSongsQue = new KGMusicWrapper[jsonArray.length()];
                    for (int i = 0; i < jsonArray.length(); i++) {
                        beforeSongsQue[i] = new KGMusicWrapper((JSONObject) jsonArray.get(i));
                    }
                    enity.beforeSongsQue = beforeSongsQue;
                }
                // The opt getters give 0 or false for missing keys, so an absent lastPlayMode
                // comes back as 0, not the field default of 1.
                enity.beforeMusicType = jsonObject.optInt("beforeMusicType");
                enity.lastPlayPos = jsonObject.optInt("lastPlayPos");
                enity.lastPlayMode = jsonObject.optInt("lastPlayMode");
                enity.lastIsNetPlay = jsonObject.optBoolean("lastIsNetPlay");
                enity.lastPlayPosition = jsonObject.optInt("lastPlayPosition");
                enity.mPlayOwner = jsonObject.optInt("mPlayOwner");

            } catch (JSONException e) {
                e.printStackTrace();
            }
            return enity;
        }
    }

}
