package com.zaltatro.android.netmusic.search;

import com.zaltatro.android.app.player.domain.live.entity.AdItem;

import java.util.ArrayList;

/**
 * The result page that the singer presenter hands the loaded singer items to.
 */
public interface RequestPacket {

    /** Items for the song now playing are already left out; an empty list is never passed. */
    void updatePlayStates(ArrayList<AdItem> items);
}
