package com.zaltatro.fanxing.category.entity;

import java.io.Serializable;

/** The width:height ratio in which a room's cover is laid out (e.g. 1:1, 16:9). */
public class RoomScale implements Serializable {
    private int width;
    private int height;

    public RoomScale(int width, int height) {
        this.width = width;
        this.height = height;
    }

    public int getWidth() {
        return width;
    }

    public void setWidth(int width) {
        this.width = width;
    }

    public int getHeight() {
        return height;
    }

    public void setHeight(int height) {
        this.height = height;
    }
}
