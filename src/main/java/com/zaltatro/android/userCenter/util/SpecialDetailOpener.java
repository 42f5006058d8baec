/*
 * Opens the playlist detail fragment for a user holding the VIP privilege, packing the user's vip
 * relation values and user id into a Bundle; a null user or one without the privilege opens
 * nothing.
 */
package com.zaltatro.android.userCenter.util;

import android.os.Bundle;

import com.zaltatro.android.common.delegate.DelegateFragment;
import com.zaltatro.android.netmusic.bills.SpecialDetailFragment;
import com.zaltatro.common.userCenter.RoomUser;
import com.zaltatro.common.userCenter.UserInfo2;

/**
 * 歌单详情页跳转工具。
 */
public class SpecialDetailOpener {

    public static void openSpecialDetail(DelegateFragment fragment, RoomUser user) {
        if ((user != null && user.hasVipPrivilege())) {
            UserInfo2.Relation2 vip = user.getVip();
            Bundle data = new Bundle();
            // The relation's nick name goes in as the collection id, its open id as both title and
            // playlist name.
            data.putString("global_collection_id", vip.getNickName());
            data.putString("title_key", vip.getOpenId());
            data.putString("playlist_name", vip.getOpenId());
            data.putLong("list_user_id", user.getUserId());
            data.putString("extra_image_url", vip.getAvatar());
            fragment.startFragment(SpecialDetailFragment.class, data);
        }
    }
}
