/*
 * Sets play mode 3 through PlaybackServiceUtil, logging first when debug logging is enabled.
 * execute returns 1 every time, with no check that anything is queued.
 */
package com.zaltatro.android.voicehelper.command2;

import android.content.Context;

import com.zaltatro.android.voicehelper.model.SemanticResult;
import com.zaltatro.common.utils.DebugLog;
import com.zaltatro.framework.service.util.PlaybackServiceUtil;

import org.json.JSONObject;

public class ShufflePlayCommand extends BaseCommand {

    public ShufflePlayCommand(SemanticResult result, JSONObject json) {
        super(result, json);
    }

    @Override
    public int execute(Context context) {
        if (DebugLog.enabled) {
            DebugLog.log("voice helper", "VoiceDingdangSdk 随机播放");
        }
        PlaybackServiceUtil.setPlayMode(3);
        return 1;
    }

}
