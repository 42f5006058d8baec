package com.zaltatro.android.netmusic.search.view;

import android.view.View;
import android.widget.TextView;

/**
 * The views and state of a search result page that its feedback banner works on.
 */
public interface SearchPageView {

    /** The feedback banner's container (it holds the description, close and web-entry views). */
    View getContentView();

    /** The view the bottom margin goes on while the correction row shows. */
    View getAnchorView();

    /** The hint view that opens the built-in feedback page. */
    TextView getHintView();

    /** Whether the correction row (the empty-result tip) is showing. */
    boolean shouldShowCorrection();

    /** The result count handed to the feedback page. */
    int getTotalCount();

    void setLoadingState(boolean loading);
}
