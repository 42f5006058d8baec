package com.zaltatro.android.netmusic.discovery.flow.loader;

import com.zaltatro.android.netmusic.discovery.flow.model.BannerPlayInfo;
import com.zaltatro.android.netmusic.discovery.relativelist.entity.MasterListItem;
import com.zaltatro.android.netmusic.discovery.relativelist.entity.RelativeMasterItem;
import com.zaltatro.android.netmusic.discovery.special.master.model.SpecialMasterInfo;
import com.zaltatro.android.netmusic.discovery.special.master.protocol2.SpecialMasterProtocol;

import java.util.ArrayList;

/**
 * Loads the accounts recommended for following: the masters list (a tag header, then the masters
 * under it), each master's row carrying a BannerPlayInfo as the follow list shows it (user id in
 * the timestamp, name in the title, avatar in the subtitle, description in the subtitle text, the
 * master's user type as the badge kind). Blocking: call it off the main thread.
 */
public class RecommendListLoader {

    public ArrayList<MasterListItem> load() {
        ArrayList<MasterListItem> items = new SpecialMasterProtocol().fetchSpecialMasters();
        for (MasterListItem item : items) {
            if (item instanceof RelativeMasterItem && item.getData() instanceof SpecialMasterInfo) {
                SpecialMasterInfo master = (SpecialMasterInfo) item.getData();
                BannerPlayInfo info = new BannerPlayInfo();
                info.setTimestamp(master.getUserId());
                info.setTitle(master.getNickname());
                info.setSubtitle(master.getAvatarUrl());
                info.setSubtitleText(master.getDescription());
                info.setImageUrl(master.getUserType());
                ((RelativeMasterItem) item).setData(info);
            }
        }
        return items;
    }
}
