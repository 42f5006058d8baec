package com.zaltatro.common.share;

/**
 * 分享内容基类，封装分享文案。
 */
public class ShareContent {

    protected String shareText;
    /**
     * Off by default. ShareTextHelper.showShareToast shows nothing unless this is set.
     */
    protected boolean showToast = false;

    public String getShareText() {
        return shareText;
    }

    public void setShareText(String shareText) {
        this.shareText = shareText;
    }
}
