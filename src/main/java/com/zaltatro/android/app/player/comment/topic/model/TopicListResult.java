/*
 * Holds one page of topic results: two separate TopicRecord lists, favorites and items, plus a
 * title, a paging cursor, a page number, a page size and a count, all filled through setters. Both
 * lists stay null until they are set. The getters hand back the stored list itself, so a caller's
 * changes to it show up here.
 */
package com.zaltatro.android.app.player.comment.topic.model;

import java.util.ArrayList;

public class TopicListResult {
    public String title;
    public String cursor;
    private ArrayList<TopicRecord> favorites;
    private ArrayList<TopicRecord> items;

    private int pageNum;
    private int pageSize;
    private int count;

    public int getPageNum() {
        return pageNum;
    }

    public void setPageNum(int pageNum) {
        this.pageNum = pageNum;
    }

    public int getPageSize() {
        return pageSize;
    }

    public void setPageSize(int pageSize) {
        this.pageSize = pageSize;
    }

    public void setCount(int count) {
        this.count = count;
    }

    public ArrayList<TopicRecord> getFavorites() {
        return favorites;
    }

    public void setFavorites(ArrayList<TopicRecord> favorites) {
        this.favorites = favorites;
    }

    public ArrayList<TopicRecord> getItems() {
        return items;
    }

    public void setItems(ArrayList<TopicRecord> items) {
        this.items = items;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getCursor() {
        return cursor;
    }

    public void setCursor(String cursor) {
        this.cursor = cursor;
    }
}
