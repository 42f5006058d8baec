/*
 * Opens SingerDetailFragment for the singer in queueInfo, passing its title and id, tab index 0
 * and this item's path key.
 */
package com.zaltatro.android.app.additionalui.queuepanel.queuelist;

import android.content.Context;
import android.os.Bundle;

import com.zaltatro.android.netmusic.bills.SingerDetailFragment;
import com.zaltatro.common.base.AbsFrameworkFragment;
import com.zaltatro.common.base.FragmentLauncher;
import com.zaltatro.framework.service.entity.KGMusicWrapper;

/**
 * 普通歌手
 */
public class SingerQueueItem extends QueueItem {
    public SingerQueueItem(Context context) {
        super(context);
    }

    @Override
    public void openTarget(KGMusicWrapper[] playList) {
        super.openTarget(playList);
        AbsFrameworkFragment fragment = FragmentLauncher.getTopFragment();
        Bundle b = new Bundle();
        b.putString("singer_search", queueInfo.title);
        b.putInt("singer_id_search", queueInfo.id);
        b.putInt("jump_to_tab", 0);
        b.putString("key_identifier", getPathKey());

        // Both branches start SingerDetailFragment; they differ only in flag_new_instance. The
        // flag is set when nothing is on top, when the top page is another class, or when it shows
        // a different singer id. For example, a top page showing singer 12 with entry id 12 starts
        // the fragment without the flag.
        if (fragment == null || !(fragment instanceof SingerDetailFragment) ||
                ((SingerDetailFragment) fragment).getSingerId() != queueInfo.id) {
            b.putBoolean("flag_new_instance", true);
            FragmentLauncher.startFragment(SingerDetailFragment.class, b);
        } else {
            FragmentLauncher.startFragment(SingerDetailFragment.class, b);
        }
    }

    @Override
    protected String getTitle() {
        return "\u6b4c\u624b";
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
        // The path key is the parent key plus a slash and the same string getTitle returns, with
        // no trailing slash.
        return super.getPathKey() + "/\u6b4c\u624b";
    }

}
