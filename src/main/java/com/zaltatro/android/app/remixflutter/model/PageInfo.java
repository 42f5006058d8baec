/*
 * Carries one page of map-shaped items with its page index, cursor string and page size, all set
 * by the one constructor and left public and mutable.
 */
package com.zaltatro.android.app.remixflutter.model;

import java.util.ArrayList;
import java.util.HashMap;

public class PageInfo {
    public ArrayList<HashMap<String, Object>> items;
    public int pageIndex;
    public String cursor;
    public int pageSize;

    public PageInfo(ArrayList<HashMap<String, Object>> items, int pageIndex, String cursor, int pageSize) {
        this.items = items;
        this.pageIndex = pageIndex;
        this.cursor = cursor;
        this.pageSize = pageSize;
    }
}
