package com.zaltatro.ktv.android.common.widget.seekbar;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RatingBar;

/** The row of stars of a King PK level: as many stars as the level has, all lit. */
public class KtvRatingBar extends RatingBar {

    public KtvRatingBar(Context context) {
        super(context);
    }

    public KtvRatingBar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** Shows count stars, all of them lit. */
    public void setStarTotalCount(int count) {
        setNumStars(Math.max(count, 1));
        setRating(Math.max(count, 0));
    }
}
