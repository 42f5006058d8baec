/*
 * Singer blacklist screen built on the shared blacklist fragment. It adds a title bar with a sync
 * action, an empty-list message and a skin background. After the parent creates the view, the
 * title bar is configured, the background applied and the text and padding set, in that order.
 * Tapping "同步" checks login, network and online mode in turn. It then runs the blacklist sync on
 * an IO thread and reports the result on the main thread, posting a RecommendSettingHolder event
 * through the default EventBus on success.
 */
package com.zaltatro.android.netmusic.bills.singer.detail.ui;

import android.os.Bundle;
import android.util.TypedValue;
import android.view.View;
import android.widget.TextView;

import com.zaltatro.android.app.personalfm.exclusive.recommendsetting.RecBlackListListSingerFragment;
import com.zaltatro.android.app.personalfm.exclusive.recommendsetting.RecommendSettingHolder;
import com.zaltatro.android.app.process.EnvManager;
import com.zaltatro.android.common.delegate.TitleDelegate;
import com.zaltatro.android.recommend.black.BlackListManager;
import com.zaltatro.android.remix.R;
import com.zaltatro.common.app.KGCommonApplication;
import com.zaltatro.common.base.FragmentId;
import com.zaltatro.common.environment.UserPrefs;
import com.zaltatro.common.skinpro.color.SkinColorType;
import com.zaltatro.common.skinpro.color.SkinResourceType;
import com.zaltatro.common.skinpro.manager.SkinManager2;
import com.zaltatro.common.utils.DisplayUtil;
import com.zaltatro.common.utils.DisplayUtils;
import com.zaltatro.common.utils.ToastUtils;
import com.zaltatro.common.widget.ViewUtils;
import com.zaltatro.framework.lifecycle.event.FragmentLifecycleEvent;

import de.greenrobot.event.EventBus;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

@FragmentId(id = 274310193)
public class SingerBlackListFragment extends RecBlackListListSingerFragment {
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Sets up the title bar and its sync click handler.
        showEmptyState();
        onSkinAllChanged();
        initViews();
    }

    private void initViews() {
        TextView tvSetting = (TextView) findViewById(R.id.dhz);
        tvSetting.setText("你还未拉黑任何歌手");
        // Pads the R.id.ipb view with two 15dp values converted to pixels, a zero, and the
        // R.dimen.es dimension.
        ViewUtils.setPadding($(R.id.ipb), DisplayUtil.dip2px(getContext(), 15.0f), 0,
                DisplayUtil.dip2px(getContext(), 15.0f),
                (int) getResources().getDimension(R.dimen.es));
    }

    private void showEmptyState() {
        enableRxLifeDelegate();
        enableTitleDelegate();
        getTitleDelegate().init();
        getTitleDelegate().setBackButtonVisible(true);
        getTitleDelegate().setMenuButtonVisible(false);
        getTitleDelegate().setTitle((CharSequence) "歌手黑名单");
        getTitleDelegate().setRightTextVisible(true);
        getTitleDelegate().getRightTextView().setText("同步");
        // The size is already in pixels, so COMPLEX_UNIT_PX keeps it from being scaled a second
        // time.
        getTitleDelegate().getRightTextView().setTextSize(TypedValue.COMPLEX_UNIT_PX, DisplayUtil.dip2px(getContext(), 15.0f));
        getTitleDelegate().getRightTextView().setTextColor(SkinManager2.getInstance().getColor(SkinColorType.PRIMARY_TEXT));
        getTitleDelegate().setOnRightTextClickListener(new TitleDelegate.OnRightTextClickListener() {
            @Override
            public void onRightTextClick(View view) {
                // The checks run in order. No valid user shows a login toast, and no network shows
                // the R.string.c2a toast. Not being online shows the offline tip, and only when
                // all checks pass does the sync start.
                if (!UserPrefs.hasValidUser()) {
                    ToastUtils.showToast(SingerBlackListFragment.this.getContext(), "请先登录");
                } else if (!DisplayUtils.isNetworkAvailable(KGCommonApplication.getContext())) {
                    ToastUtils.showToastRes(KGCommonApplication.getContext(), R.string.c2a);
                } else if (EnvManager.isOnline()) {
                    // The emitted item only starts the chain; map ignores its value.
                    Observable.just((Object) Observable.empty())
                            .observeOn(Schedulers.io()).map(new Func1<Object, Boolean>() {
                        @Override
                        public Boolean call(Object __) {
                            showProgressDialog();
                            // The Boolean returned by trySync decides which toast the subscriber
                            // shows.
                            return BlackListManager.getInstance(19).trySync(getContext(), true, 0L);
                        }
                    })
                            .compose(bindUntilEvent(FragmentLifecycleEvent.DESTROY))
                            .observeOn(AndroidSchedulers.mainThread())
                            .subscribe(new Action1<Boolean>() {
                                @Override
                                public void call(Boolean success) {
                                    // On success an event carrying 1 is posted before the success
                                    // toast.
                                    if (success.booleanValue()) {
                                        EventBus.getDefault().post(new RecommendSettingHolder(1));
                                        ToastUtils.showToast(getContext(), "同步成功");
                                    } else {
                                        ToastUtils.showToast(getContext(), "同步失败，请重试");
                                    }
                                    // The progress dialog is dismissed after either outcome.
                                    dismissProgressDialog();
                                }
                            });
                } else
                    DisplayUtils.showOfflineTip(getContext());
            }
        });
    }

    @Override
    protected void onSkinAllChanged() {
        super.onSkinAllChanged();
        // A skin change can arrive while there is no view, so the background is set only when one
        // exists.
        if (getView() != null) {
            getView().setBackgroundDrawable(SkinManager2.getInstance().getDrawable(SkinResourceType.MAIN));
        }
    }
}
