package com.zaltatro.framework.service.ipc.client.stat;

import android.content.Context;
import android.content.Intent;

import com.zaltatro.common.utils.SystemUtils;
import com.zaltatro.framework.service.ipc.core.broadcast.IpcBroadcaster;

/**
 * Tells the app's other processes what the playback service did: an IpcBroadcaster broadcast
 * within the app, naming this class and the event, with the event's values as extras.
 */
public class PlaybackIpcClient {
    private static final PlaybackIpcClient INSTANCE = new PlaybackIpcClient();

    public static PlaybackIpcClient getInstance() {
        return INSTANCE;
    }

    /** A song was played: where from, the position and duration (ms), how long it played, and which song. */
    public void reportPlay(String sourcePath, String position, String duration, String playTime, String mixId,
            String hash, String extraInfo, long audioId) {
        Context context = SystemUtils.getApplicationContext();
        if (context == null) {
            return;
        }
        Intent intent = new Intent(IpcBroadcaster.ACTION);
        intent.setPackage(context.getPackageName());
        intent.putExtra("class", PlaybackIpcClient.class.getName());
        intent.putExtra("event", "play");
        intent.putExtra("source_path", sourcePath);
        intent.putExtra("position", position);
        intent.putExtra("duration", duration);
        intent.putExtra("play_time", playTime);
        intent.putExtra("mix_id", mixId);
        intent.putExtra("hash", hash);
        intent.putExtra("extra_info", extraInfo);
        intent.putExtra("audio_id", audioId);
        context.sendBroadcast(intent);
    }
}
