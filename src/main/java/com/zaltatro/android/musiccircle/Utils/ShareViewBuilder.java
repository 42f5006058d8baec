package com.zaltatro.android.musiccircle.Utils;

import android.text.TextUtils;

import com.zaltatro.common.share.ui.ShareItem;
import com.zaltatro.common.utils.CurrentUserIdProvider;
import com.zaltatro.framework.share.action.ShareDelegate;
import com.zaltatro.framework.share.link.ShareLinkBuilder;

/**
 * The share panel of the music circle (a dynamic, an activity page, a circle): each channel of the
 * panel goes to one hook (onWechatShare, onWechatTimelineShare, onQqShare, onQzoneShare,
 * onWeiboShare, onCopyLink) that the subclass fills from its data.
 */
public class ShareViewBuilder<T> extends ShareDelegate<T> {

    /** Longest title or subtitle handed to a share channel; longer ones are cut with an ellipsis. */
    private static final int MAX_CHANNEL_TITLE_LENGTH = 30;

    public ShareViewBuilder(T shareData) {
        super(shareData);
    }

    /** WeChat friend (session true) or Moments (session false). */
    @Override
    protected boolean canShare(ShareItem item, boolean session) {
        return session ? onWechatShare(item) : onWechatTimelineShare(item);
    }

    @Override
    public boolean shareToQq(ShareItem item) {
        return onQqShare(item);
    }

    @Override
    public boolean shareToQzone(ShareItem item) {
        return onQzoneShare(item);
    }

    @Override
    public boolean shareToWeibo(ShareItem item) {
        return onWeiboShare(item);
    }

    @Override
    public boolean copyLink(ShareItem item) {
        return onCopyLink(item);
    }

    public boolean onWechatShare(ShareItem item) {
        return true;
    }

    public boolean onWechatTimelineShare(ShareItem item) {
        return true;
    }

    public boolean onQqShare(ShareItem item) {
        return true;
    }

    public boolean onQzoneShare(ShareItem item) {
        return true;
    }

    public boolean onWeiboShare(ShareItem item) {
        return true;
    }

    public boolean onCopyLink(ShareItem item) {
        return true;
    }

    /** The message type of the WeChat transaction a web page share sends. */
    protected String getShareScene() {
        return "webpage";
    }

    /** The short link of url for the current user; url itself when the service gives none. */
    protected String shortenUrl(String url) {
        if (TextUtils.isEmpty(url)) {
            return "";
        }
        ShareLinkBuilder.ShareParam param = new ShareLinkBuilder().shortenUrl(url, CurrentUserIdProvider.getUserId());
        if (param != null && param.code == 0 && !TextUtils.isEmpty(param.url)) {
            return param.url;
        }
        return url;
    }

    /** title cut to the length a share channel shows, with an ellipsis; "" for null. */
    protected String truncateTitle(String title) {
        if (title == null) {
            return "";
        }
        if (title.length() <= MAX_CHANNEL_TITLE_LENGTH) {
            return title;
        }
        return title.substring(0, MAX_CHANNEL_TITLE_LENGTH) + "…";
    }
}
