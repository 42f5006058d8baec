/*
 * Wraps one int size, fixed at construction since no setter exists.
 */
package com.zaltatro.android.app.player.domain.menu.font.entity;

/**
 * 字体
 */
public class FontSize {

    private int size;

    public FontSize(int size) {
        this.size = size;
    }

    public int getSize() {
        return size;
    }
}
