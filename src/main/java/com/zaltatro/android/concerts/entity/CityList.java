package com.zaltatro.android.concerts.entity;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;

/**
 * The concert cities in list order, letter headers included, with the row at which each letter's
 * section starts (for the side index).
 */
public class CityList {

    private final ArrayList<CityEntry> items = new ArrayList<>();
    private final LinkedHashMap<String, Integer> indexMap = new LinkedHashMap<>();

    public CityList(List<CityEntry> entries) {
        if (entries == null) {
            return;
        }
        for (CityEntry entry : entries) {
            String letter = String.valueOf(entry.getLetter());
            if (!indexMap.containsKey(letter)) {
                indexMap.put(letter, items.size());
            }
            items.add(entry);
        }
    }

    public List<CityEntry> getItems() {
        return items;
    }

    public LinkedHashMap<String, Integer> getIndexMap() {
        return indexMap;
    }
}
