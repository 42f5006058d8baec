/*
 * Shares one ShareCustomContent to WeChat, Weibo, QQ, Qzone and a plain text share. The
 * three-argument constructor also stores a WebViewBridge and a flag in parent fields. When both
 * are set and the Weibo SDK reports multi-image support, the Weibo channel runs the page script
 * multiCallBack('weibo') and dismisses the dialog instead of sending the content. Every other path
 * reads the fields of shareData, so the content passed in must be non-null.
 */
package com.zaltatro.framework.share.action;

import com.zaltatro.common.share.model.ShareCustomContent;
import com.zaltatro.common.share.ui.ShareItem;
import com.zaltatro.common.web.WebViewBridge;
import com.zaltatro.framework.share.common.ShareUtils;
import com.sina.weibo.sdk.WbSdk;

import java.util.HashMap;

/**
 * 适配微博SDK的自定义分享
 */
public class WeiboShareTarget<T extends ShareCustomContent> extends ShareDelegate<ShareCustomContent> {

    public WeiboShareTarget(ShareCustomContent shareCustomContent) {
        // The bare null resolves to the HashMap overload, the only two-argument constructor, so
        // the handles are null.
        this(shareCustomContent, null);
    }

    public WeiboShareTarget(ShareCustomContent shareCustomContent, boolean boolRet, WebViewBridge shareTarget) {
        this(shareCustomContent, null);
        // These are assigned only after the chained constructor returns, so the parent constructor
        // sees them unset.
        this.shareTarget = shareTarget;
        this.resultHandled = boolRet;
    }

    public WeiboShareTarget(ShareCustomContent shareCustomContent, HashMap<String, Object> handles) {
        super(shareCustomContent, handles);
    }

    @Override
    protected boolean canShare(ShareItem item, boolean snsCircle) {
        getWxApi().shareMusic(getActivity(), !snsCircle, shareData.getTitle(), shareData.getContent(), shareData.getImageUrl(), shareData.getLink());
        return super.canShare(item, snsCircle);
    }

    @Override
    public boolean shareToWeibo(ShareItem item) {
        // All three conditions must hold for the page callback; if any one fails, the content is
        // sent to Weibo directly.
        if (resultHandled && shareTarget != null && WbSdk.supportMultiImage(context)) {
            shareTarget.loadUrl("javascript:multiCallBack('weibo')");
            dialog.dismiss();
        } else
            getWeiboCallback().shareContent(getActivity(), shareData.getTitle(), shareData.getContent(), shareData.getImageUrl(), shareData.getLink());
        return super.shareToWeibo(item);
    }

    @Override
    public boolean shareToQq(ShareItem item) {
        getQqCallback().shareCustomContent(shareData);
        return super.shareToQq(item);
    }

    @Override
    public boolean shareToQzone(ShareItem item) {
        getExtraCallback().shareContent(shareData);
        return super.shareToQzone(item);
    }

    @Override
    public boolean shareToOther(ShareItem item) {
        // The text is the title and link joined by one space; a null title or link shows up as the
        // text null.
        ShareUtils.shareTextByIntent(getActivity(), shareData.getTitle() + " " + shareData.getLink());
        return super.shareToOther(item);
    }
}
