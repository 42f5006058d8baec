/*
 * Pauses playback with argument 10 and returns 1. It differs from PauseCommand only in that
 * argument and its debug log.
 */
package com.zaltatro.android.voicehelper.command2;

import android.content.Context;

import com.zaltatro.android.voicehelper.model.SemanticResult;
import com.zaltatro.common.utils.DebugLog;
import com.zaltatro.framework.service.util.PlaybackServiceUtil;

import org.json.JSONObject;

public class PauseActionCommand extends BaseCommand {


    public PauseActionCommand(SemanticResult semanticResult, JSONObject json) {
        super(semanticResult, json);
        // Marks the command as taking audio, as PauseCommand and VolumeCommand's mute code also
        // do.
        this.pausesPlayback = true;
    }

    @Override
    public int execute(Context context) {
        if (DebugLog.enabled) {
            DebugLog.log("voice helper", "VoiceDingdangSdk 暂停动作");
        }
        PlaybackServiceUtil.pause(10);
        return 1;
    }

}
