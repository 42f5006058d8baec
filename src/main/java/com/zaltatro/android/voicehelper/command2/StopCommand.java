/*
 * Pauses playback through PlaybackServiceUtil.pauseFrom with the argument 141, and sets the
 * inherited pausesPlayback flag at construction, as AudioIdentifyCommand does. execute returns 1
 * with no check on the player state.
 */
package com.zaltatro.android.voicehelper.command2;

import android.content.Context;

import com.zaltatro.android.voicehelper.model.SemanticResult;
import com.zaltatro.common.utils.DebugLog;
import com.zaltatro.framework.service.util.PlaybackServiceUtil;

import org.json.JSONObject;

public class StopCommand extends BaseCommand {

    public StopCommand(SemanticResult result, JSONObject json) {
        super(result, json);
        pausesPlayback = true;
    }

    @Override
    public int execute(Context context) {
        if (DebugLog.enabled) {
            DebugLog.log("voice helper", "VoiceDingdangSdk 停止动作");
        }
        PlaybackServiceUtil.pauseFrom(141);
        return 1;
    }
}
