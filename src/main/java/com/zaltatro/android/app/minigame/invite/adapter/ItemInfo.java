package com.zaltatro.android.app.minigame.invite.adapter;

import android.view.View;
import android.widget.TextView;

/**
 * A section header of the invite lists: the row is a text view that shows the section's title.
 */
public class ItemInfo extends ItemViewHolder<String> {

    public ItemInfo(View itemView) {
        super(itemView);
    }

    @Override
    public void bind(String title) {
        ((TextView) itemView).setText(title);
    }
}
