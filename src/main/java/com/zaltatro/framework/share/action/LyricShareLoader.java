package com.zaltatro.framework.share.action;

import com.zaltatro.android.wxapi.WeiXinShareHelper;
import com.zaltatro.common.statistics.report.StatisticsReporter;
import com.zaltatro.framework.share.entity.ShareSong;
import com.zaltatro.framework.share.qq.QQShareSender;
import com.zaltatro.framework.share.qq.ShareToQQ;
import com.zaltatro.framework.statistics.easytrace.EasyTraceEvent;
import com.zaltatro.framework.statistics.easytrace.task.EasyTraceTask;

/**
 * The channel statistics of a share panel (a copied lyric, a song, a list, a singer, a screenshot):
 * each channel the content goes to is reported (SHARE_CHANNEL) with the channel's name and, for a
 * song, its name and hash. The panels call it under several names, one per channel helper; each
 * hands on to one report. A share to Weibo begins first, which gives the share its id.
 */
public class LyricShareLoader<T> {

    private final T content;
    /** The channel last reported, or the failure mark a panel set ("other"). */
    private String channel = "";
    private String shareId;

    public LyricShareLoader(T content) {
        this.content = content;
    }

    // ---- the panel ----

    /** A channel is about to be sent: nothing reported for it yet. */
    public void prepare() {
        channel = "";
    }

    public void reset() {
        prepare();
    }

    /** The panel closed without a share. */
    public void onCancel() {
        report("取消");
    }

    /** A channel was confirmed in the panel. */
    public void onConfirmClick() {
        report(channel);
    }

    /** The share went to (or, as "other", failed on) the named channel. */
    public void setChannel(String channel) {
        report(channel);
    }

    /** The id of the share that began last (see begin); null before one did. */
    public String getShareId() {
        return shareId;
    }

    // ---- the channels ----

    public void onWeixinShare(boolean timeline, WeiXinShareHelper helper) {
        report(timeline ? "微信朋友圈" : "微信好友");
    }

    public void attach(boolean timeline, WeiXinShareHelper helper) {
        onWeixinShare(timeline, helper);
    }

    public void bindWxApi(boolean timeline, WeiXinShareHelper helper) {
        onWeixinShare(timeline, helper);
    }

    public void report(ShareToQQ helper) {
        report("QQ");
    }

    public void attach(ShareToQQ helper) {
        report(helper);
    }

    public void setCallback(ShareToQQ helper) {
        report(helper);
    }

    public void onQzoneShare(QQShareSender sender) {
        report("QQ空间");
    }

    public void report(QQShareSender sender) {
        onQzoneShare(sender);
    }

    public void attach(QQShareSender sender) {
        onQzoneShare(sender);
    }

    public void setCallback(QQShareSender sender) {
        onQzoneShare(sender);
    }

    /** A share to Weibo begins: it gets its id. */
    public void begin() {
        shareId = String.valueOf(System.currentTimeMillis());
        onWeiboShare();
    }

    public void onWeiboShare() {
        report("新浪微博");
    }

    private void report(String channel) {
        this.channel = channel == null ? "" : channel;
        EasyTraceTask task = new EasyTraceTask(EasyTraceEvent.SHARE_CHANNEL);
        task.setSvar1(this.channel);
        ShareSong song = content instanceof ShareSong ? (ShareSong) content
                : content instanceof com.zaltatro.framework.share.entity.ShareContent
                ? ((com.zaltatro.framework.share.entity.ShareContent) content).shareSong : null;
        if (song != null) {
            task.setSn(song.songName);
            task.setSh(song.hashValue);
        }
        StatisticsReporter.report(task);
    }
}
