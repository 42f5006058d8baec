package com.zaltatro.common.share;

import com.zaltatro.android.common.entity.MV;
import com.zaltatro.common.share.callback.ShareFinishListener;
import com.zaltatro.common.share.model.ShareCustomContent;
import com.zaltatro.common.sharev2.model.ShareParams;
import com.zaltatro.framework.share.entity.ShareList;
import com.zaltatro.framework.share.entity.ShareSong;
import com.zaltatro.framework.share.entity.WxShareHelper;
import com.zaltatro.framework.share.qq.ShareCallback;

/**
 * 分享内容基类，封装分享文案。
 */
public class ShareContent {

    protected String shareText;
    /**
     * Off by default. ShareTextHelper.showShareToast shows nothing unless this is set.
     */
    protected boolean showToast = false;
    /** Whether the share goes to a group (a timeline) rather than to one person. */
    protected boolean groupShare;

    public String getShareText() {
        return shareText;
    }

    public void setShareText(String shareText) {
        this.shareText = shareText;
    }

    // The shares of a channel (QQ, WeChat ...). A channel overrides the kinds it can share; the
    // others do nothing here.

    public void shareSong(ShareParams shareParams, ShareSong song) {
    }

    public void shareMv(ShareParams shareParams, MV mv) {
    }

    public void sharePlaylist(ShareParams shareParams, ShareList shareList, ShareFinishListener shareFinishListener) {
    }

    public void shareCustomContent(ShareCustomContent shareCustomContent) {
    }

    /** Shares a list that the desktop app handed over (its page, title, text and picture). */
    public void shareEntry(WxShareHelper shareEntity) {
    }

    /** Shares the custom content given before. */
    public void sendCustomContent() {
    }

    public void shareImage(String url) {
    }

    public void setCallback(ShareCallback callback) {
    }

    /** Whether a toast tells of a finished share. */
    public void setShowSuccessToast(boolean showSuccessToast) {
        this.showToast = showSuccessToast;
    }
}
