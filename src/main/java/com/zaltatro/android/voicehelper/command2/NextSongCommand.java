/*
 * Skips to the next song by sending playback action 143 to the playback service, but only when a
 * song wrapper is current.
 */
package com.zaltatro.android.voicehelper.command2;

import android.content.Context;

import com.zaltatro.android.voicehelper.model.SemanticResult;
import com.zaltatro.common.utils.DebugLog;
import com.zaltatro.framework.service.entity.KGMusicWrapper;
import com.zaltatro.framework.service.util.PlaybackServiceUtil;

import org.json.JSONObject;

public class NextSongCommand extends BaseCommand {


    public NextSongCommand(SemanticResult semanticResult, JSONObject json) {
        super(semanticResult, json);
    }

    @Override
    public int execute(Context context) {
        if (DebugLog.enabled) {
            DebugLog.log("voice helper", "VoiceDingdangSdk 下一首歌");
        }

        KGMusicWrapper kgMusicWrapper = PlaybackServiceUtil.getCurKGMusicWrapper();
        // With nothing current it returns 5 and sends no action.
        if (kgMusicWrapper == null) {
            return 5;

        }
        PlaybackServiceUtil.playbackAction(143);
        return 1;
    }

}
