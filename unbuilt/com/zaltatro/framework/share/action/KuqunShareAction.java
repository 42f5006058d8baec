/*
 * Shares a group invite through social channels. The constructor reads the group's details from
 * the "bundle" entry in extras. When a channel is chosen, onChannelSelected records APM and
 * statistics data, sets a configured base URL and requests a share link for the group. It then
 * rewrites the share URL and text with that link, appending a chl parameter that names the
 * channel. canShare sends the current shareData to WeChat as a web page, and shareToSina hands it
 * to the Weibo callback.
 */
package com.zaltatro.framework.share.action;

import android.os.Bundle;
import android.text.TextUtils;

import com.zaltatro.android.app.config.AppConstants;
import com.zaltatro.android.kuqun.protocol.KuqunShareRequest;
import com.zaltatro.android.kuqun.protocol.KuqunShareResponse;
import com.zaltatro.common.apm.ApmDataEnum;
import com.zaltatro.common.apm.ApmReporter2;
import com.zaltatro.common.config.ConfigManager;
import com.zaltatro.common.share.model.ShareCustomContent;
import com.zaltatro.common.share.ui.ShareItem;
import com.zaltatro.common.statistics.report.StatisticsReporter;
import com.zaltatro.common.utils.CurrentUserIdProvider;
import com.zaltatro.common.utils.DebugLog;
import com.zaltatro.framework.statistics.easytrace.EasyTraceEvent;

import java.util.HashMap;

public class KuqunShareAction extends WeiboShareTarget<ShareCustomContent> {
    // 群信息
    private String groupName;
    /**
     * Stays 0 when extras has no bundle; it is sent as the group id in the share-link request.
     */
    private int groupId = 0;
    private String nickName;
    private boolean isAdmin;
    // 分享传递参数
    public Bundle bundle;
    private String channel;

    public KuqunShareAction(ShareCustomContent shareCustomContent, HashMap<String, Object> hashMap) {
        super(shareCustomContent, hashMap);
        // Set before parsing so the name is empty rather than null when there is no bundle; a
        // bundle without groupName still yields null.
        this.groupName = "";
        parseBundle();
    }

    @Override
    public void onReady(Bundle bundle) {
        super.onReady(bundle);
        // Assigned after super.onReady, so this value overrides anything the base class sets
        // there.
        downloadLayout = 1;
    }

    private void parseBundle() {
        if (extras == null || extras.isEmpty()) {
            return;
        }
        if (extras.containsKey("bundle")) {
            bundle = (Bundle) extras.get("bundle");
        }
        if (bundle != null) {
            groupName = bundle.getString("groupName");
            groupId = bundle.getInt("groupid");
            nickName = bundle.getString("nickName");
            // A role of 1 marks an admin; absent keys give 0 or null from the Bundle getters.
            isAdmin = bundle.getInt("role") == 1;
        }

    }

    /**
     * 分享操作结束
     */
    @Override
    public void onShareDone(Bundle bundle) {
        super.onShareDone(bundle);
        ApmReporter2.getInstance().recordTimePoint(ApmDataEnum.APM_KUQUN_SHARE, -2L);
    }

    @Override
    public boolean onChannelSelected(ShareItem item) {
        // Each known channel type sets an APM sap code, a channel name and its configured base
        // URL. Types without a case, such as 6 and 7 tested below, leave temp empty and keep
        // channel from any earlier call.
        ApmReporter2.getInstance().recordTimePoint(ApmDataEnum.APM_KUQUN_SHARE, -2L);
        int type = item.getType();
        String temp = "";
        switch (type) {
            case 0:
                ApmReporter2.getInstance().putString(ApmDataEnum.APM_KUQUN_SHARE, "sap", "5");
                channel = "wechat_group";
                temp = ConfigManager.getInstance().getString(AppConstants.SHARE_URL_WECHAT_GROUP);
                StatisticsReporter.reportEvent(EasyTraceEvent.SHARE_KUQUN_WECHAT_GROUP);
                break;
            case 1:
                ApmReporter2.getInstance().putString(ApmDataEnum.APM_KUQUN_SHARE, "sap", "4");
                channel = "wechat";
                temp = ConfigManager.getInstance().getString(AppConstants.SHARE_URL_WECHAT);
                StatisticsReporter.reportEvent(EasyTraceEvent.SHARE_KUQUN_WECHAT);
                break;
            case 3:
                ApmReporter2.getInstance().putString(ApmDataEnum.APM_KUQUN_SHARE, "sap", "6");
                channel = "qq_client";
                temp = ConfigManager.getInstance().getString(AppConstants.SHARE_URL_QQ_CLIENT);
                StatisticsReporter.reportEvent(EasyTraceEvent.SHARE_KUQUN_QQ_CLIENT);
                break;
            case 4:
                ApmReporter2.getInstance().putString(ApmDataEnum.APM_KUQUN_SHARE, "sap", "7");
                channel = "qzone";
                temp = ConfigManager.getInstance().getString(AppConstants.SHARE_URL_QZONE);
                StatisticsReporter.reportEvent(EasyTraceEvent.SHARE_KUQUN_QZONE);
                break;
            case 5:
                ApmReporter2.getInstance().putString(ApmDataEnum.APM_KUQUN_SHARE, "sap", "8");
                channel = "sina";
                temp = ConfigManager.getInstance().getString(AppConstants.SHARE_URL_SINA);
                // For this channel the share text is replaced by the title.
                shareData.setContent(shareData.getTitle());
                StatisticsReporter.reportEvent(EasyTraceEvent.SHARE_KUQUN_SINA);
                break;
        }
        if (DebugLog.isEnabled)
            DebugLog.log("wu", "final share url before url:" + temp);

        shareData.setUrl(temp);
        KuqunShareRequest request = new KuqunShareRequest(getHostActivity());
        request.setGroupId(groupId);

        // The request carries the current user id and returns its response directly to this
        // method.
        KuqunShareResponse response = request.execute(CurrentUserIdProvider.getUserId());
        String error = "";
        // A null response, a status other than 1, or an empty link each becomes an error message.
        if (response != null) {
            if (response.getStatus() != 1)
                error = "请求失败，错误码：" + response.getErrorCode();
            else {
                String linkUrl = response.getData().getUrl();

                if (TextUtils.isEmpty(linkUrl))
                    error = "链接为空";
                else {
                    // Type 6 uses the bare link; other types get the channel tag, e.g. link L on
                    // the wechat channel becomes L&chl=wechat.
                    if (item.getType() == 6) {
                        shareData.setUrl(linkUrl);
                    } else
                        shareData.setUrl(linkUrl + "&chl=" + channel);
                    // 部分渠道把链接拼到分享文案后面
                    if (item.getType() == 6) {

                        // Type 6 appends the bare link to the share text; type 7 below appends it
                        // with the channel tag.
                        String qqContent = shareData.getContent();
                        shareData.setContent(qqContent + linkUrl);

                    } else if (item.getType() == 7) {
                        String qzoneContent = shareData.getContent();
                        shareData.setContent(qzoneContent + linkUrl + "&chl=" + channel);
                    } else if (item.getType() == 0) {
                        shareData.setTitle(shareData.getTitle());
                    } else if (item.getType() == 5) {// 分享到新浪微博

                        shareData.setUrl(linkUrl + "&chl=" + channel);
                    }
                }
            }
        } else
            error = "未知异常";
        // On any error a toast is shown, the panel closes and true is returned; success returns
        // false.
        if (!TextUtils.isEmpty(error)) {
            showToast(error);
            dismissDialog();
            return true;
        }

        return false;
    }

    @Override
    public boolean notifyShareFinished(ShareItem item) {
        // Records with the user attached, unlike the plain time points in onShareDone and
        // onChannelSelected.
        ApmReporter2.getInstance().recordWithUser(ApmDataEnum.APM_KUQUN_SHARE, -2L);
        return super.notifyShareFinished(item);
    }

    @Override
    protected boolean canShare(ShareItem shareitem, boolean isFriend) {
        String content = shareData.getContent();
        String title = shareData.getTitle();
        // isFriend is inverted before being passed on, and this method always reports true.
        getWxApi().shareWebPage(context, "share_kuqun", !isFriend, title, content, shareData.getImageUrl(),
                shareData.getUrl());
        return true;
    }

    @Override
    public boolean shareToSina(ShareItem shareitem) {
        String content = shareData.getContent();
        String url = shareData.getUrl();
        getWeiboCallback().shareContent(getHostActivity(), shareData.getTitle(), content, shareData.getImageUrl(), url);
        // Returns false after handing the content to the Weibo callback.
        return false;
    }

    @Override
    public boolean shareToQqClient(ShareItem shareitem) {
        return super.shareToQqClient(shareitem);
    }

    @Override
    public boolean shareToQzone(ShareItem shareitem) {
        return super.shareToQzone(shareitem);
    }

}
