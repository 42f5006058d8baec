package com.zaltatro.common.playcontrol;

import com.zaltatro.common.player.base.BasePlayerManager;
import com.zaltatro.framework.service.ipc.core.playback.control.PlayControlMember;

/**
 * The play-control member of a player manager: its id is the manager's controller id, and a
 * stop request pauses the manager (BasePlayerManager.askStop).
 */
public class PlayControlMemberImpl extends PlayControlMember {
    private final BasePlayerManager manager;

    public PlayControlMemberImpl(BasePlayerManager manager) {
        super(manager);
        this.manager = manager;
    }

    @Override
    public int getId() {
        return manager.getControllerId();
    }
}
