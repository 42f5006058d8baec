/*
 * Base for the "my radio" fragments. While a view exists, it listens for login, logout and
 * program-download-complete broadcasts and routes each one to an overridable hook. The receiver is
 * registered in onViewCreated and unregistered in onDestroyView, so the hooks fire only between
 * those two calls. The hooks onUserLoginSuccess, onUserLogout and onDownloadComplete do nothing
 * unless a subclass overrides them. onRetry replays waitForFragmentFirstStart, and setSelected
 * records whether this page is the chosen one.
 */
package com.zaltatro.android.audiobook.asset;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.app.FragmentCompat;
import android.view.View;

import com.zaltatro.android.audiobook.contract.ViewContract;
import com.zaltatro.android.common.delegate.DelegateFragment;
import com.zaltatro.common.broadcast.BroadcastHelper;
import com.zaltatro.common.utils.DebugLog;
import com.zaltatro.ktv.android.common.widget.ScrollableHelper;

/**
 * 我的电台相关多个fragment的统一基类
 */
public abstract class BaseMineRadioFragment extends DelegateFragment implements ViewContract.RetryView, ScrollableHelper.ScrollableContainer {
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setInvokeFragmentFirstStartBySelf();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Runs after super, so the view exists before any broadcast can reach a hook; each
        // onViewCreated registers once, matched by the unregister in onDestroyView.
        initReceiver();
    }

    //------------------------------------- 状态广播接收器 --------------------------------------

    private void initReceiver() {
        registerStateReceiver();
    }

    private void registerStateReceiver() {
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("com.zaltatro.android.user_login_success");
        intentFilter.addAction("com.zaltatro.android.user_logout");
        intentFilter.addAction("com.zaltatro.android.action.download_program_complete");
        BroadcastHelper.register(stateReceiver, intentFilter);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // The field is final and built while the object is constructed, so this check passes in
        // practice; the unregister pairs with the registration made in onViewCreated.
        if (stateReceiver != null) {
            BroadcastHelper.unregister(stateReceiver);
        }
    }

    /**
     * The action must equal one of the three registered strings exactly, and any other action is
     * ignored; the login hook always receives finish as false.
     */
    private final BroadcastReceiver stateReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (DebugLog.isEnabled) {
                DebugLog.print(FragmentCompat.TAG, "onReceive:" + action);
            }
            if ("com.zaltatro.android.user_login_success".equals(action)) {
                onUserLoginSuccess(false, intent);
            } else if ("com.zaltatro.android.user_logout".equals(action)) {
                onUserLogout();
            } else if ("com.zaltatro.android.action.download_program_complete".equals(action)) {
                onDownloadComplete();
            }
        }
    };

    /**
     * Default no-op; an overriding subclass receives the login broadcast's intent.
     */
    public void onUserLoginSuccess(boolean finish, Intent intent) {

    }

    protected void onDownloadComplete() {

    }

    public void onUserLogout() {

    }

    @Override
    public void onRetry() {
        waitForFragmentFirstStart();
    }


    protected void onRefreshData() {

    }


    // whether this page is the currently selected one
    protected boolean selected = false;

    public void setSelected(Object object) {
        // Compares references, so every page can receive the same call and only the page that is
        // the passed object becomes selected.
        selected = object == this;
    }
    //------------------------------------------------------------------------------------------
}
