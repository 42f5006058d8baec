package com.zaltatro.android.zego;

import android.os.Bundle;

/**
 * Stand-in boundary for the live-stream player that the Zego plugin supplies: the app never
 * builds the player, it loads one from the plugin by reflection (ZegoModule.getZegoKtvPlayer)
 * and drives it through this interface from {@link ZegoKtvService}. Only the members that the
 * service calls are declared; the plugin implements them.
 */
public interface ZegoPlayerApi {

    /** The plugin's player, as the stream service drives it. */
    interface ZegoPlayer {
        /** Binds the player to a user id and a room or stream id. */
        void setDelayMillis(long userId, int streamId);

        /** Sets the stream user id or room id text that the next start uses. */
        void applyIfMode(String id);

        void attachStateListener(ZegoStateListener listener);

        void startRecord();

        void startPlay(boolean flag);

        void startCapture();

        boolean isPublishing();

        void setStreamMode(long roomId, String streamId, int mode);

        void release();

        void shutdown();

        void setLogLevel(int logLevel);

        int startPublishing(String streamId, String params, int interfaceType, boolean withMixerStream);

        void setExtraInfo(String extraInfo);

        void setVideoBitrate(int bitrate);

        void setFocusMode(int mode);

        int getState();

        int getPlayState();

        void setAudioMode(int audioMode);

        void setMute(boolean micEnabled, boolean enabled);

        void setOption(int id, String value);

        String getVersion();

        void enableCamera(boolean enabled);

        boolean isCameraOn();

        boolean isMuted();

        boolean isConnected();

        int getRetryCount();

        void pause();

        void resume();

        void setSeekEnabled(int play, long offset, boolean seekable);

        void reset();

        void flush();

        int startPlaying(String id, boolean withMixerStream);

        int setVideoMode(boolean enabled);

        void setFlashOn(boolean on);

        void setLogConfig(boolean writeToFile, String path);

        void destroy();

        boolean isRunning();

        int queryStreamState(int game, long roomId, int token, String streamId);

        int sendExtraParams(int game, long roomId, Bundle params);

        String getStreamInfo(int game, int roomId, int streamType, String streamId);

        int sendData(int msgType, int timeout, int game, String streamId);

        boolean isSupported(boolean checkH264);

        void updateConfig(long id, String config, String additionalParams);
    }
}
