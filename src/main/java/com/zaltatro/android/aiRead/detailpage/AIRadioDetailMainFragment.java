package com.zaltatro.android.aiRead.detailpage;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.zaltatro.android.aiRead.api.AiReadApi;
import com.zaltatro.android.aiRead.entity.AiRadioCommModel;
import com.zaltatro.android.common.delegate.DelegateFragment;
import com.zaltatro.android.common.utils.KGSystemUtil;
import com.zaltatro.android.remix.R;
import com.zaltatro.common.environment.UserPrefs;
import com.zaltatro.common.utils.DisplayUtils;
import com.zaltatro.common.utils.ToastUtils;

import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.schedulers.Schedulers;

/**
 * An AI radio's page ("radio_id"), under its title "title".
 */
public class AIRadioDetailMainFragment extends DelegateFragment {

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
            getTitleDelegate().setTitle(R.string.screens_ai_radio_detail);
        } else {
            getTitleDelegate().setTitle(title);
        }
    }

    /**
     * The subscribe button of the radio's header: subscribes to the radio, or ends the
     * subscription when the button shows it as subscribed (selected). Offline nothing is sent;
     * a visitor is sent to sign in first. The button changes only once the server agrees.
     */
    public void onSubscribeClick(final View subscribeView) {
        if (!DisplayUtils.isNetworkAvailable(getContext())) {
            ToastUtils.showToast(getContext(), "网络不可用，请检查网络后重试");
            return;
        }
        if (!UserPrefs.isLogin()) {
            KGSystemUtil.startLoginFragment(getContext(), false, "AI电台订阅");
            return;
        }
        String radioId = getArguments() == null ? null : getArguments().getString("radio_id");
        if (TextUtils.isEmpty(radioId)) {
            return;
        }
        final boolean subscribed = subscribeView.isSelected();
        (subscribed ? AiReadApi.unsubscribeRadio(radioId) : AiReadApi.subscribeRadio(radioId))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<AiRadioCommModel>() {
                    @Override
                    public void call(AiRadioCommModel model) {
                        if (model != null && model.isSuccess()) {
                            subscribeView.setSelected(!subscribed);
                        } else if (isAlive()) {
                            ToastUtils.showToast(getContext(), subscribed ? "取消订阅失败，请重试" : "订阅失败，请重试");
                        }
                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {
                        if (isAlive()) {
                            ToastUtils.showToast(getContext(), subscribed ? "取消订阅失败，请重试" : "订阅失败，请重试");
                        }
                    }
                });
    }
}
