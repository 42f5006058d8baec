package com.zaltatro.android.netmusic.bills.singer.detail.entity.item;

import com.zaltatro.android.netmusic.bills.singer.detail.guestinfo.HonorListAdapter;
import com.zaltatro.common.userCenter.ShareInfo;

/** The works (honors) row of a singer's page: the loaded works and who hears their taps. */
public class WorksItem extends SingerItem {

    /** The row type of the singer detail list that shows the works. */
    public static final int TYPE = 20;

    private ShareInfo shareInfo;
    private HonorListAdapter.HonorListener listener;

    @Override
    public int getType() {
        return TYPE;
    }

    public ShareInfo getShareInfo() {
        return shareInfo;
    }

    public void setData(ShareInfo shareInfo) {
        this.shareInfo = shareInfo;
    }

    public HonorListAdapter.HonorListener getListener() {
        return listener;
    }

    public void setListener(HonorListAdapter.HonorListener listener) {
        this.listener = listener;
    }
}
