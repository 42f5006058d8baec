package com.zaltatro.android.netmusic.discovery.special.master.cache;

import com.zaltatro.android.netmusic.discovery.DiscoveryData;

import java.util.ArrayList;
import java.util.List;

/**
 * The discovery page's in-memory lists of playlist categories: the cached featured ("master")
 * list that the recommend tab puts before its own section, and the recently opened ones that the
 * discovery page shows as its first section. Both are copies, empty until filled.
 */
public class MasterSpecialCache {
    private static final List<DiscoveryData.DiscoverySection.DiscoveryItem> cachedList = new ArrayList<>();
    private static final List<DiscoveryData.DiscoverySection.DiscoveryItem> recentList = new ArrayList<>();

    public static synchronized List<DiscoveryData.DiscoverySection.DiscoveryItem> getCachedList() {
        return new ArrayList<>(cachedList);
    }

    public static synchronized List<DiscoveryData.DiscoverySection.DiscoveryItem> getRecentList() {
        return new ArrayList<>(recentList);
    }
}
