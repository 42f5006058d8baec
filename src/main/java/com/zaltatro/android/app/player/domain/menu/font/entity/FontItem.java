/*
 * Carries one font entry's six values, each passed to the constructor once and only read back
 * through getters, since the class has no setters.
 */
package com.zaltatro.android.app.player.domain.menu.font.entity;

/**
 * 字样对象
 */
public class FontItem {
    private int fontId;//字样Id
    private String name;//字样名称
    private String path;//字样路径
    private int offsetX;//x方向偏移
    private int offsetY;//y方向偏移
    private int order;//字样展示顺序

    /**
     * Stores every argument as given, with no null check on name or path and no range check on
     * offsets or order.
     */
    public FontItem(int fontId, String name, String path, int offsetX, int offsetY, int order) {
        this.fontId = fontId;
        this.name = name;
        this.path = path;
        this.offsetX = offsetX;
        this.offsetY = offsetY;
        this.order = order;
    }

    public int getFontId() {
        return fontId;
    }

    public String getName() {
        return name;
    }

    public String getPath() {
        return path;
    }

    public int getOffsetX() {
        return offsetX;
    }

    public int getOffsetY() {
        return offsetY;
    }

    public int getOrder() {
        return order;
    }
}
