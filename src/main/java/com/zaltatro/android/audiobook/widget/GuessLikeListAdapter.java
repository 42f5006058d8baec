/*
 * Wraps one guess-you-like entry in an album item that starts expanded. Its navigation item comes
 * from the album id, a reason string and the entry's own data index.
 */
package com.zaltatro.android.audiobook.widget;

import com.zaltatro.android.audiobook.AbstractAlbumItem;
import com.zaltatro.android.audiobook.entity.AudioGuessItemLikeData;
import com.zaltatro.android.audiobook.mainv2.navigation.ItemProvider;
import com.zaltatro.android.audiobook.mainv2.navigation.NavItem;

public class GuessLikeListAdapter extends AbstractAlbumItem<AudioGuessItemLikeData> implements ItemProvider {
    /**
     * Starts as an empty string, so getItem passes null only if setReason was given null.
     */
    private String reason = "";

    public GuessLikeListAdapter(AudioGuessItemLikeData value) {
        setValue(value);
        setExpanded(true);
    }

    @Override
    public NavItem getItem() {
        return new NavItem(getValue().getAlbum_id(), getReason(), getIndex());
    }

    public void setReason(String reason) {
        this.reason = reason;
    }

    public String getReason() {
        return reason;
    }

    public int getIndex() {
        if (getValue() != null) {
            return getValue().getDataIndex();
        }
        return 1;
    }
}
