/*
 * Adapts DynamicCircle objects into ListItem entries that also carry a position.
 */
package com.zaltatro.android.musiccircle.event;

import com.zaltatro.android.musiccircle.adapter2.ListItem;
import com.zaltatro.android.musiccircle.bean.DynamicCircle;

import java.util.ArrayList;
import java.util.List;

public class DynamicCircleItem implements ListItem {

    private int position;
    private DynamicCircle circle;

    public int getPosition() {
        return position;
    }

    public DynamicCircle getCircle() {
        return circle;
    }

    /**
     * Sets the fields directly, since the class declares no constructor of its own.
     */
    public static DynamicCircleItem of(int position, DynamicCircle circle) {
        DynamicCircleItem item = new DynamicCircleItem();
        item.position = position;
        item.circle = circle;
        return item;
    }

    /**
     * Always returns a new list, never null. A null or empty input gives an empty list and null
     * elements are dropped. Every item gets position 0: for example, [a, null, b] yields two
     * items, both at position 0.
     */
    public static List<DynamicCircleItem> fromCircles(List<DynamicCircle> list) {
        List<DynamicCircleItem> list1 = new ArrayList<>();
        if (list != null && list.size() >= 1) {
            for(DynamicCircle circle : list) {
                if (circle != null) {
                    list1.add(of(0, circle));
                }
            }
        }

        return list1;
    }
}
