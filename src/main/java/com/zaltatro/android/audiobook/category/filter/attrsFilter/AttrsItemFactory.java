/*
 * Builds the option lists and the default state for four filter groups: sort, tag, status and
 * price. The last FilterOption argument matches the slot each group uses in createFilterState (0
 * sort, 1 tag, 2 status, 3 price). The reset and getter helpers read and overwrite those same
 * slots on a FilterSelection.
 */
package com.zaltatro.android.audiobook.category.filter.attrsFilter;

import com.zaltatro.android.audiobook.category.filter.attrsFilter.item.FilterOption;
import com.zaltatro.android.audiobook.category.filter.attrsFilter.item.FilterSelection;
import com.zaltatro.android.audiobook.category.filter.attrsFilter.item.FilterOptionExtended;
import com.zaltatro.android.audiobook.entity.ProgramPartitionsContentBean;
import com.zaltatro.common.utils.CollectionUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 筛选选项的构建工具
 */

public class AttrsItemFactory {

    public static List<FilterOption> createSortItems() {
        List<FilterOption> items = new ArrayList<>();
        // Exactly one option starts selected in each fixed list, and here it is the first.
        items.add(new FilterOption(0, "综合排序", true, 0));
        items.add(new FilterOption(1, "播放最多", false, 0));
        items.add(new FilterOption(2, "最近更新", false, 0));
        return items;
    }


    public static List<FilterOption> createStatusItems() {
        List<FilterOption> items = new ArrayList<>();
        items.add(new FilterOption(0, "全部状态", true, 2));
        items.add(new FilterOption(1, "连载中", false, 2));
        items.add(new FilterOption(2, "已完结", false, 2));
        return items;
    }

    public static List<FilterOption> createDefaultPriceItems(boolean hasVip) {
        return createPriceItems(hasVip, 0);
    }

    public static List<FilterOption> createPriceItems(boolean hasVip, int selectedId) {
        List<FilterOption> items = new ArrayList<>();
        // Without VIP the VIP option is not added, so selectedId 3 falls back to 0. For example,
        // hasVip false with 3 gives "不限" selected in a three-item list. An id outside 0 to 3
        // leaves no option selected.
        if (!hasVip && selectedId == 3) {
            selectedId = 0;
        }
        // Display order is ids 0, 2, 1 and then 3, not id order.
        items.add(new FilterOption(0, "不限", selectedId == 0, 3));
        items.add(new FilterOption(2, "付费", selectedId == 2, 3));
        items.add(new FilterOption(1, "免费", selectedId == 1, 3));
        if (hasVip) {
            items.add(new FilterOption(3, "听书VIP", selectedId == 3, 3));
        }
        return items;
    }

    public static List<FilterOption> createTagItems(List<ProgramPartitionsContentBean.ProgramTagsBean> data) {
        List<FilterOption> items = new ArrayList<>();

        // Null or empty input returns an empty, mutable list.
        if (!CollectionUtils.isNotEmpty(data)) {
            return items;
        }

        for (ProgramPartitionsContentBean.ProgramTagsBean tag : data) {
            items.add(new FilterOptionExtended(tag.getTag_id(), tag.getTag_name(), false, 1)
                    .setCount(tag.getShow_vip()).setTotal(tag.getIs_audio_novel()));
        }

        // The first tag always becomes the "全部内容" entry and the only selected one, whatever name
        // the data gave it.
        if (CollectionUtils.isNotEmpty(items)) {
            items.get(0).setName("全部内容");
            items.get(0).setSelected(true);
        }
        return items;
    }

    public static FilterOption findSelectedItem(List<FilterOption> items) {
        // Returns the first selected option in list order, or null for a null, empty or unselected
        // list.
        if (!CollectionUtils.isNotEmpty(items)) {
            return null;
        }
        for (FilterOption item : items) {
            if (item.isSelected()) {
                return item;
            }
        }
        return null;
    }

    // 初始化的时候存放各个类型的默认选中真实数据
    public static ItemInfo createFilterState(int tagId) {
        ItemInfo filterState = new ItemInfo();
        filterState.putItem(0, new FilterOption(0, "综合排序", true, 0));
        // tagId becomes the id of the default tag entry in slot 1, and the other slots take id 0.
        filterState.putItem(1, new FilterOption(tagId, "全部内容", true, 1).setSelected(true));
        filterState.putItem(2, new FilterOption(0, "全部状态", true, 2));
        filterState.putItem(3, new FilterOption(0, "不限", true, 3));
        return filterState;
    }

    // 重置状态筛选默认值
    public static void resetStatusFilter(FilterSelection filterState) {
        if (filterState == null) {
            return;
        }
        filterState.putItem(2, new FilterOption(0, "全部状态", true, 2));
    }

    // 重置付费方式筛选默认值
    public static void resetPayFilter(FilterSelection filterState) {
        if (filterState == null) {
            return;
        }
        filterState.putItem(3, new FilterOption(0, "不限", true, 3));
    }

    public static int getPayFilterValue(FilterSelection filterState) {
        if (filterState == null) {
            return 0;
        }

        // 0 is returned both for a missing state or slot and for the "不限" option, whose id is 0.
        return filterState.getItem(3) == null ? 0 : filterState.getItem(3).getTagId();
    }
}
