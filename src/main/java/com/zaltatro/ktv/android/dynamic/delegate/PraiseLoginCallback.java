package com.zaltatro.ktv.android.dynamic.delegate;

/** Runs once the user is logged in: the unit's row is praised (or its praise taken back). */
class PraiseLoginCallback implements Runnable {
    final DynamicOpusActionUnit unit;

    PraiseLoginCallback(DynamicOpusActionUnit unit) {
        this.unit = unit;
    }

    @Override
    public void run() {
        unit.onPraiseClick();
    }
}
