package com.zaltatro.android.app.player.comment.topic;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.zaltatro.android.common.delegate.DelegateFragment;
import com.zaltatro.android.remix.R;

/**
 * The page where a topic post picks what it is about (a song, a playlist, a video), under the keyword
 * it was opened with ("topic_keyword").
 */
public class RelatedMediaPickerFragment extends DelegateFragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.screen_page_title, container, false);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        enableTitleDelegate();
        initDelegates();
        String title = getArguments() == null ? null : getArguments().getString("topic_keyword");
        if (TextUtils.isEmpty(title)) {
            getTitleDelegate().setTitle(R.string.nav_related_media);
        } else {
            getTitleDelegate().setTitle(title);
        }
    }
}
