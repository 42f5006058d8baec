/*
 * Share panel for a dynamic activity: titles and link come from the DynamicSharePermission held as
 * shareData, and the image from the activity entity. Each channel override sends that content
 * through its own helper and then returns the base class result. A missing subtitle falls back to
 * a fixed default text, while missing shareData, image or link give empty strings.
 */
package com.zaltatro.android.musiccircle.Utils;

import android.text.TextUtils;
import android.view.View;

import com.zaltatro.android.musiccircle.bean.DynamicActivityEntity;
import com.zaltatro.android.musiccircle.bean.DynamicSharePermission;
import com.zaltatro.common.share.ShareTextHelper;
import com.zaltatro.common.share.model.ShareCustomContent;
import com.zaltatro.common.share.ui.ShareItem;
import com.zaltatro.common.utils.ToastUtils;

public class DynamicShareHandler extends ShareViewBuilder<DynamicSharePermission> {


    private DynamicActivityEntity activityEntity;

    public DynamicShareHandler(DynamicSharePermission sharePermission, DynamicActivityEntity activityEntity) {
        super(sharePermission);
        this.activityEntity = activityEntity;
    }

    @Override
    protected View inflateCurrentSongView() {
        // The current song view appears only when the permission marks the content sharable;
        // returning null leaves it out.
        if (shareData != null && shareData.isSharable())
            return super.inflateCurrentSongView();
        else return null;
    }

    @Override
    public boolean onWechatShare(ShareItem item) {
        // Stores the pending text in ShareTextHelper before the share starts.
        ShareTextHelper.setPendingText("分享成功");
        // The boolean, false here and true in onWechatTimelineShare, is the only difference
        // between the two share calls.
        getWxApi().shareToChannel(
                getActivity(),
                getShareScene(),
                false,
                getShareTitle(),
                getShareSubTitle(),
                getShareImageUrl(),
                getShareUrl()
        );
        return super.onWechatShare(item);
    }

    @Override
    public boolean onWechatTimelineShare(ShareItem item) {
        ShareTextHelper.setPendingText("分享成功");

        getWxApi().shareToChannel(
                getActivity(),
                getShareScene(),
                true,
                getShareTitle(),
                getShareSubTitle(),
                getShareImageUrl(),
                getShareUrl()
        );
        return super.onWechatTimelineShare(item);
    }

    @Override
    public boolean onQqShare(ShareItem item) {
        // onQqShare and onQzoneShare build identical content and differ only in the callback they
        // hand it to.
        ShareCustomContent customContent = new ShareCustomContent();
        customContent.setTitle(getShareTitle());
        customContent.setSubTitle(getShareSubTitle());
        customContent.setUrl(getShareUrl());
        customContent.setImageUrl(getShareImageUrl());
        getQqCallback().shareCustomContent(customContent);
        return super.onQqShare(item);
    }

    @Override
    public boolean onQzoneShare(ShareItem item) {
        ShareCustomContent customContent = new ShareCustomContent();
        customContent.setTitle(getShareTitle());
        customContent.setSubTitle(getShareSubTitle());
        customContent.setUrl(getShareUrl());
        customContent.setImageUrl(getShareImageUrl());
        getExtraCallback().share(customContent);
        return super.onQzoneShare(item);
    }


    @Override
    public boolean onWeiboShare(ShareItem item) {
        // The closing false is passed to the Weibo callback as given.
        getWeiboCallback().share(getShareTitle(), getShareImageUrl(), getShareUrl(), false);
        return super.onWeiboShare(item);
    }

    @Override
    public boolean onCopyLink(ShareItem item) {
        // The copied link is the shortened URL, not the raw one from shareData.
        MusicCircleHelper.copyToClipboard("dynamic", getShareUrl());
        ToastUtils.show(getContext(), "已复制链接到剪切板");
        return super.onCopyLink(item);
    }

    public String getShareTitle(){
        if(shareData == null) return "";
        return shareData.getTitle();
    }
    public String getShareSubTitle(){
        if(shareData == null || TextUtils.isEmpty(shareData.getSubTitle())) return "云雀播放器，就是歌多";
        return shareData.getSubTitle();
    }

    public String getShareImageUrl(){
        // Needs both shareData and an activity with an image; a null image gives an empty string
        // rather than null.
        if(shareData == null || activityEntity == null || activityEntity.getImg() == null) return "";
        return activityEntity.getImg();
    }
    public String getShareUrl(){
        // shortenUrl is applied only to a non-empty URL.
        if(shareData == null || TextUtils.isEmpty(shareData.getUrl())) return "";
        return shortenUrl(shareData.getUrl());
    }
}
