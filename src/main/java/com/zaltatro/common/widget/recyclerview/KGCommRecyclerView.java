package com.zaltatro.common.widget.recyclerview;

import android.content.Context;
import android.util.AttributeSet;

/** The KGRecyclerView of the common screens: same header and footer areas and item clicks. */
public class KGCommRecyclerView extends KGRecyclerView {

    public KGCommRecyclerView(Context context) {
        super(context);
    }

    public KGCommRecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public KGCommRecyclerView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }
}
