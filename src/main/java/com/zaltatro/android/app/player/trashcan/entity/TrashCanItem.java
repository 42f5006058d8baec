package com.zaltatro.android.app.player.trashcan.entity;

import com.zaltatro.android.app.player.trashcan.adapter.TrashCanListItem;

import java.io.Serializable;

/**
 * An entry of the trash can: shown with view type 297, stored inside TrashCanData.
 */
public class TrashCanItem extends TrashCanListItem implements Serializable {

    private String title;
    private String subtitle;

    public TrashCanItem(String title, String subtitle) {
        super(297);
        this.title = title;
        this.subtitle = subtitle;
    }

    public String getTitle() {
        return title;
    }

    public String getSubtitle() {
        return subtitle;
    }
}
