package com.zaltatro.android.app.minelist;

import com.zaltatro.common.fxdialog.model.FollowArtistRoomInfo;

import java.util.List;

/** The followed artists' live rooms shown in the mine list: the screen that shows them. */
public interface FollowArtistContract {

    interface FollowArtistView {
        /** The live rooms of the followed artists have loaded (isSuccess) or the load failed. */
        void a(boolean isSuccess, List<FollowArtistRoomInfo> followArtistRooms);

        /** The load ended with no rooms to show; isSuccess tells whether the request itself worked. */
        void f(boolean isSuccess);
    }
}
