/*
 * Public, mutable pair of a label name and its selected flag.
 */
package com.zaltatro.android.msgcenter.model;

public class LabelFlag {
    public String name;
    public boolean selected;

    public LabelFlag(String name, boolean selected) {
        this.name = name;
        this.selected = selected;
    }
}
