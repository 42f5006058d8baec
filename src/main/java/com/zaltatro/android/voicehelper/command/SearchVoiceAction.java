package com.zaltatro.android.voicehelper.command;

import android.content.Context;

import com.zaltatro.android.voicehelper.model.SemanticResult;

/**
 * A request to look music up ("find ..."): the songs found are parsed like a {@link SongCommand}
 * but only listed for the user; running the command plays nothing.
 */
public class SearchVoiceAction extends SongCommand {

    public SearchVoiceAction(SemanticResult semanticResult) {
        super(semanticResult);
    }

    @Override
    public boolean isFinal() {
        return true;
    }

    @Override
    public int execute(Context context) {
        return 1;
    }
}
