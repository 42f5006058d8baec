/*
 * Collects playback settings through chained setters and turns them into a ready LiveStream in
 * build(). build() first tries to reuse an idle cached stream from PreloadManager, keeping it only
 * if its destroy mark can be cleared, and otherwise creates one through StreamFactoryImpl. It then
 * pushes the AV mode, sound mode, auto play, mute, optional surface and optional listener into
 * that stream, so a reused stream ends up with the same settings as a new one.
 */
package com.zaltatro.fanxing.allinone.base.fastream.agent.stream.impl;

import android.view.Surface;

import com.zaltatro.fanxing.allinone.base.fastream.agent.PreloadManager;
import com.zaltatro.fanxing.allinone.base.fastream.agent.stream.LiveStream;
import com.zaltatro.fanxing.allinone.base.fastream.agent.stream.StreamBuilder;
import com.zaltatro.fanxing.allinone.base.fastream.agent.stream.StreamFactory;
import com.zaltatro.fanxing.allinone.base.fastream.util.StreamLog;

/**
 * 对于 LiveStream 的构造者，其中包含一些对流属性的设定，以便创建之后设定
 */
public class StreamBuilderImpl implements StreamBuilder {

    private static String TAG = "FALiveStreamBuilder";

    private int mode = 0;
    private int soundMode = 3;

    private Surface surface = null;
    private int surfaceWidth = 0;
    private int surfaceHeight = 0;

    private boolean autoStart = false;

    private boolean muted = true;

    private PreloadManager.EventDispatcher.PlaybackListener listener;

    /**
     * Passed as enableCache when a new stream is created, so new streams join the preload cache by
     * default. keepAlive is passed as the factory's enableClock flag.
     */
    private boolean cacheEnabled = true;
    private boolean keepAlive = false;
    /**
     * Only appears in log messages and remains 0 here.
     */
    private long roomId = 0L;//仅用于日志

    private StreamFactory factory = new StreamFactoryImpl();

    @Override
    public StreamBuilder setAVMode(int avMode) {
        this.mode = avMode;
        return this;
    }

    @Override
    public StreamBuilder setSoundMode(int soundMode) {
        this.soundMode = soundMode;
        return this;
    }

    @Override
    public StreamBuilder setAutoStart(boolean autoStart) {
        this.autoStart = autoStart;
        return this;
    }

    @Override
    public StreamBuilder setKeepAlive(boolean keepAlive) {
        this.keepAlive = keepAlive;
        return this;
    }

    @Override
    public LiveStream build() {
        //从 cache 中找到空闲的LiveStream实例
        LiveStream stream = PreloadManager.getInstance().getEntityCache().findAvailableEntity();
        // Runs on every build, whether or not an entity was found. It runs after the lookup, so
        // the instance to reuse has already been picked.
        PreloadManager.getInstance().getEntityCache().releaseAll();

        if (stream != null) {
            // A cached stream whose destroy mark cannot be cleared is dropped; the null check
            // below then creates a fresh one.
            if (!stream.clearDestroyDetachStream2()) {
                stream = null;// 排除被销毁的
                StreamLog.log(StreamBuilderImpl.class, "找到预拉流播放器 roomId=" + roomId + ",但已被销毁，重新new");
            } else {
                StreamLog.log(StreamBuilderImpl.class, "找到预拉流播放器 roomId=" + roomId);
            }
        } else {
            StreamLog.log(StreamBuilderImpl.class, "没找到预拉流播放器 roomId=" + roomId);
        }

        if (stream == null) {
            stream = factory.create(cacheEnabled, keepAlive);
        }

        // Applied to reused streams too, replacing whatever settings they carried from earlier
        // use.
        stream.setAVMode2(mode);

        //声音模式设置
        stream.setSoundMode2(soundMode);
        stream.setAutoPlay(autoStart);

        stream.setMuted(muted);

        // A surface is bound only when one is held; otherwise binding is left to the view's
        // surface callback.
        if (surface != null) {
            stream.setSurface(surface, surfaceWidth, surfaceHeight);
        }

        //流状态监听器
        if (listener != null) {
            // The listener is keyed by the entity id of the stream actually returned, whether it
            // was reused or new.
            PreloadManager.getInstance().getEventDispatcher().addListenerForEntity(stream.getEntityId(), listener);
        }

        return stream;
    }

}
