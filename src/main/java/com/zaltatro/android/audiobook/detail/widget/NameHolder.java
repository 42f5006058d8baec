/*
 * Wraps a single string name that is set through the constructor.
 */
package com.zaltatro.android.audiobook.detail.widget;

/**
 * 字符串包装类
 */
public class NameHolder {
    private String name;

    public NameHolder(String name) {
        this.name = name;
    }
}
