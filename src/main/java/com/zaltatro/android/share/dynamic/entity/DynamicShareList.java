package com.zaltatro.android.share.dynamic.entity;

import java.util.ArrayList;
import java.util.List;

/** The dynamic share effects on offer, by id. */
public class DynamicShareList {

    /** One effect of the list. */
    public static class Item {
        private int id;
        private String name;

        public Item(int id, String name) {
            this.id = id;
            this.name = name;
        }

        public int getId() {
            return id;
        }

        public String getName() {
            return name;
        }
    }

    private final List<Item> items = new ArrayList<>();

    public void add(Item item) {
        items.add(item);
    }

    /** True when the list holds at least one effect. */
    public boolean isAvailable() {
        return !items.isEmpty();
    }

    /** The position of the effect with this id, or -1. */
    public int indexOf(int id) {
        for (int i = 0; i < items.size(); i++) {
            if (items.get(i).getId() == id) {
                return i;
            }
        }
        return -1;
    }

    public Item getItem(int position) {
        return items.get(position);
    }

    public int size() {
        return items.size();
    }
}
