package com.zaltatro.android.common.widget;

import android.view.View;

/**
 * The heart (favourite) button of a song row: a click, and the favourite state the tap gave the
 * row's item (its tag).
 */
public interface TagClickListener extends View.OnClickListener {
    void onTagClick(View view, Object tag, boolean fav);
}
