package com.zaltatro.framework.netmusic.channel.report;

import android.content.Context;
import android.content.Intent;

import com.zaltatro.common.broadcast.BroadcastHelper;

/**
 * Tells the channel pages which channel plays and whether it plays (1) or is paused (2).
 */
public class ChannelTrackReporter {
    public static final String ACTION_CHANNEL_STATE = "com.zaltatro.android.action.channel_play_state";

    private static ChannelTrackReporter instance;

    private ChannelTrackReporter() {
    }

    public static synchronized ChannelTrackReporter getInstance(Context context) {
        if (instance == null) {
            instance = new ChannelTrackReporter();
        }
        return instance;
    }

    public void report(int channelId, String channelName, int channelType, int state) {
        Intent intent = new Intent(ACTION_CHANNEL_STATE);
        intent.putExtra("channel_id", channelId);
        intent.putExtra("channel_name", channelName);
        intent.putExtra("channel_type", channelType);
        intent.putExtra("state", state);
        BroadcastHelper.sendBroadcast(intent);
    }
}
