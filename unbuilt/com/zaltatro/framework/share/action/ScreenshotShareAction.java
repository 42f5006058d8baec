/*
 * Lyric screenshot sharing works in two stages. When a channel is picked, a link is built from
 * shareData and the current user id. A link code of 0 sends a "showqr" broadcast with the URL and
 * channel, and any other code posts message 5 to the handler. A later "screenshot" broadcast then
 * sends the image through that channel's API and reports a trace event with imagePath and
 * thumbUrl. The presenter is shared state: it is prepared on channel selection and later gets its
 * callback, channel or WeChat API bound. The receiver only hears broadcasts between
 * registerReceiver and unregisterReceiver.
 */
package com.zaltatro.framework.share.action;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.text.TextUtils;

import com.zaltatro.common.R;
import com.zaltatro.common.broadcast.BroadcastHelper;
import com.zaltatro.common.share.ui.ShareItem;
import com.zaltatro.common.statistics.report.StatisticsReporter;
import com.zaltatro.common.utils.CurrentUserIdProvider;
import com.zaltatro.common.utils.EncodeUtils;
import com.zaltatro.common.utils.ToastUtils;
import com.zaltatro.framework.share.common.ShareUtils;
import com.zaltatro.framework.share.entity.ShareInfo;
import com.zaltatro.framework.share.link.ShareLinkBuilder;
import com.zaltatro.framework.statistics.easytrace.EasyTraceEvent;
import com.zaltatro.framework.statistics.easytrace.task.EasyTraceTask;

import java.util.HashMap;

/**
 * 单曲歌词分享
 */
public class ScreenshotShareAction<T extends ShareInfo> extends ShareDelegate<ShareInfo> {

    /**
     * Created in the constructor from shareData, and reused for every channel.
     */
    private LyricShareLoader presenter;

    /**
     * Copied once from shareData.shareType at construction.
     */
    private int sourceType = 0;

    /**
     * Same as the two-argument constructor with null extras, so only shareData is set.
     */
    public ScreenshotShareAction(ShareInfo info) {
        this(info, null);
    }

    public ScreenshotShareAction(ShareInfo info, HashMap<String, Object> extras) {
        super(info, extras);
        // Runs after super(...) so that shareData is already set.
        initPresenter();
    }

    private void initPresenter() {
        presenter = new LyricShareLoader<>(shareData);
        sourceType = shareData.shareType;
    }

    /**
     * Registers the same screenshotReceiver instance that unregisterReceiver removes, so the pair
     * must use this field and not a new receiver.
     */
    @Override
    public void registerReceiver() {
        IntentFilter filter = new IntentFilter("com.zaltatro.android.screenshot");
        BroadcastHelper.registerReceiver(screenshotReceiver, filter);
    }

    @Override
    public void unregisterReceiver() {
        BroadcastHelper.unregisterReceiver(screenshotReceiver);
    }

    /**
     * The receiver reads shareData when a broadcast arrives, not when it is built. Any change to
     * shareData fields after construction shows up in later shares.
     */
    BroadcastReceiver screenshotReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            boolean result = intent.getBooleanExtra("screenshot",
                    false);
            String channel = intent.getStringExtra("channel");
            // The "url" extra is a file path. The weibo, qzone and sina cases pass it on, while
            // the QQ and WeChat cases do not use it.
            String path = intent.getStringExtra("url");

            // Acts only when the action matches and "screenshot" is true. A missing extra reads as
            // false, so the broadcast is ignored. Unknown channels are ignored too.
            if ("com.zaltatro.android.screenshot".equals(action) && result) {
                switch (channel) {
                    case "wechat":
                        // Plain "wechat" is the non-group share; "wechat_group" below is the group
                        // share.
                        onScreenshotShared(false);
                        break;
                    case "weibo":
                        // The same string resource is passed as both text arguments, followed by
                        // the title, the screenshot path and true.
                        ShareUtils.shareCustom(ScreenshotShareAction.this.context, ScreenshotShareAction.this.context
                                .getResources().getString(R.string.share_lyric_to_weibo_content),
                                ScreenshotShareAction.this.context.getResources().getString(
                                        R.string.share_lyric_to_weibo_content),
                                shareData.title, path, true);
                        StatisticsReporter.reportTask(
                                new EasyTraceTask(ScreenshotShareAction.this.context,
                                        EasyTraceEvent.SHARE_SCREENSHOT_WEIBO)
                                        .setSvar1(shareData.imagePath)
                                        .setSvar2(shareData.thumbUrl));
                        break;
                    case "qzone":
                        // The presenter gets the callback before sharing starts, so it is the one
                        // used for this share.
                        presenter.setCallback(getExtraCallback());
                        getExtraCallback().shareImage(path,
                                shareData.title);
                        StatisticsReporter.reportTask(
                                new EasyTraceTask(ScreenshotShareAction.this.context,
                                        EasyTraceEvent.SHARE_SCREENSHOT_QZONE)
                                        .setSvar1(shareData.imagePath)
                                        .setSvar2(shareData.thumbUrl));
                        break;
                    case "sina":
                        // "sina" uses the Weibo callback's shareImage. "weibo" above uses
                        // ShareUtils.shareCustom instead, so the two channels take different
                        // paths.
                        getWeiboCallback().shareImage(path, shareData.title);
                        StatisticsReporter.reportTask(
                                new EasyTraceTask(ScreenshotShareAction.this.context,
                                        EasyTraceEvent.SHARE_SCREENSHOT_SINA)
                                        .setSvar1(shareData.imagePath)
                                        .setSvar2(shareData.thumbUrl));
                        break;
                    case "qq_client":
                        presenter.setCallback(getQqCallback());
                        // Only the title is passed to QQ. The screenshot path from the intent is
                        // not used here.
                        getQqCallback().share(shareData.title);
                        StatisticsReporter.reportTask(
                                new EasyTraceTask(ScreenshotShareAction.this.context,
                                        EasyTraceEvent.SHARE_SCREENSHOT_QQ)
                                        .setSvar1(shareData.imagePath)
                                        .setSvar2(shareData.thumbUrl));
                        break;
                    case "wechat_group":
                        onScreenshotShared(true);
                        break;
                }
            }
        }
    };

    @Override
    public boolean onChannelSelected(ShareItem shareitem) {
        // prepare runs before the superclass handles the selection, so the presenter is ready for
        // whichever channel follows. The toast then shows on every selection.
        presenter.prepare();
        ToastUtils.show(context, "XXXXX-gehu");
        return super.onChannelSelected(shareitem);
    }

    @Override
    protected boolean canShare(ShareItem shareitem, boolean isFriend) {
        // isFriend true gives "wechat" and false gives "wechat_group". These are the same names
        // the screenshot receiver switches on.
        String channel = isFriend ? "wechat"
                : "wechat_group";
        ShareLinkBuilder.ShareParam param = startThirdPartyApm(channel);
        // A code of 0 shows the QR code with the built URL. Any other code sends the whole param
        // to the handler as message 5.
        if (param.code == 0) {
            showQrCode(param.url, channel);
        } else {
            // Only this WeChat path marks the presenter channel as "other" on failure.
            presenter.setChannel("other");
            getHandler().obtainMessage(5, param).sendToTarget();
        }
        // The superclass runs on both branches, so a link failure does not stop the base WeChat
        // handling.
        return super.canShare(shareitem, isFriend);
    }

    @Override
    public boolean notifyShareFinished(ShareItem share) {
        // Broadcasts has_share and returns false without calling the superclass, so the base
        // finish handling never runs for this action.
        BroadcastHelper
                .sendBroadcast(new Intent("com.zaltatro.android.music.share_lyric.has_share"));
        return false;
    }

    @Override
    public boolean shareToSina(ShareItem shareitem) {
        // shareToSina, shareToQqClient, shareToQzone and shareToWeibo all use canShare's
        // link-then-QR-or-message pattern. Each has a fixed channel name and calls its superclass
        // method afterwards.
        String channel = "sina";
        ShareLinkBuilder.ShareParam param = startThirdPartyApm(channel);
        if (param.code == 0) {
            showQrCode(param.url, channel);
        } else {
            getHandler().obtainMessage(5, param).sendToTarget();
        }
        return super.shareToSina(shareitem);
    }

    @Override
    public boolean shareToQqClient(ShareItem shareitem) {
        String channel = "qq_client";
        ShareLinkBuilder.ShareParam param = startThirdPartyApm(channel);
        if (param.code == 0) {
            showQrCode(param.url, channel);
        } else {
            getHandler().obtainMessage(5, param).sendToTarget();
        }
        return super.shareToQqClient(shareitem);
    }

    @Override
    public boolean shareToQzone(ShareItem shareitem) {
        String channel = "qzone";
        ShareLinkBuilder.ShareParam param = startThirdPartyApm(channel);
        if (param.code == 0) {
            showQrCode(param.url, channel);
        } else {
            getHandler().obtainMessage(5, param).sendToTarget();
        }
        return super.shareToQzone(shareitem);
    }

    @Override
    public boolean shareToWeibo(ShareItem shareitem) {
        String channel = "weibo";
        ShareLinkBuilder.ShareParam param = startThirdPartyApm(channel);
        if (param.code == 0) {
            showQrCode(param.url, channel);
        } else {
            getHandler().obtainMessage(5, param).sendToTarget();
        }
        return super.shareToWeibo(shareitem);
    }

    /**
     * Adds "miniProQRCode" only when it is non-empty. showQrCode passes null, so that path never
     * sends it.
     */
    private void showQrCodeWithMiniPro(String url, String channel, String miniProQrCode) {
        // "show" is always true here. "url" and "channel" are always set, even when the values are
        // null.
        Intent intent = new Intent("com.zaltatro.android.showqr");
        intent.putExtra("show", true);
        intent.putExtra("url", url);
        intent.putExtra("channel", channel);
        if(!TextUtils.isEmpty(miniProQrCode)){
            intent.putExtra("miniProQRCode", miniProQrCode);
        }
        BroadcastHelper.sendBroadcast(intent);
    }

    private void showQrCode(String url, String channel) {
        showQrCodeWithMiniPro(url, channel, null);
    }

    /**
     * Builds the channel's share link from the encoded URL, description, file size, channel and
     * current user id. The result's code decides between the QR code and the handler message.
     */
    private ShareLinkBuilder.ShareParam startThirdPartyApm(String channel) {
        ShareLinkBuilder builder = new ShareLinkBuilder();
        // Only the URL is encoded before it goes to the builder. The description, file size and
        // user id are passed as they are.
        return builder.assemblingParams(
                EncodeUtils.encode(shareData.url), shareData.description,
                shareData.fileSize, channel, CurrentUserIdProvider.getUserId());
    }

    /**
     * isGroup true reports SHARE_SCREENSHOT_SHARED, false reports SHARE_SCREENSHOT_NOT_SHARED. The
     * presenter is bound to the WeChat API before the share.
     */
    private void onScreenshotShared(boolean isGroup) {
        presenter.bindWxApi(isGroup, getWxApi());
        // isGroup is passed straight to shareScreenshot together with imageSizes and description.
        // The trace event below is chosen from the same flag, so the share type and the report
        // always agree.
        getWxApi().shareScreenshot(shareData.title, context, shareData.description,
                shareData.imageSizes, isGroup);
        StatisticsReporter.reportTask(
                new EasyTraceTask(context, isGroup ? EasyTraceEvent.SHARE_SCREENSHOT_SHARED
                        : EasyTraceEvent.SHARE_SCREENSHOT_NOT_SHARED)
                        .setSvar1(shareData.imagePath)
                        .setSvar2(shareData.thumbUrl));
    }
}
