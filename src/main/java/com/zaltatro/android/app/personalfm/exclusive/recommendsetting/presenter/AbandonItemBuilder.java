/*
 * Turns the cached trash-can entries into list items for the settings page, tagging singers with
 * type 769 and songs with type 770. Only the kinds enabled in filterFlags are kept. The
 * constructor stores the listener, but building the items does not use it.
 */
package com.zaltatro.android.app.personalfm.exclusive.recommendsetting.presenter;

import com.zaltatro.android.app.personalfm.exclusive.dislike.TrashEntries;
import com.zaltatro.android.app.personalfm.exclusive.recommendsetting.BlackListSelectionHost;
import com.zaltatro.android.app.personalfm.exclusive.recommendsetting.adapter.model.ItemContracts;
import com.zaltatro.android.app.player.trashcan.TrashCanCache;
import com.zaltatro.android.app.player.trashcan.entity.TrashCanData;

import java.util.ArrayList;

public class AbandonItemBuilder {
    private BlackListSelectionHost.SelectionListener listener;
    // bit 1: songs, bit 2: singers
    private int filterFlags = 3;

    public AbandonItemBuilder(BlackListSelectionHost.SelectionListener listener) {
        this.listener = listener;
    }

    public void setFilterFlags(int flags) {
        this.filterFlags = flags;
    }

    /**
     * Returns null when no cache loads or the cache holds no entries. Returns an empty list when
     * entries exist but all are filtered out, so callers must handle both cases.
     */
    public ArrayList<ItemContracts.RecommendSettingAbandonCommonItem> buildAbandonItems() {

        TrashCanCache trashCanCache = new TrashCanCache();
        TrashCanData cacheData = trashCanCache.loadData();
        if (cacheData == null) {
            return null;
        }
        ArrayList<TrashEntries.TrashEntry> trashList = cacheData.getRecommendItems();
        ArrayList<ItemContracts.RecommendSettingAbandonCommonItem> items;
        if (trashList != null && trashList.size() > 0) {
            items = new ArrayList<>();
        } else {
            return null;
        }
        for (int i = 0; i < trashList.size(); i++) {
            ItemContracts.RecommendSettingAbandonCommonItem commonItem = new ItemContracts.RecommendSettingAbandonCommonItem();
            // Stays false for an entry that is neither a singer nor a song, so such entries are
            // dropped even when every flag bit is set.
            boolean shouldInclude = false;

            if (trashList.get(i) instanceof TrashEntries.SingerEntry) {
                shouldInclude = (filterFlags & 2) > 0;
                commonItem.setType(769);
                commonItem.setSingerItem((TrashEntries.SingerEntry) trashList.get(i));
            } else if (trashList.get(i) instanceof TrashEntries.SongEntry) {
                shouldInclude = (filterFlags & 1) > 0;
                commonItem.setType(770);
                commonItem.setSongItem((TrashEntries.SongEntry) trashList.get(i));
            }

            if (shouldInclude) {
                items.add(commonItem);
            }
        }
        return items;
    }
}
