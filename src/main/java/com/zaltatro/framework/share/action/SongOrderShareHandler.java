/*
 * Shares the image in shareData together with the songOrder title over WeChat, Weibo, QQ, QZone or
 * an intent-based share, and logs each attempt as a statistics event tagged with the constant 4.
 * Each override first prepares that channel's sender from shareData and songOrder, then reports
 * the event, then hands over to the base ShareDelegate method. Weibo and QZone take their link
 * from ConfigManager and fall back to a fixed address when the setting is empty.
 */
package com.zaltatro.framework.share.action;

import android.text.TextUtils;

import com.zaltatro.android.app.config.AppConstants;
import com.zaltatro.android.netmusic.discovery.DiscoveryNewSongOrderEntity;
import com.zaltatro.common.config.ConfigManager;
import com.zaltatro.common.share.model.ShareCustomContent;
import com.zaltatro.common.share.ui.ShareItem;
import com.zaltatro.common.statistics.report.StatisticsReporter;
import com.zaltatro.framework.share.common.ShareUtils;
import com.zaltatro.framework.statistics.easytrace.entity.EasyTraceShareEntity;
import com.zaltatro.framework.statistics.easytrace.task.ShareTraceTask;

import java.io.File;

public class SongOrderShareHandler extends ShareDelegate<ShareCustomContent> {

    /**
     * Must be non-null before shareToWeibo or shareToOther runs, since both read its title.
     */
    DiscoveryNewSongOrderEntity songOrder;

    public SongOrderShareHandler(ShareCustomContent shareData, DiscoveryNewSongOrderEntity songOrder) {
        super(shareData);
        this.songOrder = songOrder;
    }

    @Override
    protected boolean canShare(ShareItem shareItem, boolean isWX) {
        boolean isFriendChannel = !isWX;
        // Sends shareData's image path with the size argument 8. isFriendChannel, the inverse of
        // isWX, picks the channel and the trace label: true is logged as 微信朋友圈 and false as 微信好友.
        getWxApi().shareImageWithSize(shareData.getImagePath(), getActivity(), null, null, 8, isFriendChannel);
        // 分享事件  微信进入分享事件
        EasyTraceShareEntity easyEntity =
                new EasyTraceShareEntity(shareData.getSource(), isFriendChannel ? "微信朋友圈" : "微信好友", 4, "分享");
        StatisticsReporter.report(new ShareTraceTask(activity, easyEntity));
        return super.canShare(shareItem, isWX);
    }

    @Override
    public boolean shareToWeibo(ShareItem shareItem) {
        // A null or empty config value falls back to the fixed address below, so the link passed
        // on is never empty.
        String shareUrl = ConfigManager.getInstance().getString(AppConstants.SONG_ORDER_SHARE_URL);
        if (TextUtils.isEmpty(shareUrl)) {
            shareUrl = "https://activity.music-share.example/vo-activity/4b482a50-5939-11ea-bdd6-2938438cfef4/index.html";
        }
        // The title replaces %s: a title of Summer gives the invitation text with Summer right
        // after 邀你抢先听. The image path, link and shareData's extra are sent along with it.
        getWeiboCallback().setShareInfo(String.format("邀你抢先听%s（来自@示例播放器）！附链接地址", songOrder.title), shareData.getImagePath(), shareUrl, shareData.getExtra());

        // 分享事件  微博进入分享事件
        EasyTraceShareEntity easyEntity =
                new EasyTraceShareEntity(shareData.getSource(), "新浪微博", 4, "分享");
        StatisticsReporter.report(new ShareTraceTask(activity, easyEntity));
        return super.shareToWeibo(shareItem);
    }

    @Override
    public boolean shareToQq(ShareItem item) {
        // QQ friends receive shareData unchanged, while QZone receives only the link and the image
        // path.
        getQqCallback().shareCustomContent(shareData);
        // 分享事件  QQ进入分享事件
        EasyTraceShareEntity easyEntity =
                new EasyTraceShareEntity(shareData.getSource(), "QQ好友", 4, "分享");
        StatisticsReporter.report(new ShareTraceTask(activity, easyEntity));
        return super.shareToQq(item);
    }

    @Override
    public boolean shareToQzone(ShareItem item) {
        String shareUrl = ConfigManager.getInstance().getString(AppConstants.SONG_ORDER_SHARE_URL);
        // Same fallback as for Weibo: an empty config value uses the fixed address.
        if (TextUtils.isEmpty(shareUrl))
            shareUrl = "https://activity.music-share.example/vo-activity/4b482a50-5939-11ea-bdd6-2938438cfef4/index.html";
        getExtraCallback().setShareInfo(shareUrl, shareData.getImagePath());

        // 分享事件  QQ空间进入分享事件
        EasyTraceShareEntity easyEntity =
                new EasyTraceShareEntity(shareData.getSource(), "QQ空间", 4, "分享");
        StatisticsReporter.report(new ShareTraceTask(activity, easyEntity));
        return super.shareToQzone(item);
    }

    @Override
    public boolean shareToOther(ShareItem shareItem) {
        // Builds a File from the image path and pairs it with the title. A null path would throw
        // here, because File rejects a null pathname.
        ShareUtils.shareContentByIntent(getContext(), songOrder.title, new File(shareData.getImagePath()));
        //分享事件  其他进入分享事件
        EasyTraceShareEntity easyEntity =
                new EasyTraceShareEntity(shareData.getSource(), "其他", 4, "分享");
        StatisticsReporter.report(new ShareTraceTask(activity, easyEntity));
        return super.shareToOther(shareItem);
    }
}
