/*
 * Shows the "我的好友" screen that hosts ShareFriendListFragment in its container. It reuses the
 * fragment found under its tag when the activity is recreated, and otherwise adds a new one. Each
 * time it copies the launching intent's extras into the fragment's arguments before committing the
 * transaction.
 */
package com.zaltatro.android.userCenter;

import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;

import com.zaltatro.android.app.swipeback.KGSwipeBackActivity;
import com.zaltatro.android.remix.R;
import com.zaltatro.common.base.FragmentId;

/**
 * 分享给好友时的好友列表界面
 */
@FragmentId(value = 135402888)
public class ShareFriendListActivity extends KGSwipeBackActivity {

    private ShareFriendListFragment fragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.cdy);
        enableTitleDelegate();
        initDelegates();
        getTitleDelegate().setTitle((CharSequence) "我的好友");
        getTitleDelegate().setRightButtonVisible(false);
        getTitleDelegate().setMenuVisible(false);


        FragmentManager manager = getSupportFragmentManager();
        FragmentTransaction transaction = manager.beginTransaction();
        // A fragment restored under this tag is reused rather than added again, so recreation
        // never stacks two copies.
        fragment = (ShareFriendListFragment) manager.findFragmentByTag("SHARE_FRIEND_FRAGMENT_TAG");

        if (fragment == null) {
            fragment = new ShareFriendListFragment();
            Bundle args = new Bundle();
            fragment.setArguments(args);
            transaction.add(R.id.ly1, fragment, "SHARE_FRIEND_FRAGMENT_TAG");
        }
        fragment.setFragmentFirstStartInvoked();
        // Extras are merged into existing arguments, so both a new and a restored fragment see the
        // current intent's values.
        if (getIntent() != null && getIntent().getExtras() != null) {
            fragment.getArguments().putAll(getIntent().getExtras());
        }
        // Committing with state loss allowed avoids an exception if the state has already been
        // saved.
        transaction.commitAllowingStateLoss();
    }
}
