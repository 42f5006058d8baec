package com.zaltatro.android.audiobook.detail;

import android.view.View;

/** A note on the program's updates (types 3 and 6): its title and subtitle. */
public class UpdateItemHolder extends ProgramInfoHolder {

    public UpdateItemHolder(View itemView) {
        super(itemView);
    }
}
