/*
 * Reads one message-center session, under a fixed key, for gift messages, and can mark that
 * session read. getLatestEntity first stores the newest extra's add time in latestMsgId.
 * findLatestItem then loads one page of messages, keeps only type-1 gifts, and returns the one
 * whose message id equals that value. The singleton holds latestMsgId between these two steps, so
 * they must run in that order.
 */
package com.zaltatro.android.app.miniapp.utils;

import com.zaltatro.android.app.minigame.home.tab.msglist.entity.GiftMsgParser;
import com.zaltatro.android.app.minigame.home.tab.msglist.event.MsgListRefreshEvent;
import com.zaltatro.common.msgcenter.MsgCenterManager;
import com.zaltatro.common.msgcenter.entity.MsgEntity;
import com.zaltatro.common.msgcenter.entity.MsgExtra;
import com.zaltatro.common.msgcenter.entity.MsgListEntity;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

import rx.functions.Action0;
import rx.schedulers.Schedulers;

/**
 * 读取小程序推送过来的消息
 */
public class MiniAppMessageCenter {

    /**
     * volatile lets the double-checked locking in getInstance publish a fully built instance.
     */
    private volatile static MiniAppMessageCenter instance;

    /**
     * Fixed paging arguments: every lookup asks for the page from startId -1 with up to 9999
     * entries.
     */
    private int startId = -1;
    private long latestMsgId = -1;
    private int pageSize = 9999;

    private MiniAppMessageCenter() {
    }

    public static MiniAppMessageCenter getInstance() {
        if (instance == null) {
            synchronized (MiniAppMessageCenter.class) {
                if (instance == null) {
                    instance = new MiniAppMessageCenter();
                }
            }
        }
        return instance;
    }

    public GiftMsgParser getLatestEntity() {
        latestMsgId = getLatestExtraValue();
        return findLatestItem();
    }

    /**
     * Returns 0 when the session has no extras; otherwise the first extra's extraAddtime is used
     * as the latest message id.
     */
    private long getLatestExtraValue() {
        List<MsgExtra> items = MsgCenterManager.getMsgExtras("mchat:1356336959");
        if (items != null && items.size() > 0) {
            return items.get(0).extraAddtime;
        }
        return 0;
    }

    //获得与latestMsgId对应的一条记录
    private GiftMsgParser findLatestItem() {
        // Returns null when the page or its list is missing, or when no type-1 gift has an id
        // equal to latestMsgId.
        MsgListEntity msgListEntity = MsgCenterManager.getMsgListPageWithFlag("mchat:1356336959", startId, pageSize, true);
        if (msgListEntity != null && msgListEntity.msgList != null) {
            List<MsgEntity> items = msgListEntity.msgList;
            List<GiftMsgParser> gifts = convertEntities(items);
            if (gifts != null) {
                if (latestMsgId == 0 && gifts.isEmpty()) {
                    return null;
                }
                for (int i = 0; i < gifts.size(); i++) {
                    GiftMsgParser msgParser = gifts.get(i);
                    if (msgParser.getMsgId() == latestMsgId) {
                        return msgParser;
                    }
                }
            }
        }
        return null;
    }

    /**
     * Runs on an RxJava io worker, and the refresh event is posted from that worker only after
     * markRead returns, so subscribers see the read state.
     */
    public void markAllRead() {
        Schedulers.io().createWorker().schedule(new Action0() {
            @Override
            public void call() {
                MsgCenterManager.markRead("mchat:1356336959");
                EventBus.getDefault().post(new MsgListRefreshEvent());
            }
        });
    }

    /**
     * Never returns null; entries whose parsed type is not 1 are dropped.
     */
    private List<GiftMsgParser> convertEntities(List<MsgEntity> items) {
        List<GiftMsgParser> list = new ArrayList<>();
        if (items != null && items.size() > 0) {
            int size = items.size();
            list = new ArrayList<>(size);
            for (MsgEntity item : items) {
                GiftMsgParser entity = new GiftMsgParser(item);
                if (entity.getType() == 1) {
                    list.add(entity);
                }
            }
        }
        return list;
    }
}
