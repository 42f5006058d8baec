/*
 * Restarts the current track through PlaybackServiceUtil.replayCurrent after an optional debug
 * log. execute returns 1 without checking whether anything is loaded.
 */
package com.zaltatro.android.voicehelper.command2;

import android.content.Context;

import com.zaltatro.android.voicehelper.model.SemanticResult;
import com.zaltatro.common.utils.DebugLog;
import com.zaltatro.framework.service.util.PlaybackServiceUtil;

import org.json.JSONObject;

public class ReplayCommand extends BaseCommand {

    public ReplayCommand(SemanticResult result, JSONObject json) {
        super(result, json);
    }

    @Override
    public int execute(Context context) {
        if (DebugLog.enabled) {
            DebugLog.log("voice helper", "VoiceDingdangSdk 重新播放");
        }
        PlaybackServiceUtil.replayCurrent();
        return 1;
    }
}
