/*
 * Wraps one mutable int position in a public field.
 */
package com.zaltatro.android.app.tabting.model;

/**
 * Pager指标
 */
public class PageIndex {

    public int position;

    public PageIndex(int position) {
        this.position = position;
    }

}
