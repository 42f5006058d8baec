/*
 * Builds the share content for one DynamicCircle and sends it through each channel offered by the
 * ShareViewBuilder base. Each override takes the title, subtitle, cover and link from the three
 * getShare methods. It hands them to that channel's callback or API from the base, then returns
 * the superclass result. Text and link come from the circle's share-permission record when
 * present, and otherwise from the circle's own fields.
 */
package com.zaltatro.android.musiccircle.Utils;

import android.text.TextUtils;

import com.zaltatro.android.musiccircle.bean.DynamicCircle;
import com.zaltatro.common.share.model.ShareCustomContent;
import com.zaltatro.common.share.ui.ShareItem;
import com.zaltatro.common.utils.StringUtils;
import com.zaltatro.common.utils.ToastUtils;

/**
 * 分享某个圈子
 */
public class DynamicCircleShare extends ShareViewBuilder<DynamicCircle> {
    private final DynamicCircle circle;

    public DynamicCircleShare(DynamicCircle mObject) {
        super(mObject);
        this.circle = mObject;
    }

    /** The circle's id, the message type of its WeChat share. */
    private String getCircleId() {
        return circle == null ? "" : String.valueOf(circle.getId());
    }

    @Override
    public boolean onWechatShare(ShareItem item) {
        // Sends the same content as onWechatTimelineShare; only the boolean target flag differs,
        // false here and true there.
        getWxApi().shareToChannel(getActivity(), getCircleId(), false, getShareTitle(true),
                getShareSubTitle(), circle.getCover(), getShareUrl());
        return super.onWechatShare(item);
    }

    @Override
    public boolean onWechatTimelineShare(ShareItem item) {
        getWxApi().shareToChannel(getActivity(), getCircleId(), true, getShareTitle(true),
                getShareSubTitle(), circle.getCover(), getShareUrl());
        return super.onWechatTimelineShare(item);
    }

    @Override
    public boolean shareToQq(ShareItem item) {
        ShareCustomContent shareCustomContent = new ShareCustomContent();
        shareCustomContent.setTitle(getShareTitle(true));
        shareCustomContent.setDescription(getShareSubTitle());
        shareCustomContent.setUrl(getShareUrl());
        shareCustomContent.setImageUrl(circle.getCover());
        getQqCallback().shareCustomContent(shareCustomContent);
        return super.shareToQq(item);
    }

    @Override
    public boolean shareToQzone(ShareItem item) {
        ShareCustomContent shareCustomContent = new ShareCustomContent();
        shareCustomContent.setTitle(getShareTitle(true));
        shareCustomContent.setDescription(getShareSubTitle());
        shareCustomContent.setUrl(getShareUrl());
        shareCustomContent.setImageUrl(circle.getCover());
        getExtraCallback().share(shareCustomContent);
        return super.shareToQzone(item);
    }
    
    @Override
    public boolean onWeiboShare(ShareItem item) {
        // Sends the untruncated title and the raw permission URL, not the shortened getShareUrl
        // value; without a permission record the link is empty.
        getWeiboCallback().share(getShareTitle(false), circle.getCover(),
                circle.getDynamicSharePermission() == null ? "" : circle.getDynamicSharePermission().getUrl(), false);
        return super.onWeiboShare(item);
    }

    @Override
    public boolean copyLink(ShareItem item) {
        MusicCircleHelper.copyToClipboard("dynamic_circle", getShareUrl());
        ToastUtils.show(getContext(), "已复制链接到剪切板");
        return super.copyLink(item);
    }

    /**
     * Returns a fixed text when there is no circle. Otherwise it uses the permission title if that
     * is non-empty, or else a fixed prefix plus the circle title. forChannel only decides whether
     * truncateTitle is applied: true for every override except onWeiboShare.
     */
    public String getShareTitle(boolean forChannel) {
        if (circle == null) {
            return "分享圈子";
        }
        if (circle.getDynamicSharePermission() == null || TextUtils.isEmpty(circle.getDynamicSharePermission().getTitle())) {
            return "酷狗圈子 · " + (forChannel ? truncateTitle(circle.getTitle()) : circle.getTitle());
        }
        return forChannel ? truncateTitle(circle.getDynamicSharePermission().getTitle()) : circle.getDynamicSharePermission().getTitle();
    }

    public String getShareSubTitle() {
        if (circle.getDynamicSharePermission() != null && !TextUtils.isEmpty(circle.getDynamicSharePermission().getSubTitle())) {
            return circle.getDynamicSharePermission().getSubTitle();
        }
        // The follower line is the StringUtils.formatCount result, a space and fansName. A count
        // of 0 or an empty fansName falls back to the truncated circle subtitle.
        if (circle != null && circle.getAmoutOfFollowed() >= 1 && !TextUtils.isEmpty(circle.getFansName())) {
            return StringUtils.formatCount(circle.getAmoutOfFollowed()) + " " + circle.getFansName();
        } else {
            return truncateTitle(circle.getSubTitle());
        }
    }

    /**
     * Only the permission URL is used, passed through shortenUrl. If anything is missing the
     * result is an empty string, and copyLink copies that as is.
     */
    public String getShareUrl() {
        if (circle != null && circle.getDynamicSharePermission() != null && !TextUtils.isEmpty(circle.getDynamicSharePermission().getUrl())) {
            return shortenUrl(circle.getDynamicSharePermission().getUrl());
        }
        return "";
    }
}
