package com.zaltatro.framework.statistics.easytrace.task;

import com.zaltatro.android.common.entity.KGMusic;
import com.zaltatro.framework.statistics.easytrace.entity.MusicActionTaskData;

import java.util.ArrayList;
import java.util.List;

/**
 * A music action (favourite, delete) on songs, traced by the page that receives its broadcast:
 * the songs travel as MusicActionTaskData under the extra "MusicActionTask_key_music_data".
 */
public class MusicActionTask {

    private MusicActionTask() {
    }

    /** One trace datum per song, indexed from 1 in list order; null songs are skipped. */
    public static ArrayList<MusicActionTaskData> toMusicData(List<? extends KGMusic> songs) {
        ArrayList<MusicActionTaskData> data = new ArrayList<>();
        if (songs == null) {
            return data;
        }
        for (int i = 0; i < songs.size(); i++) {
            KGMusic music = songs.get(i);
            if (music != null) {
                data.add(new MusicActionTaskData(music, i + 1));
            }
        }
        return data;
    }
}
