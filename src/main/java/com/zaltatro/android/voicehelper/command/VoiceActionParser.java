package com.zaltatro.android.voicehelper.command;

import android.text.TextUtils;

import com.zaltatro.android.voicehelper.model.SemanticResult;

/**
 * Turns what the speech service understood into the command to run, by its intent: playing songs,
 * searching songs or playing a channel. Any other intent gives an {@link UnsupportedCommand}.
 */
public final class VoiceActionParser {

    /** Play the songs named. */
    public static final String INTENT_PLAY = "play";
    /** List the songs named without playing them. */
    public static final String INTENT_SEARCH = "search";
    /** Play a radio channel. */
    public static final String INTENT_CHANNEL = "channel";

    private VoiceActionParser() {
    }

    /** The command for the result; never null, even for a null result. */
    public static VoiceAction parse(SemanticResult result) {
        String intent = result == null ? null : result.intent;
        if (TextUtils.isEmpty(intent)) {
            return new UnsupportedCommand(result);
        }
        String key = intent.toLowerCase();
        if (key.contains(INTENT_CHANNEL)) {
            return new ChannelCommand(result);
        }
        if (key.contains(INTENT_SEARCH)) {
            return new SearchVoiceAction(result);
        }
        if (key.contains(INTENT_PLAY)) {
            return new PlayVoiceAction(result);
        }
        return new UnsupportedCommand(result);
    }
}
