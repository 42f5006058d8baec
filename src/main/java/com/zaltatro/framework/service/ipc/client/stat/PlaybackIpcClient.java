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

    private volatile boolean enabled = true;

    /** While disabled (no network), nothing is told to the other processes. */
    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    /** The app's config was fetched again: the other processes read it anew. */
    public void notifyConfigUpdated() {
        send(newIntent("config_updated"));
    }

    /** An event that carries no values, e.g. the realtime push channel failed. */
    public void reportEvent(String event) {
        send(newIntent(event));
    }

    private Intent newIntent(String event) {
        Intent intent = new Intent(IpcBroadcaster.ACTION);
        intent.putExtra("class", PlaybackIpcClient.class.getName());
        intent.putExtra("event", event);
        return intent;
    }

    private void send(Intent intent) {
        Context context = SystemUtils.getApplicationContext();
        if (context == null || !enabled) {
            return;
        }
        intent.setPackage(context.getPackageName());
        context.sendBroadcast(intent);
    }

    /** A song was played: where from, the position and duration (ms), how long it played, and which song. */
    public void reportPlay(String sourcePath, String position, String duration, String playTime, String mixId,
            String hash, String extraInfo, long audioId) {
        Intent intent = newIntent("play");
        intent.putExtra("source_path", sourcePath);
        intent.putExtra("position", position);
        intent.putExtra("duration", duration);
        intent.putExtra("play_time", playTime);
        intent.putExtra("mix_id", mixId);
        intent.putExtra("hash", hash);
        intent.putExtra("extra_info", extraInfo);
        intent.putExtra("audio_id", audioId);
        send(intent);
    }
}
