package com.zaltatro.android.aiRead.detailpage;

import android.view.View;

import com.zaltatro.android.app.player.comment.EmbeddedCommentListFragment;

/** The comment tab of an AI radio's page: the radio's comments, as the arguments the page gives name them. */
public class AIRadioCmtListFragment extends EmbeddedCommentListFragment implements AIRadioTabFragment {

    private AIRadioDetail dataModel;
    private int tabIndex;

    @Override
    public void setTabIndex(int index) {
        tabIndex = index;
    }

    @Override
    public void setDataModel(AIRadioDetail dataModel) {
        this.dataModel = dataModel;
    }

    @Override
    public void onDataChanged(AIRadioDetail dataModel) {
        this.dataModel = dataModel;
    }

    @Override
    public void scrollToTop() {
        if (getListView() != null) {
            getListView().setSelection(0);
        }
    }

    @Override
    public void onTabChanged(int position) {
    }

    @Override
    public View getScrollableView() {
        return getListView();
    }
}
