/*
 * Plain holder pairing a label with whether it is selected; both fields are public and mutable.
 */
package com.zaltatro.android.app.miniapp.home.model;

public class ToggleItem {

    public String label;
    public boolean selected;

    public ToggleItem(String label, boolean selected) {
        this.label = label;
        this.selected = selected;
    }
}
