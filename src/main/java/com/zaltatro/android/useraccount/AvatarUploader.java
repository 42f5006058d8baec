/*
 * Replaces the user's avatar with the profile image that WeChat authorization returns. When the
 * WeChat user info arrives while the presenter is resumed, onWxUserInfoComplete starts the account
 * bind through the inherited bindHelper. It then passes the image URL through a one-item Rx stream
 * to the main thread, where ImageUploadHelper uploads it and the callbacks update the view,
 * broadcast and post change events, and report statistics. The single Subscription field holds the
 * pending delivery, so a repeat call or onDestroy can cancel it. Fields such as userInfo, resumed,
 * view, bindType and loggedIn come from WeixinBindPresenter.
 */
package com.zaltatro.android.useraccount;

import android.content.Intent;
import android.text.TextUtils;

import com.zaltatro.android.app.fanxing.live.util.RxUtils;
import com.zaltatro.android.userCenter.avatar.AvatarChangeEvent;
import com.zaltatro.android.userCenter.util.SkinDrawableFactory;
import com.zaltatro.common.R;
import com.zaltatro.common.broadcast.BroadcastHelper;
import com.zaltatro.common.prefs.PreferenceManager2;
import com.zaltatro.common.statistics.report.StatisticsReporter;
import com.zaltatro.common.useraccount.app.bind.ThirdPartyAuthCallback;
import com.zaltatro.common.useraccount.app.bind.WeixinBindPresenter;
import com.zaltatro.common.useraccount.app.bind.BindView;
import com.zaltatro.common.useraccount.entity.ThirdPartyUserInfo;
import com.zaltatro.common.useraccount.entity.UserAccountEntity;
import com.zaltatro.common.utils.ImageUploadHelper;
import com.zaltatro.common.utils.ToastUtils;
import com.zaltatro.framework.statistics.easytrace.EasyTraceKeys;

import de.greenrobot.event.EventBus;

import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;

/**
 * 将微信头像上传为用户头像
 */
public class AvatarUploader extends WeixinBindPresenter {
    /**
     * Pending delivery of the image URL to the upload step; it is replaced on each new upload and
     * cancelled in onDestroy.
     */
    private Subscription subscription;

    public AvatarUploader(ThirdPartyAuthCallback authCallback, BindView view) {
        super(authCallback, view);
    }

    @Override
    public void onWxUserInfoComplete(ThirdPartyUserInfo userInfo) {
        // Stored before the resumed check, so onBindFailed can test it even when this call does
        // nothing else.
        this.userInfo = userInfo;
        // Nothing happens while the presenter is not resumed or when WeChat returned no user info;
        // the loading shown here is hidden again by the upload callbacks or by the empty-URL
        // branch.
        if (resumed && userInfo != null) {
            view.showLoading();
            bindHelper.bindAccount(userInfo.getOpenId(), String.valueOf(bindType),
                    userInfo.getAccessToken(), userInfo.getNickname(), true);
            // Whether the avatar being replaced is a default cover is read once, before the upload
            // starts, and both callbacks use this captured value to pick the statistics key.
            final boolean defaultCover = SkinDrawableFactory.isDefaultCoverUrl(
                    PreferenceManager2.getInstance().getAvatarUrl());
            String imgUrl = userInfo.getImageUrl();
            if (!TextUtils.isEmpty(imgUrl)) {
                //开始上传
                RxUtils.unsubscribeAll(subscription);
                // The earlier subscription is cancelled just above, so at most one delivery is
                // pending. observeOn schedules the URL onto the main thread, where the view and
                // the upload helper are called, and an unsubscribe before that delivery drops it.
                subscription = rx.Observable.just(imgUrl)
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(new Action1<String>() {
                            @Override
                            public void call(String photoUrl) {
                                ImageUploadHelper.updateUserImage(
                                        view.getAttachActivity(), photoUrl, true,
                                        null, new ImageUploadHelper.UploadCallback() {

                                            @Override
                                            public void onSuccess() {
                                                view.hideLoading();
                                                ToastUtils.showRes(view.getAttachActivity(), R.string.upload_image_success);
                                                // After a successful upload the rest of the app is
                                                // told the avatar changed: a broadcast with the
                                                // avatar-update action, a UserAccountEntity built
                                                // with 1, and an AvatarChangeEvent for the current
                                                // user id with 0.
                                                BroadcastHelper.sendBroadcast(new Intent("com.zaltatro.android.action.user_avatar_update"));
                                                EventBus.getDefault().post(new UserAccountEntity(1));
                                                EventBus.getDefault().post(
                                                        new AvatarChangeEvent(
                                                                PreferenceManager2.getInstance().getUserId(),
                                                                0));

                                                // The report key depends only on the captured
                                                // defaultCover flag, not on the new image.
                                                if (defaultCover) {
                                                    StatisticsReporter.report(EasyTraceKeys.WEIXIN_AVATAR_DEFAULT_COVER);
                                                } else {
                                                    StatisticsReporter.report(EasyTraceKeys.WEIXIN_AVATAR_CUSTOM_COVER);
                                                }

                                            }

                                            @Override
                                            public void onFailure(int errorCode, String msg) {
                                                view.hideLoading();
                                                // On failure the same statistics are reported only
                                                // for error code 34236; any other code skips
                                                // reporting.
                                                if (errorCode == 34236) {
                                                    if (defaultCover) {
                                                        StatisticsReporter.report(EasyTraceKeys.WEIXIN_AVATAR_DEFAULT_COVER);
                                                    } else {
                                                        StatisticsReporter.report(EasyTraceKeys.WEIXIN_AVATAR_CUSTOM_COVER);
                                                    }
                                                }
                                                // An AvatarChangeEvent is posted on failure as well
                                                // as on success, so listeners get it whatever the
                                                // result.
                                                EventBus.getDefault().post(
                                                        new AvatarChangeEvent(
                                                                PreferenceManager2.getInstance().getUserId(),
                                                                0));
                                                // The server message is shown when present; an empty
                                                // or null message falls back to a generic string
                                                // resource.
                                                if (TextUtils.isEmpty(msg)) {
                                                    ToastUtils.showRes(view.getAttachActivity(), com.zaltatro.android.remix.R.string.c1h);
                                                } else {
                                                    ToastUtils.showText(view.getAttachActivity(), msg);
                                                }
                                            }
                                        });
                            }
                        });
            } else {
                // An empty or null image URL ends here with no upload, after hiding the loading
                // shown above.
                view.hideLoading();
                ToastUtils.showText(view.getAttachActivity(), "微信头像为空，更换头像失败");
            }
        }
    }

    /**
     * Shows the generic failure string only under the same condition onWxUserInfoComplete uses, so
     * a bind failure while paused, or before user info arrived, shows nothing.
     */
    public void onBindFailed() {
        if (resumed && userInfo != null) {
            ToastUtils.showRes(view.getAttachActivity(), com.zaltatro.android.remix.R.string.c1h);
        }
    }

    @Override
    public void onWxLoginEnd() {
        // Only records the flag in the inherited loggedIn field; no other step is taken here.
        loggedIn = true;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Cancels a URL delivery that has not yet reached the main thread, after the superclass
        // cleanup.
        RxUtils.unsubscribeAll(subscription);
    }
}
