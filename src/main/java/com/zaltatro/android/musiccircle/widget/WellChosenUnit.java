/*
 * Turns a JSON array of well-chosen units and their item lists into WellChosenUnit and
 * WellChosenItem objects, and exposes each unit as a HeaderItem. Its items are read back through
 * getItems.
 */
package com.zaltatro.android.musiccircle.widget;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class WellChosenUnit implements DynamicWellChosenUnitView.HeaderItem {
    private String icon;
    private String jumpType;
    private String name;
    private String rankType;
    private String url;
    private List<WellChosenItem> items;
    private long circleId;
    private long activityId;
    /**
     * A value of 1 marks the unit's items as ranked; any other value, including 0 for a missing
     * key, leaves them unranked.
     */
    private int displayRanking;

    public void setCircleId(long circleId) {
        this.circleId = circleId;
    }

    public long getCircleId() {
        return circleId;
    }

    public long getActivityId() {
        return activityId;
    }

    public void setActivityId(long activityId) {
        this.activityId = activityId;
    }

    public int getDisplayRanking() {
        return displayRanking;
    }

    public void setDisplayRanking(int displayRanking) {
        this.displayRanking = displayRanking;
    }

    public void setIcon(String icon) {
        this.icon = icon;
    }

    public String getJumpType() {
        return jumpType;
    }

    public void setJumpType(String jumpType) {
        this.jumpType = jumpType;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setRankType(String rankType) {
        this.rankType = rankType;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    @Override
    public String getTitle() {
        return name;
    }

    @Override
    public String getImageUrl() {
        return icon;
    }

    /**
     * Copies the items into a new list typed as UnitItem, because a List<WellChosenItem> cannot be
     * returned as a List<UnitItem>. Adding to or removing from the result leaves the unit's own
     * list unchanged. Returns null, not an empty list, when no items were set.
     */
    public List<DynamicWellChosenUnitView.UnitItem> getItems() {
        if (items == null) return null;
        List<DynamicWellChosenUnitView.UnitItem> items = new ArrayList<>();
        items.addAll(this.items);
        return items;
    }

    public void setItems(List<WellChosenItem> item) {
        this.items = item;
    }

    /**
     * Returns null for a null array, and entries that are not objects are skipped. Missing keys
     * take org.json's defaults: 0 for ids and ranking, and an empty string for text fields.
     */
    public static List<WellChosenUnit> parseWellChosenUnits(JSONArray array) {
        if (array == null) return null;
        List<WellChosenUnit> units = new ArrayList<>();
        int n = array.length();
        for (int i = 0; i < n; i++) {
            JSONObject jOb = array.optJSONObject(i);
            if (jOb == null) continue;
            WellChosenUnit unit = new WellChosenUnit();
            unit.setActivityId(jOb.optLong("activity_id"));
            unit.setCircleId(jOb.optLong("circle_id"));
            unit.setDisplayRanking(jOb.optInt("display_ranking"));
            unit.setIcon(jOb.optString("icon"));
            unit.setJumpType(jOb.optString("jump_type"));
            unit.setName(jOb.optString("name"));
            unit.setRankType(jOb.optString("rank_type"));
            unit.setUrl(jOb.optString("url"));

            JSONArray items = jOb.optJSONArray("list");
            // units without a "list" array are not added
            if (items != null) {
                int m = items.length();
                List<WellChosenItem> itemList = new ArrayList<>();
                for (int j = 0; j < m; j++) {
                    JSONObject iOb = items.optJSONObject(j);
                    if (iOb == null) continue;
                    WellChosenItem item = new WellChosenItem();
                    item.setActivityId(iOb.optLong("activity_id"));
                    item.setCircleId(iOb.optLong("circle_id"));
                    item.setCircleListType(iOb.optString("circle_list_type"));
                    item.setJumpType(iOb.optString("jump_type"));
                    item.setLeftPic(iOb.optString("leftpic"));
                    item.setSubTitle(iOb.optString("sub_title"));
                    item.setTitle(iOb.optString("title"));
                    item.setUrl(iOb.optString("url"));
                    // Both values come from the parent unit and the raw loop index. Skipped
                    // entries therefore leave gaps: the entries [object, null, object] get
                    // positions 1 and 3.
                    item.setTop(unit.getDisplayRanking() == 1);
                    item.setPosition(j + 1);
                    itemList.add(item);
                }
                // A list with no object entries is not stored, so getItems returns null for that
                // unit, but the unit itself is still added.
                if (itemList.size() > 0) unit.setItems(itemList);
                units.add(unit);
            }
        }
        return units;
    }
}
