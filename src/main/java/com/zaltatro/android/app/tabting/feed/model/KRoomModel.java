/*
 * Feed card that carries a list of KRoom players under a fixed title.
 */
package com.zaltatro.android.app.tabting.feed.model;

import com.zaltatro.dto.sing.event.DynamicKRoomPlayer;

import java.util.List;

/**
 * K房的item
 */
public class KRoomModel extends TabModel {
    public List<DynamicKRoomPlayer> players;

    @Override
    public String getTitle() {
        return "K房";
    }
}
