/*
 * Looks up a comment header row's title text and content container from the given view once and
 * keeps them in public fields for reuse.
 */
package com.zaltatro.android.musiccircle.adapter2;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zaltatro.android.remix.R;

public class CommentHeaderViewHolder {
    public TextView titleView;
    public LinearLayout contentLayout;

    public CommentHeaderViewHolder(View view) {
        titleView = (TextView) view.findViewById(R.id.fkh);
        contentLayout = (LinearLayout) view.findViewById(R.id.c75);

    }

}
