package com.zaltatro.framework.share.action;

import com.zaltatro.android.wxapi.WeiXinShareHelper;
import com.zaltatro.common.statistics.report.StatisticsReporter;
import com.zaltatro.framework.share.entity.ShareContent;
import com.zaltatro.framework.share.qq.QQShareSender;
import com.zaltatro.framework.statistics.easytrace.EasyTraceEvent;
import com.zaltatro.framework.statistics.easytrace.task.EasyTraceTask;

/**
 * The statistics of a copied lyric's share panel (LyricNoPicShare): the share of the lyric of
 * content's song, counted when a channel is confirmed and once more with the channel it goes to.
 */
public class LyricShareLoader<T extends ShareContent> {

    private final T content;

    public LyricShareLoader(T content) {
        this.content = content;
    }

    /** A channel was confirmed in the panel. */
    public void onConfirmClick() {
        report("");
    }

    public void onWeixinShare(boolean timeline, WeiXinShareHelper helper) {
        report(timeline ? "微信朋友圈" : "微信好友");
    }

    public void onWeiboShare() {
        report("新浪微博");
    }

    public void onQzoneShare(QQShareSender sender) {
        report("QQ空间");
    }

    private void report(String channel) {
        EasyTraceTask task = new EasyTraceTask(EasyTraceEvent.LYRIC_MENU_SHARE);
        task.setSvar1(channel);
        if (content != null && content.shareSong != null) {
            task.setSn(content.shareSong.songName);
            task.setSh(content.shareSong.hashValue);
        }
        StatisticsReporter.report(task);
    }
}
