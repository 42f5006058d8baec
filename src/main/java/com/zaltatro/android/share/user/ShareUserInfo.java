/*
 * Extends RoomUser with an index field and makes two instances equal when their numeric user ids
 * match, with hashCode derived from the user id through Arrays.hashCode.
 */
package com.zaltatro.android.share.user;

import com.zaltatro.common.userCenter.RoomUser;

import java.util.Arrays;

public class ShareUserInfo extends RoomUser{
    private int index;

    public int getIndex() {
        return index;
    }

    @Override
    public boolean equals(Object o) {
        if (o == null) return false;
        if (this == o) return true;
        return (o instanceof ShareUserInfo) && this.getUserIdNum() == ((ShareUserInfo) o).getUserIdNum();
    }

    @Override
    public int hashCode() {
        return Arrays.hashCode(new long[]{getUserId()});
    }
}
