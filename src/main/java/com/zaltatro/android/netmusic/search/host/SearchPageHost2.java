package com.zaltatro.android.netmusic.search.host;

import android.view.View;

/**
 * The clicked-row state of the search screen that the result pages share.
 */
public interface SearchPageHost2 {
    void hideLastClickedView();

    boolean isLastClickedViewVisible();

    void setMoreClickListener(View.OnClickListener listener);

    void setClickListener2(View.OnClickListener listener);
}
