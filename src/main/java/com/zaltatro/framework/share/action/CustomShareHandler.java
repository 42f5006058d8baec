/*
 * Shows a share dialog with only the channel picker and sends a caller-supplied text to WeChat,
 * QQ, QZone or Weibo, then reports the result to a CustomShareCallback. Each channel override
 * loads the text into that channel's sender, which it gets from the base ShareDelegate, and then
 * hands over to the base method. QQ and QZone clicks are routed through EmptyShareActivity
 * instead, and shareFromActivity runs the base click path against a given Activity. The WeChat
 * result listener and the QQ result listener both notify the callback and then open the activity
 * named by activityClassName. The newest instance is published through a static weak reference.
 */
package com.zaltatro.framework.share.action;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import com.zaltatro.android.app.miniapp.main.process.contact.MiniAppShareHelper;
import com.zaltatro.android.remix.R;
import com.zaltatro.android.remix.wxapi.WXEntryActivity;
import com.zaltatro.common.app.KGCommonApplication;
import com.zaltatro.common.dialog8.playlist.ShareDialog;
import com.zaltatro.common.share.model.QQInstallChecker;
import com.zaltatro.common.share.model.ShareCustomContent;
import com.zaltatro.common.share.ui.ShareItem;
import com.zaltatro.common.utils.DisplayUtils;
import com.zaltatro.common.utils.NetworkUtils;
import com.zaltatro.common.utils.ToastUtils;
import com.zaltatro.framework.share.miniapp.EmptyShareActivity;
import com.zaltatro.framework.share.miniapp.MiniAppShareEvent;
import com.zaltatro.framework.share.qq.QQShareSender;
import com.zaltatro.framework.share.qq.ShareCallback;
import com.zaltatro.framework.share.qq.ShareToQQ;

import de.greenrobot.event.EventBus;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

public class CustomShareHandler extends ShareDelegate<ShareCustomContent> {

    private CustomShareCallback callback;
    private String shareText;
    private String activityClassName;
    private int shareType;

    /**
     * Every constructor call overwrites this, so it points at the most recently built handler.
     * Being weak, it does not keep that handler alive, and get() may return null.
     */
    private static WeakReference<CustomShareHandler> instanceRef;

    public CustomShareHandler(ShareCustomContent shareData, String activityClassName, String content, int shareType, CustomShareCallback callback) {
        super(shareData);

        this.shareText = content;
        this.shareType = shareType;
        instanceRef = new WeakReference<>(this);
        this.activityClassName = activityClassName;
        this.callback = callback;
    }

    /**
     * Null and empty text both count as absent; in that case the channel overrides leave the base
     * sender's content as it is.
     */
    private boolean hasShareText() {
        return !TextUtils.isEmpty(shareText);
    }

    private void launchTargetActivity() {
        Intent intent = new Intent();
        Context context = MiniAppShareHelper.getContext();

        intent.setClassName(context, activityClassName);

        // Android requires this flag when startActivity is called on a non-Activity context, and
        // this context comes from MiniAppShareHelper rather than from this dialog.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    /**
     * Registered with WXEntryActivity in canShare before a WeChat share starts. Codes 0, -2 and -4
     * each notify the callback and then launch the target activity; any other code does neither.
     */
    private WXEntryActivity.ShareResultListener wxCallback = new WXEntryActivity.ShareResultListener() {
        @Override
        public void onShareResult(int errorCode) {
            switch (errorCode) {
                case 0:
                    // 分享成功
                    ToastUtils.showSuccess(KGCommonApplication.getContext(), "分享成功");
                    notifyShareSuccess();
                    launchTargetActivity();
                    break;
                case -2:
                    // 取消分享
                    notifyShareCancelled();
                    launchTargetActivity();
                    break;
                case -4:
                    // 认证被否决
                    notifyShareFailed();
                    launchTargetActivity();
                    break;
            }
        }
    };

    /**
     * The constructor stores callback without a check, so a null callback throws here on the first
     * result.
     */
    private void notifyShareFailed() {
        this.callback.onShareFailed();
    }

    private void notifyShareSuccess() {
        this.callback.onShareSuccess();
    }

    private void notifyShareCancelled() {
        this.callback.onShareCancelled();
    }

    /**
     * Attached to both the QQ and QZone senders; every outcome notifies the callback and then
     * returns to the target activity, as the WeChat path does.
     */
    private ShareCallback shareStateListener = new ShareCallback() {
        @Override
        public void onSuccess() {
            // 分享成功
            notifyShareSuccess();
            launchTargetActivity();
        }

        @Override
        public void onFail() {
            // 分享失败
            notifyShareFailed();
            launchTargetActivity();
        }

        @Override
        public void onCancel() {
            // 分享取消
            notifyShareCancelled();
            launchTargetActivity();
        }
    };

    @Override
    protected List<ShareItem> buildShareChannels() {
        // handleChannelClick tests these types: 3 and 4, the QQ friend and QZone entries, go
        // through EmptyShareActivity, while 0, 1 and 5 take the base click path.
        List<ShareItem> shareItems = new ArrayList<ShareItem>(6);
        shareItems.add(new ShareItem(R.drawable.ko, "微信好友", 1));
        shareItems.add(new ShareItem(R.drawable.kf, "微信朋友圈", 0));
        shareItems.add(new ShareItem(R.drawable.kl, "QQ好友", 3));
        shareItems.add(new ShareItem(R.drawable.km, "QQ空间", 4));
        shareItems.add(new ShareItem(R.drawable.kn, "新浪微博", 5));
        return shareItems;
    }

    @Override
    public boolean checkNetworkBeforeShare(ShareItem shareItem) {
        // With no network this returns true at once, after a toast and closing the progress
        // dialog, and the base check is skipped.
        if (!NetworkUtils.isNetworkAvailable(KGCommonApplication.getContext())) { // 无网络
            ToastUtils.show(KGCommonApplication.getContext(), R.string.b2p);
            activity.dismissProgressDialog();
            return true;
        }

        return super.checkNetworkBeforeShare(shareItem);
    }

    @Override
    protected boolean canShare(ShareItem shareItem, boolean isWX) {
        // isWX false gives true here, so the flag passed to the WeChat API is always the inverse
        // of isWX.
        boolean isFriendChannel = !isWX;
        // Set before sending so the result from WXEntryActivity reaches wxCallback; it is set even
        // when there is no text.
        WXEntryActivity.setShareListener(wxCallback);
        // With text, the WeChat API is called here before base canShare runs; without text, only
        // the base method acts.
        if (hasShareText()) {
            getWxApi().shareImageWithTitle(shareText, getActivity(), null, null, isFriendChannel);
        }
        return super.canShare(shareItem, isWX);
    }

    @Override
    public boolean shareToQq(ShareItem shareItem) {
        ShareToQQ qq = getQqCallback();
        if (hasShareText()) {
            qq.setShareText(shareText);
        }
        // Set after the text, so QQ results reach shareStateListener whether or not a text was
        // given.
        qq.setCallback(shareStateListener);
        return super.shareToQq(shareItem);
    }

    @Override
    public boolean shareToQzone(ShareItem shareItem) {
        // When QQ is missing, the sender setup is skipped but super.shareToQzone is still called.
        if (QQInstallChecker.isQQInstalled(activity)) {
            QQShareSender qqSpace = getExtraCallback();
            if (hasShareText()) {
                // The first argument is null and the text goes in the second slot.
                qqSpace.setShareInfo(null, shareText);
            }
            qqSpace.setCallback(shareStateListener);
        } else {
            // QQ 未安装
            getHandler().sendEmptyMessage(4);
        }
        return super.shareToQzone(shareItem);
    }


    @Override
    public boolean shareToWeibo(ShareItem shareItem) {
        if (hasShareText()) {
            // Weibo gets the text with an empty second argument, and no result listener is
            // attached here, unlike QQ.
            getWeiboCallback().setShareText(shareText, "");
        }
        return super.shareToWeibo(shareItem);
    }

    @Override
    protected boolean handleChannelClick(ShareItem shareItem) {
        //判断网络是否异常
        if (!DisplayUtils.hasNetwork(getContext())) {
            // Returns true after a toast when DisplayUtils reports no network, before any channel
            // logic runs.
            ToastUtils.show(getContext(), R.string.c2a);
            return true;

        }
        int type = shareItem.getType();
        // Types 3 and 4 need the QQ client; they open EmptyShareActivity with the ShareItem under
        // key_app_custom instead of taking the base path.
        if (type == 3 || type == 4) {
            if (!QQInstallChecker.isQQInstalled(getContext())) {
                ToastUtils.show(KGCommonApplication.getContext(), "请安装QQ客户端");
                return true;
            }

            Intent intent = new Intent(getContext(), EmptyShareActivity.class);
            intent.putExtra("key_app_custom", shareItem);
            startActivity(intent);
        } else {
            // A fresh ShareRequest bound to the current activity is made before every non-QQ
            // share.
            shareHelper = new ShareRequest(getActivity());
            return super.handleChannelClick(shareItem);
        }
        return true;
    }

    /**
     * Builds a ShareRequest on the given Activity and runs the base click path directly, so the
     * network and QQ-install checks of the override are not applied. The base return value is
     * dropped.
     */
    public void shareFromActivity(Activity activity, ShareItem shareItem) {
        shareHelper = new ShareRequest(activity);
        super.handleChannelClick(shareItem);
    }

    public static WeakReference<CustomShareHandler> getInstanceRef() {
        return instanceRef;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only request code 10 is handled here: RESULT_OK notifies success, and any other result,
        // cancel included, notifies failure before the dialog finishes. Other codes reach only the
        // base class.
        if (10 == requestCode) {
            if (resultCode == Activity.RESULT_OK) {
                notifyShareSuccess();
            } else {
                notifyShareFailed();
            }
            finish();
        }
    }

    @Override
    protected ShareDialog createDialog() {
        // Keeps the base dialog in the inherited field, hides two views and the body divider, and
        // refreshes the layout after these changes.
        dialog = super.createDialog();
        dialog.findViewById(R.id.yt).setVisibility(View.GONE);
        dialog.findViewById(R.id.dxa).setVisibility(View.GONE);

        dialog.setDialogBackground(false, R.drawable.skin_dialog_bg);
        dialog.goneBodyDivider();
        dialog.refreshLayout();
        return dialog;
    }

    @Override
    protected View createContentView() {
        View contentView = super.createContentView();
        // 只需要渠道选择
        contentView.setVisibility(View.GONE);
        applyShareType(shareType);
        return contentView;
    }

    @Override
    public void onInitState(Bundle instanceState) {
        super.onInitState(instanceState);
    }

    @Override
    public void onShareFinished() {
        super.onShareFinished();
        // Posted on the default EventBus after the base finish logic, once for every finished
        // share.
        EventBus.getDefault().post(new MiniAppShareEvent());
    }

    /**
     * Each result that reaches this class's listeners, or request code 10, calls exactly one of
     * these methods; WeChat codes other than 0, -2 and -4 call none.
     */
    public interface CustomShareCallback {
        void onShareSuccess();

        void onShareCancelled();

        void onShareFailed();

    }
}
