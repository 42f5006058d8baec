package com.zaltatro.android.aiRead.player.data;

import com.zaltatro.android.aiRead.playmgr.KGAIOpusData;

import java.util.ArrayList;
import java.util.List;

/**
 * The works (opuses) that the AI reading player page goes through: the opener sets them before it
 * starts the page, which reads them when it sets up (too many to travel in the page's arguments).
 */
public class AIReadPlayerData {
    private static final List<KGAIOpusData> playList = new ArrayList<>();

    public static synchronized void setPlayList(List<KGAIOpusData> list) {
        playList.clear();
        if (list != null) {
            playList.addAll(list);
        }
    }

    public static synchronized List<KGAIOpusData> getPlayList() {
        return new ArrayList<>(playList);
    }
}
