package com.zaltatro.android.audiobook.detail.comment;

import android.os.Bundle;
import android.view.View;

import com.zaltatro.android.app.player.comment.EmbeddedCommentListFragment;
import com.zaltatro.android.audiobook.contract.BookDetailContract;
import com.zaltatro.android.audiobook.detail.base.SubFragmentCallback;

/**
 * The comment tab of the long-audio detail page: the album's comments as a list embedded in the
 * page. The count the list loads goes to the page, which shows it in the tab's title.
 */
public class DetailBookCommentFragment extends EmbeddedCommentListFragment
        implements SubFragmentCallback<Object>, BookDetailContract.BookDetailView {

    private BookDetailContract.BookDetailCallback pageCallback;
    private int tabIndex = -1;
    private boolean viewCreated;

    @Override
    public void setCallback(BookDetailContract.BookDetailCallback callback) {
        pageCallback = callback;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        viewCreated = true;
    }

    @Override
    public void onDestroyView() {
        viewCreated = false;
        super.onDestroyView();
    }

    @Override
    public boolean isViewCreated() {
        return viewCreated;
    }

    @Override
    public void setTabIndex(int index) {
        tabIndex = index;
    }

    @Override
    public void onTabChanged(int position) {
    }

    @Override
    public void onVisibleChanged(boolean visible) {
    }

    @Override
    public boolean isLoadingEnabled() {
        return false;
    }

    @Override
    public void onPageShown() {
    }

    @Override
    public void onPageHidden() {
    }

    /** The list loads its comments from its arguments, so the album's data changes nothing here. */
    @Override
    public void onParentDataReady(Object data) {
    }

    /** The title is the page's: the loaded count goes to its comment tab. */
    @Override
    public void updateTitle() {
        super.updateTitle();
        if (pageCallback != null) {
            pageCallback.onCommentCountChanged(commentCount);
        }
    }

    @Override
    public void onSkinAllChanged() {
        super.onSkinAllChanged();
    }
}
