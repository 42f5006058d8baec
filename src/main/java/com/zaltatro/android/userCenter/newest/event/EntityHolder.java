/*
 * Event payload that wraps one AchievementEntity in a public field, which subscribers can read or
 * replace.
 */
package com.zaltatro.android.userCenter.newest.event;

import com.zaltatro.android.userCenter.newest.entity.AchievementEntity;

public class EntityHolder {
    public AchievementEntity entity;

    public EntityHolder(AchievementEntity entity) {
        this.entity = entity;
    }
}
