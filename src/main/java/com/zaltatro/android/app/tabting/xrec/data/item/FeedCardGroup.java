/*
 * Pairs a list of special items with an expanded flag. Both are plain fields behind accessors, and
 * no default list exists, so getCards returns null until setCards is called.
 */
package com.zaltatro.android.app.tabting.xrec.data.item;

import com.zaltatro.android.netmusic.discovery.CategorySpecialResult;

import java.util.List;

public class FeedCardGroup {
    private boolean expanded;
    private List<CategorySpecialResult.SpecialItem> cards;

    public void setExpanded(boolean expanded) {
        this.expanded = expanded;
    }

    public boolean isExpanded() {
        return expanded;
    }

    public void setCards(List<CategorySpecialResult.SpecialItem> cards) {
        this.cards = cards;
    }

    public List<CategorySpecialResult.SpecialItem> getCards() {
        return cards;
    }
}
