package com.zaltatro.android.audiobook.detail;

import android.view.View;

/** The line of what was listened to last (type 7): its title and subtitle. */
public class HistoryItemHolder extends ProgramInfoHolder {

    public HistoryItemHolder(View itemView) {
        super(itemView);
    }
}
