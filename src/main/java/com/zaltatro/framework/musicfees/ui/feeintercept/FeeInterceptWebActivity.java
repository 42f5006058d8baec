/*
 * Hosts FeeInterceptWebFragment in a full-screen activity and passes it this activity's intent.
 * The fragment is configured and its progress dialog is shown before the fragment transaction is
 * committed. KuBiBuyUtils' buy-info flag is set to true while the activity is alive and set back
 * to false in onDestroy.
 */
package com.zaltatro.framework.musicfees.ui.feeintercept;

import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.KeyEvent;

import com.zaltatro.android.common.delegate.DelegateActivity;
import com.zaltatro.android.remix.R;
import com.zaltatro.common.base.FragmentId;
import com.zaltatro.framework.musicfees.check.KuBiBuyUtils;

@FragmentId(value = 711536491)
public class FeeInterceptWebActivity extends DelegateActivity {

    private FeeInterceptWebFragment fragment;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.bka);
        setupFragment();
        // Paired with setBuyInfoShown(false) in onDestroy, so the flag stays true for exactly this
        // activity's lifetime.
        KuBiBuyUtils.setBuyInfoShown(true);
    }

    private void setupFragment() {
        FragmentManager fragmentManager = getSupportFragmentManager();
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        final String tag = "FEE_INTERCEPT_WEB_FRAGMENT_TAG";
        // An existing fragment under the tag, such as one restored after recreation, is reused and
        // not added a second time.
        fragment = (FeeInterceptWebFragment) fragmentManager.findFragmentByTag(tag);
        if (fragment == null) {
            fragment = new FeeInterceptWebFragment();
            Bundle arg = new Bundle();
            arg.putBoolean("felxo_fragment_has_playing_bar", false);
            fragment.setArguments(arg);
            transaction.add(com.zaltatro.common.R.id.fragment_container, fragment, tag);
        }

        // These setters run on both the new and the reused fragment, before commit. The progress
        // dialog and its timeout therefore start before the fragment's view exists.
        fragment.setHostActivity(this);
        fragment.setFragmentFirstStartInvoked();
        fragment.setInterceptIntent(getIntent());
        fragment.showFeeDialog(this);
        transaction.commit();
    }

    @Override
    protected void onPause() {
        super.onPause();
        dismissProgressDialog();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        KuBiBuyUtils.setBuyInfoShown(false);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back always closes the activity and consumes the key, so the fragment never sees it.
        if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
            finish();
            return true;
        } else {
            return super.onKeyDown(keyCode, event);
        }
    }
}
