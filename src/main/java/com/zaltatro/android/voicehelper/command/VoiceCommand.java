package com.zaltatro.android.voicehelper.command;

import android.content.Context;

import com.zaltatro.android.voicehelper.model.SemanticResult;

import org.json.JSONArray;

/**
 * Base of the commands a spoken request turns into. A command is made from what the speech service
 * understood ({@link #result}); {@link #execute(Context)} does it and answers a result code (1
 * done). A command that is not final waits for more words.
 */
public abstract class VoiceCommand implements VoiceAction {

    protected final SemanticResult result;

    public VoiceCommand(SemanticResult result) {
        this.result = result;
    }

    public SemanticResult getResult() {
        return result;
    }

    /** The command is complete; no further words are awaited. */
    public boolean isFinal() {
        return false;
    }

    /** The sentence to answer with, as the speech service gave it. */
    public String getReply() {
        return result == null ? null : result.reply;
    }

    /** The command can run now. */
    public boolean isAvailable() {
        return true;
    }

    public String getErrorMessage() {
        return result == null ? null : result.getErrorMessage();
    }

    /** The parts of the words that the service recognised (names, titles), or null. */
    public JSONArray getHitSlots() {
        return null;
    }

    public abstract int execute(Context context);

    @Override
    public String getText() {
        return result == null ? null : result.text;
    }

    @Override
    public JSONArray getJsonArray() {
        return getHitSlots();
    }

    @Override
    public String getIntent() {
        return result == null ? null : result.intent;
    }
}
