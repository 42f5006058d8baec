/*
 * Sends a broadcast with action action_show_audio_identify and a from_source extra, and sets the
 * inherited pausesPlayback flag at construction. execute returns 1 without waiting on any
 * receiver, and the reply is the inherited one unchanged.
 */
package com.zaltatro.android.voicehelper.command2;

import android.content.Context;
import android.content.Intent;

import com.zaltatro.android.voicehelper.model.SemanticResult;
import com.zaltatro.common.broadcast.BroadcastHelper;

import org.json.JSONObject;

public class AudioIdentifyCommand extends BaseCommand {


    public AudioIdentifyCommand(SemanticResult result, JSONObject json) {
        super(result, json);
        pausesPlayback = true;
    }

    @Override
    public int execute(Context context) {
        Intent intent = new Intent("action_show_audio_identify");
        intent.putExtra("from_source", "语音点歌/听歌识曲");
        BroadcastHelper.sendBroadcast(intent);
        return 1;
    }

    @Override
    public String getReply() {
        return super.getReply();
    }

}
