package com.zaltatro.ktv.android.dynamic.delegate;

/** Runs once the user is logged in: the unit's opus opens on its play page with gifting started. */
class GiftLoginCallback implements Runnable {
    final DynamicOpusActionUnit unit;

    GiftLoginCallback(DynamicOpusActionUnit unit) {
        this.unit = unit;
    }

    @Override
    public void run() {
        unit.playOpus();
    }
}
