/*
 * Event that hands one BaseKeyEntity to its receivers, fixed at construction.
 */
package com.zaltatro.common.fxdialog.event;

import com.zaltatro.common.entity.base.BaseKeyEntity;

public class FollowEntityEvent {
    private final BaseKeyEntity entity;

    public FollowEntityEvent(BaseKeyEntity entity) {
        this.entity = entity;
    }

    public BaseKeyEntity getEntity() {
        return entity;
    }
}
