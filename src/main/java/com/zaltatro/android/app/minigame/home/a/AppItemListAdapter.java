/*
 * Serves a fixed list of AppItem entries by index and inflates the card layout that GameCardHolder
 * wraps; count and lookups read the list given to the constructor.
 */
package com.zaltatro.android.app.minigame.home.a;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.zaltatro.android.app.minigame.entity.AppItem;
import com.zaltatro.android.app.minigame.home.b.GameCardHolder;
import com.zaltatro.android.remix.R;

import java.util.List;

public class AppItemListAdapter {
    private List<AppItem> items;

    public AppItemListAdapter(List<AppItem> items) {
        this.items = items;
    }

    public AppItem getItem(int position) {
        // Any index outside 0 to size minus one returns null instead of throwing.
        return position >= 0 && position < items.size() ? items.get(position) : null;
    }

    public GameCardHolder createViewHolder(ViewGroup parent, int position) {
        // The position is unused; each call inflates a fresh layout without attaching it to the
        // parent.
        View root = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.bzz, parent, false);
        return new GameCardHolder(root);
    }

    public int getCount() {
        return items.size();
    }
}
