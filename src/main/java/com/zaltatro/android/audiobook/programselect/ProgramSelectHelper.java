package com.zaltatro.android.audiobook.programselect;

import com.zaltatro.android.common.entity.KGSong;
import com.zaltatro.common.musicfees.dispatch.QueueItem;

import java.util.List;

/** What the selected episodes of a pay list cost together. */
public class ProgramSelectHelper {

    /** The sum of the episodes' prices as their fee tasks give them; 0 for none. */
    public static int getCount(List<QueueItem<KGSong>> list) {
        int sum = 0;
        if (list == null) {
            return sum;
        }
        for (QueueItem<KGSong> item : list) {
            if (item != null && item.getFeeTask() != null) {
                sum += item.getFeeTask().getPrice();
            }
        }
        return sum;
    }
}
