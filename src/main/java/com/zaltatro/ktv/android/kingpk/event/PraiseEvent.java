/*
 * Carries a player id and praise flag that KingPkFriendAdapter uses to mark a friend as praised.
 */
package com.zaltatro.ktv.android.kingpk.event;

import com.zaltatro.ktv.android.common.event.BaseEntity;

public class PraiseEvent extends BaseEntity {

    public long playerId;
    public int praised;

    public PraiseEvent(long playerId, int praised) {
        this.playerId = playerId;
        this.praised = praised;
    }

}
