package com.zaltatro.android.app.player.rightpage.card;

import java.util.List;

/**
 * A card of the player's right page as the card adapter feeds it: the items it shows (with the
 * count, or position, the adapter gives), emptying it, and resetting its exposure report so it is
 * reported again. The cards take the items under one of three names (setItems, setData, bind) and
 * are emptied under one of three (clear, clearCard, unbind); each name hands on to the next, so a
 * card overrides the one it uses.
 */
public interface CardRefreshable<T> {

    default void setItems(List<T> items, int count) {
        setData(items, count);
    }

    default void setData(List<T> items, int count) {
        bind(items, count);
    }

    default void bind(List<T> items, int count) {
    }

    default void clear() {
        clearCard();
    }

    default void clearCard() {
        unbind();
    }

    default void unbind() {
    }

    /** Whether the card's exposure was reported; false lets it report again. */
    void setExposureReported(boolean reported);
}
