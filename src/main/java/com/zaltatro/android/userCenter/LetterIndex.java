package com.zaltatro.android.userCenter;

import com.zaltatro.common.userCenter.RoomUser;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * A friend list sorted by sort key, with the position of the first user under each letter, for
 * the letter bar beside the list.
 */
public class LetterIndex {
    private ArrayList<RoomUser> items = new ArrayList<>();
    private HashMap<String, Integer> positionMap = new HashMap<>();

    public ArrayList<RoomUser> getItems() {
        return items;
    }

    public void setItems(ArrayList<RoomUser> items) {
        this.items = items;
    }

    /** Letter to the position of its first user. */
    public HashMap<String, Integer> getPositionMap() {
        return positionMap;
    }

    public void setPositionMap(HashMap<String, Integer> positionMap) {
        this.positionMap = positionMap;
    }
}
