/*
 * Static helpers for the local program list: they wrap programs into list items, prepend them,
 * remove items by program id, and sort programs by a last-active time, which is the larger of a
 * program's sequence and duration. Callers pass the live list, and it is changed in place.
 */
package com.zaltatro.android.audiobook.asset.bookrack;

import com.zaltatro.android.mymusic.program.entity.LocalProgram;
import com.zaltatro.common.utils.CollectionUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class LocalProgramUtils {

    public static void insertPrograms(List<LocalProgramItem> items, List<LocalProgram> data) {
        List<LocalProgramItem> wrapped = wrapPrograms(data);
        // wrapPrograms returns null for null or empty input, so nothing is inserted in that case.
        if (wrapped != null) {
            items.addAll(0, wrapped);
        }
    }

    public static void removePrograms(List<LocalProgramItem> items, List<LocalProgram> removeList) {
        List<Long> idList = new ArrayList<>();
        // A null removeList throws here.
        for (LocalProgram item : removeList) {
            idList.add(item.getId());
        }
        removeByIds(items, idList);
    }

    public static void removeByIds(List<LocalProgramItem> items, List<Long> ids) {
        List<LocalProgramItem> removeItems = new ArrayList<>();
        for (LocalProgramItem value : items) {
            // Matches by program id, so every item wrapping a program with a listed id is removed,
            // duplicates included.
            if (ids.contains(value.getProgram().getId())) {
                removeItems.add(value);
            }
        }
        // Matches are collected first so that the list is not modified while it is being iterated.
        items.removeAll(removeItems);
    }

    public static void sortByTime(List<LocalProgram> localProgramList) {
        if (!CollectionUtils.isNotEmpty(localProgramList)) {
            return;
        }
        Collections.sort(localProgramList, new Comparator<LocalProgram>() {
            @Override
            public int compare(LocalProgram lhs, LocalProgram rhs) {
                // The arguments are swapped, so larger times sort first: a program at 500 comes
                // before one at 300.
                long leftRecent = getLastActiveTime(rhs);
                long rightRecent = getLastActiveTime(lhs);
                return Long.signum(leftRecent - rightRecent);
            }
        });
    }

    public static long getLastActiveTime(LocalProgram lhs) {
        if (lhs == null) {
            return 0;
        }
        // Sequence 1200 and duration 900 give 1200; sequence 0 and duration 900 give 900.
        if (lhs.getSequence() > lhs.getDuration()) {
            return lhs.getSequence();
        }
        return lhs.getDuration();
    }

    public static List<LocalProgramItem> wrapPrograms(List<LocalProgram> localPrograms) {
        if (CollectionUtils.isNotEmpty(localPrograms)) {
            List<LocalProgramItem> list = new ArrayList<>();
            for (LocalProgram localProgram : localPrograms) {
                list.add(new LocalProgramItem(localProgram));
            }
            return list;
        }
        return null;
    }
}
