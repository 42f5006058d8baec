/*
 * Picks one of three contents for the share by the channel that was chosen and sends it to WeChat
 * and Weibo, leaving QQ, Qzone and other channels to the parent. onChannelSelected writes the
 * inherited shareData, and the share methods here read whatever it holds at that moment. A null
 * content for a channel makes the WeChat and Weibo sends skip, but the parent call still runs.
 */
package com.zaltatro.framework.share.action;

import com.zaltatro.common.share.model.ShareCustomContent;
import com.zaltatro.common.share.ui.ShareItem;

/**
 * 按分享渠道切换分享内容
 */
public class ContentSwitchShareTarget extends CustomContentShareTarget<ShareCustomContent> {

    public ContentSwitchShareTarget(ShareCustomContent baseContent, ShareCustomContent shareContent, ShareCustomContent alternateContent) {
        super(baseContent, shareContent, alternateContent);
    }

    @Override
    protected boolean canShare(ShareItem item, boolean snsCircle) {
        // The check matters because the switch may pick a null content. The second argument is
        // !snsCircle, so the WeChat target is the opposite of the flag.
        if (shareData != null)
            getWxApi().shareMusic(getActivity(), !snsCircle, shareData.getTitle(), shareData.getContent(), shareData.getImageUrl(), shareData.getLink());
        return super.canShare(item, snsCircle);
    }

    @Override
    public boolean shareToWeibo(ShareItem item) {
        if (shareData != null)
            getWeiboCallback().shareContent(getActivity(), shareData.getTitle(), shareData.getContent(), shareData.getImageUrl(), shareData.getLink());
        return super.shareToWeibo(item);
    }

    @Override
    public boolean onChannelSelected(ShareItem item) {
        // Each channel type maps to one content, and any unlisted type falls back to baseContent,
        // the same object handed to the parent constructor.
        switch (item.getType()) {
            case 0:
            case 1:
            case 3:
            case 4:
                shareData = defaultContent;
                break;
            case 5:
                shareData = alternateContent;
                break;
            default:
                shareData = baseContent;
                break;
        }

        return super.onChannelSelected(item);
    }
}
