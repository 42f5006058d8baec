/*
 * Shows a live-room entrance on another user's profile and opens that room when tapped. Two inputs
 * fill it in, in either order: a UserStateEvent for this user supplies the room id and room type,
 * and bindData supplies the relation text and level label. The container becomes visible only
 * after both have arrived. The view subscribes to EventBus in its constructor and unsubscribes in
 * release, so release must be called to stop event delivery.
 */
package com.zaltatro.android.userCenter.guesthead;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.zaltatro.android.app.fanxing.live.KanLiveFragmentOut;
import com.zaltatro.android.remix.R;
import com.zaltatro.android.userCenter.event.UserStateEvent;
import com.zaltatro.common.userCenter.GuestUserInfoEntity;
import com.zaltatro.fanxing.enterproxy.LiveRoomType;
import com.zaltatro.fanxing.router.LiveRoomEnterBuilder;
import com.zaltatro.framework.service.util.BackgroundServiceUtil;
import com.zaltatro.framework.statistics.easytrace.EasyTraceEvent;
import com.zaltatro.framework.statistics.easytrace.task.EasyTraceTask;

import de.greenrobot.event.EventBus;

/**
 * 他人主页直播入口
 */
public class LiveEntranceView extends BaseGuestHeadDelegate {
    /**
     * Labels indexed by level, 51 entries covering 0 to 50; bindData clamps the level into that
     * range before indexing.
     */
    public static String[] levelLabels = new String[]{"", "", "", "", "",
            "", "", "", "", "",
            "", "", "", "", "",
            "", "", "", "", "",
            "", "", "", "", "",
            "", "", "", "", "",
            "", "", "", "", "",
            "", "", "", "", "",
            "", "", "", "", "",
            "", "", "", "", "",
            ""};

    private View container;
    private ImageView avatarView;
    private TextView levelText;
    private TextView levelCountText;
    /**
     * Taken from the event count and passed to the room builder as the room id.
     */
    int liveCount;
    private LiveRoomType roomType;
    private boolean isOwnProfile;// 是否是本人进入自己的个人空间

    private boolean hasInfo;// 用户数据是否已加载完毕
    private boolean liveLoaded;// 直播数据是否已加载完毕

    public LiveEntranceView(Context context, long kugouId) {
        super(context, R.layout.bh0, kugouId);
        EventBus.getDefault().register(LiveEntranceView.this);
    }

    @Override
    protected void initBase() {
        container = rootView.findViewById(R.id.bt9);
        avatarView = (ImageView) rootView.findViewById(R.id.brr);
        levelText = (TextView) rootView.findViewById(R.id.brw);
        levelCountText = (TextView) rootView.findViewById(R.id.brt);
        com.bumptech.glide.Glide.with(context).load(Integer.valueOf(R.drawable.cp4)).into(avatarView);
    }

    /**
     * EventBus calls this on the main thread. Events for other users and logged-out events are
     * ignored, and so is every event once isOwnProfile is set. If bindData ran first, hasInfo is
     * true and the container shows here; otherwise bindData shows it later.
     */
    public void onEventMainThread(final UserStateEvent event) {
        if (mUserId == event.getUserId()) {
            if (event.isLogin()) {
                if (isOwnProfile) {
                    return;
                }
                liveLoaded = true;
                if (hasInfo) {
                    container.setVisibility(View.VISIBLE);
                }
                liveCount = event.getCount();
                // Index 2 selects a mobile room, and any other index a PC room.
                if (event.getIndex() == 2) {
                    roomType = LiveRoomType.MOBILE;
                } else {
                    roomType = LiveRoomType.PC;
                }
            }
        }
    }

    @Override
    public void loadData(long userId) {

    }

    public void bindData(GuestUserInfoEntity entity) {
        //判断别人和自己的逻辑
        if (!entity.isOnline()) {
            isOwnProfile = true;
        } else {
            isOwnProfile = false;
        }
        hasInfo = true;
        if (entity.getRelationStatus() == 0) {
            levelText.setText("");
        } else if (entity.getRelationStatus() == 1) {
            levelText.setText("");
        } else {
            levelText.setText("");
        }
        // Example: 57 is clamped to 50 and shows levelLabels[50]; -3 becomes 0 and hides the
        // label.
        int level = entity.getRelationType();
        //最小的等级0
        if (level < 0) {
            level = 0;
        }
        //最大的等级50
        if (level >= 50) {
            level = 50;
        }
        if (level == 0) {
            levelCountText.setVisibility(View.GONE);
        } else {
            levelCountText.setVisibility(View.VISIBLE);
            levelCountText.setText("" + levelLabels[level]);
        }
        // The show trace is sent only here, so it fires only when the live data arrived before
        // bindData.
        if (liveLoaded) {
            container.setVisibility(View.VISIBLE);
            BackgroundServiceUtil.trace(new EasyTraceTask(context, EasyTraceEvent.LIVE_ENTRANCE_SHOW));
        }

        getRootView().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openLiveRoom();

            }
        });
    }


    final void openLiveRoom() {
        // The live fragment is started from recent with the new-instance flag before the room is
        // entered, and the click trace uses the fragment's context.
        Bundle bundle = new Bundle();
        bundle.putBoolean("flag_new_instance", true);
        fragment.startFragmentFromRecent(KanLiveFragmentOut.class, bundle);
        LiveRoomEnterBuilder builder = LiveRoomEnterBuilder.obtain()
                .setRoomIdFromInt(liveCount)
                .setLiveRoomType(roomType);
        // The user id is passed only for mobile rooms; PC rooms get just the room id and type.
        if (roomType == LiveRoomType.MOBILE) {
            builder.setKugouId(mUserId);
        }
        builder.enter(context);
        BackgroundServiceUtil.trace(new EasyTraceTask(fragment.getContext(), EasyTraceEvent.LIVE_ENTRANCE_CLICK));
    }

    @Override
    public void hideSelf() {
        super.hideSelf();
        // Also hides the container that bindData and the event callback make visible.
        container.setVisibility(View.GONE);
    }

    @Override
    public void release() {
        super.release();
        EventBus.getDefault().unregister(LiveEntranceView.this);
    }

}
