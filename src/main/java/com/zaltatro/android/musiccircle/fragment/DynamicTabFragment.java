/*
 * The base class for the feed tabs. Refresh, load-more and retry run only when a user is logged
 * in; otherwise a login prompt is shown instead. A broadcast receiver is registered in
 * onViewCreated and removed in onDestroyView. On login, it reloads the feed from page 1 and posts
 * the saved config again. On logout, it shows the prompt and posts a null config. Both actions go
 * through runWhenReady. Config info is stored and posted only while a user is logged in.
 */
package com.zaltatro.android.musiccircle.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;

import com.zaltatro.android.common.utils.KGSystemUtil;
import com.zaltatro.android.musiccircle.bean.DynamicConfigInfo;
import com.zaltatro.android.musiccircle.dynamic.DynamicFeedPresenter;
import com.zaltatro.android.musiccircle.event.CircleConfigEvent;
import com.zaltatro.android.remix.R;
import com.zaltatro.common.base.FragmentId;
import com.zaltatro.common.broadcast.BroadcastHelper;
import com.zaltatro.common.datacollect.DataCollector;
import com.zaltatro.common.environment.UserPrefs;

import de.greenrobot.event.EventBus;

@FragmentId(412340852)
public class DynamicTabFragment extends MusicZoneSubFragment {
    /**
     * Inflated from a ViewStub on the first showEmptyState, then reused.
     */
    private View emptyView = null;
    /**
     * The last config received while logged in. handleLoginSuccess posts it again.
     */
    private DynamicConfigInfo configInfo = null;
    /**
     * Created once. Later registrations reuse the same instance.
     */
    private BroadcastReceiver loginReceiver = null;

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        Bundle args = getArguments();
        // Without arguments, the tracking keys and page name are not stored.
        if (args != null) {
            args.putString("key_fo", getFo());
            args.putString("key_ft", getFt());
            args.putString("page_name", "主页");
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Paired with unregisterLoginReceiver in onDestroyView, so login broadcasts are received
        // only while the view exists.
        registerLoginReceiver();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        unregisterLoginReceiver();
    }

    /**
     * After the base reset, sets the bottom margin to 0 on the content view and on the fve view.
     * Only views whose params are MarginLayoutParams are changed.
     */
    @Override
    protected void resetBottomMargins() {
        super.resetBottomMargins();
        if (this.contentView != null) {
            ViewGroup.LayoutParams layoutParams = this.contentView.getLayoutParams();
            if (layoutParams != null && layoutParams instanceof ViewGroup.MarginLayoutParams) {
                ((ViewGroup.MarginLayoutParams) layoutParams).bottomMargin = 0;
            }
        }
        View root = findViewById(R.id.fve);
        if (root != null) {
            ViewGroup.LayoutParams layoutParams = root.getLayoutParams();
            if (layoutParams != null) {
                if (layoutParams instanceof ViewGroup.MarginLayoutParams) {
                    ((ViewGroup.MarginLayoutParams) layoutParams).bottomMargin = 0;
                }
            }
        }
    }

    @Override
    protected boolean isPageVisible() {
        return getUserVisibleHint();
    }

    @Override
    public void onRefresh() {
        // Without a valid user, the base refresh never runs and the login prompt is shown instead.
        // onLoadMore and onRetry below use the same gate.
        if (!UserPrefs.hasValidUser()) {
            showEmptyState();
            return;
        }
        super.onRefresh();
        if (emptyView != null) {
            // Hides a login prompt left over from before the user logged in.
            emptyView.setVisibility(View.GONE);
        }
    }

    @Override
    public void onLoadMore() {
        if (!UserPrefs.hasValidUser()) {
            showEmptyState();
            return;
        }
        super.onLoadMore();
        if (emptyView != null) {
            emptyView.setVisibility(View.GONE);
        }
    }

    @Override
    public void onRetry() {
        if (!UserPrefs.hasValidUser()) {
            showEmptyState();
            return;
        }
        super.onRetry();
        if (emptyView != null) {
            emptyView.setVisibility(View.GONE);
        }
    }

    /**
     * Sets emptyShown and turns a pending refresh into needRefresh before calling onPageShown. It
     * then hides the loading, error, retry and list views and shows the login prompt. If the stub
     * is missing and no prompt exists yet, nothing is shown in their place.
     */
    public void showEmptyState() {
        emptyShown = true;
        if (pendingRefresh) {
            needRefresh = true;
            pendingRefresh = false;
        }
        onPageShown();

        if (loadingView != null) {
            loadingView.setVisibility(View.GONE);
        }
        if (errorView != null) {
            errorView.setVisibility(View.GONE);
        }
        if (retryView != null) {
            retryView.setVisibility(View.GONE);
        }
        if (listView != null) {
            listView.setVisibility(View.GONE);
        }
        if (emptyView == null) {
            // A ViewStub can be inflated only once, so the result is kept in emptyView instead of
            // looking up the stub again.
            ViewStub stub = (ViewStub) findViewById(R.id.i50);
            if (stub != null) {
                emptyView = stub.inflate();
                emptyView.findViewById(R.id.v_).setOnClickListener(new View.OnClickListener() {
                    public void onEmptyClick(View v) {
                        startLogin();
                    }

                    @Override
                    public void onClick(View v) {
                        try {
                            DataCollector.getInstance().trackView(v);
                        } catch (Throwable e) {
                        }
                        onEmptyClick(v);
                    }
                });
                ViewGroup.LayoutParams layoutParams = emptyView.getLayoutParams();
                if (layoutParams != null && layoutParams instanceof ViewGroup.MarginLayoutParams) {
                    ((ViewGroup.MarginLayoutParams) layoutParams).bottomMargin = getResources().getDimensionPixelSize(R.dimen.c_);
                }
            }
        }
        if (emptyView != null) {
            emptyView.setVisibility(View.VISIBLE);
        }
    }

    private void startLogin() {
        KGSystemUtil.startLoginFragment(getContext(), false, "外部应用");
    }

    /**
     * Works only when the presenter is a DynamicFeedPresenter. It clears the list state and
     * adapter, sets pageIndex back to 1 and resets the presenter before refreshing, so loading
     * starts from the first page.
     */
    protected void reloadData() {
        if (contentPresenter != null && contentPresenter instanceof DynamicFeedPresenter) {
            clearListState();
            if (adapter != null) {
                adapter.clear();
                adapter.notifyDataSetChanged();
            }
            pageIndex = 1;
            ((DynamicFeedPresenter) contentPresenter).reset();
            contentPresenter.refresh();
            // Hides a login prompt left from a logged-out state and shows the list again.
            if (emptyView != null) {
                emptyView.setVisibility(View.GONE);
            }
            if (listView != null) {
                listView.setVisibility(View.VISIBLE);
            }
        }
    }

    private void registerLoginReceiver() {
        if (loginReceiver == null) {
            loginReceiver = new BroadcastReceiver() {
                @Override
                public void onReceive(Context context, Intent intent) {
                    String action = intent.getAction();
                    // Login and logout are told apart by the intent action. Other actions are
                    // ignored.
                    if ("com.zaltatro.android.user_login_success".equals(action)) {
                        handleLoginSuccess();
                    } else if ("com.zaltatro.android.user_logout".equals(action)) {
                        handleLogout();
                    }
                }
            };
        }
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.zaltatro.android.user_login_success");
        filter.addAction("com.zaltatro.android.user_logout");
        BroadcastHelper.registerReceiver(loginReceiver, filter);
    }

    private void handleLoginSuccess() {
        // The reload and config post are handed to runWhenReady instead of running inside the
        // broadcast callback.
        runWhenReady(new Runnable() {
            @Override
            public void run() {
                DynamicTabFragment.this.reloadData();
                if (configInfo != null) {
                    // Config code 1 goes with a non-null config.
                    EventBus.getDefault().post(new CircleConfigEvent(configInfo, 1));
                }
            }
        });
    }

    private void handleLogout() {
        runWhenReady(new Runnable() {
            @Override
            public void run() {
                DynamicTabFragment.this.showEmptyState();
                // Code 2 goes with a null config, and configInfo itself is kept.
                EventBus.getDefault().post(new CircleConfigEvent(null, 2));
            }
        });
    }

    private void unregisterLoginReceiver() {
        if (loginReceiver != null) {
            // The field is not set to null, so a later registerLoginReceiver registers the same
            // instance again.
            BroadcastHelper.unregisterReceiver(loginReceiver);
        }
    }

    @Override
    public void updateConfigInfo(DynamicConfigInfo configInfo) {
        // While logged out, the config is neither stored nor posted. While logged in, a null
        // config clears the field and posts nothing.
        if (UserPrefs.hasValidUser()) {
            this.configInfo = configInfo;
            if (configInfo != null) {
                EventBus.getDefault().post(new CircleConfigEvent(configInfo, 1));
            }
        }
    }

    @Override
    protected View createContentView() {
        View view = super.createContentView();
        int paddingBottom = getResources().getDimensionPixelSize(R.dimen.c_);
        // Keeps the other paddings and sets the bottom to dimension c_.
        view.setPadding(view.getPaddingLeft(), view.getPaddingTop(), view.getPaddingRight(), paddingBottom);
        return view;
    }

    @Override
    protected String getFt() {
        // The ft and fo strings are also copied into the arguments in onCreate.
        return "主页";
    }

    @Override
    protected String getFo() {
        return "音乐圈X";
    }
}
