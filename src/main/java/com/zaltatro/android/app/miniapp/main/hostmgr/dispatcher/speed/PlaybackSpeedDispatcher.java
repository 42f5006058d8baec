/*
 * Passes a playback speed from a mini-app to the shared PlaybackSpeedController singleton. Only
 * the synchronous message 160001 is acted on, and it returns null, so the sender gets no reply
 * message.
 */
package com.zaltatro.android.app.miniapp.main.hostmgr.dispatcher.speed;

import android.os.Bundle;
import android.os.Message;

import com.zaltatro.android.app.miniapp.main.event.MiniAppCallback;
import com.zaltatro.android.app.miniapp.main.hostmgr.dispatcher.MessageDispatcher2;
import com.zaltatro.android.app.player.sv.PlaybackSpeedController;

/**
 * @Description:播放速率
 */
public class PlaybackSpeedDispatcher extends MessageDispatcher2 {

    @Override
    public int[] getHandledIds() {
        return new int[]{160001};
    }

    @Override
    public void handleAsyncMessage(MiniAppCallback callback, int what, Bundle data) {

    }

    @Override
    public Message handleMessage(int what, Bundle data) {
        if (what == 160001) {
            // Bundle.getInt returns 0 when the key is absent, so a missing speed reaches setSpeed
            // as 0. The data bundle must not be null.
            int speed = data.getInt("speed");
            PlaybackSpeedController.getInstance().setSpeed(speed);
        }

        return null;
    }

    @Override
    public Message handleQuery(int what, Bundle data) {
        return null;
    }

    @Override
    public void handleAsyncQuery(MiniAppCallback callback, int what, Bundle data) {

    }
}
