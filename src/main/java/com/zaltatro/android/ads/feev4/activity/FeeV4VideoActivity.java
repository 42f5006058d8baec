/*
 * Hosts one DelegateFragment whose class name arrives in the launching intent under
 * "innerfragment_class_name". The fragment is created by reflection and added to the fragment
 * container, unless a fragment with the inner tag already exists. The intent's auto-receive-coupon
 * flag is read once on creation. On destruction that flag decides whether a MusicFeesEvent is
 * posted on the default EventBus. The event carries whether the hosted fragment is a
 * FeeV4PlayVideoFragment that reports a reward.
 */
package com.zaltatro.android.ads.feev4.activity;

import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;

import com.zaltatro.android.ads.feev4.fragment.FeeV4PlayVideoFragment;
import com.zaltatro.android.common.activity.AbsBaseActivity;
import com.zaltatro.android.common.delegate.DelegateFragment;
import com.zaltatro.android.remix.R;
import com.zaltatro.common.base.FragmentId;
import com.zaltatro.common.utils.DebugLog;
import com.zaltatro.common.utils.DisplayUtils;
import com.zaltatro.common.utils.ToastUtils;
import com.zaltatro.framework.musicfees.ui.event.MusicFeesEvent;

import de.greenrobot.event.EventBus;

@FragmentId(value = 279317058)
public class FeeV4VideoActivity extends AbsBaseActivity {

    private DelegateFragment fragment;
    /**
     * 是否自动领取优惠券
     */
    private boolean autoReceiveCoupon;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.r4);

        // Only API levels above 21, that is 22 and up, get the container laid out under the status
        // bar.
        if (DisplayUtils.getSdkInt() > 21) {
            findViewById(com.zaltatro.common.R.id.fragment_container).setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
        }
        autoReceiveCoupon = getIntent().getBooleanExtra("extra_auto_receive_coupon", false);

        // Without the class-name extra no fragment is added, and the activity shows only a toast
        // over an empty container.
        if (getIntent().hasExtra("innerfragment_class_name")) {
            initInnerFragment();
        } else {
            ToastUtils.showToast(this, "must deliver INNERFRAGMENT_CLASS_NAME");
        }
    }

    /**
     * 初始化子碎片
     */
    private void initInnerFragment() {
        //碎片管理器
        FragmentManager fragmentManager = getSupportFragmentManager();
        //碎片事务
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        //根据tag查找子碎片
        fragment = (DelegateFragment) fragmentManager.findFragmentByTag("inner_fragment_tag");
        //子碎片未被添加
        if (fragment == null) {
            // The tag lookup above finds a fragment the framework restored after recreation. Only
            // when none exists is a new one built, which needs an accessible no-argument
            // constructor in the named class.
            try {
                fragment = (DelegateFragment) Class.forName(
                        getIntent().getStringExtra(
                                "innerfragment_class_name"))
                        .newInstance();
            } catch (ClassNotFoundException e) {
                e.printStackTrace();
            } catch (IllegalAccessException e) {
                e.printStackTrace();
            } catch (java.lang.InstantiationException e) {
                e.printStackTrace();
            }

            // Arguments are attached before the add so the fragment sees them from its first
            // lifecycle call; they mark it as having no playing bar.
            Bundle b = new Bundle();
            //为子碎片添加参数
            b.putBoolean("felxo_fragment_has_playing_bar", false);
            fragment.setArguments(b);

            //子碎片添加到当前activity中
            transaction.add(com.zaltatro.common.R.id.fragment_container, fragment, "inner_fragment_tag");
        }
        // Commit runs on both branches; when a restored fragment was found, the transaction is
        // empty.
        transaction.commit();

    }

    @Override
    protected void onDestroy() {
        // The event's first flag is true and its duration is 0. Its third value is the completion
        // result from isPlayCompleted.
        if (autoReceiveCoupon) {
            if (DebugLog.enabled) {
                DebugLog.debug("lmh-log-ad", "finish--4");
            }
            EventBus.getDefault().post(new MusicFeesEvent(true, 0L, isPlayCompleted()));
        }
        super.onDestroy();
    }

    /**
     * Returns false for any other DelegateFragment type and for null, since instanceof fails on
     * null.
     */
    public boolean isPlayCompleted() {
        return (fragment instanceof FeeV4PlayVideoFragment) &&
                ((FeeV4PlayVideoFragment) fragment).isRewarded();
    }
}
