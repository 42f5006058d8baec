package com.zaltatro.android.netmusic.discovery.flow.widget;

import android.content.Context;
import android.util.AttributeSet;

import com.zaltatro.android.netmusic.bills.special.superior.widget.FollowTextView;

/**
 * The follow button of the flow's user card: the white follow button that keeps its colours
 * whatever the skin, as the playlist header shows it.
 */
public class FollowNoSkinTextView extends FollowTextView {

    public FollowNoSkinTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public FollowNoSkinTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}
