package com.zaltatro.android.mv;

import android.app.Activity;
import android.text.TextUtils;

import com.zaltatro.android.app.player.domain.fanxing.FanxingValidResult;
import com.zaltatro.android.app.player.toppop.FanxingQueryV3Result;
import com.zaltatro.android.common.entity.MV;
import com.zaltatro.common.base.AbsFrameworkFragment;
import com.zaltatro.common.base.FragmentLauncher;
import com.zaltatro.fanxing.router.LiveRoomEnterBuilder;

/** Opens the live room that an MV's star card leads to. */
public final class SpvHelper {

    private SpvHelper() {
    }

    /** Enters the result's room over the page now shown, singing the MV's song; entrance names where it was entered from. */
    public static void openLiveRoom(MV mv, FanxingQueryV3Result result, String entrance) {
        FanxingValidResult valid = result == null ? null : result.getValidOneResult();
        AbsFrameworkFragment current = FragmentLauncher.getCurrentFragment();
        Activity activity = current == null ? null : current.getActivity();
        if (valid == null || TextUtils.isEmpty(valid.roomId) || activity == null) {
            return;
        }
        LiveRoomEnterBuilder builder = LiveRoomEnterBuilder.obtain()
                .setRoomId(valid.roomId)
                .setEnterExtra(entrance);
        if (valid.kugouId > 0) {
            builder.setKugouId(valid.kugouId);
        }
        if (mv != null) {
            builder.setSongName(mv.getSongName());
        }
        builder.enter(activity);
    }
}
