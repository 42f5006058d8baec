package com.zaltatro.framework.share.action;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;

import com.zaltatro.android.common.entity.MV;
import com.zaltatro.common.share.ui.ShareItem;

/**
 * Sends an MV (the MV share panel's content) to the channels: WeChat friends or moments as an MV
 * card, QQ and QZone as an MV card, Weibo as the MV's name and singer with its cover. The panel
 * hands it the channel helpers (ShareRequest), the MV and its host.
 */
public class MvManager {

    private final ShareRequest shareHelper;
    private final MV mv;
    private final Context context;
    /** The channel type last chosen in the panel (ShareItem.getType()); -1 before one is. */
    private int channel = -1;

    public MvManager(ShareRequest shareHelper, MV mv, Context context) {
        this.shareHelper = shareHelper;
        this.mv = mv;
        this.context = context;
    }

    /** The panel is attached to its host: nothing chosen yet. */
    public void init() {
        channel = -1;
    }

    public void onChannelSelected(ShareItem item) {
        channel = item == null ? -1 : item.getType();
    }

    /** Sends the MV card to WeChat: a friend when isFriend, else the moments. */
    public boolean canShare(ShareItem item, boolean isFriend) {
        Activity activity = context instanceof Activity ? (Activity) context : null;
        if (mv == null || activity == null || shareHelper == null) {
            return false;
        }
        shareHelper.getWeiXinShareHelper().shareMv(item.shareParams, activity, !isFriend, mv);
        return item.shareParams.success;
    }

    /** Weibo through its client: as shareToWeibo. */
    public boolean shareToSina(ShareItem item) {
        return shareToWeibo(item);
    }

    /** Sends the MV card to QQ. */
    public boolean shareToQqClient(ShareItem item) {
        if (mv == null || shareHelper == null) {
            return false;
        }
        shareHelper.getShareToQQ().shareMv(item.shareParams, mv);
        return true;
    }

    /** Sends the MV card to QZone (through QQ's sender, which offers QZone). */
    public boolean shareToQzone(ShareItem item) {
        return shareToQqClient(item);
    }

    /** Sends the MV's name and singer with its cover to Weibo. */
    public boolean shareToWeibo(ShareItem item) {
        if (mv == null || shareHelper == null) {
            return false;
        }
        String text = TextUtils.isEmpty(mv.getSingerName()) ? mv.getMvName() : mv.getMvName() + " - " + mv.getSingerName();
        shareHelper.getImageShareHelper().shareContent(context, mv.getMvName(), text, mv.getThumbnail(), null);
        return true;
    }
}
