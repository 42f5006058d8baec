/*
 * Base for music commands: it holds the songs, total count, matched slots and timestamp that
 * subclasses fill in, reports availability from the network state, and its own execute does
 * nothing but return 1.
 */
package com.zaltatro.android.voicehelper.command;

import android.content.Context;

import com.zaltatro.android.common.entity.KGSong;
import com.zaltatro.android.voicehelper.model.SemanticResult;
import com.zaltatro.common.app.KGCommonApplication;
import com.zaltatro.common.utils.DisplayUtils;

import java.util.List;

import org.json.JSONArray;

public abstract class MusicCommand extends VoiceCommand {
    public List<KGSong> songs;
    public int total;
    public JSONArray hitSlots;
    public long timestamp;

    public MusicCommand(SemanticResult semanticResult) {
        super(semanticResult);
    }

    /**
     * True only while the network is reported as available.
     */
    @Override
    public boolean isAvailable() {
        if (DisplayUtils.isNetworkAvailable(KGCommonApplication.getContext())) {
            return true;
        } else {
            return false;
        }
    }

    @Override
    public int execute(Context context) {
        return 1;
    }

    @Override
    public JSONArray getHitSlots() {
        return hitSlots;
    }
}
