package com.zaltatro.common.member;

import com.zaltatro.common.playcontrol.PlayControlMemberImpl;
import com.zaltatro.common.player.base.BasePlayerManager;

/**
 * A player manager's play-control member that also answers to a name: by default the manager's
 * class name, so a caller can tell which manager a member stands for.
 */
public class ManagerMember extends PlayControlMemberImpl {
    private final BasePlayerManager manager;

    public ManagerMember(BasePlayerManager manager) {
        super(manager);
        this.manager = manager;
    }

    public String getName() {
        return manager.getClass().getName();
    }

    /** Whether name is this member's name. */
    public boolean isMatch(String name) {
        return name != null && name.equals(getName());
    }
}
