package com.zaltatro.android.app.player.comment.adapter.holder;

import android.widget.TextView;

/** The text line of an ad row. */
public class AdTextHolder {
    public TextView textView;
}
