/*
 * Routes a click on a message notification to the screen that the message points at. onNotifyClick
 * first handles clicks that carry no key. Otherwise it reads the MsgEntity from the intent,
 * records the entry, and picks a branch by key prefix or by the entity's tag, and inside a branch
 * often by a numeric jumpType or msgtype parsed from the JSON message body. A branch opens a
 * fragment with a Bundle, hands off to another module, or loads the KTV module through
 * startKtvFragment and startKtvRoom, whose callbacks run after the click has returned. UrlParams
 * and the open* helpers turn the "key=value&..." strings in jumpInfo.data into Bundle arguments.
 */
package com.zaltatro.android.notify;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import com.zaltatro.android.app.KGApplication;
import com.zaltatro.android.app.MediaActivity;
import com.zaltatro.android.app.NavigationUtils;
import com.zaltatro.android.app.flexowebview.KGFelxoWebFragment;
import com.zaltatro.android.app.flexowebview.KGImmersionWebFragment;
import com.zaltatro.android.app.minigame.home.MgrFragment;
import com.zaltatro.android.app.miniapp.MiniAppLauncher;
import com.zaltatro.android.app.msgchat.ChatFragment;
import com.zaltatro.android.app.msgchat.revenuechat.adapter.RevenueChatAdapter;
import com.zaltatro.android.app.msgchat.revenuechat.entity.RevenueChatMsgEntity;
import com.zaltatro.android.app.personalfm.middlepage.PersonalFmMiddlePage;
import com.zaltatro.android.app.common.comment.helper.CommentUtils;
import com.zaltatro.android.audioidentify.NewAudioIdentifyFragment;
import com.zaltatro.android.common.entity.MV;
import com.zaltatro.android.kuqun.kuqunchat.KuqunChatFragment;
import com.zaltatro.android.recommend.SpecialRecommendLoader;
import com.zaltatro.android.msgcenter.MessageNavigator;
import com.zaltatro.android.msgcenter.entity.MsgCommentEntity;
import com.zaltatro.android.msgcenter.event.MsgCenterEvent;
import com.zaltatro.android.msgcenter.helper.MsgAvatarUtils;
import com.zaltatro.android.msgcenter.presenter.CommentCenterPresenter;
import com.zaltatro.android.musiccircle.Utils.MusicCircleHelper;
import com.zaltatro.android.musiccircle.bean.DynamicMsgNotifEntity;
import com.zaltatro.android.musiccircle.fragment.DynamicMsgMiddleFragment;
import com.zaltatro.android.mv.MvBatchDownloader;
import com.zaltatro.android.netmusic.bills.SpecialDetailFragment;
import com.zaltatro.android.netmusic.bills.TagDetailFragment;
import com.zaltatro.android.netmusic.bills.classfication.AlbumDetailFragment;
import com.zaltatro.android.netmusic.bills.rankinglist.RankingSongListFragment;
import com.zaltatro.android.netmusic.bills.tag.SpecialTagFragment;
import com.zaltatro.android.userCenter.LevelUpgradeDialog;
import com.zaltatro.common.app.KGCommonApplication;
import com.zaltatro.common.base.AbsFrameworkFragment;
import com.zaltatro.common.base.FragmentLauncher;
import com.zaltatro.common.base.MainFragmentContainer;
import com.zaltatro.common.msgcenter.MsgCenterFilter;
import com.zaltatro.common.msgcenter.MsgCenterManager;
import com.zaltatro.common.msgcenter.badge.UnreadCountManager;
import com.zaltatro.common.msgcenter.badge.UnreadEvent;
import com.zaltatro.common.msgcenter.store.MsgCenterStore;
import com.zaltatro.common.msgcenter.entity.FxArtistOnlineMsg;
import com.zaltatro.common.msgcenter.entity.MsgEntity;
import com.zaltatro.common.msgcenter.entity.MsgSystemEntity;
import com.zaltatro.common.msgcenter.entity.NotificationMsgEntity;
import com.zaltatro.common.msgcenter.entity.UserEntity2;
import com.zaltatro.common.notify.NotificationHelper;
import com.zaltatro.common.service.message.TaskDispatcher;
import com.zaltatro.common.statistics.trace.StatisticsKeys;
import com.zaltatro.framework.statistics.easytrace.task.EasyTraceTask;
import com.zaltatro.common.utils.DebugLog;
import com.zaltatro.common.utils.DisplayUtil;
import com.zaltatro.common.utils.DisplayUtils;
import com.zaltatro.common.utils.NumberParser2;
import com.zaltatro.common.utils.ToastUtils;
import com.zaltatro.common.utils.EncodeUtils;
import com.zaltatro.common.utils.toast.ToastMaker;
import com.zaltatro.crash.CrashReporter;
import com.zaltatro.fanxing.core.common.util.FxAppInfo;
import com.zaltatro.fanxing.delegate.FanxingModule;
import com.zaltatro.fanxing.delegate.IFanxingTargetWrapperManager;
import com.zaltatro.fanxing.delegate.SimpleErrorAction1;
import com.zaltatro.fanxing.event.FxCloseLiveRoomEvent;
import com.zaltatro.fanxing.livelist.LiveListNavigator;
import com.zaltatro.common.msgcenter.entity.MsgTagHelper;
import com.zaltatro.fanxing.push.FxWakeHandler;
import com.zaltatro.fanxing.ums.stats.PushClickReporter;
import com.zaltatro.fanxing.ums.UmsAgent;
import com.zaltatro.framework.musicfees.MusicFeeDispatcher;
import com.zaltatro.framework.service.util.BackgroundServiceUtil;
import com.zaltatro.framework.statistics.easytrace.EasyTraceEvent;
import com.zaltatro.framework.statistics.easytrace.task.EasyTraceTask;
import com.zaltatro.ktv.level.KtvDialogFactory;
import com.zaltatro.ktv.level.KtvModuleManager;

import de.greenrobot.event.EventBus;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

/**
 * Holds no fields, so each click is handled from the key, id and intent alone, and the static
 * helpers showMvMessage and jumpToFanxingRoom need no instance.
 */
public class MsgNotifyClickHandler implements com.zaltatro.common.notify.listener.OnNotifyClickListener {
    /**
     * Branch order matters. The key prefixes "special", "kcompetition", "kjudgeinfo", "gfm_notify"
     * and "k_general" are tested before any tag, so a message whose key matches one of them never
     * reaches the tag branches, and anything that matches nothing falls into the final else.
     * Several branches cast context to MediaActivity, so callers must pass that activity; any
     * other Context type throws ClassCastException there.
     */
    @Override
    public void onNotifyClick(Context context, String str, int i, int i2, Intent intent) {
        // An empty or null key means a click without a message entity. Only ids 1002 and 1003 act;
        // every other id returns with nothing done.
        if (TextUtils.isEmpty(str)) {
            if (i == 1002) {
                BackgroundServiceUtil.trace(new EasyTraceTask(KGApplication.getContext(), EasyTraceEvent.KUQUN_NOTIFICATION_BACK, "任务栏回到酷群"));
                return;
            } else if (i == 1003) {
                DebugLog.debug("notify_dev", "ID_MSG_LONG_TIME_IDTENTIFY_STOP");
                FragmentLauncher.startFragment(NewAudioIdentifyFragment.class, null);
                return;
            } else {
                return;
            }
        }
        // With no intent or no "intent_msg_entity" extra the entity is null. The close-live-room
        // event below is posted even then, because it comes before the null check returns.
        MsgEntity msgEntity = intent != null ? (MsgEntity) intent.getParcelableExtra("intent_msg_entity") : null;
        EventBus.getDefault().post(new FxCloseLiveRoomEvent());
        if (msgEntity == null) {
            return;
        }
        // The entry is stored before any routing, so it is kept even when a branch later returns
        // early or fails to parse.
        MsgCenterStore.saveEntry(msgEntity, 4, System.currentTimeMillis(), "通知栏");
        if (str.startsWith("special")) {
            // parseSystemMsg may return null for a body it cannot read. The click then does
            // nothing further, not even the trace at the end of this branch.
            MsgSystemEntity systemEntity = MsgAvatarUtils.parseSystemMsg(msgEntity.message);
            if (systemEntity == null) {
                return;
            }
            // jumpType 39 is handled apart from the chain below, which has no case for it, so for
            // 39 only this step and the final trace run. The data must split on "=" into exactly
            // two parts: "x=42" continues browsing with 42, while "42" or "a=1=2" are skipped. A
            // non-numeric right side is caught and printed.
            if (systemEntity.jumpType == 39 && systemEntity.jumpInfo != null && systemEntity.jumpInfo.data != null) {
                String[] split = systemEntity.jumpInfo.data.split("=");
                if (split != null && split.length == 2) {
                    try {
                        SpecialRecommendLoader.continueBrowse(FragmentLauncher.getCurrentFragment(), Long.valueOf(split[1]));
                    } catch (NumberFormatException e) {
                        e.printStackTrace();
                    }
                }
            }
            if (systemEntity.jumpType == 32) {
                PersonalFmMiddlePage.open(FragmentLauncher.getCurrentFragment(), "推送");
            } else if (systemEntity.jumpType == 33) {
                MessageNavigator.openMessageCenter();
            } else if (systemEntity.jumpType == 37) {
                // SDK levels up to 23 only get a toast. Otherwise the data is read as
                // "id=...&path=...". For "id=abc&path=home" the app id is "abc" and the path is
                // "home". With no "&" the path is empty, and parts after the second are ignored.
                if (DisplayUtil.getSdkInt() <= 23) {
                    ToastUtils.show(KGCommonApplication.getContext(), "当前系统不支持");
                } else if (systemEntity.jumpInfo != null && !TextUtils.isEmpty(systemEntity.jumpInfo.data)) {
                    String[] parts = systemEntity.jumpInfo.data.split("&");
                    String str2 = parts[0];
                    String str3 = parts.length > 1 ? parts[1] : "";
                    String replace = str2.replace("id=", "");
                    MiniAppLauncher.launch(FragmentLauncher.getCurrentFragment(), false, replace, str3.replace("path=", ""), 0, "11");
                }
            } else if (systemEntity.jumpType == 1) {
                // A null jumpInfo returns before the trace at the end of this branch; the same
                // holds for jumpType 14 below.
                if (systemEntity.jumpInfo == null) {
                    return;
                }
                Bundle bundle = new Bundle();
                bundle.putString("web_url", systemEntity.jumpInfo.data);
                bundle.putString("web_title", systemEntity.title);
                bundle.putString("web_bi_msg_id", "" + msgEntity.msgid);
                FragmentLauncher.startFragment(KGFelxoWebFragment.class, bundle);
            } else if (systemEntity.jumpType == 2 && systemEntity.jumpInfo != null) {
                Bundle bundle2 = new Bundle();
                bundle2.putInt("activity_index_key", 19);
                bundle2.putInt("list_id", systemEntity.jumpInfo.type);
                bundle2.putInt("source_type", 3);
                bundle2.putLong("list_user_id", systemEntity.jumpInfo.objectId);
                if (!TextUtils.isEmpty(systemEntity.jumpInfo.data)) {
                    bundle2.putString("global_collection_id", systemEntity.jumpInfo.data);
                } else {
                    bundle2.putInt("specialid", systemEntity.jumpInfo.flag);
                }
                bundle2.putInt("list_type", 2);
                bundle2.putBoolean("from_discovery", true);
                bundle2.putString("key_identifier", "/资源位/消息push");
                bundle2.putBoolean("key_use_identifier_source", false);
                FragmentLauncher.startFragment(SpecialDetailFragment.class, bundle2);
            } else if (systemEntity.jumpType == 21) {
                BackgroundServiceUtil.trace(new EasyTraceTask(KGApplication.getContext(), EasyTraceEvent.PUSH_CLICK_FX_SHOW_ROOM));
                jumpToFanxingRoom(context, systemEntity);
            } else if (systemEntity.jumpType == 20) {
                BackgroundServiceUtil.trace(new EasyTraceTask(KGApplication.getContext(), EasyTraceEvent.PUSH_CLICK_FX_ROOM));
                jumpToFanxingRoom(context, systemEntity);
            } else if (systemEntity.jumpType == 6) {
                BackgroundServiceUtil.trace(new EasyTraceTask(KGApplication.getContext(), EasyTraceEvent.PUSH_CLICK_TAG));
                // The message id is passed as a string so that a web page opened from the tag data
                // can carry it.
                openTagFromMessage(systemEntity, "" + msgEntity.msgid);
            } else if (systemEntity.jumpType == 3) {
                BackgroundServiceUtil.trace(new EasyTraceTask(KGApplication.getContext(), EasyTraceEvent.PUSH_CLICK_ALBUM));
                openAlbumFromMessage(systemEntity);
            } else if (systemEntity.jumpType == 5) {
                BackgroundServiceUtil.trace(new EasyTraceTask(KGApplication.getContext(), EasyTraceEvent.PUSH_CLICK_RANKING));
                openRankingFromMessage(systemEntity);
            } else if (systemEntity.jumpType == 14) {
                if (systemEntity.jumpInfo == null) {
                    return;
                }
                // Non-empty data goes to dispatch; empty data opens the fee page with default
                // arguments.
                if (!TextUtils.isEmpty(systemEntity.jumpInfo.data)) {
                    MusicFeeDispatcher.dispatch(context, 1, "", -1, false, systemEntity.jumpInfo.data, "", "");
                } else {
                    MusicFeeDispatcher.startMusicFeePage(context, 1, 0, 0);
                }
            } else if (systemEntity.jumpType == 18) {
                // The 1 selects the online source label inside showMvMessage.
                showMvMessage(1, systemEntity);
            }
            // Runs for every parsed jumpType, including ones no case above handles, unless a
            // branch returned early. fs carries the jumpType and ivar4 carries the message id.
            TaskDispatcher.dispatch(new EasyTraceTask(context, StatisticsKeys.CLICK_PUSH_MSG, "点击push消息（歌单、h5）").setFs(String.valueOf(systemEntity.jumpType)).setIvar4(String.valueOf(msgEntity.msgid)));
        } else if (str.startsWith("kcompetition")) {
            // Both KTV competition branches open a fragment by name inside the KTV module.
            // startKtvFragment only subscribes, so the unread clearing and UnreadEvent below
            // happen before the fragment opens, and they happen even if the module fails to load.
            Bundle bundle3 = new Bundle();
            bundle3.putInt("ktvSwipeTabCurrentIndex", 0);
            bundle3.putInt("from", 1);
            startKtvFragment(context, msgEntity, "MatchMainFragment", bundle3);
            MsgCenterManager.hasMsg("kcompetition", 0L);
            EventBus.getDefault().post(new UnreadEvent(true));
        } else if (str.startsWith("kjudgeinfo")) {
            Bundle bundle4 = new Bundle();
            bundle4.putInt("from", 1);
            startKtvFragment(context, msgEntity, "JudgesCourseFragment", bundle4);
            MsgCenterManager.hasMsg("kjudgeinfo", 0L);
            EventBus.getDefault().post(new UnreadEvent(true));
        } else if (str.startsWith("gfm_notify")) {
            NotificationMsgEntity notifyEntity = MsgAvatarUtils.parseNotificationMsg(msgEntity.message);
            // The parsed entity goes to openNotification without a null check here. Only the
            // notification posted under tag str with id 1000 is cancelled.
            MessageNavigator.openNotification(((MediaActivity) context).getCurrentFragment(), notifyEntity, 2);
            NotificationHelper.getInstance().cancelByTag(1000, str);
        } else if (str.startsWith("k_general")) {
            // Only jumpType 1 is handled; any other parsed type shows an upgrade toast, and an
            // unparsable body does nothing. Unlike the kcompetition branch, no UnreadEvent is
            // posted.
            MsgSystemEntity generalEntity = MsgAvatarUtils.parseSystemMsg(msgEntity.message);
            if (generalEntity == null) {
                return;
            }
            if (generalEntity.jumpType == 1) {
                Bundle bundle5 = new Bundle();
                bundle5.putInt("ktvSwipeTabCurrentIndex", 0);
                bundle5.putInt("ktvJumpFromStartPkRemind", 1);
                startKtvFragment(context, msgEntity, "MatchMainFragment", bundle5);
                MsgCenterManager.hasMsg("kcompetition", 0L);
            } else {
                ToastUtils.show(context, "当前版本不支持此功能，请升级或等待新版本");
            }
        } else if (TextUtils.equals(msgEntity.tag, "kassi")) {
            // Only msgtype 613 acts; other kassi messages do nothing.
            if (msgEntity.msgtype == 613) {
                long opusId = MsgAvatarUtils.getOpusId(msgEntity);
                Bundle bundle6 = new Bundle();
                bundle6.putLong("PLAY_OPUS_ID_KEY", opusId);
                bundle6.putInt("PLAY_OPUS_FROM_TYPE", 14);
                startKtvFragment(context, msgEntity, "PlayOpusFragment", bundle6);
                MsgCenterManager.hasMsg("kassi", 0L);
            }
        } else if (TextUtils.equals(msgEntity.tag, "kphone")) {
            // Type 8 opens the contacts fragment and returns without clearing unread state. Every
            // other kphone message plays the opus found by getOpusId and clears the state.
            if (msgEntity.type == 8) {
                Bundle bundle7 = new Bundle();
                bundle7.putInt("FRAGMENT_FROM_TYPE", 11);
                startKtvFragment(context, msgEntity, "MessageContactsFragment", bundle7);
                return;
            }
            long opusId = MsgAvatarUtils.getOpusId(msgEntity);
            Bundle bundle8 = new Bundle();
            bundle8.putLong("PLAY_OPUS_ID_KEY", opusId);
            bundle8.putInt("PLAY_OPUS_FROM_TYPE", 11);
            startKtvFragment(context, msgEntity, "PlayOpusFragment", bundle8);
            MsgCenterManager.hasMsg("kphone", 0L);
        } else if (TextUtils.equals(msgEntity.tag, "kliveroom")) {
            if (msgEntity.msgtype == 652) {
                // playerId and roomId come from the JSON body, and missing keys give 0 through
                // optInt. If the body does not parse, the catch sets the room id to 0 and playerId
                // stays 0, so the room is entered with both at 0. The parameter i is reused for
                // the room id; its incoming value is not read after the key checks above.
                int i3 = 0;
                try {
                    JSONObject jSONObject = new JSONObject(msgEntity.message);
                    i3 = jSONObject.optInt("playerId");
                    i = jSONObject.optInt("roomId");
                } catch (Exception e3) {
                    DebugLog.printException(e3);
                    i = 0;
                }
                startKtvRoom(context, i3, i, 0, "", "", false);
                MsgCenterManager.hasMsg("kliveroom", 0L);
            }
        } else if (TextUtils.equals(msgEntity.tag, "red_packet")) {
            if (msgEntity.msgtype == 571) {
                // A body that fails to parse leaves the url empty, and the web fragment is still
                // started with it.
                String str4 = "";
                try {
                    str4 = new JSONObject(msgEntity.message).optString("jump_url");
                } catch (JSONException e4) {
                    DebugLog.printException(e4);
                }
                Bundle bundle9 = new Bundle();
                bundle9.putString("web_url", str4);
                bundle9.putString("web_bi_msg_id", "" + msgEntity.msgid);
                FragmentLauncher.startFragment(KGFelxoWebFragment.class, bundle9);
            }
        } else if (str.startsWith("k_room") || isMixesChatMessage(msgEntity)) {
            UserEntity2 roomMsg = MsgAvatarUtils.parseRoomMsg(msgEntity.message);
            // An errorCode of 0 returns before unread state is cleared. Otherwise userId,
            // errorCode, status, error and headUrl are passed on with z set to true, so
            // startKtvRoom takes the invite path.
            if (roomMsg.errorCode == 0) {
                return;
            }
            MsgCenterManager.hasMsg(str, msgEntity.msgid);
            EventBus.getDefault().post(new UnreadEvent(true));
            startKtvRoom(context, roomMsg.userId, roomMsg.errorCode, roomMsg.status, roomMsg.error, roomMsg.headUrl, true);
        } else if (TextUtils.equals(msgEntity.tag, "comment_push")) {
            // parseMessages takes a list, so the single entity is wrapped in one. Only the first
            // result is used, and only jumpType 13 opens anything.
            ArrayList<MsgEntity> arrayList = new ArrayList<>();
            arrayList.add(msgEntity);
            ArrayList<MsgCommentEntity> commentList = CommentCenterPresenter.parseMessages(arrayList, false);
            // A null or empty result opens nothing.
            if (commentList != null && commentList.size() >= 1) {
                MsgCommentEntity msgCommentEntity = commentList.get(0);
                if (msgCommentEntity.jumpType == 13) {
                    CommentUtils.openMsgComment(msgCommentEntity);
                }
            }
        } else if (TextUtils.equals(msgEntity.tag, "musichubsys")) {
            try {
                // Any failure in this block is caught and logged, and nothing opens. That includes
                // a missing "msginfo" object: optJSONObject then gives null, so toString throws.
                JSONObject jSONObject2 = new JSONObject(msgEntity.message);
                DynamicMsgNotifEntity dynamicMsgNotifEntity = new DynamicMsgNotifEntity();
                dynamicMsgNotifEntity.code = jSONObject2.optString("code");
                dynamicMsgNotifEntity.objectId = jSONObject2.optString("object_id");
                dynamicMsgNotifEntity.tid = jSONObject2.optString("tid");
                dynamicMsgNotifEntity.msgUrl = jSONObject2.optString("code");
                dynamicMsgNotifEntity.addTime = jSONObject2.optLong("addtime");
                dynamicMsgNotifEntity.timeForShow = jSONObject2.optLong("time");
                JSONObject optJSONObject = jSONObject2.optJSONObject("msginfo");
                dynamicMsgNotifEntity.msgInfo = optJSONObject.toString();
                // isReplyPush picks the target. A comment_id with the resource prefix opens the
                // middle fragment; otherwise the dynamic detail page opens.
                dynamicMsgNotifEntity.isReplyPush = MusicCircleHelper.hasResourcePrefix(jSONObject2.optString("comment_id"));
                dynamicMsgNotifEntity.bid = optJSONObject.optLong("bid");
                dynamicMsgNotifEntity.s = optJSONObject.optString("s");
                dynamicMsgNotifEntity.uid = optJSONObject.optLong("uid");
                dynamicMsgNotifEntity.hash = optJSONObject.optString("hash");
                dynamicMsgNotifEntity.fid = optJSONObject.optString("fid");
                dynamicMsgNotifEntity.dt = optJSONObject.optInt("dt");
                dynamicMsgNotifEntity.time = optJSONObject.optLong("time");
                if (dynamicMsgNotifEntity.isReplyPush) {
                    DynamicMsgMiddleFragment.open(dynamicMsgNotifEntity);
                } else {
                    NavigationUtils.startDynamicDetailFragment(dynamicMsgNotifEntity);
                }
            } catch (Exception e5) {
                DebugLog.printException(e5);
            }
        } else {
            // Fallback for all other tags. A ChatFragment on screen refreshes its list first, so
            // the new message shows even when navigation follows.
            MediaActivity mediaActivity = (MediaActivity) context;
            if (mediaActivity.getCurrentFragment() instanceof ChatFragment) {
                ((ChatFragment) mediaActivity.getCurrentFragment()).refreshMsgList();
            }
            // When a Kuqun chat is on screen and the tag is a Kuqun message name, all tag routing
            // below is skipped and only the notification is cancelled.
            boolean isKuqunMsgName = (mediaActivity.getCurrentFragment() instanceof KuqunChatFragment) && MsgCenterFilter.isKuqunMsgName(msgEntity.tag);
            // Fx tags are reported here before routing, in addition to any events that the tag
            // branch itself sends.
            if (MsgTagHelper.isFxTag(msgEntity.tag)) {
                PushClickReporter.reportMsgStat("fx_push_click", new FxArtistOnlineMsg(msgEntity.message, msgEntity.msgid, FxAppInfo.getAppSource()));
            }
            if (!isKuqunMsgName) {
                if (TextUtils.equals(msgEntity.tag, "fxfollow")) {
                    LiveListNavigator.enterRoomFromNotification(msgEntity, FxAppInfo.getAppSource());
                    try {
                        // The templateId comes from "extras", and a missing object sends an empty
                        // string. A body that fails to parse skips only this event, not the
                        // navigation above or the events below.
                        JSONObject optJSONObject2 = new JSONObject(msgEntity.message).optJSONObject("extras");
                        UmsAgent.onEventWithTwoParams(KGCommonApplication.getContext(), "fx_liveroom_open_click", FxAppInfo.getAppSource(), msgEntity.msgid + "", optJSONObject2 != null ? optJSONObject2.optString("templateId") : "");
                    } catch (JSONException e6) {
                        DebugLog.printException(e6);
                    }
                    UmsAgent.onEventWithTwoParams(context, "fx_message_push_click", FxAppInfo.getAppSource(), msgEntity.msgid + "", FxAppInfo.getEventExtra(context));
                    TaskDispatcher.dispatch(new EasyTraceTask(context, StatisticsKeys.CLICK_ARTIST_LIVE_MSG, "点击艺人开播消息").setIvar4(String.valueOf(msgEntity.msgid)));
                } else if (TextUtils.equals(msgEntity.tag, "fxwaken")) {
                    LiveListNavigator.enterRoomFromNotification(msgEntity, FxAppInfo.getAppSource());
                    FxWakeHandler.handleWake(msgEntity);
                } else if (TextUtils.equals(msgEntity.tag, "fxdailytasklucky")) {
                    LiveListNavigator.enterRoomFromNotification(msgEntity, FxAppInfo.getAppSource());
                    UmsAgent.onEventWithTwoParams(context, "fx_message_push_task_click", FxAppInfo.getAppSource(), msgEntity.msgid + "", FxAppInfo.getEventExtra(context));
                } else if (TextUtils.equals(msgEntity.tag, "fx_song_coupon")) {
                    LiveListNavigator.handleSongCouponMessage(KGCommonApplication.getContext(), msgEntity);
                } else if ("kulivenewfollow".equals(msgEntity.tag)) {
                    TaskDispatcher.dispatch(new EasyTraceTask(context, StatisticsKeys.CLICK_KUGOU_LIVE_MSG, "点击酷狗live开播消息").setIvar4(String.valueOf(msgEntity.msgid)));
                    // The Fanxing module is obtained asynchronously. The live page opens in the
                    // callback, after this method returns, and a load error goes to
                    // SimpleErrorAction1.
                    FanxingModule.getInstanceAsynchronous().subscribe(new rx.functions.Action1() {
                        @Override
                        public void call(Object o) {
                            ((IFanxingTargetWrapperManager) o).getFanxingTargetWrapper().enterKugouLivePageFromNotificationBar(msgEntity.message);
                        }
                    }, new SimpleErrorAction1());
                } else if (TextUtils.equals("notification", msgEntity.tag)) {
                    // The message id is copied into the parsed entity before opening. Unread state
                    // is cleared only after loadUnreadAsync calls back: the tag is marked, counts
                    // for this id are committed and UnreadEvent is posted, in that order.
                    NotificationMsgEntity notifyEntity = MsgAvatarUtils.parseNotificationMsg(msgEntity.message);
                    notifyEntity.msgId = "" + msgEntity.msgid;
                    MessageNavigator.openNotification(mediaActivity.getCurrentFragment(), notifyEntity, 2);
                    UnreadCountManager.getInstance().loadUnreadAsync(new UnreadCountManager.UnreadCallback() {
                        @Override
                        public void onUnreadUpdated() {
                            MsgCenterManager.hasMsg("notification", msgEntity.msgid);
                            UnreadCountManager.getInstance().commitCounts(false, Long.valueOf(msgEntity.msgid), 0);
                            EventBus.getDefault().post(new UnreadEvent(true));
                        }
                    });
                } else if (TextUtils.equals("uupgrade", msgEntity.tag)) {
                    // Opens the growth page url with the grade title resource; no unread state is
                    // cleared.
                    MessageNavigator.openWebPage(context, LevelUpgradeDialog.growthUrl, com.zaltatro.common.R.string.kg_user_grade_title);
                } else if (TextUtils.equals("fxvideo", msgEntity.tag)) {
                    LiveListNavigator.handlePushMessage(FxAppInfo.getAppSource(), context, msgEntity);
                    UmsAgent.onEventWithTwoParams(context, "fx_shortvideo_push_msg_click", FxAppInfo.getAppSource(), msgEntity.msgid + "", FxAppInfo.getEventExtra(context));
                    TaskDispatcher.dispatch(new EasyTraceTask(context, StatisticsKeys.CLICK_SHORT_VIDEO_MSG, "点击短视频消息").setIvar4(String.valueOf(msgEntity.msgid)));
                } else if (TextUtils.equals("babu", msgEntity.tag)) {
                    // The babu, singer_qa and asksong branches are the same except for the tag
                    // they clear. A body with jumpInfo opens its data as a web url with
                    // jumpInfo.title, then clears unread state for that tag and id. A body without
                    // jumpInfo does nothing, not even the clearing.
                    MsgSystemEntity webMsgEntity = MsgAvatarUtils.parseWebJumpMsg(msgEntity.message);
                    if (webMsgEntity != null && webMsgEntity.jumpInfo != null) {
                        Bundle bundle10 = new Bundle();
                        bundle10.putString("web_url", webMsgEntity.jumpInfo.data);
                        bundle10.putString("web_title", webMsgEntity.jumpInfo.title);
                        bundle10.putString("web_bi_msg_id", "" + msgEntity.msgid);
                        FragmentLauncher.startFragment(KGFelxoWebFragment.class, bundle10);
                        MsgCenterManager.hasMsg("babu", msgEntity.msgid);
                        EventBus.getDefault().post(new UnreadEvent(true));
                    }
                } else if (TextUtils.equals("singer_qa", msgEntity.tag)) {
                    MsgSystemEntity webMsgEntity = MsgAvatarUtils.parseWebJumpMsg(msgEntity.message);
                    if (webMsgEntity != null && webMsgEntity.jumpInfo != null) {
                        Bundle bundle11 = new Bundle();
                        bundle11.putString("web_url", webMsgEntity.jumpInfo.data);
                        bundle11.putString("web_title", webMsgEntity.jumpInfo.title);
                        bundle11.putString("web_bi_msg_id", "" + msgEntity.msgid);
                        FragmentLauncher.startFragment(KGFelxoWebFragment.class, bundle11);
                        MsgCenterManager.hasMsg("singer_qa", msgEntity.msgid);
                        EventBus.getDefault().post(new UnreadEvent(true));
                    }
                } else if (TextUtils.equals("asksong", msgEntity.tag)) {
                    MsgSystemEntity webMsgEntity = MsgAvatarUtils.parseWebJumpMsg(msgEntity.message);
                    if (webMsgEntity != null && webMsgEntity.jumpInfo != null) {
                        Bundle bundle12 = new Bundle();
                        bundle12.putString("web_url", webMsgEntity.jumpInfo.data);
                        bundle12.putString("web_title", webMsgEntity.jumpInfo.title);
                        bundle12.putString("web_bi_msg_id", "" + msgEntity.msgid);
                        FragmentLauncher.startFragment(KGFelxoWebFragment.class, bundle12);
                        MsgCenterManager.hasMsg("asksong", msgEntity.msgid);
                        EventBus.getDefault().post(new UnreadEvent(true));
                    }
                } else if ("mchat:1356336959".equals(msgEntity.tag)) {
                    // These two chat tags act only for their own message types, 29 and 31; other
                    // types do nothing.
                    if (new RevenueChatMsgEntity(msgEntity).getMsgType() == 29) {
                        Bundle bundle13 = new Bundle();
                        bundle13.putBoolean("rankActivity", true);
                        FragmentLauncher.startFragment(MgrFragment.class, bundle13);
                    }
                } else if ("mchat:1369515295".equals(msgEntity.tag)) {
                    RevenueChatMsgEntity revenueChatMsgEntity = new RevenueChatMsgEntity(msgEntity);
                    if (revenueChatMsgEntity.getMsgType() == 31) {
                        RevenueChatAdapter.openArticleJump(revenueChatMsgEntity);
                    }
                } else {
                    // The album plays only when all of these hold: tag "singer:780333", message
                    // type 3, extra data with a "songinfo" object, and an album_audio_id above 0.
                    // Everything else, including that tag with a missing or non-positive id, posts
                    // MsgCenterEvent and opens the message center filtered to the tag. That is the
                    // same fallback startKtvFragment uses when the KTV module fails.
                    final RevenueChatMsgEntity revenueChatMsgEntity2 = new RevenueChatMsgEntity(msgEntity);
                    if (!"singer:780333".equals(msgEntity.tag) || revenueChatMsgEntity2.getMsgType() != 3 || revenueChatMsgEntity2.extra == null || revenueChatMsgEntity2.extra.data == null || revenueChatMsgEntity2.extra.data.optJSONObject("songinfo") == null || NumberParser2.parseInt(revenueChatMsgEntity2.extra.data.optJSONObject("songinfo").optString("album_audio_id")) <= 0) {
                        EventBus.getDefault().post(new MsgCenterEvent(2, msgEntity.tag));
                        Bundle bundle14 = new Bundle();
                        bundle14.putString("msg_tag", msgEntity.tag);
                        NavigationUtils.startMessageCenterFragment(bundle14);
                    } else {
                        CommentUtils.playAlbumFromJson(revenueChatMsgEntity2.extra.data.optJSONObject("songinfo"), "新专上线通知栏");
                    }
                }
            }
            // Runs for every tag in this fallback branch, including the Kuqun skip; the other
            // branches leave notification 1000 as it is.
            NotificationHelper.getInstance().cancel(1000);
        }
    }

    /**
     * True only when the tag contains "mixeschat:" and the body's "msgtype" is 262. A body that
     * fails to parse or lacks the key leaves msgtype at -1, so the result is false; a null entity
     * is false too.
     */
    private boolean isMixesChatMessage(MsgEntity msgEntity) {
        boolean z = false;
        if (msgEntity == null) {
            return false;
        }
        int i = -1;
        try {
            i = new JSONObject(msgEntity.message).getInt("msgtype");
        } catch (JSONException e) {
        }
        if (msgEntity.tag != null && msgEntity.tag.contains("mixeschat:") && i == 262) {
            z = true;
        }
        return z;
    }

    // Splits a "key=value&key=value" string into a map.
    public static class UrlParams {
        String query;
        HashMap<String, String> params;

        /**
         * Each "&" part is kept only if it splits on "=" into exactly two pieces. "a=1&b&c=2=3&d="
         * yields only a→1, because "b", "c=2=3" and "d=" are skipped ("d=" splits to one piece,
         * since split drops the trailing empty one). A repeated key keeps its last value, values
         * are not decoded, and an empty string gives an empty map.
         */
        public UrlParams(String str) {
            this.query = str;
            this.params = new HashMap<>();
            for (String str2 : str.split("&")) {
                String[] split = str2.split("=");
                if (split.length == 2) {
                    this.params.put(split[0], split[1]);
                }
            }
        }

        /**
         * Returns null when the key is absent or its part was dropped.
         */
        public String getValue(String str) {
            return this.params.get(str);
        }

        /**
         * An absent key gives -1, so -1 also stands for missing. A value that is not an int throws
         * NumberFormatException to the caller; each caller in this class wraps the call in a try
         * and logs the exception.
         */
        public int getInt2(String str) {
            if (this.params.get(str) == null) {
                return -1;
            }
            return Integer.valueOf(this.params.get(str)).intValue();
        }

        /**
         * Unlike getInt2, a non-numeric value also gives -1 instead of throwing, so missing and
         * malformed values cannot be told apart.
         */
        public long getLong(String str) {
            long parseLong;
            if (this.params.get(str) == null) {
                return -1;
            }
            try {
                parseLong = Long.parseLong(this.params.get(str));
            } catch (NumberFormatException e) {
                parseLong = -1;
            }
            return parseLong;
        }
    }

    /**
     * -1 means no album id, and then nothing opens. Any other value, including 0 or a negative,
     * starts the album detail.
     */
    private void openAlbumDetail(int i) {
        Bundle bundle = new Bundle();
        if (i != -1) {
            bundle.putInt("albumid", i);
            bundle.putString("key_identifier", "/资源位/消息push");
            bundle.putBoolean("key_use_identifier_source", false);
            FragmentLauncher.startFragment(AlbumDetailFragment.class, bundle);
        }
    }

    /**
     * Opens the url in the immersive web fragment, carrying the title and message id under the
     * same keys the regular web fragment uses.
     */
    private void openImmersionWeb(String str, String str2, String str3) {
        Bundle bundle = new Bundle();
        bundle.putString("web_url", str);
        bundle.putString("web_title", str2);
        bundle.putString("web_bi_msg_id", str3);
        FragmentLauncher.startFragment(KGImmersionWebFragment.class, bundle);
    }

    /**
     * Used by openTagFromMessage when has_child is not 1; a missing id param arrives here as -1.
     */
    private void openTagDetail(int i, String str) {
        Bundle bundle = new Bundle();
        bundle.putString("title_key", str);
        bundle.putInt("current_tag_id", i);
        FragmentLauncher.startFragment(TagDetailFragment.class, bundle);
    }

    /**
     * Used when has_child is 1; pid and name carry the id and the decoded title.
     */
    private void openSpecialTag(int i, String str) {
        Bundle bundle = new Bundle();
        bundle.putInt("pid", i);
        bundle.putString("name", str);
        FragmentLauncher.startFragment(SpecialTagFragment.class, bundle);
    }

    /**
     * Both values come from getInt2, so a missing rank_id or rank_type arrives as -1.
     */
    private void openRankingList(int i, int i2) {
        Bundle bundle = new Bundle();
        bundle.putInt("rank_id", i);
        bundle.putInt("rank_type", i2);
        FragmentLauncher.startFragment(RankingSongListFragment.class, bundle);
    }

    /**
     * Traces the click first. The data is split on the caller's thread when just is built, the map
     * to a key/value table runs on the io scheduler, and play happens on the main thread after
     * this method returns. An i of 1 selects the online source label; any other value selects the
     * offline one. Missing jumpInfo or empty data does nothing beyond the trace.
     */
    public static void showMvMessage(final int i, final MsgSystemEntity msgSystemEntity) {
        BackgroundServiceUtil.trace(new EasyTraceTask(KGCommonApplication.getContext(), EasyTraceEvent.MSG_MV_CLICK));
        if (msgSystemEntity.jumpInfo != null && !TextUtils.isEmpty(msgSystemEntity.jumpInfo.data)) {
            rx.Observable.just((Object) msgSystemEntity.jumpInfo.data.split("&")).subscribeOn(Schedulers.io()).map(new rx.functions.Func1() {
                // Uses the same pairing rule as UrlParams: a part is kept only if it splits on "="
                // into exactly two pieces.
                public HashMap<String, String> toParamMap(String[] strArr) {
                    HashMap<String, String> hashMap = new HashMap<>();
                    for (String str : strArr) {
                        String[] split = str.split("=");
                        if (split.length == 2) {
                            hashMap.put(split[0], split[1]);
                        }
                    }
                    return hashMap;
                }

                @Override
                public Object call(Object o) {
                    return toParamMap((String[]) o);
                }
            }).observeOn(AndroidSchedulers.mainThread()).subscribe(new rx.functions.Action1() {
                // The name is URL-decoded as UTF-8, so "a%20b" becomes "a b"; the hash is used as
                // it stands. An empty or missing hash plays nothing, and the decode failure path
                // leaves the name empty.
                public void downloadMv(HashMap<String, String> hashMap) {
                    String str = hashMap.get("hash");
                    String str2 = "";
                    try {
                        str2 = URLDecoder.decode(hashMap.get("name"), "utf-8");
                    } catch (UnsupportedEncodingException e) {
                        e.printStackTrace();
                    }
                    if (DebugLog.isDebug) {
                        DebugLog.info("OnKGMsgNotifClickListener", "onJumpMv mvHash " + str + ", mvName " + str2);
                    }
                    if (!TextUtils.isEmpty(str)) {
                        MV mv = new MV("");
                        mv.setMvName(str2);
                        mv.setMvHash(str);
                        mv.setSource(i == 1 ? "消息中心/MV在线" : "消息中心/MV离线");
                        // The player binds to whichever fragment is current when the callback
                        // runs, which may differ from the one at click time.
                        new MvBatchDownloader(FragmentLauncher.getCurrentFragment()).playMv(mv, 0);
                    }
                }

                @Override
                @SuppressWarnings("unchecked")
                public void call(Object o) {
                    downloadMv((HashMap<String, String>) o);
                }
            });
        }
    }

    /**
     * jumpInfo.data is read outside the try, so jumpInfo must be non-null; the parsing runs inside
     * it. The mode is 3 when isPk is 1; otherwise it is 1 for jumpType 20, 2 for 21 and 1 for any
     * other type. For "roomid=88&isPk=0&kugouId=5&sourceid=2" with jumpType 21 the call gets mode
     * 2, room "88", id 5 and source 2. A missing or non-numeric kugouId makes Long.valueOf throw,
     * the catch logs it, and no room opens.
     */
    public static void jumpToFanxingRoom(Context context, MsgSystemEntity msgSystemEntity) {
        String str = msgSystemEntity.jumpInfo.data;
        try {
            UrlParams urlParams = new UrlParams(str);
            String value = urlParams.getValue("roomid");
            int isPk = urlParams.getInt2("isPk");
            String value2 = urlParams.getValue("kugouId");
            int sourceId = urlParams.getInt2("sourceid");
            LiveListNavigator.jumpToLive(isPk == 1 ? 3 : msgSystemEntity.jumpType != 20 ? msgSystemEntity.jumpType == 21 ? 2 : 1 : 1, value, Long.valueOf(value2).longValue(), sourceId);
        } catch (Exception e) {
            DebugLog.printException(e);
        }
    }

    /**
     * jumpInfo must be non-null. Missing params reach openRankingList as -1, and non-numeric ones
     * are caught and logged.
     */
    private void openRankingFromMessage(MsgSystemEntity msgSystemEntity) {
        String str = msgSystemEntity.jumpInfo.data;
        try {
            UrlParams urlParams = new UrlParams(str);
            openRankingList(urlParams.getInt2("rank_id"), urlParams.getInt2("rank_type"));
        } catch (Exception e) {
            DebugLog.printException(e);
        }
    }

    /**
     * A positive album_audio_id in jumpInfo.json plays the album directly. Otherwise the album detail
     * opens by the numeric param, or not at all when the param is empty, since that gives -1.
     */
    private void openAlbumFromMessage(MsgSystemEntity msgSystemEntity) {
        if (msgSystemEntity == null || msgSystemEntity.jumpInfo == null || msgSystemEntity.jumpInfo.json == null || NumberParser2.parseInt(msgSystemEntity.jumpInfo.json.optString("album_audio_id")) <= 0) {
            // In this path the data is the album id itself, such as "123", not a key=value list as
            // for other jump types.
            openAlbumDetail((msgSystemEntity.jumpInfo == null || TextUtils.isEmpty(msgSystemEntity.jumpInfo.data)) ? -1 : Integer.valueOf(msgSystemEntity.jumpInfo.data).intValue());
            return;
        }
        CommentUtils.playAlbumFromJson(msgSystemEntity.jumpInfo.json, "新歌通知栏推送");
    }

    /**
     * A non-empty url wins and opens the immersive web page with the decoded url, the decoded
     * title and the message id from str. Otherwise has_child 1 opens the special tag list, and any
     * other value, including a missing one, opens the tag detail. A missing id reaches either one
     * as -1.
     */
    private void openTagFromMessage(MsgSystemEntity msgSystemEntity, String str) {
        String str2 = msgSystemEntity.jumpInfo.data;
        try {
            UrlParams urlParams = new UrlParams(str2);
            int id = urlParams.getInt2("id");
            String value = urlParams.getValue("title");
            String value2 = urlParams.getValue("url");
            int hasChild = urlParams.getInt2("has_child");
            if (!TextUtils.isEmpty(value2)) {
                openImmersionWeb(EncodeUtils.decode(value2), EncodeUtils.decode(value), str);
            } else if (hasChild == 1) {
                openSpecialTag(id, EncodeUtils.decode(value));
            } else {
                openTagDetail(id, EncodeUtils.decode(value));
            }
        } catch (Exception e) {
            DebugLog.printException(e);
        }
    }

    /**
     * Only subscribes to the KTV module under the given label, so nothing happens synchronously.
     * When the module is ready, its target is created, a MainFragmentContainer on screen switches
     * to tab 3, and the fragment named by str opens with the bundle. An exception in those steps
     * goes to the crash reporter instead of being thrown.
     */
    private void startKtvFragment(final Context context, final MsgEntity msgEntity, final String str, final Bundle bundle) {
        KtvModuleManager.observeModule("CommentCenterFragment.java#startKtvFragment").subscribe(new rx.functions.Action1() {
            public void onKtvReady(KtvDialogFactory ktvDialogFactory) {
                ktvDialogFactory.getKtvTarget().onKtvCreate();
                try {
                    AbsFrameworkFragment fragment = ((MediaActivity) context).getCurrentFragment();
                    if (fragment instanceof MainFragmentContainer) {
                        ((MainFragmentContainer) fragment).setCurrentTab(3);
                    }
                    ktvDialogFactory.getKtvTarget().startFragment(str, bundle);
                } catch (Exception e) {
                    CrashReporter.getInstance(context).report();
                }
            }

            @Override
            public void call(Object o) {
                onKtvReady((KtvDialogFactory) o);
            }
        }, new rx.functions.Action1() {
            // If the module fails to load, a toast shows and the message center opens filtered to
            // the entity's tag, so the click still lands on a screen.
            public void onKtvFailed(Throwable th) {
                Context context2 = context;
                if (((MediaActivity) context2) != null) {
                    ToastMaker.makeText(context2, "唱模块加载失败", 0).show();
                    EventBus.getDefault().post(new MsgCenterEvent(2, msgEntity.tag));
                    Bundle tagBundle = new Bundle();
                    tagBundle.putString("msg_tag", msgEntity.tag);
                    NavigationUtils.startMessageCenterFragment(tagBundle);
                }
            }

            @Override
            public void call(Object o) {
                onKtvFailed((Throwable) o);
            }
        });
    }

    /**
     * Loads the KTV module the same way startKtvFragment does, and z picks the entry. False enters
     * by room id i and player j with the fixed source 9. True enters by invite with i, status i2,
     * j, str and str2. A load failure only shows a toast; unlike startKtvFragment, no message
     * center opens.
     */
    private void startKtvRoom(final Context context, final long j, final int i, final int i2, final String str, final String str2, final boolean z) {
        KtvModuleManager.observeModule("OnKGMsgNotifClickListener.java#onClick").subscribe(new rx.functions.Action1() {
            public void openKtvRoom(KtvDialogFactory ktvDialogFactory) {
                ktvDialogFactory.getKtvTarget().onKtvCreate();
                try {
                    AbsFrameworkFragment fragment = ((MediaActivity) context).getCurrentFragment();
                    if (fragment instanceof MainFragmentContainer) {
                        ((MainFragmentContainer) fragment).setCurrentTab(3);
                    }
                    if (!z) {
                        ktvDialogFactory.getKtvTarget().enterKRoom(context, i, j, 9, true);
                    } else {
                        ktvDialogFactory.getKtvTarget().enterKRoomByInvite(context, i, i2, j, str, str2, "2");
                    }
                } catch (Exception e) {
                    CrashReporter.getInstance(context).report(e);
                }
            }

            @Override
            public void call(Object o) {
                openKtvRoom((KtvDialogFactory) o);
            }
        }, new rx.functions.Action1() {
            public void onKtvRoomError(Throwable th) {
                Context context2 = context;
                if (((MediaActivity) context2) != null) {
                    ToastMaker.makeText(context2, "唱模块加载失败", 0).show();
                }
            }

            @Override
            public void call(Object o) {
                onKtvRoomError((Throwable) o);
            }
        });
    }
}
