/*
 * Defines the per-stream player contract: getters and setters keyed by an integer stream id, an
 * asynchronous retry request whose outcome comes back through ResultCallback, and registration of
 * PlayerEventListener objects that receive per-stream progress, retry, source, completion and stop
 * events.
 */
package com.zaltatro.fanxing.allinone.base.fastream.player;

import com.zaltatro.fanxing.allinone.base.fastream.entity.PlayerConfig;
import com.zaltatro.fanxing.allinone.base.fastream.entity.StreamInfo2;

public interface PlayerApi {
    String getUrl(int streamId);

    StreamInfo2 getEntity(int streamId);

    int getPlayerStatus(int streamId);

    int getFileSize(int streamId);

    int getPlayCount(int streamId);

    int getPosition(int streamId);

    int getBufferSize(int streamId);

    long getTimestamp(int streamId);

    void setSource(int streamId, String url, int what, int extra);

    void setProgress(int streamId, long offset, int length);

    void setCacheFile(int streamId, long offset, String path, int length);

    /**
     * Answers asynchronously: PlayerManager queues the request on its hub looper and calls the
     * callback, when non-null, on the main thread with the stream id and the result.
     */
    void scheduleRetry(int streamId, int startPos, int endPos, int priority, boolean enabled, ResultCallback callback);

    void addListener(PlayerEventListener listener);

    interface PlayerEventListener {

        void notifyProgress(int streamId, int pos);

        void notifyBeginRetry(int streamId, int what, int extra);

        void notifyEndRetry(int streamId, int state, int what, int extra);

        void notifyAddPreSource(int streamId, PlayerConfig source);

        void notifyPlayDataSource(int streamId, PlayerConfig source, boolean quietly);

        void notifyPlayComplete(int streamId);

        void notifyNeedStop(int streamId);

        void notifyFreeTypeResult(int streamId, int result);
    }

    interface ResultCallback {
        void onResult(int streamId, boolean result);
    }
}
