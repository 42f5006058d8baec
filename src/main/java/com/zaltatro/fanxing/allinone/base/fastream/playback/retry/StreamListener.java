/*
 * Declares a stream manager contract and two nested callback contracts. The contract covers cache
 * time, the current StreamInfo2, layout count and selection, view dimensions, error reporting,
 * room layout and error events, and session and connection state queries. A RoomInfoListener and a
 * RoomStatusListener are handed to an implementation through the two register methods. Only
 * declarations appear here, so threading and call order are set by each implementation.
 */
package com.zaltatro.fanxing.allinone.base.fastream.playback.retry;

import com.zaltatro.fanxing.allinone.base.fastream.entity.PlayerConfig;
import com.zaltatro.fanxing.allinone.base.fastream.entity.ProxyConfig;
import com.zaltatro.fanxing.allinone.base.fastream.entity.StreamInfo2;
import com.zaltatro.fanxing.allinone.base.fastream.playback.roominfo.RoomStreamService;

/**
 * 流管理器接口
 */
public interface StreamListener {
    long getCacheTime();
    void clearState();
    StreamInfo2 getRoomInfo();
    int getLayoutCount();
    void selectLayout(int layoutIndex);
    void setDimensions(int width, int height);
    void reportError(int errorCode, String errorMessage, int playerState, int playbackStatus);
    void onRoomLayout(long roomId, int layoutId);
    void onRoomError(long roomId, String errorMessage, int errorCode);
    /**
     * Hands over the listener that answers layout queries and receives room info results.
     */
    void registerRoomInfoListener(RoomInfoListener listener);
    void registerRoomStatusListener(RoomStatusListener listener);
    /**
     * Takes three layout values and a force flag and reports the outcome as a boolean; each
     * implementation decides how the three layout arguments relate.
     */
    boolean requestLayout(int layoutId, int targetLayout, int preferLayout, boolean forceRefresh);
    void flushPending();
    int getRoomCount();
    void syncState();
    String getSessionId();
    void setSessionType(int sessionType);
    void setLayoutParams(int width, int height);
    int getStreamCount();
    void notifyStreamOpened();
    int getConnectionState();
    void refreshState();
    int getStatusCount();

    /**
     * 房间信息监听器接口
     */
    public interface RoomInfoListener {
        /**
         * An implementation queries these callbacks for layout choices and notifies them with room
         * info. onRoomInfoFull differs from onRoomInfo only by the extra synced flag, and both
         * return a boolean.
         */
        int getCount();
        boolean isEnabled();
        int[] getLayouts();
        boolean isReady();
        int computeLayout(StreamInfo2 streamInfo);
        int resolveLayout(int layout);
        int mapLayout(int layout);
        boolean isLayoutValid(int layout);
        boolean hasChanged();
        long getTimestamp();
        ProxyConfig findEntity(String source);
        boolean onRoomInfoFull(StreamInfo2 info, int sessionId, int sessionType, int param, boolean synced);
        void onRoomFailed(int retryCount, String error, String[] sources);
        boolean onRoomInfo(StreamInfo2 info, int sessionId, int sessionType, int param);
    }

    /**
     * 房间状态监听器接口
     */
    public interface RoomStatusListener {
        /**
         * Receives stream, session, layout and room lifecycle events. onRoomOpened and
         * onStreamConnected carry a RoomStreamService.StreamInfoCallback, which ties these events
         * to the per-room stream callbacks of the room info module.
         */
        void onStreamStart(int targetLayout, int streamCount);
        void onSessionLost(int reason);
        void onLayoutChanged(int oldLayout, int newLayout);
        void onStreamUpdate(int currentLayout, int streamCount, int status, int retryCount);
        void onStreamStop(int currentLayout, int targetLayout, int retryCount);
        void onInfoChanged(StreamInfo2 info);
        void onStatusChanged(int status, PlayerConfig config);
        void onSessionReady(int sessionId);
        void onRoomOpened(long roomId, RoomStreamService.StreamInfoCallback callback);
        void onStreamConnected(long roomId, RoomStreamService.StreamInfoCallback callback);
        void onStatusUpdate(int playerState, PlayerConfig config, boolean hasVideo);
        void onRoomClosed(long roomId, boolean reconnect, int delay);
        void onReset(int reason);
    }
}
