/*
 * A live home page tab for the main screen. initViews looks up the views, sets up pull-to-refresh,
 * loads data when it is missing, adds debug-only features, then registers a receiver for login and
 * logout broadcasts. The loginReceiver field is set when that receiver is registered and cleared
 * in onDestroyView, so each registration is paired with one unregistration. The MainTabPage
 * callbacks have no bodies.
 */
package com.zaltatro.fanxing.kugoulive;

import android.content.BroadcastReceiver;
import android.content.Intent;
import android.content.IntentFilter;
import android.view.View;

import com.zaltatro.common.app.KGCommonApplication;
import com.zaltatro.common.base.MainTabPage;
import com.zaltatro.common.broadcast.BroadcastHelper;
import com.zaltatro.common.datacollect.DataCollector;
import com.zaltatro.common.utils.DebugLog;
import com.zaltatro.fanxing.delegate.FanxingModule;
import com.zaltatro.fanxing.delegate.IFanxingTargetWrapperManager;
import com.zaltatro.fanxing.delegate.SimpleErrorAction1;
import com.zaltatro.fanxing.user.UserManager;

import net.wequick.small.a.f_2;
import net.wequick.small.g_2;

import rx.functions.Action1;

public class KugouLiveHomePageForMainFragment extends KugouLiveHomePageFragment implements MainTabPage {

    @Override
    protected void initViews(View view) {
        // findViews must run first, because the following lines dereference singerNameView,
        // insertPlayIcon and mvIconView.
        findViews(view);

        singerNameView.setVisibility(View.VISIBLE);

        // 设置刷新View
        RefreshableViewHelper.setup(getActivity(), insertPlayIcon.getRefreshableView(), true);

        insertPlayIcon.setFriction(1.8f);

        loadDataIfEmpty();

        setupLiveHomeFeatures();
        registerLoginReceiver();
    }

    private void setupLiveHomeFeatures() {
        // Runs only when DebugLog reports that debug is enabled, so release behaviour gets neither
        // the long-press listener nor the dev config replacement.
        if (DebugLog.isDebugEnabled()) {
            f_2.a(KGCommonApplication.getContext()).c(g_2.ANDROIDFANXING);

            mvIconView.setOnLongClickListener(new View.OnLongClickListener() {

                @Override
                public boolean onLongClick(View view) {
                    // Any failure while tracking is swallowed, so it cannot stop the long-press
                    // from being handled.
                    try {
                        DataCollector.getInstance().trackLongClick(view);
                    } catch (Throwable t) {
                    }

                    return longPress(view);
                }

                public boolean longPress(View paramView) {
                    onHomeLongPress();
                    // Returning false reports the long click as not consumed; onHomeLongPress
                    // currently does nothing.
                    return false;
                }
            });

            replaceDevConfigAsync();
        }
    }

    private void replaceDevConfigAsync() {
        // The module instance arrives asynchronously. Errors go to SimpleErrorAction1, and a null
        // manager is skipped rather than dereferenced.
        FanxingModule.getInstanceAsynchronous().subscribe(new Action1<IFanxingTargetWrapperManager>() {
            @Override
            public void call(IFanxingTargetWrapperManager impl) {
                replaceDevConfig(impl);
            }

            public void replaceDevConfig(IFanxingTargetWrapperManager impl) {
                if (impl != null) {
                    impl.getFanxingTargetWrapper().replaceKugouLiveDevConfig();
                }
            }
        }, new SimpleErrorAction1());
    }

    @Override
    public void onPageStateChanged(int state) {
    }

    @Override
    public void onPageSelected(int position) {
    }

    @Override
    public void onPageResume() {

    }

    @Override
    public void onPagePause() {
    }

	/*
     * (non-Javadoc)
	 * @see com.zaltatro.fanxing.kugoulive.KugouLiveHomePageFragment#loadDataIfEmpty()
	 */
    @Override
    public void loadDataIfEmpty() {
        // A request is made only when the content object exists but its item list is null or
        // empty. For example, an empty list stamps the time and requests, while a list with one
        // item just shows the content.
        if (songItemContent == null || (songItemContent.getItems() != null && !songItemContent.getItems().isEmpty())) {
            showContent();
        } else {
			// The refresh time is recorded before the request is issued, not when the data
			// arrives.
			lastRefreshTime = System.currentTimeMillis();

            requestData();
        }
    }

    /**
     * 长按事件，暂无处理
     */
    private void onHomeLongPress() {
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        // onInvisible runs before super when the page is hidden; becoming visible triggers nothing
        // extra here.
        if (!isVisibleToUser) {
            onInvisible();
        }
        super.setUserVisibleHint(isVisibleToUser);
    }

	@Override
	public void onPageLeave() {

	}

    /**
     * This field is non-null only between registerLoginReceiver and unregisterLoginReceiver.
     */
    private KugouLiveHomePageForMainFragment.LoginStateReceiver loginReceiver;

    @Override
    public void onPageEnter() {
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        unregisterLoginReceiver();
    }

    /**
     * Creates a new receiver on each call and overwrites the field, so it should run once per view
     * creation.
     */
    private void registerLoginReceiver() {
        loginReceiver = new KugouLiveHomePageForMainFragment.LoginStateReceiver();
        IntentFilter ft = new IntentFilter();
        ft.addAction("com.zaltatro.android.user_login_success");
        ft.addAction("com.zaltatro.android.user_logout");
        BroadcastHelper.registerReceiver(loginReceiver, ft);
    }

    private void unregisterLoginReceiver() {
        // The null check and reset make a second unregister call a no-op.
        if (null != loginReceiver) {
            BroadcastHelper.unregisterReceiver(loginReceiver);
            loginReceiver = null;
        }
    }

    private class LoginStateReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(android.content.Context context, Intent intent) {
            String action = intent.getAction();
            // The login-success branch is empty; only a logout broadcast acts, by calling
            // UserManager.logout.
            if ("com.zaltatro.android.user_login_success".equals(action)) {

            } else if ("com.zaltatro.android.user_logout".equals(action)) {
                UserManager.logout();
            }
        }
    }

}
