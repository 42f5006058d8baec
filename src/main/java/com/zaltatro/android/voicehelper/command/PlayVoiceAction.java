package com.zaltatro.android.voicehelper.command;

import com.zaltatro.android.voicehelper.model.SemanticResult;

/**
 * A request to play music by name ("play ..."): the songs found are parsed like a
 * {@link SongCommand} and played from the first when the command runs.
 */
public class PlayVoiceAction extends SongCommand {

    public PlayVoiceAction(SemanticResult semanticResult) {
        super(semanticResult);
    }

    @Override
    public boolean isFinal() {
        return true;
    }
}
