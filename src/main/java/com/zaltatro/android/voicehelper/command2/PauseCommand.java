/*
 * Pauses playback with argument 9 and returns 1; its constructor sets pausesPlayback to mark the
 * command as taking audio.
 */
package com.zaltatro.android.voicehelper.command2;

import android.content.Context;

import com.zaltatro.android.voicehelper.model.SemanticResult;
import com.zaltatro.framework.service.util.PlaybackServiceUtil;

import org.json.JSONObject;

public class PauseCommand extends BaseCommand {


    public PauseCommand(SemanticResult semanticResult, JSONObject json) {
        super(semanticResult, json);
        this.pausesPlayback = true;
    }

    @Override
    public int execute(Context context) {
        PlaybackServiceUtil.pause(9);
        return 1;
    }


}
