package com.zaltatro.android.userCenter.guestpage;

import com.zaltatro.common.userCenter.GuestUserInfoEntity;

/**
 * The profile one load of the user page brought back; it may be shown and cached only when the
 * server answered it with success (status 1).
 */
public class GuestPageState {
    private GuestUserInfoEntity entity;

    public void setEntity(GuestUserInfoEntity entity) {
        this.entity = entity;
    }

    public GuestUserInfoEntity getEntity() {
        return entity;
    }

    public boolean isValid() {
        return entity != null && entity.getStatus() == 1;
    }
}
