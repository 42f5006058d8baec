/*
 * Hosts the MV payment web page by placing a MvPayWebFragment in the fragment container. After a
 * recreation it reuses the fragment the manager restored rather than adding a second copy. The
 * fragment gets a back-reference to this activity. When the launching intent has extras, the
 * fragment also gets those extras plus two flags as its arguments, and the status bar is made
 * translucent. Back presses are offered to the fragment first, and the progress dialog is closed
 * whenever the activity pauses.
 */
package com.zaltatro.framework.musicfees.mvfee.pay;

import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import com.zaltatro.android.common.delegate.DelegateActivity;
import com.zaltatro.android.remix.R;
import com.zaltatro.common.base.FragmentId;

/**
 * 支付web activity
 */
@FragmentId(id = 447921347)
public class MvPayWebActivity extends DelegateActivity {

    private MvPayWebFragment webFragment;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.bka);
        initFragment();
    }

    /**
     * 初始化网页fragment
     */
    private void initFragment() {
        // After a configuration change or a restore, the fragment manager has already re-attached
        // the fragment, so it is reused and only re-pointed at this new activity instance.
        Fragment existing = getSupportFragmentManager().findFragmentById(com.zaltatro.common.R.id.fragment_container);
        if (existing instanceof MvPayWebFragment) {
            webFragment = (MvPayWebFragment) existing;
            webFragment.setWebActivity(this);
            if (getIntent().getExtras() != null) {
                setTranslucentStatus(true);
            }
            return;
        }
        webFragment = new MvPayWebFragment();
        webFragment.setWebActivity(this);
        webFragment.setInvokeFragmentFirstStartBySelf();
        // Arguments are set only when the intent carries extras; without extras the fragment
        // starts with no arguments and the status bar keeps its default.
        Bundle args = getIntent().getExtras();
        if (args != null) {
            args.putBoolean("web_activity", true);
            args.putBoolean("felxo_fragment_has_menu", false);
            webFragment.setArguments(args);
            setTranslucentStatus(true);
        }
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        transaction.add(com.zaltatro.common.R.id.fragment_container, webFragment, null);
        // commitAllowingStateLoss does not throw if the activity state was already saved, but the
        // add may then be lost on restore.
        transaction.commitAllowingStateLoss();
    }

    /**
     *  设置透明状态栏
     */
    public void setTranslucentStatus(boolean on) {
        // On API 19 and later this branch is taken; every call in this class passes true, so only
        // the translucent status flag is added.
        if (Build.VERSION.SDK_INT >= 19) {
            Window win = getWindow();
            win.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            if (!on) {
                win.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
            }
        } else if (Build.VERSION.SDK_INT >= 21) {
            Window win = this.getWindow();
            win.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS | WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
            win.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
            win.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        dismissProgressDialog();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }


    @Override
    public void onBackPressed() {
        // A true result from updateWebViewMargin means the fragment handled the back press; false
        // falls through to the default back handling.
        if (!webFragment.updateWebViewMargin()) {
            super.onBackPressed();
        }
    }
}
