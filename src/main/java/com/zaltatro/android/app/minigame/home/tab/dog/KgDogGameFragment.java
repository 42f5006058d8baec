package com.zaltatro.android.app.minigame.home.tab.dog;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.zaltatro.android.common.delegate.DelegateFragment;
import com.zaltatro.android.remix.R;

/**
 * The dog game's page, under its title ("title" when a web page names one).
 */
public class KgDogGameFragment extends DelegateFragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.screen_page_title, container, false);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        enableTitleDelegate();
        initDelegates();
        String title = getArguments() == null ? null : getArguments().getString("title");
        if (TextUtils.isEmpty(title)) {
            getTitleDelegate().setTitle(R.string.nav_dog_game);
        } else {
            getTitleDelegate().setTitle(title);
        }
    }
}
