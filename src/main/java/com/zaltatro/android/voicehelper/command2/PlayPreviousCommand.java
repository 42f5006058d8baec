/*
 * Steps the player back one track. execute returns 5 without acting when PlaybackServiceUtil
 * reports no current music wrapper. Otherwise it calls playPreviousFrom with the argument 142 and
 * returns 1.
 */
package com.zaltatro.android.voicehelper.command2;

import android.content.Context;

import com.zaltatro.android.voicehelper.model.SemanticResult;
import com.zaltatro.common.utils.DebugLog;
import com.zaltatro.framework.service.util.PlaybackServiceUtil;

import org.json.JSONObject;

public class PlayPreviousCommand extends BaseCommand {

    public PlayPreviousCommand(SemanticResult result, JSONObject json) {
        super(result, json);
    }

    @Override
    public int execute(Context context) {
        if (DebugLog.enabled) {
            DebugLog.log("voice helper", "VoiceDingdangSdk 上一首歌");
        }
        if (PlaybackServiceUtil.getCurKGMusicWrapper() == null) {
            return 5;
        }
        PlaybackServiceUtil.playPreviousFrom(142);
        return 1;
    }

}
