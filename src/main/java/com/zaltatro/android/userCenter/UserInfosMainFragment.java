package com.zaltatro.android.userCenter;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.zaltatro.android.common.delegate.DelegateFragment;
import com.zaltatro.android.remix.R;

/**
 * A user's information page; its callers say where it was opened from (KEY_SOURCE_TYPE, KEY_SOURCE), whose it is and whether it may be edited.
 */
public class UserInfosMainFragment extends DelegateFragment {

    public static final String KEY_SOURCE_TYPE = "key_source_type";
    public static final String KEY_SOURCE = "key_source";
    public static final String KEY_PAGE_TYPE = "key_page_type";
    public static final String KEY_FOLLOWED_OR_FRIEND = "key_followed_or_friend";
    public static final String ARG_EDITABLE = "arg_editable";
    public static final String ARG_USER_TYPE = "arg_user_type";

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.screen_page_title, container, false);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        enableTitleDelegate();
        initDelegates();
        getTitleDelegate().setTitle(R.string.screens_user_infos);
    }
}
