package com.zaltatro.android.msgcenter;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.zaltatro.android.common.delegate.DelegateFragment;
import com.zaltatro.android.remix.R;

/**
 * The system messages of a kind ("msg_tag"), under the title "msg_title".
 */
public class MessageSystemFragment extends DelegateFragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.screen_page_title, container, false);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        enableTitleDelegate();
        initDelegates();
        String title = getArguments() == null ? null : getArguments().getString("msg_title");
        if (TextUtils.isEmpty(title)) {
            getTitleDelegate().setTitle(R.string.screens_message_system);
        } else {
            getTitleDelegate().setTitle(title);
        }
    }
}
