/*
 * Uses the same channel-to-content switch as the sibling class, but types 5 and 6 both take
 * alternateContent. WeChat gets the content text as both title and description, and Weibo gets an
 * empty link. There is no null check here, so the content chosen for a channel must be non-null
 * before canShare or shareToWeibo runs.
 */
package com.zaltatro.framework.share.action;

import com.zaltatro.common.share.model.ShareCustomContent;
import com.zaltatro.common.share.ui.ShareItem;

/**
 * 按分享渠道切换分享内容
 */
public class ExtendedContentShareTarget extends CustomContentShareTarget<ShareCustomContent> {

    public ExtendedContentShareTarget(ShareCustomContent baseContent, ShareCustomContent shareContent, ShareCustomContent alternateContent) {
        super(baseContent, shareContent, alternateContent);
    }

    @Override
    protected boolean canShare(ShareItem item, boolean snsCircle) {
        String content = shareData.getContent();
        // The content text is passed twice, as title and description, so the WeChat card shows no
        // separate title.
        getWxApi().shareMusic(getActivity(), !snsCircle, content, content, shareData.getImageUrl(), shareData.getLink());

        return super.canShare(item, snsCircle);
    }

    @Override
    public boolean shareToWeibo(ShareItem item) {
        String content = shareData.getContent();
        // The link is empty, so the Weibo post carries the title, text and image only.
        getWeiboCallback().shareContent(getActivity(), shareData.getTitle(), content, shareData.getImageUrl(), "");
        return super.shareToWeibo(item);
    }

    @Override
    public boolean onChannelSelected(ShareItem item) {
        // For example, type 6 takes alternateContent, while type 2 or 7 falls to the default
        // branch and uses baseContent.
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
            case 6:
                shareData = alternateContent;
                break;
            default:
                shareData = baseContent;
                break;
        }

        return super.onChannelSelected(item);
    }

}
