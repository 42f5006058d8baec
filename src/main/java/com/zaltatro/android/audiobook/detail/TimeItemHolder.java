package com.zaltatro.android.audiobook.detail;

import android.view.View;

/** The heading of the chapters updated at one time (type 1): the time the item names. */
public class TimeItemHolder extends ProgramInfoHolder {

    public TimeItemHolder(View itemView) {
        super(itemView);
    }
}
