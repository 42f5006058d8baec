/*
 * Carries a tag and a list of DynamicStateEntity objects set at construction. getStates returns
 * the stored list reference itself.
 */
package com.zaltatro.android.musiccircle.event;

import com.zaltatro.android.musiccircle.bean.DynamicStateEntity;

import java.util.ArrayList;

public class DynamicStateListHolder {

    private String tag;
    private ArrayList<DynamicStateEntity> states;

    public DynamicStateListHolder(String tag, ArrayList<DynamicStateEntity> states) {
        this.states = states;
        this.tag = tag;
    }

    public ArrayList<DynamicStateEntity> getStates() {
        return states;
    }
}
