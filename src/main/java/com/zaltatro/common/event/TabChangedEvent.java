package com.zaltatro.common.event;

/**
 * Posted when the listen page's swiping changes the shown tab; position is the tab now shown.
 * A tab that is left stops what it does while shown (its exposure count, say).
 */
public class TabChangedEvent {

    private final int position;

    public TabChangedEvent(int position) {
        this.position = position;
    }

    public int getPosition() {
        return position;
    }
}
