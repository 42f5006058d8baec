package com.zaltatro.android.mymusic.playlist.pclist;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.zaltatro.android.common.delegate.DelegateFragment;
import com.zaltatro.android.remix.R;

/**
 * The songs of the computer list, under the name of the computer chosen last ("key_last_pc_selected_name").
 */
public class PCDefaultListSongFragment extends DelegateFragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.screen_page_title, container, false);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        enableTitleDelegate();
        initDelegates();
        String title = getArguments() == null ? null : getArguments().getString("key_last_pc_selected_name");
        if (TextUtils.isEmpty(title)) {
            getTitleDelegate().setTitle(R.string.screens_pc_list);
        } else {
            getTitleDelegate().setTitle(title);
        }
    }
}
