package com.zaltatro.android.aiRead.detailpage;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ScrollView;
import android.widget.TextView;

import com.zaltatro.android.common.delegate.DelegateFragment;
import com.zaltatro.common.utils.DisplayUtils;

/** The intro tab of an AI radio's page: the radio's introduction. */
public class AIRadioIntroFragment extends DelegateFragment implements AIRadioTabFragment {

    private AIRadioDetail dataModel;
    private ScrollView scrollView;
    private TextView introView;
    private int tabIndex;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        scrollView = new ScrollView(inflater.getContext());
        introView = new TextView(inflater.getContext());
        int padding = DisplayUtils.dp2px(15);
        introView.setPadding(padding, padding, padding, padding);
        scrollView.addView(introView);
        bindIntro();
        return scrollView;
    }

    private void bindIntro() {
        if (introView != null && dataModel != null) {
            introView.setText(dataModel.getIntro());
        }
    }

    @Override
    public void setTabIndex(int index) {
        tabIndex = index;
    }

    @Override
    public void setDataModel(AIRadioDetail dataModel) {
        this.dataModel = dataModel;
        bindIntro();
    }

    @Override
    public void onDataChanged(AIRadioDetail dataModel) {
        setDataModel(dataModel);
    }

    @Override
    public void scrollToTop() {
        if (scrollView != null) {
            scrollView.scrollTo(0, 0);
        }
    }

    @Override
    public void onTabChanged(int position) {
    }

    @Override
    public View getScrollableView() {
        return scrollView;
    }
}
