package com.zaltatro.android.app.player.domain.menu.stat;

import android.content.Context;

import com.zaltatro.common.statistics.core.task.TraceTask;

/** The trace of the player's singer-photo menu: an avatar search or a chorus singer's selection. */
public class AvatarTraceTask extends TraceTask {

    public AvatarTraceTask(Context context) {
        super(context);
    }
}
