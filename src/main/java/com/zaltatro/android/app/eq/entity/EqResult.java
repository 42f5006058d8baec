package com.zaltatro.android.app.eq.entity;

import java.util.ArrayList;
import java.util.List;

/**
 * A page of a user's shared sound effects as the effect service answers it: status 1 for a good
 * answer, the total the list holds, this page's items, and the answer's JSON (kept to cache it).
 */
public class EqResult {
    private int status;
    private int total;
    private List<ViperItem> items = new ArrayList<ViperItem>();
    private String json;

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public int getTotal() {
        return total;
    }

    public void setTotal(int total) {
        this.total = total;
    }

    public List<ViperItem> getItems() {
        return items;
    }

    /** The same items, as the singer page's effect section reads them. */
    public List<ViperItem> getViperItems() {
        return items;
    }

    public void setItems(List<ViperItem> items) {
        this.items = items;
    }

    public String getJson() {
        return json;
    }

    public void setJson(String json) {
        this.json = json;
    }
}
