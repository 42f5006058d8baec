package com.zaltatro.android.app.personalfm.exclusive.recommendsetting;

import android.support.v7.widget.LinearLayoutManager;

import com.zaltatro.android.common.delegate.DelegateFragment;
import com.zaltatro.common.widget.recyclerview.KGRecyclerView;

/**
 * Base of the pages of the recommendation settings and of the black-list manager: each shows one
 * list that the host can put into and take out of edit mode.
 */
public class RecommendSettingChildBaseFragment extends DelegateFragment {

    /** The page's list. */
    protected KGRecyclerView needCurPlaying;

    protected LinearLayoutManager layoutManager;

    /** Puts the page's list into edit mode; pages with an edit mode override it. */
    public void turnToEditMode() {
    }

    /** Takes the page's list out of edit mode; the host calls it when the user leaves the page. */
    public void exitEditMode() {
    }
}
