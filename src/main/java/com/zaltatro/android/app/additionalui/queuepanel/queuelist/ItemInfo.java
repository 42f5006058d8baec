package com.zaltatro.android.app.additionalui.queuepanel.queuelist;

import android.content.Context;
import android.os.Bundle;

import com.zaltatro.android.netmusic.bills.classfication.AlbumDetailFragment;
import com.zaltatro.common.base.FragmentLauncher;
import com.zaltatro.framework.service.entity.KGMusicWrapper;

/**
 * A queue played from an album (source 1022): opens the album's detail page.
 */
public class ItemInfo extends QueueItem {
    public ItemInfo(Context context) {
        super(context);
    }

    @Override
    public void openTarget(KGMusicWrapper[] playList) {
        super.openTarget(playList);
        dismissPanel();
        Bundle bundle = new Bundle();
        bundle.putInt("albumid", queueInfo.id);
        bundle.putString("mTitle", queueInfo.title);
        bundle.putString("key_identifier", getPathKey());
        FragmentLauncher.startFragment(AlbumDetailFragment.class, bundle);
    }

    @Override
    public String getTypeName() {
        return queueInfo == null || queueInfo.title == null ? "" : queueInfo.title;
    }

    @Override
    protected String getTitle() {
        return "\u4e13\u8f91";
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
        return super.getPathKey() + "/\u4e13\u8f91";
    }
}
