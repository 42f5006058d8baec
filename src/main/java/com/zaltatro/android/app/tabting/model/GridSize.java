/*
 * Holds a mutable width and height pair in two public int fields.
 */
package com.zaltatro.android.app.tabting.model;

/**
 * Grid尺寸
 */
public class GridSize {

    public int width;
    public int height;

    public GridSize(int width, int height) {
        this.width = width;
        this.height = height;
    }

}
