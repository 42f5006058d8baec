/*
 * Leaves single-song repeat by setting the play mode to 1, or shows a toast when repeat-single is
 * not active. Either way it returns 1.
 */
package com.zaltatro.android.voicehelper.command2;

import android.content.Context;

import com.zaltatro.android.voicehelper.model.SemanticResult;
import com.zaltatro.common.player.base.PlayMode;
import com.zaltatro.common.utils.DebugLog;
import com.zaltatro.common.utils.ToastUtils;
import com.zaltatro.framework.service.util.PlaybackServiceUtil;

import org.json.JSONObject;

public class ExitRepeatSingleCommand extends BaseCommand {


    public ExitRepeatSingleCommand(SemanticResult semanticResult, JSONObject json) {
        super(semanticResult, json);
    }

    @Override
    public int execute(Context context) {
        if (DebugLog.enabled) {
            DebugLog.log("voice helper", "VoiceDingdangSdk 跳出循环");
        }
        // Any other play mode is left unchanged; only the toast tells the user.
        if (PlaybackServiceUtil.getPlayMode().equals(PlayMode.REPEAT_SINGLE)) {
            PlaybackServiceUtil.setPlayMode(1);
        } else {
            ToastUtils.show(context, "当前不在单曲循环模式");
        }
        return 1;
    }

}
