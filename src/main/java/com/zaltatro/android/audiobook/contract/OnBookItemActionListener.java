package com.zaltatro.android.audiobook.contract;

import android.view.View;

/** Hears a tap on a row of an audiobook's list (its chapters, its info items) at the given position. */
public interface OnBookItemActionListener {

    void onItemAction(View view, int position);
}
