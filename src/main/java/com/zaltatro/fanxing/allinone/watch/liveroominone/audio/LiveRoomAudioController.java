/*
 * Singleton that links live-room streams to the app's shared playback coordination. init
 * subscribes to PreloadManager entity lifecycle events: each created entity id is recorded in
 * entityStates and the controller's PlayControlMember is registered; when an entity is prepared,
 * the controller claims the active id. When PlayStateHelper later asks this listener to stop, mute
 * or unmute, the ask methods walk entityStates and act on the matching LiveStream found in
 * PreloadManager's entity cache. The ask methods dereference entityStates, which only init
 * creates, so init must run before any of them is called.
 */
package com.zaltatro.fanxing.allinone.watch.liveroominone.audio;

import android.util.SparseArray;

import com.zaltatro.common.player.base.PlaybackAskListener;
import com.zaltatro.framework.service.ipc.core.playback.control.PlayControlMember;
import com.zaltatro.fanxing.allinone.base.fastream.agent.PreloadManager;
import com.zaltatro.fanxing.allinone.base.fastream.agent.stream.LiveStream;
import com.zaltatro.fanxing.allinone.base.fastream.util.StreamLog;
import com.zaltatro.framework.service.ipc.core.playback.control.PlayStateHelper;

/**
 * 直播间内音频控制器：在外部要求时停止或静音/恢复直播间内登记的流。
 */
public class LiveRoomAudioController implements PlaybackAskListener {

    /**
     * volatile makes the instance written inside the synchronized block visible to threads that
     * take the unlocked first check in getInstance.
     */
    private volatile static LiveRoomAudioController s_Instance;

    public static LiveRoomAudioController getInstance() {
        if (s_Instance == null)
            synchronized (LiveRoomAudioController.class) {
                if (s_Instance == null)
                    s_Instance = new LiveRoomAudioController();
            }
        return s_Instance;
    }

    private volatile boolean initialized = false;
    private SparseArray<Boolean> entityStates;
    private PlayControlMember stateListener;

    /**
     * Once initialized is true, a later call returns early, so it does not create a new map or add
     * another lifecycle listener.
     */
    public void init() {
        if (initialized) return;
        synchronized (LiveRoomAudioController.class) {
            if (initialized) return;
        }

        initialized = true;
        entityStates = new SparseArray<>();
        // The member passes this controller as its listener and reports id 5 through
        // getNotificationId, so asks from PlayStateHelper arrive at askStop, askPauseVolume and
        // askResumeVolume.
        stateListener = new PlayControlMember(this) {
            @Override
            public int getId() {
                return getNotificationId();
            }
        };
        //实体生命监听
        PreloadManager.getInstance().getEventDispatcher().addListener(new PreloadManager.EventDispatcher.EntityLifecycleListener() {
            @Override
            public void onEntityCreate(long streamId, int entity) {
                // Registration happens on every entity creation, not just the first.
                PlayStateHelper.register(stateListener);

                //登记
                if (entityStates.get(entity) == null)
                    entityStates.put(entity, true);
            }

            @Override
            public void onEntityDestroy(long streamId, int entity) {
                // The count comes from PreloadManager's cache, not from entityStates. The id is
                // released only when that cache reports no entities left.
                int streamCount = PreloadManager.getInstance().getEntityCache().entityCount();
                entityStates.remove(entity);
                if (streamCount < 1)
                    PlayStateHelper.releaseId(getNotificationId());
            }

            @Override
            public void onPrepared(long streamId, int entity, int videoWidth, int videoHeight) {
                Boolean status = entityStates.get(entity);
                // A registered entity that is prepared takes the audio output: the other players
                // are asked to stop and this controller's id becomes the active one.
                if (status != null && status){
                    StreamLog.log(LiveRoomAudioController.class, "askOtherStop() entity=" + entity);
                    PlayStateHelper.acquire(stateListener);
                    PlayStateHelper.setActiveId(getNotificationId());
                }
            }


            @Override
            public void onRendered(long streamId, int entity, int soundMode) {
            }

            @Override
            public void onCustomEvent(long streamId, int entity, int what, int extra, Object extraData) {

            }

            @Override
            public void onPlayComplete(long streamId, int entity) {
            }

            @Override
            public void onRenderFinish(long streamId, int entity) {
            }

            @Override
            public void onDetectNewLayout(long streamId, int entity, int curLayout, int newLayout) {
            }

            @Override
            public void onBeginRetry(long streamId, int entity, int beginTimesF, int startTimesF) {
            }

            @Override
            public void onError(long streamId, int entity, int what, int extra, int innerCode) {
            }

            @Override
            public void onRetryProgress(long streamId, int entity, int retry) {

            }
        });
    }

    @Override
    public void askStop() {
        // Only streams that are still active are stopped; entities missing from the cache are
        // skipped.
        int end = entityStates.size();
        StreamLog.log(LiveRoomAudioController.class, "外部触发 askStop() entity size=" + end);
        for (int i = 0; i < end; i++) {
            int entityId = entityStates.keyAt(i);
            Boolean status = entityStates.get(entityId);
            if (status != null && status) {
                LiveStream stream = PreloadManager.getInstance().getEntityCache().getEntity(entityId);
                if (stream != null && stream.isActive()) {
                    StreamLog.log(LiveRoomAudioController.class, "互斥停掉 entity=" + entityId);
                    stream.stopPlay2();
                }
            }
        }
    }

    @Override
    public void askPauseVolume() {
        // Unlike askStop, this does not check isActive: every registered entity still in the cache
        // gets sound mode 2.
        int end = entityStates.size();
        for (int i = 0; i < end; i++) {
            int entityId = entityStates.keyAt(i);
            Boolean status = entityStates.get(entityId);
            if (status != null && status) {
                LiveStream stream = PreloadManager.getInstance().getEntityCache().getEntity(entityId);
                if (stream != null) {
                    StreamLog.log(LiveRoomAudioController.class, "互斥静音 entity=" + entityId);
                    stream.setSoundMode2(2);
                }
            }
        }
    }

    @Override
    public void askResumeVolume() {
        // Mirrors askPauseVolume but sets sound mode 3 on every registered entity still in the
        // cache.
        int end = entityStates.size();
        for (int i = 0; i < end; i++) {
            int entityId = entityStates.keyAt(i);
            Boolean status = entityStates.get(entityId);
            if (status != null && status) {
                LiveStream stream = PreloadManager.getInstance().getEntityCache().getEntity(entityId);
                if (stream != null) {
                    StreamLog.log(LiveRoomAudioController.class, "互斥非静音 entity=" + entityId);
                    stream.setSoundMode2(3);
                }
            }
        }
    }

    /**
     * The same fixed id 5 is used by getId, setActiveId and releaseId, so all three refer to one
     * slot in PlayStateHelper.
     */
    private int getNotificationId() {
        return 5;
    }

}
