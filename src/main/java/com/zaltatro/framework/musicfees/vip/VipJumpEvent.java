package com.zaltatro.framework.musicfees.vip;

import android.content.Context;
import android.content.Intent;

/** Asks the screen host to open the VIP page: the context to open it from and its intent. */
public class VipJumpEvent {
    private final Context context;
    private final Intent intent;

    public VipJumpEvent(Context context, Intent intent) {
        this.context = context;
        this.intent = intent;
    }

    public Context getContext() {
        return context;
    }

    public Intent getIntent() {
        return intent;
    }
}
