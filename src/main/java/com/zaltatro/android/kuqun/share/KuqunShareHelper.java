package com.zaltatro.android.kuqun.share;

import android.os.Bundle;
import android.text.TextUtils;

import com.zaltatro.android.netmusic.bills.SpecialDetailFragment;
import com.zaltatro.common.base.FragmentLauncher;
import com.zaltatro.framework.share.entity.ShareList;

/**
 * Opens a list shared in a chat: its detail page, found by the shared global id when there is one,
 * else by its special id (the songlistid it was shared with), with its cloud list id, name and author.
 */
public class KuqunShareHelper {

    public static void share(ShareList data, boolean isSongList) {
        if (data == null) {
            return;
        }
        Bundle bundle = new Bundle();
        bundle.putInt("list_id", data.getListType());
        bundle.putString("playlist_name", data.getArtist());
        bundle.putLong("list_user_id", data.getStartTime());
        bundle.putInt("source_type", 3);
        if (!TextUtils.isEmpty(data.getSummary())) {
            bundle.putString("global_collection_id", data.getSummary());
        } else {
            bundle.putInt("specialid", data.getPageNo());
        }
        bundle.putInt("list_type", 2);
        bundle.putString("key_identifier", "/我的消息/私信");
        FragmentLauncher.startFragment(SpecialDetailFragment.class, bundle);
    }
}
