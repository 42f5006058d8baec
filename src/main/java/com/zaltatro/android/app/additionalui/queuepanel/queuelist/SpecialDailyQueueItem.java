package com.zaltatro.android.app.additionalui.queuepanel.queuelist;

import android.content.Context;

import com.zaltatro.android.app.NavigationUtils;
import com.zaltatro.android.netmusic.discovery.dailybills.DailyBillFragment;
import com.zaltatro.common.base.AbsFrameworkFragment;
import com.zaltatro.common.base.FragmentLauncher;
import com.zaltatro.framework.service.entity.KGMusicWrapper;

/**
 * The daily recommendation played as a special radio (source 1014 with a radio): opens the daily
 * page, unless it is on top already.
 */
public class SpecialDailyQueueItem extends QueueItem {
    public SpecialDailyQueueItem(Context context) {
        super(context);
    }

    @Override
    public void openTarget(KGMusicWrapper[] playList) {
        super.openTarget(playList);
        AbsFrameworkFragment topFragment = FragmentLauncher.getTopFragment();
        if (topFragment != null && !(topFragment instanceof DailyBillFragment)) {
            dismissPanel();
            NavigationUtils.openDailyBillPage(topFragment);
        }
    }

    @Override
    public String getTypeName() {
        return "\u6bcf\u65e5\u63a8\u8350";
    }

    @Override
    public String getLabel() {
        return "\u7535\u53f0";
    }

    @Override
    public boolean isVisible() {
        return true;
    }

    @Override
    public boolean isEnabled() {
        return true;
    }

    @Override
    public boolean isOnlineList() {
        return true;
    }

    @Override
    public String getPathKey() {
        return super.getPathKey() + "/\u6bcf\u65e5\u63a8\u8350";
    }
}
