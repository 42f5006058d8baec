/*
 * Records a statistics event for each share channel a user enters and then lets WeiboShareTarget
 * carry out the share. Every override builds an EasyTraceShareEntity from shareData's source, a
 * channel label, the constant 7 and the label 分享, and reports it through StatisticsReporter. Only
 * then does it call the base method, so the event is reported whatever the base method returns.
 */
package com.zaltatro.framework.share.action;

import com.zaltatro.common.share.model.ShareCustomContent;
import com.zaltatro.common.share.ui.ShareItem;
import com.zaltatro.common.statistics.report.StatisticsReporter;
import com.zaltatro.framework.statistics.easytrace.entity.EasyTraceShareEntity;
import com.zaltatro.framework.statistics.easytrace.task.ShareTraceTask;

public class ShareTraceHandler extends WeiboShareTarget<ShareCustomContent> {
    public ShareTraceHandler(ShareCustomContent shareData) {
        super(shareData);
    }

    @Override
    protected boolean canShare(ShareItem shareItem, boolean isWX) {
        // isWX true maps to the 微信好友 label and false to 微信朋友圈.
        String shareType = !isWX ? "微信朋友圈" : "微信好友";
        // 分享事件  微信进入分享事件
        EasyTraceShareEntity easyEntity =
                new EasyTraceShareEntity(shareData.getSource(), shareType, 7, "分享");
        // Reported before super.canShare runs, so a share that the base rejects is still counted.
        StatisticsReporter.report(new ShareTraceTask(activity, easyEntity));
        return super.canShare(shareItem, isWX);
    }

    @Override
    public boolean shareToWeibo(ShareItem item) {

        // 分享事件  微博进入分享事件
        EasyTraceShareEntity easyEntity =
                new EasyTraceShareEntity(shareData.getSource(), "新浪微博", 7, "分享");
        StatisticsReporter.report(new ShareTraceTask(activity, easyEntity));
        return super.shareToWeibo(item);
    }

    @Override
    public boolean shareToQq(ShareItem item) {
        // 分享事件  QQ进入分享事件
        EasyTraceShareEntity easyEntity =
                new EasyTraceShareEntity(shareData.getSource(), "QQ好友", 7, "分享");
        StatisticsReporter.report(new ShareTraceTask(activity, easyEntity));
        return super.shareToQq(item);
    }

    @Override
    public boolean shareToQzone(ShareItem item) {
        // 分享事件  QQ空间进入分享事件
        EasyTraceShareEntity easyEntity =
                new EasyTraceShareEntity(shareData.getSource(), "QQ空间", 7, "分享");
        StatisticsReporter.report(new ShareTraceTask(activity, easyEntity));
        return super.shareToQzone(item);
    }

    @Override
    public boolean shareToOther(ShareItem item) {
        //分享事件  其他进入分享事件
        EasyTraceShareEntity easyEntity =
                new EasyTraceShareEntity(shareData.getSource(), "其他", 7, "分享");
        StatisticsReporter.report(new ShareTraceTask(activity, easyEntity));
        // The catch-all channel is logged under the 其他 label, like the named channels above.
        return super.shareToOther(item);
    }
}
