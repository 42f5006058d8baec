/*
 * Base delegate that holds three share contents and sends the current shareData through QQ, Qzone
 * and the generic "other" share. The constructor gives baseContent to the parent as its data. The
 * subclasses shown move shareData among the three fields per channel and add their own WeChat and
 * Weibo sends.
 */
package com.zaltatro.framework.share.action;

import com.zaltatro.common.share.model.ShareCustomContent;
import com.zaltatro.common.share.ui.ShareItem;
import com.zaltatro.framework.share.common.ShareUtils;

/**
 * 自适配自定义分享
 */
public class CustomContentShareTarget<T extends ShareCustomContent> extends ShareDelegate<ShareCustomContent> {
    protected ShareCustomContent baseContent;
    protected ShareCustomContent defaultContent;
    protected ShareCustomContent alternateContent;

    public CustomContentShareTarget(ShareCustomContent baseContent, ShareCustomContent shareContent, ShareCustomContent alternateContent) {
        super(baseContent);
        this.baseContent = baseContent;
        this.defaultContent = shareContent;
        this.alternateContent = alternateContent;
    }

    @Override
    public boolean shareToQq(ShareItem item) {
        // The QQ and Qzone callbacks get the whole content object, not its separate fields.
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
        // Here shareData's fields are read directly, so shareData must be non-null when this
        // channel runs.
        ShareUtils.shareCustom(getActivity(), shareData.getTitle(), shareData.getContent(), shareData.getImageUrl(), shareData.getLink());
        return super.shareToOther(item);
    }
}
