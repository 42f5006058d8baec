package com.zaltatro.android.app.topic;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.zaltatro.android.common.delegate.DelegateFragment;
import com.zaltatro.android.remix.R;

/**
 * A topic's page with its comments, under the topic itself ("topic_keyWord").
 */
public class TopicMainFragment extends DelegateFragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.screen_page_title, container, false);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        enableTitleDelegate();
        initDelegates();
        String title = getArguments() == null ? null : getArguments().getString("topic_keyWord");
        if (TextUtils.isEmpty(title)) {
            getTitleDelegate().setTitle(R.string.nav_topic);
        } else {
            getTitleDelegate().setTitle(title);
        }
    }
}
