package com.zaltatro.android.app.tabting.follow.mine;

import android.os.Bundle;

/** Asks the mine tab, just switched to, to open what the bundle names. */
public class MineTabEvent {

    public final Bundle bundle;

    public MineTabEvent(Bundle bundle) {
        this.bundle = bundle;
    }
}
