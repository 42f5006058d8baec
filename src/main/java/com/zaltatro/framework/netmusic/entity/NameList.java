package com.zaltatro.framework.netmusic.entity;

import java.util.ArrayList;
import java.util.List;

/**
 * A row of related search words in the all-results search list (row type 12).
 */
public class NameList implements ItemType {
    private List<String> names = new ArrayList<>();

    @Override
    public int getItemType() {
        return 12;
    }

    public List<String> getNames() {
        return names;
    }

    public void setNames(List<String> names) {
        this.names = names != null ? names : new ArrayList<String>();
    }
}
