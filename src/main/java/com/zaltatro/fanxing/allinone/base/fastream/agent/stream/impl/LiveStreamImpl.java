/*
 * Wraps one entity of the shared PlayerApi, taken from ServiceHub's clock module, as a LiveStream.
 * The constructor asks the player for an entity id and registers the instance with
 * PreloadManager's entity cache. Every later call forwards to the player keyed by that id. Only
 * roomId, muted, soundMode and streamType are kept locally: roomId is set by preStartPlay2 and
 * read back by getRoomId, and muted is replayed into the player on each preStartPlay2. Nothing
 * here changes streamType, so getStreamType always returns 1.
 */
package com.zaltatro.fanxing.allinone.base.fastream.agent.stream.impl;

import android.view.Surface;

import com.zaltatro.fanxing.allinone.base.fastream.agent.PreloadManager;
import com.zaltatro.fanxing.allinone.base.fastream.agent.stream.LiveStream;
import com.zaltatro.fanxing.allinone.base.fastream.entity.RenderTarget;
import com.zaltatro.fanxing.allinone.base.fastream.service.ServiceHub;
import com.zaltatro.fanxing.allinone.base.fastream.render.PlayerApi;
import com.zaltatro.fanxing.allinone.base.fastream.util.StreamLog;

/**
 * 暴露给外部的播放器代理类。
 * 该类将播放器接口包装为 {@link LiveStream} 对外输出
 */
public class LiveStreamImpl implements LiveStream {

    /**
     * Fixed at 1. FAStreamPlayerView's horizontal layout uses type 1 together with a positive
     * roomId to pick the per-room limit check.
     */
    private int streamType = 1;
    private int soundMode = 3;
    /**
     * Stays 0 until preStartPlay2 runs; FAStreamPlayerView treats 0 as no room and falls back to
     * the global check.
     */
    private long roomId = 0L;

    /**
     * Defaults to false and is kept so preStartPlay2 can push the last mute state back into the
     * player.
     */
    private boolean muted;

    /**
     * A field initializer runs before the constructor body, so the player is already available
     * when the constructor asks it for an entity id.
     */
    private PlayerApi player = ServiceHub.getInstance().getClockModule();

    private int entityId;


    public LiveStreamImpl(boolean enableCache, boolean enableClock) {
        // The id comes from querying the player with room 0 and the enableClock flag; every other
        // method passes this id back to the player.
        entityId = player.queryAudioMode(0L, enableClock);
        // Registered only after entityId is assigned. StreamBuilderImpl later looks up idle
        // instances in this same cache.
        PreloadManager.getInstance().getEntityCache().cacheEntity(this, enableCache);
        StreamLog.log(LiveStreamImpl.class, "entity:" + entityId + " new FALiveStream()");
    }

    @Override
    public long getRoomId() {
        return roomId;
    }

    @Override
    public int getEntityId() {
        return entityId;
    }

    @Override
    public boolean setSurface(Surface surface, int surfaceWidth, int surfaceHeight) {
        return player.setSurfaceFor(entityId, surface, surfaceWidth, surfaceHeight);
    }

    @Override
    public void onSurfaceChanged(Surface surface, int width, int height) {
        StreamLog.log(LiveStreamImpl.class, "entity:" + entityId + " surfaceChange(" + width + ", " + height + ")");
        player.updateSurfaceFor(entityId, surface, width, height);
    }

    @Override
    public void preStartPlay2(long roomId, int preferLayout) {
        this.roomId = roomId;
        StreamLog.log(LiveStreamImpl.class, "entity:" + entityId + " preStartPlay() roomId=" + roomId + ", preferLayout=" + preferLayout + ")");

        // Re-applies the stored mute flag and forces sound mode 2 before the player is notified of
        // the room. This overwrites any sound mode set by the builder: a stream built with the
        // default 3 reports 2 after this call.
        setMuted(muted);
        setSoundMode2(2);
        player.notifyUpdate(entityId, roomId, preferLayout);
    }

    @Override
    public void delayStopDetachStream2(boolean delay, boolean destroy) {
        StreamLog.log(LiveStreamImpl.class, "entity:" + entityId + " delayStopDetachStream() delay=" + delay + ", destroy=" + destroy);
        player.setMode(entityId, delay, destroy);
    }

    @Override
    public boolean clearDestroyDetachStream2() {
        // The player's per-entity answer is returned as the clear result. StreamBuilderImpl
        // discards a cached stream when this returns false.
        boolean successClear = player.isLooping(entityId);
        StreamLog.log(LiveStreamImpl.class, "entity:" + entityId + " clearDestroyDetachStream() successClear=" + successClear);
        return successClear;
    }

    @Override
    public void stopPlay2() {
        StreamLog.log(LiveStreamImpl.class, "entity:" + entityId + " stopPlay()");
        player.stopFor(entityId);
    }

    @Override
    public void release() {
        player.startFor(entityId);
    }

    @Override
    public void setMuted(boolean muted) {
        // Stored first so a later preStartPlay2 re-applies the same value.
        this.muted = muted;
        player.setQuietFor(entityId, muted);
    }

    @Override
    public int getState() {
        return player.getRenderedWidth(entityId);
    }

    @Override
    public void setAVMode2(int avMode) {
        StreamLog.log(LiveStreamImpl.class, "entity:" + entityId + " setAVMode() mode=" + avMode);
        player.setVolume(entityId, avMode);
    }

    @Override
    public void setSoundMode2(int soundMode) {
        StreamLog.log(LiveStreamImpl.class, "entity:" + entityId + " setSoundMode() mode=" + soundMode);
        // Saved locally as well as sent to the player.
        this.soundMode = soundMode;
        player.setBufferFor(entityId, soundMode);
    }

    @Override
    public void setAutoPlay(boolean audio) {
        player.setAudioFor(entityId, audio);
    }

    @Override
    public boolean isActive() {
        return player.hasVideo(entityId);
    }

    @Override
    public RenderTarget getStreamInfo() {
        return player.getSurfaceInfo(entityId);
    }

    @Override
    public int getStreamType() {
        return streamType;
    }


}
