/*
 * Shows a user's live-stream section, a title row and a live row, and opens the live room when the
 * live row is tapped. bindGuestInfo sets the row data, the pronoun in the title and whether live
 * is hidden. User-state events from the event bus enable the row and supply the room id and room
 * type. Both paths end in refresh, which shows the rows only when the live row reports itself
 * visible. The presenter registers on the default event bus when built and unregisters in
 * unsubscribeAll.
 */
package com.zaltatro.android.netmusic.bills.singer.detail.presenter;

import android.os.Bundle;
import android.view.View;

import com.zaltatro.android.app.fanxing.live.KanLiveFragmentOut;
import com.zaltatro.android.common.delegate.DelegateFragment;
import com.zaltatro.android.netmusic.bills.singer.detail.entity.item.EqTitleItem;
import com.zaltatro.android.netmusic.bills.singer.detail.entity.item.LiveInfo;
import com.zaltatro.android.userCenter.event.UserStateEvent;
import com.zaltatro.common.datacollect.DataCollector;
import com.zaltatro.common.userCenter.GuestUserInfoEntity;
import com.zaltatro.fanxing.diversion.FxDiversionFilterHelper;
import com.zaltatro.fanxing.enterproxy.LiveRoomType;
import com.zaltatro.fanxing.enterproxy.Source;
import com.zaltatro.fanxing.router.LiveRoomEnterBuilder;

import de.greenrobot.event.EventBus;

/**
 * 个人中心 - 直播Item
 */

public class LiveItem extends SingerBasePresenter implements View.OnClickListener {

    private LiveInfo liveItem;
    private EqTitleItem titleItem;
    /**
     * Room id and type come from the last matching UserStateEvent; until one arrives, the id is 0
     * and the type is null.
     */
    private int roomId;
    private LiveRoomType liveRoomType;
    /**
     * Set from the guest's online flag; while it is true, user-state events no longer enable the
     * live row.
     */
    private boolean hideLive;

    public LiveItem(DelegateFragment delegateFragment) {
        super(delegateFragment);
        setPageType(44);
        liveItem = new LiveInfo();
        liveItem.setOnClickListener(this);
        titleItem = new EqTitleItem();
        titleItem.setTitle("TA的直播");
        EventBus.getDefault().register(this);
    }


    public void bindGuestInfo(GuestUserInfoEntity info) {
        liveItem.setGuestInfo(info);
        // Relation status 0 gives "她的直播", 1 gives "他的直播", and any other value gives the neutral
        // title.
        if(info.getRelationStatus() == 0){
            titleItem.setTitle("她的直播");
        }else if(info.getRelationStatus() == 1){
            titleItem.setTitle("他的直播");
        }else{
            titleItem.setTitle("TA的直播");
        }
        if(!info.isOnline()){
            hideLive = true;
        }else{
            hideLive = false;
        }
        refresh();
    }

    public void onEventMainThread(UserStateEvent event) {
        // Events for other users are ignored, as are logout events and events that arrive while
        // live is hidden; nothing is reset in those cases.
        if (userId == event.getUserId()) {
            if(event.isLogin() && !hideLive){
                liveItem.setLiveEnabled(true);
                roomId = event.getCount();
                // An event index of 2 selects a mobile room; every other index falls back to PC.
                if(event.getIndex() == 2){
                    liveRoomType = LiveRoomType.MOBILE;
                }else{
                    liveRoomType = LiveRoomType.PC;
                }
                refresh();
            }
        }
    }

    private void refresh() {

        // Rows are removed before being added, so each shows once with the title above the live
        // row.
        if(liveItem.isLiveVisible()){
            removeItem(titleItem);
            removeItem(liveItem);
            addItem(titleItem);
            addItem(liveItem);
            notifyListener();
        }else{
            removeItem(titleItem);
            removeItem(liveItem);
            notifyListener();
        }
    }

    public void onLiveClicked(View v) {
        // When the interceptor returns true, it takes over and may open the room later through the
        // callback. In that path the click is not reported.
        if (FxDiversionFilterHelper.filter(context, String.valueOf(roomId), Source.OTHER, new FxDiversionFilterHelper.OnFilterCallback() {
            @Override
            public void onFilter() {
                openLiveRoom();
            }
        })) {//分流返回true直接返回
            return;
        }
        openLiveRoom();
        reportClick("TA的直播", roomId);
    }

    final void openLiveRoom() {
        //打开直播间
        Bundle bundle = new Bundle();
        // The live host fragment is opened first with a new-instance flag, and only then is the
        // room entered through the builder.
        bundle.putBoolean("flag_new_instance", true);
        fragment.startFragmentFromRecent(KanLiveFragmentOut.class, bundle);
        LiveRoomEnterBuilder builder = LiveRoomEnterBuilder.obtain().setRoomIdFromInt(roomId)
                .setLiveRoomType(liveRoomType);
        // Only mobile rooms carry the shown user's id.
        if (liveRoomType == LiveRoomType.MOBILE) {
            builder.setKugouId(userId);
        }
        builder.enter(context);
    }

    @Override
    public void unsubscribeAll() {
        super.unsubscribeAll();
        EventBus.getDefault().unregister(this);
    }

    @Override
    public void onClick(View v) {
        // Tracking failures are swallowed so the tap still reaches onLiveClicked.
        try {
            DataCollector.getInstance().trackClick(v);
        } catch (Throwable e) {
        }
        onLiveClicked(v);
    }
}
