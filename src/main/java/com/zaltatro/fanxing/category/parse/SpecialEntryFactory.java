/*
 * Builds marker entries for the home list, each a new instance per call: "lastPage" with fixed
 * position 1 and the largest group value, "emptyStar" with null data at fixed position 0, and
 * "refresh" at fixed position 1.
 */
package com.zaltatro.fanxing.category.parse;

import com.zaltatro.fanxing.category.entity.HomeListUiEntity;

public class SpecialEntryFactory {
    public static HomeListUiEntity createLastPage() {
        HomeListUiEntity entry = new HomeListUiEntity();
        entry.setFixedPosition(1);
        entry.setUiType("lastPage");
        entry.setGroup(Integer.MAX_VALUE);
        return entry;
    }

    /**
     * HomeListHelper.indexOfEmptyStar locates entries built here by this uiType.
     */
    public static HomeListUiEntity createEmptyStar() {
        HomeListUiEntity emptyStar = new HomeListUiEntity();
        emptyStar.setData(null);
        emptyStar.setUiType("emptyStar");
        emptyStar.setFixedPosition(0);
        return emptyStar;
    }
    
    public static HomeListUiEntity createRefresh() {
        HomeListUiEntity refresh = new HomeListUiEntity();
        refresh.setUiType("refresh");
        refresh.setFixedPosition(1);
        return refresh;
    }
}
