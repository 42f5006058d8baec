/*
 * Small helpers for navigation pages: one builds a category title string and one groups NavItems
 * into lists keyed by tag.
 */
package com.zaltatro.android.audiobook.mainv2.navigation;

import android.text.TextUtils;

import com.zaltatro.android.audiobook.entity.AudioVipTagsRecommendEntity;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class NavTitles
{
    public static String buildCategoryTitle(AudioVipTagsRecommendEntity.DataBean data)
    {
        return "分类书库-" + (data == null ? "null" : data.getTag_name());
    }

    public static List<NavItem> getOrCreateBucket(Map<String, List<NavItem>> map, NavItem item)
    {
        // Returns null for a null item or an empty tag. Otherwise it returns the map's list for
        // that tag, creating and storing an empty list the first time.
        if (item == null || TextUtils.isEmpty(item.getTag()))
        {
            return null;
        }
        String tag = item.getTag();
        if (map.get(tag) == null)
        {
            map.put(tag, new ArrayList<NavItem>());
        }
        return map.get(tag);
    }
}
