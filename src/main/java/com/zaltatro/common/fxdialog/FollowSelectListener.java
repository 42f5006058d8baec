package com.zaltatro.common.fxdialog;

import android.content.Context;

import com.zaltatro.common.base.AbsFrameworkFragment;
import com.zaltatro.common.fxdialog.model.FollowArtistRoomInfo;
import com.zaltatro.fanxing.enterproxy.Source;

import java.util.List;

/** Told which room of the followed-singers panel the user picked, with the panel's rows. */
public interface FollowSelectListener {
    void onItemSelected(Context context, AbsFrameworkFragment fragment, List<FollowArtistRoomInfo> rooms,
            FollowArtistRoomInfo selected, Source source);
}
