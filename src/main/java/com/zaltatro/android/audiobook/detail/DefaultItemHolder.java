package com.zaltatro.android.audiobook.detail;

import android.view.View;

/** A row of a type the list does not know: its title alone. */
public class DefaultItemHolder extends ProgramInfoHolder {

    public DefaultItemHolder(View itemView) {
        super(itemView);
    }
}
