/*
 * Command that is always available, performs no action, returns 6 from execute and offers a fixed
 * error message through getErrorMessage.
 */
package com.zaltatro.android.voicehelper.command;

import android.content.Context;

import com.zaltatro.android.voicehelper.model.SemanticResult;

public class UnsupportedCommand extends VoiceCommand {

    public UnsupportedCommand(SemanticResult semanticResult) {
        super(semanticResult);
    }

    @Override
    public String getErrorMessage() {
        return "暂不支持该功能";
    }

    @Override
    public boolean isAvailable() {
        return true;
    }

    @Override
    public int execute(Context context) {
        return 6;
    }
}
