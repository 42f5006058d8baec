package com.zaltatro.android.netmusic.bills.singer.detail.entity.item;

import com.zaltatro.android.netmusic.bills.singer.detail.guestinfo.PhotoGridHolder;
import com.zaltatro.android.userCenter.collect.AlbumListResult;

/** The photo grid row of a singer's page: the loaded album photos and who hears their clicks. */
public class PhotoListInfo extends SingerItem {

    /** The row type of the singer detail list that shows the photo grid. */
    public static final int TYPE = 17;

    private AlbumListResult photoResult;
    private PhotoGridHolder.PhotoActionListener listener;

    public AlbumListResult getPhotoResult() {
        return photoResult;
    }

    public AlbumListResult getData() {
        return photoResult;
    }

    public void setData(AlbumListResult result) {
        this.photoResult = result;
    }

    /** Whether the grid shows every photo of the album: no "more" cell is needed then. */
    public boolean hasNoMore() {
        if (photoResult == null || photoResult.getList() == null) {
            return true;
        }
        return photoResult.getList().size() >= photoResult.getTotal();
    }

    public PhotoGridHolder.PhotoActionListener getListener() {
        return listener;
    }

    public void setListener(PhotoGridHolder.PhotoActionListener listener) {
        this.listener = listener;
    }

    @Override
    public int getType() {
        return TYPE;
    }
}
