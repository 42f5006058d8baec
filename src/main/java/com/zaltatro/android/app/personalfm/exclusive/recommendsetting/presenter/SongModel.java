package com.zaltatro.android.app.personalfm.exclusive.recommendsetting.presenter;

import android.content.Context;
import android.view.View;

import com.zaltatro.android.app.personalfm.exclusive.recommendsetting.RecommendSettingChildSongFragment;
import com.zaltatro.android.app.personalfm.exclusive.recommendsetting.RecommendSettingPrefs;
import com.zaltatro.android.app.personalfm.exclusive.recommendsetting.adapter.RecommendSettingPresenter;
import com.zaltatro.android.app.personalfm.exclusive.recommendsetting.adapter.model.ItemContracts.RecommendSettingItem;
import com.zaltatro.android.app.personalfm.exclusive.recommendsetting.adapter.model.ItemContracts.RecommendSettingSongCommonItem;
import com.zaltatro.android.app.personalfm.exclusive.recommendsetting.model.RecommendSettingModel.RecommendSettingRecord;
import com.zaltatro.android.app.personalfm.exclusive.recommendsetting.model.RecommendSettingStore;
import com.zaltatro.android.app.process.EnvManager;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The songs the personal FM's recommendation starts from, as the recommend-setting page edits
 * them: loaded from and saved to RecommendSettingStore, split into the locked and the unlocked
 * ones.
 */
public class SongModel {
    private final RecommendSettingChildSongFragment owner;
    private final Context context;
    /** The rows the page shows, locked ones first. */
    public List<RecommendSettingItem> items = new ArrayList<>();
    /** A refresh of the sources is under way; an empty load then waits for it. */
    public boolean refreshing;
    private boolean locked;
    private final List<RecommendSettingItem> lockedItems = new ArrayList<>();
    private final List<RecommendSettingItem> unlockedItems = new ArrayList<>();

    public SongModel(RecommendSettingChildSongFragment owner, Context context) {
        this.owner = owner;
        this.context = context;
    }

    public Context getContext() {
        return context;
    }

    /** The context the page's settings are kept under. */
    public Context getOwner() {
        return context;
    }

    /** With the recommendation locked, the sources no longer update by themselves. */
    public void setLocked(boolean locked) {
        this.locked = locked;
    }

    /** The locked rows; with split they are taken afresh from the items. */
    public List<RecommendSettingItem> getLockedItems(boolean split) {
        if (split) {
            split();
        }
        return lockedItems;
    }

    /** The rows not locked; with split they are taken afresh from the items. */
    public List<RecommendSettingItem> getUnlockedItems(boolean split) {
        if (split) {
            split();
        }
        return unlockedItems;
    }

    private void split() {
        lockedItems.clear();
        unlockedItems.clear();
        for (RecommendSettingItem item : items) {
            if (item.isLock() || locked) {
                lockedItems.add(item);
            } else {
                unlockedItems.add(item);
            }
        }
    }

    /** Reads the stored songs into the items (off the main thread). */
    public List<RecommendSettingItem> loadItems() {
        List<RecommendSettingItem> loaded = new ArrayList<>();
        for (RecommendSettingRecord record : RecommendSettingStore.getAll()) {
            loaded.add(record.toCommonItem());
        }
        items = loaded;
        return items;
    }

    /** Stores the items as they are now, replacing the songs stored before. */
    public void saveItems() {
        RecommendSettingStore.clearAll();
        long now = System.currentTimeMillis();
        for (RecommendSettingItem item : items) {
            if (!(item instanceof RecommendSettingSongCommonItem)) {
                continue;
            }
            RecommendSettingSongCommonItem song = (RecommendSettingSongCommonItem) item;
            RecommendSettingRecord record = new RecommendSettingRecord();
            record.setSongHash(song.getSongHash());
            record.setSongName(song.getSongName());
            record.setType(song.getFromType());
            record.setTime(now);
            record.setStatus(1);
            RecommendSettingStore.add(record);
        }
    }

    /** The items changed on the page: they are stored as they are now. */
    public void refresh() {
        saveItems();
    }

    /** The edit bar's delete: the checked rows leave the items, which are stored, and the list shows the rest. */
    public void onEditBarClick(View view) {
        int[] positions = EnvManager.getSelectedPositions();
        if (positions == null || positions.length == 0) {
            return;
        }
        Arrays.sort(positions);
        for (int i = positions.length - 1; i >= 0; i--) {
            if (positions[i] >= 0 && positions[i] < items.size()) {
                items.remove(positions[i]);
            }
        }
        EnvManager.clearSelectedList();
        saveItems();
        RecommendSettingPrefs.saveLastOperateDate(context);
        RecommendSettingPresenter presenter = owner.getPresenter();
        if (presenter != null) {
            presenter.setItems(new ArrayList<>(items));
        }
    }
}
