/*
 * Mutable tab indicator state; each constructor sets only index or selected, and priority starts
 * at 1.
 */
package com.zaltatro.android.app.navigation.minetab;

public class TabIndicatorState {
    public int priority = 1;
    public int index;
    public boolean selected;

    public TabIndicatorState(int index) {
        this.index = index;
    }

    public TabIndicatorState(boolean selected) {
        this.selected = selected;
    }
}
