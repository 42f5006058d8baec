/*
 * Pairs each int key with a TopPopReporter and the AdItem it was created for, held in two
 * SparseArrays that share keys. putEntry creates the pair on first sight of a key. Later calls
 * only pass the new entry to that key's reporter. reportAll replays reportShow for every key that
 * has both a reporter and an entry, stopAll calls finishShowDefault on every reporter, and clear
 * empties both arrays.
 */
package com.zaltatro.android.netmusic.search.widget;

import android.util.SparseArray;

import com.zaltatro.android.app.player.domain.live.entity.AdItem;
import com.zaltatro.android.app.player.toppop.TopPopReporter;

public class LiveEntryCache {
    private SparseArray<TopPopReporter> rendererCache = new SparseArray<>();
    private SparseArray<AdItem> entryCache = new SparseArray<>();

    public void clear() {
        if (rendererCache != null) {
            rendererCache.clear();
        }
        if (entryCache != null) {
            entryCache.clear();
        }
    }

    /**
     * Static call, so no cached reporter is touched.
     */
    public void markExposed(AdItem entry) {
        TopPopReporter.reportClick(entry);
    }

    /**
     * The stored entry stays the first one given for a key. A repeat key sends the new entry to
     * reportShow but never replaces entryCache's value. Any exception is swallowed.
     */
    public void putEntry(int key, AdItem entry) {
        try {
            TopPopReporter renderer = rendererCache.get(key);
            if (renderer != null) {
                renderer.reportShow(entry);
            } else {
                renderer = new TopPopReporter();
                renderer.reportShow(entry);
                entryCache.put(key, entry);
                rendererCache.put(key, renderer);
            }
        } catch (Exception e) {

        }
    }

    /**
     * Walks rendererCache by index and looks up the entry by that index's key. Keys missing from
     * entryCache are skipped, and either array being empty ends the call early.
     */
    public void reportAll() {
        try {
            if (entryCache == null || entryCache.size() <= 0) {
                return;
            }
            if (rendererCache == null || rendererCache.size() <= 0) {
                return;
            }
            for (int i = 0; i < rendererCache.size(); i++) {
                int key = rendererCache.keyAt(i);
                AdItem entry = entryCache.get(key);
                TopPopReporter render = rendererCache.valueAt(i);
                if (render != null && entry != null) {
                    render.reportShow(entry);
                }
            }
        } catch (Exception e) {
        }
    }

    /**
     * Needs only a non-empty rendererCache. The size of entryCache is not checked here, only that
     * it is non-null.
     */
    public void stopAll() {
        try {
            if (entryCache == null || rendererCache == null || rendererCache.size() <= 0) {
                return;
            }
            for (int i = 0; i < rendererCache.size(); i++) {
                TopPopReporter render = rendererCache.valueAt(i);
                if (render != null) {
                    render.finishShowDefault();
                }
            }
        } catch (Exception e) {
        }
    }
}
