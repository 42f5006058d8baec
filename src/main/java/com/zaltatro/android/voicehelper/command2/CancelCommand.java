/*
 * Closes the voice dialog through the VoiceDialogManager singleton and returns 1. Only execute is
 * overridden, so the command stays final and keeps the base "好的" fallback reply.
 */
package com.zaltatro.android.voicehelper.command2;

import android.content.Context;

import com.zaltatro.android.voicehelper.VoiceDialogManager;
import com.zaltatro.android.voicehelper.model.SemanticResult;
import com.zaltatro.common.utils.DebugLog;

import org.json.JSONObject;

public class CancelCommand extends BaseCommand {


    public CancelCommand(SemanticResult semanticResult, JSONObject json) {
        super(semanticResult, json);

    }

    @Override
    public int execute(Context context) {
        if (DebugLog.enabled) {
            DebugLog.log("voice helper", "VoiceDingdangSdk 取消命令 ");
        }
        VoiceDialogManager.getInstance().dismiss();
        return 1;
    }

}
