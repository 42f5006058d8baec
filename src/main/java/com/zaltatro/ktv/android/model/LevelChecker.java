/*
 * Wraps a user level info; isUpgraded is true only when it is non-null and its upLevel equals 1.
 */
package com.zaltatro.ktv.android.model;

import com.zaltatro.dto.sing.player.UserLevelInfo;

public class LevelChecker {
    public UserLevelInfo userLevel;

    public boolean isUpgraded() {
        return this.userLevel != null && this.userLevel.upLevel == 1;
    }
}
