/*
 * Shares a PCD list by passing its id, subtitle, name and cover to each channel's callback. Weibo,
 * QQ and Qzone also get a channel tag string. No trace, tracker or KPI stat is recorded here. The
 * constructor makes sure the name is non-blank before any share is made.
 */
package com.zaltatro.framework.share.action;

import android.text.TextUtils;

import com.zaltatro.common.share.ui.ShareItem;
import com.zaltatro.framework.share.common.ShareUtils;
import com.zaltatro.framework.share.entity.SharePCDList;

import java.util.List;

public class SharePCDListAction<T extends SharePCDList> extends ShareDelegate<SharePCDList> {

    public SharePCDListAction(SharePCDList shareData) {
        super(shareData);
        initDefaults();
    }

    /**
     * A null, empty or whitespace-only name such as " " is replaced by the fixed default name. A
     * non-blank name stays stored untrimmed.
     */
    private void initDefaults() {
        String nickName = shareData.getName();
        if (!TextUtils.isEmpty(nickName)) {
            nickName = nickName.trim();
        }
        if (shareData != null && TextUtils.isEmpty(nickName)) {
            shareData.setName("酷狗用户");
        }
    }

    @Override
    public boolean onCancel(ShareItem shareItem) {
        return super.onCancel(shareItem);
    }

    @Override
    protected boolean canShare(final ShareItem shareItem, boolean hasGroup) {

        // A false hasGroup sends the share to moments, and a true one sends it to a friend chat.
        getWechatMomentsCallback().share(context, !hasGroup, shareData.getId(), shareData.getSubtitle(),
                shareData.getName(), shareData.getCover());
        return super.canShare(shareItem, hasGroup);
    }


    @Override
    public boolean shareToWeibo(final ShareItem shareItem) {
        // The Weibo, QQ and Qzone callbacks each get the same four fields plus their own tag:
        // "sina", "qq_client" or "qzone".
        getWeiboCallback().share(context, shareData.getId(), shareData.getSubtitle(),
                shareData.getName(), shareData.getCover(), "sina");
        return super.shareToWeibo(shareItem);
    }

    @Override
    public boolean shareToQq(ShareItem shareItem) {

        getQqCallback().share(context, shareData.getId(), shareData.getSubtitle(),
                shareData.getName(), shareData.getCover(), "qq_client");
        return super.shareToQq(shareItem);
    }

    @Override
    public boolean shareToQzone(ShareItem shareItem) {

        getExtraCallback().share(context, shareData.getId(), shareData.getSubtitle(),
                shareData.getName(), shareData.getCover(), "qzone");
        return super.shareToQzone(shareItem);
    }


    @Override
    public boolean shareToOther(ShareItem shareItem) {
        // For other apps, ShareUtils sends the same fields with no tag.
        ShareUtils.doSharePCDefaultList(context, shareData.getId(), shareData.getSubtitle(),
                shareData.getName(), shareData.getCover());
        return super.shareToOther(shareItem);
    }

    @Override
    protected List<ShareItem> getShareItems() {
        return super.getShareItems();
    }
}
