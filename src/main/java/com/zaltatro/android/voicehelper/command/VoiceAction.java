package com.zaltatro.android.voicehelper.command;

import org.json.JSONArray;

/** A spoken command as the app understood it: the words heard, the parts recognised in them and its intent. */
public interface VoiceAction {

    String getText();

    JSONArray getJsonArray();

    String getIntent();

    /** Carries the command out; answers a result code (1 done). */
    int execute(android.content.Context context);
}
