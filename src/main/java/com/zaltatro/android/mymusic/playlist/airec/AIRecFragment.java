package com.zaltatro.android.mymusic.playlist.airec;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.zaltatro.android.common.delegate.DelegateFragment;
import com.zaltatro.android.remix.R;

/**
 * The songs recommended for a list ("ai_rec_playlist_id"), under the list's name "ai_rec_playlist_name".
 */
public class AIRecFragment extends DelegateFragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.screen_page_title, container, false);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        enableTitleDelegate();
        initDelegates();
        String title = getArguments() == null ? null : getArguments().getString("ai_rec_playlist_name");
        if (TextUtils.isEmpty(title)) {
            getTitleDelegate().setTitle(R.string.screens_ai_rec);
        } else {
            getTitleDelegate().setTitle(title);
        }
    }
}
