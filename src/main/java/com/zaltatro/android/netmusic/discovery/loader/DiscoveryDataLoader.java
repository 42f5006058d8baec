package com.zaltatro.android.netmusic.discovery.loader;

import android.content.Context;
import android.text.TextUtils;

import com.zaltatro.android.mv.MvCategoryData;
import com.zaltatro.android.netmusic.bills.special.superior.protocol.CategorySpecialProtocol;
import com.zaltatro.android.netmusic.discovery.CategorySpecialResult;
import com.zaltatro.android.netmusic.discovery.DiscoverySpecialData;
import com.zaltatro.android.netmusic.discovery.network.MvCategoryFetcher.CategoryRequestParams;

import java.util.HashSet;
import java.util.Set;

/**
 * Loads the playlists shown under a playlist's songs: the first page of the playlists of the
 * category the playlist was opened from, leaving the playlist itself out, with the category tags
 * they carry. Without a category there is nothing to load by, and the answer holds none. Blocks:
 * call it off the main thread.
 */
public class DiscoveryDataLoader {

    private static final int PAGE_SIZE = 30;

    private final Context context;

    public DiscoveryDataLoader(Context context) {
        this.context = context;
    }

    /** The related playlists of the playlist (its name as the page shows it) in the category. */
    public DiscoverySpecialData load(int categoryId, String specialKey) {
        DiscoverySpecialData data = new DiscoverySpecialData();
        if (categoryId <= 0) {
            return data;
        }
        CategoryRequestParams params = new CategoryRequestParams(categoryId, 1, 0).setPageSize(PAGE_SIZE);
        params.withTag = true;
        CategorySpecialResult result = new CategorySpecialProtocol().requestCategorySpecials(params);
        if (result == null) {
            return data;
        }
        data.status = result.status;
        if (result.netApmData != null) {
            data.statusReporter = result.netApmData;
        }
        if (!result.isSuccess() || result.getList() == null) {
            return data;
        }
        Set<Integer> tagIds = new HashSet<>();
        for (CategorySpecialResult.SpecialItem special : result.getList()) {
            if (special == null || (!TextUtils.isEmpty(specialKey) && TextUtils.equals(specialKey, special.specialName))) {
                continue;
            }
            data.items.add(copy(special));
            if (special.tags != null) {
                for (MvCategoryData.CategoryTag tag : special.tags) {
                    if (tag != null && !TextUtils.isEmpty(tag.name) && tagIds.add(tag.id)) {
                        data.tags.add(new DiscoverySpecialData.SpecialTag(tag.id, tag.name));
                    }
                }
            }
        }
        return data;
    }

    private static DiscoverySpecialData.SpecialItem copy(CategorySpecialResult.SpecialItem special) {
        DiscoverySpecialData.SpecialItem item = new DiscoverySpecialData.SpecialItem();
        item.id = special.id;
        item.specialId = special.specialId;
        item.globalCollectionId = special.globalCollectionId;
        item.specialName = special.specialName;
        item.name = special.name;
        item.title = special.title;
        item.imageUrl = special.imageUrl;
        item.imgUrl = special.imgUrl;
        item.thumbUrl = special.thumbUrl;
        item.reason = special.reason;
        item.specialTag = special.specialTag;
        item.intro = special.intro;
        item.userId = special.userId;
        item.userName = special.userName;
        item.playCount = special.playCount;
        item.collectCount = special.collectCount;
        item.songCount = special.songCount;
        item.listId = special.listId;
        item.tags = special.tags;
        return item;
    }
}
