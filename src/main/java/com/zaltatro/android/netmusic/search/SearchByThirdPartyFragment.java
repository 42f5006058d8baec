package com.zaltatro.android.netmusic.search;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.zaltatro.android.common.delegate.DelegateFragment;
import com.zaltatro.android.remix.R;

/** The third-party results of a search, opened from the song results' entry with the keyword ("key_word"). */
public class SearchByThirdPartyFragment extends DelegateFragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.screen_page_title, container, false);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        enableTitleDelegate();
        initDelegates();
        String keyword = getArguments() == null ? null : getArguments().getString("key_word");
        getTitleDelegate().setTitle(keyword == null ? "" : keyword);
    }
}
