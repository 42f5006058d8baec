/*
 * Opens the destination named by a system message's jumpType and jumpInfo. jump filters by
 * supported type and brings MediaActivity forward when the given context is another activity. It
 * then dispatches: type 1 opens a web page, type 3 opens an id through MessageNavigator, and types
 * 2, 5, 6, 20 and 21 read jumpInfo.data as a URL query with UrlParams and launch a fragment or a
 * live room. The helper methods catch and log parse and launch failures, so a bad message opens
 * nothing.
 */
package com.zaltatro.android.msgcenter.helper;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import com.zaltatro.android.app.MediaActivity;
import com.zaltatro.android.app.flexowebview.KGImmersionWebFragment;
import com.zaltatro.android.msgcenter.MessageNavigator;
import com.zaltatro.android.netmusic.bills.SpecialDetailFragment;
import com.zaltatro.android.netmusic.bills.TagDetailFragment;
import com.zaltatro.android.netmusic.bills.rankinglist.RankingSongListFragment;
import com.zaltatro.android.netmusic.bills.tag.SpecialTagFragment;
import com.zaltatro.android.notify.MsgNotifyClickHandler;
import com.zaltatro.common.base.FragmentLauncher;
import com.zaltatro.common.msgcenter.entity.MsgSystemEntity;
import com.zaltatro.common.utils.DebugLog;
import com.zaltatro.common.utils.EncodeUtils;
import com.zaltatro.fanxing.livelist.LiveListNavigator;

public class SystemMsgJumper {
    private Context activityContext;
    private Context appContext;
    /**
     * Jump types that jump acts on; any other value, such as 4, makes it return before touching
     * the activity.
     */
    private int[] supportedTypes = { 1, 2, 3, 5, 6, 20, 21 };

    public SystemMsgJumper(Context activityContext, Context appContext) {
        this.activityContext = activityContext;
        this.appContext = appContext;
    }

    public void jump(MsgSystemEntity msg) {
        // isSupportedType returns false for null, so a null msg already stops here; the next check
        // covers a missing jumpInfo.
        if (!isSupportedType(msg)) {
            return;
        }
        if (msg == null || msg.jumpInfo == null) {
            return;
        }
        // From another activity, MediaActivity is started in a new or reset task first; the switch
        // below then runs at once without waiting for it.
        if (!(activityContext instanceof MediaActivity)) {
            if (DebugLog.debugEnabled) {
                DebugLog.log("jumpHelper", "\u5173\u6389\u5176\u4ed6Activity");
            }
            Intent i = new Intent();
            i.setClassName(activityContext, MediaActivity.class.getName());
            i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
            activityContext.startActivity(i);
        }
        switch (msg.jumpType) {
            case 1:
                MessageNavigator.openWebPage(activityContext, msg.jumpInfo.data, msg.jumpInfo.title);
                break;
            case 2:
                openSpecialDetail(msg);
                break;
            case 3:
                // This case has no try, so non-numeric jumpInfo.data throws NumberFormatException
                // out of jump.
                int id = Integer.valueOf(msg.jumpInfo.data);
                MessageNavigator.open(id, "");
                break;
            case 5:// 排行榜
                openRankingList(msg);
                break;
            case 6:// 歌单分类
                openTagDetail(msg);
                break;
            case 20:
            case 21:
                openLiveRoom(msg);
                break;
        }
    }

    private boolean isSupportedType(MsgSystemEntity msg) {
        if (msg != null) {
            for (int type : supportedTypes) {
                if (msg.jumpType == type) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Reads list_id, list_user_id and specialid from the query of jumpInfo.data; the other bundle
     * values are fixed. Any parse or launch failure is logged and the jump is skipped.
     */
    private void openSpecialDetail(MsgSystemEntity msg) {
        try {
            MsgNotifyClickHandler.UrlParams params = new MsgNotifyClickHandler.UrlParams(msg.jumpInfo.data);
            int listId = params.getInt2("list_id");
            long listUserId = params.getLong("list_user_id");
            int specialId = params.getInt2("specialid");
            Bundle bundle = new Bundle();
            bundle.putInt("activity_index_key", 19);
            bundle.putInt("list_id", listId);
            bundle.putInt("source_type", 3);
            bundle.putLong("list_user_id", listUserId);
            bundle.putInt("specialid", specialId);
            bundle.putInt("list_type", 2);
            bundle.putBoolean("from_discovery", true);
            FragmentLauncher.launch(SpecialDetailFragment.class, bundle);
        } catch (Exception e) {
            DebugLog.logError(e);
        }
    }

    /**
     * A non-empty url wins and opens a web fragment with the encoded url and title. Otherwise
     * has_child 1 opens SpecialTagFragment and any other value opens TagDetailFragment. Example:
     * id=7, has_child=1 and no url give SpecialTagFragment with pid 7.
     */
    private void openTagDetail(MsgSystemEntity msg) {
        try {
            Bundle bundle = new Bundle();
            MsgNotifyClickHandler.UrlParams params = new MsgNotifyClickHandler.UrlParams(msg.jumpInfo.data);
            int id = params.getInt2("id");
            String title = params.getValue("title");
            String url = params.getValue("url");
            int hasChild = params.getInt2("has_child");
            if (!TextUtils.isEmpty(url)) {
                bundle.putString("web_url", EncodeUtils.encode(url));
                bundle.putString("web_title", EncodeUtils.encode(title));
                FragmentLauncher.launch(KGImmersionWebFragment.class, bundle);
            } else {
                if (hasChild == 1) {
                    bundle.putInt("pid", id);
                    bundle.putString("name", EncodeUtils.encode(title));
                    FragmentLauncher.launch(SpecialTagFragment.class, bundle);
                } else {
                    bundle.putString("title_key", EncodeUtils.encode(title));
                    bundle.putInt("current_tag_id", id);
                    FragmentLauncher.launch(TagDetailFragment.class, bundle);
                }
            }
        } catch (Exception e) {
            DebugLog.logError(e);
        }
    }

    private void openLiveRoom(MsgSystemEntity msg) {
        String liveUrl = msg.jumpInfo.data;
        try {
            MsgNotifyClickHandler.UrlParams params = new MsgNotifyClickHandler.UrlParams(liveUrl);
            String roomId = params.getValue("roomid");
            int isPK = params.getInt2("isPk");
            String singerKugouId = params.getValue("kugouId");
            int sourceId = params.getInt2("sourceid");
            int liveType = 1;
            // isPk 1 gives type 3 whatever the jumpType; otherwise 20 gives 1 and 21 gives 2.
            // Example: jumpType 21 with isPk 0 gives liveType 2.
            if (isPK == 1) {
                liveType = 3;
            } else {
                if (msg.jumpType == 20) {
                    liveType = 1;
                } else if (msg.jumpType == 21) {
                    liveType = 2;
                }
            }
            // A missing or non-numeric singer id makes Long.valueOf throw; the catch logs it and
            // no room opens.
            LiveListNavigator.jumpToLive(liveType, roomId, Long.valueOf(singerKugouId), sourceId);
        } catch (Exception e) {
            DebugLog.logError(e);
        }
    }

    /**
     * rank_id and rank_type are copied from the query into the bundle unchanged.
     */
    private void openRankingList(MsgSystemEntity msg) {
        try {
            Bundle bundle = new Bundle();
            MsgNotifyClickHandler.UrlParams params = new MsgNotifyClickHandler.UrlParams(msg.jumpInfo.data);
            int rankId = params.getInt2("rank_id");
            int rankType = params.getInt2("rank_type");
            bundle.putInt("rank_id", rankId);
            bundle.putInt("rank_type", rankType);
            FragmentLauncher.launch(RankingSongListFragment.class, bundle);
        } catch (Exception e) {
            DebugLog.logError(e);
        }
    }
}
