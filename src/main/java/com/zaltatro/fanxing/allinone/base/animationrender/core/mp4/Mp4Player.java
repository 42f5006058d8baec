/*
 * Declares a player that plays a path from a start time and reports progress, failure and
 * completion to a PlayerListener. It also provides looping, seeking, stopping, release and an
 * optional readiness check.
 */
package com.zaltatro.fanxing.allinone.base.animationrender.core.mp4;

public interface Mp4Player {
    interface PlayerListener{
        void onProgress(int percentage);

        void onFailed(int error, String msg);

        void onComplete(boolean hasEffectRes, boolean isDefault);
    }

    interface ReadyCheck{
        boolean isReady();
    }

    void setLooping(Boolean isLooping);

    void play(String path, int startTime, PlayerListener listener);

    void stop();

    void seekTo(int startTime);
    
    void release();

    void setReadyCheck(ReadyCheck check);
}
