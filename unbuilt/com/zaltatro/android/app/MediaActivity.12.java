package com.zaltatro.android.app;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.os.Bundle;
import android.os.Looper;
import android.os.Message;
import android.os.RemoteException;
import android.text.TextUtils;
import android.view.MotionEvent;

import com.badlogic.gdx.backends.android.AndroidFragmentApplication;
import com.zaltatro.android.app.additionalui.AdditionalUiController;
import com.zaltatro.android.app.common.comment.helper.CommentUtils;
import com.zaltatro.android.app.pair.Marker2;
import com.zaltatro.android.app.flexowebview.KGFelxoWebFragment;
import com.zaltatro.android.app.miniapp.MiniAppLauncher;
import com.zaltatro.android.app.minigame.achievement.GameLifeFragment;
import com.zaltatro.android.app.minigame.home.MgrFragment;
import com.zaltatro.android.app.msgchat.revenuechat.adapter.RevenueChatAdapter;
import com.zaltatro.android.app.msgchat.revenuechat.entity.RevenueChatMsgEntity;
import com.zaltatro.android.app.personalfm.middlepage.PersonalFmMiddlePage;
import com.zaltatro.android.app.playbar.PlaybarUpdateEvent;
import com.zaltatro.android.app.player.domain.fxavailablesongs.FxAvailableSongsManager;
import com.zaltatro.android.app.process.EnvManager;
import com.zaltatro.android.app.remixflutter.channel.ChannelManager;
import com.zaltatro.android.app.startguide.recommend.GuideAppRecommendUtil;
import com.zaltatro.android.common.event.CouponUpdateEvent;
import com.zaltatro.android.cpm.presenter.CommonCpmPresenter;
import com.zaltatro.android.kuqun.KuqunUtils;
import com.zaltatro.android.msgcenter.MessageNavigator;
import com.zaltatro.android.msgcenter.entity.MsgCommentEntity;
import com.zaltatro.android.msgcenter.event.MsgCenterEvent;
import com.zaltatro.android.msgcenter.helper.MsgAvatarUtils;
import com.zaltatro.android.msgcenter.helper.MsgProtoConverter;
import com.zaltatro.android.msgcenter.presenter.CommentCenterPresenter;
import com.zaltatro.android.mymusic.ValidLocalMusicRecord;
import com.zaltatro.android.mymusic.event.SelectAllEvent;
import com.zaltatro.android.mymusic.event.ValidMusicEvent;
import com.zaltatro.android.mymusic.localmusic.LocalNoExistMusicFragment;
import com.zaltatro.android.netmusic.bills.SpecialDetailFragment;
import com.zaltatro.android.netmusic.bills.classfication.AlbumDetailFragment;
import com.zaltatro.android.notify.MsgNotifyClickHandler;
import com.zaltatro.android.recommend.SpecialRecommendLoader;
import com.zaltatro.common.apm.ApmDataEnum;
import com.zaltatro.common.apm.ApmReporter2;
import com.zaltatro.common.app.KGCommonApplication;
import com.zaltatro.common.base.AbsFrameworkFragment;
import com.zaltatro.common.base.FragmentNavigator;
import com.zaltatro.common.base.maincontainer.PlayerBarEvent;
import com.zaltatro.common.environment.UserPrefs;
import com.zaltatro.common.instruction.BaseInstructionHandler;
import com.zaltatro.common.instruction.Instruction;
import com.zaltatro.common.msgcenter.badge.EchoGroupCache;
import com.zaltatro.common.msgcenter.entity.MsgEntity;
import com.zaltatro.common.msgcenter.entity.MsgListener2;
import com.zaltatro.common.msgcenter.entity.MsgMultiListEntity;
import com.zaltatro.common.msgcenter.entity.MsgNotificationEntity;
import com.zaltatro.common.msgcenter.entity.MsgSystemEntity;
import com.zaltatro.common.msgcenter.entity.MsgTagHelper;
import com.zaltatro.common.network.event.NetworkEvent;
import com.zaltatro.common.player.base.PlayerEventAdapter;
import com.zaltatro.common.push.PushMessageEvent;
import com.zaltatro.common.statistics.StatisticsManager;
import com.zaltatro.common.statistics.report.StatisticsKeys;
import com.zaltatro.common.statistics.report.task.ReportEvent;
import com.zaltatro.common.statistics.upload.StatisticsReporter;
import com.zaltatro.common.utils.AppUtils;
import com.zaltatro.common.utils.DebugLog;
import com.zaltatro.common.utils.NetworkUtils;
import com.zaltatro.common.utils.DisplayUtils;
import com.zaltatro.common.utils.ThreadUtils;
import com.zaltatro.common.utils.ToastUtils;
import com.zaltatro.common.utils.EncodeUtils;
import com.zaltatro.common.utils.DisplayUtil;
import com.zaltatro.common.utils.NumberParser2;
import com.zaltatro.framework.common.utils.stacktrace.SafeHandler;
import com.zaltatro.framework.service.util.BackgroundServiceUtil;
import com.zaltatro.framework.service.util.PlaybackServiceUtil;
import com.zaltatro.framework.specialradio.SpecialRadioManager;
import com.zaltatro.framework.statistics.easytrace.task.ValidLocalMusicTask;
import com.zaltatro.framework.statistics.kpi.KpiPlayCount;
import com.zaltatro.ktv.android.common.msg.KtvMsgNavigator;

import de.greenrobot.event.EventBus;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.concurrent.TimeUnit;
import org.json.JSONException;
import org.json.JSONObject;

import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class MediaActivity extends FrameworkActivity implements AndroidFragmentApplication.Callbacks, AppCallback,
        GuideAppRecommendUtil.VersionGuideCallBack, ActivityCallbacks {
    public static WeakReference<MediaActivity> instance;
    MediaActivityHelper activityHelper;

    private MediaHandler uiHandler;
    private BackgroundHandlerTask handler;

    private BroadcastReceiver receiver;

    private boolean isWifiConnected = false;

    private final int REQUEST_LOGIN;
    private final int requestCodeE;
    private int lastSwitchPosition;

    private CommonCpmPresenter cpmHelper;
    private ValidLocalMusicRecord myMusicHelper;//本地云音乐对比
    private AdditionalUiController additionalUi;
    private rx.l subscription2;


    /**
     * A PlayerBarEvent can arrive before additionalUi exists. In that case the state is kept in
     * lastSwitchPosition so it can be applied later.
     */
    public void onEventMainThread(PlayerBarEvent event) {
        if (event == null) {
            return;
        }

        if (additionalUi == null) {
            // 1 means resumed and 0 means paused.
            lastSwitchPosition = event.resumed ? 1 : 0;
            return;
        }

        // -1 marks that the state was delivered directly and nothing is pending.
        lastSwitchPosition = -1;
        additionalUi.setResumed(event.resumed);
    }

    private class InstructionHandler extends BaseInstructionHandler {

        public InstructionHandler(String tag) {
            super(tag);
        }

        @Override
        public void handleInstruction(Instruction i) {
            super.handleInstruction(i);
            if (i.what == 5) {
                StatisticsManager.submit(new KpiPlayCount(MediaActivity.this));
            }
        }
    }

    public void onEventBackgroundThread(CouponUpdateEvent event) {
        if (1 == event.type) {
            if (DebugLog.DEBUG) {
                DebugLog.info("lyx-log", "\u70b9\u6b4c\u5238 \u66f4\u65b0\u6570\u636e\u5e93==");
            }
            FxAvailableSongsManager.updateDatabase(true);
        }
    }

    /**
     * The report is sent at most once, gated by the recorded send time. Both the local result
     * (type 1) and the cloud result (type 2) must arrive first, in either order. Other types
     * change no flags.
     */
    public void onEventBackgroundThread(ValidMusicEvent msg) {
        DebugLog.debug("wqn_valid", "valid1：" + msg.getType());
        if (!KuqunUtils.isTimeRecorded(getActivity(), "ValidLocalMusicRecord_send_time")) {
            if (!myMusicHelper.isCloudChecked() || !myMusicHelper.isLocalChecked()) {
                if (msg.getType() == 1) {
                    myMusicHelper.setLocalChecked(true);
                    myMusicHelper.setRecordData(msg.getData());
                } else if (msg.getType() == 2) {
                    myMusicHelper.setCloudChecked(true);
                    if (DebugLog.DEBUG) {
                        DebugLog.debug("wqn_valid", "play list set true");
                    }
                }

                DebugLog.debug("wqn_valid", "valid2：" + msg.getType() + " local : " + myMusicHelper.isLocalChecked() + " cloud : " + myMusicHelper.isCloudChecked());
                if (myMusicHelper.isCloudChecked() && myMusicHelper.isLocalChecked()) {//都获取到之后
                    DebugLog.debug("wqn_valid", "valid3：" + msg.getType());

                    myMusicHelper.prepareReport();
                    // The time is recorded before tracing, so later events stop at the first check
                    // and cannot send a second report.
                    KuqunUtils.recordTime(getActivity(), "ValidLocalMusicRecord_send_time");
                    BackgroundServiceUtil.trace(new ValidLocalMusicTask(getApplicationContext(), myMusicHelper));
                }
            }
        }
    }

    /**
     * KTV-tagged pushes use their own navigator. Everything else is dispatched with an empty app
     * id and no click report.
     */
    public void onEventMainThread(PushMessageEvent pushEvent) {
        MsgEntity msgEntity = pushEvent.getMsgEntity();

        if (msgEntity == null) {
            return;
        }

        if (MsgTagHelper.isKtvTag(msgEntity.tag)) {
            KtvMsgNavigator.open(this, msgEntity);
        } else {
            dispatchPushMessage(msgEntity, "", false);
        }
    }

    /**
     * Only type 1 acts, and only when there is a current fragment to start from.
     */
    public void onEventMainThread(SelectAllEvent event) {
        if (event != null && event.type == 1) {
            AbsFrameworkFragment fragment = FragmentNavigator.getCurrentFragment();
            if (fragment != null) {
                fragment.startFragment(LocalNoExistMusicFragment.class, null);
            }
        }
    }

    public void onEventMainThread(Marker2 marker) {
    }

    public void onEventMainThread(NetworkEvent event) {
    }


    private void dispatchPushMessage(MsgEntity msgentity, String appId, boolean needReportAppId) {
        if (msgentity == null || msgentity.tag == null) {
            return;
        }
        int err = 0;

        boolean isSpecial = msgentity.tag.startsWith("special");
        if (isSpecial) {
            MsgSystemEntity entity = MsgAvatarUtils.parseSystemMsg(msgentity.message);
            if (entity == null) {
                return;
            }
            err = entity.type;
            // This check sits outside the else-if chain below, so a type 39 entity still runs
            // through those comparisons.
            if (err == 39) {
                if (entity.extra != null) {
                    String curContent = entity.extra.content;
                    if (curContent != null) {
                        // The content must split into exactly two parts on '='. For example,
                        // "id=123" browses list 123, while "a=b=c" is ignored. A non-numeric value
                        // is logged and dropped.
                        String[] listInfo = curContent.split("=");
                        if (listInfo != null && listInfo.length == 2) {
                            try {
                                SpecialRecommendLoader.continueBrowse(FragmentNavigator.getCurrentFragment(), Long.valueOf(listInfo[1]));
                            } catch (NumberFormatException e) {
                                e.printStackTrace();
                            }
                        }
                    }
                }
            }
            if (entity.type == 32) {
                // Type 32 ends in PersonalFmMiddlePage.open on the current fragment, with 1200 ms
                // passed to the chain. The emitted empty string is only cast and is never used.
                rx.e_2.a("")
                        .b(Schedulers.io())
                        .d(1200L, TimeUnit.MILLISECONDS)
                        .a(AndroidSchedulers.mainThread())
                        .b(new rx.b.b_2() {
                            @Override
                            public void call(Object value) {
                                openPersonalFm((String) value);
                            }

                            public void openPersonalFm(String ss) {
                                PersonalFmMiddlePage.open(FragmentNavigator.getCurrentFragment(), "推送");
                            }
                        });
            } else if (entity.type == 33) {
                MessageNavigator.openMessageCenter();
            } else if (entity.type == 37) {
                if (DisplayUtil.getSdkVersion() <= 23) {
                    ToastUtils.showToast(KGCommonApplication.getContext(), "当前系统不支持");
                }

                // The content has the form "id=<id>&path=<path>". For example,
                // "id=abc&path=pages/index" gives the id "abc" and the path "pages/index".
                if (entity.extra != null && !TextUtils.isEmpty(entity.extra.content)) {
                    String content = entity.extra.content;
                    String[] infos = content.split("&");
                    String id = infos[0].replace("id=", "");
                    String path = infos[1].replace("path=", "");
                    MiniAppLauncher.launch(FragmentNavigator.getCurrentFragment(), false, id, path, 0, "11");
                }
            } else if (entity.type == 1) {//打开应用内网页
                // With no extra the dispatch ends here, so no click report is made.
                if (entity.extra == null) {
                    return;
                }
                Bundle bundle = new Bundle();
                bundle.putString("web_url", entity.extra.content);
                bundle.putString("web_title", entity.title);
                // The msgid is passed as a string.
                bundle.putString("web_bi_msg_id", "" + msgentity.msgid);
                FragmentNavigator.startFragment(KGFelxoWebFragment.class, bundle);
            } else if (entity.type == 2 && entity.extra != null) {
                Bundle bundle = new Bundle();
                bundle.putInt("activity_index_key", 19);
                bundle.putInt("list_id", entity.extra.listId);
                bundle.putInt("source_type", 3);
                bundle.putLong("list_user_id", entity.extra.userId);
                // A non-empty global collection id is sent instead of specialid. The two are never
                // both put in the bundle.
                if (!TextUtils.isEmpty(entity.extra.globalCollectionId)) {
                    bundle.putString("global_collection_id", entity.extra.globalCollectionId);
                } else {
                    bundle.putInt("specialid", entity.extra.specialId);
                }
                bundle.putInt("list_type", 2);
                bundle.putBoolean("from_discovery", true);
                FragmentNavigator.startFragment(SpecialDetailFragment.class, bundle);
            } else if (entity.type == 3 && entity.extra != null) {//跳转专辑
                // A positive album_audio_id in songInfo plays the album directly. Otherwise the
                // content is read as an album id.
                if (entity.extra != null && entity.extra.songInfo != null && NumberParser2.parseInt(entity.extra.songInfo
                        .optString("album_audio_id")) > 0) {
                    CommentUtils.playAlbumFromJson(entity.extra.songInfo, "新歌通知栏推送");
                } else {
                    int albumId = -1;
                    if (!TextUtils.isEmpty(entity.extra.content)) {
                        albumId = Integer.valueOf(entity.extra.content);
                    }
                    Bundle bundle = new Bundle();
                    // An empty content leaves -1, and no page is opened.
                    if (albumId != -1) {
                        bundle.putInt("albumid", albumId);
                        FragmentNavigator.startFragment(AlbumDetailFragment.class, bundle);
                    }
                }
            } else if (entity.type == 20) {
                MsgNotifyClickHandler.jumpToFanxingRoom(this, entity);
            } else if (entity.type == 18) {
                MsgNotifyClickHandler.showMvMessage(2, entity);
            }
        } else if (msgentity.tag.equals("notification")) {
            MsgNotificationEntity notice = MsgAvatarUtils.parseNotification(msgentity.message);
            notice.msgId = msgentity.msgid + "";
            err = parseJumpType(msgentity);
            MessageNavigator.openNotification(getFragment(), notice, 3);
        } else if ("mchat:1356336959".equals(msgentity.tag)) {
            RevenueChatMsgEntity revenue = new RevenueChatMsgEntity(msgentity);
            // Only message type 29 is handled. Inner type 0 opens the rank page. Type 4 with
            // interact == 1 opens the interacting user's game page, and other type 4 messages open
            // intent_type 4. Type 2 opens intent_type 2.
            if (revenue.getMsgType() == 29) {
                if (revenue.getInt("type") == 0) {
                    Bundle bdl = new Bundle();
                    bdl.putBoolean("rankActivity", true);
                    FragmentNavigator.startFragment(MgrFragment.class, bdl);
                } else if (revenue.getInt("type") == 4) {
                    if (revenue.interact == 1) {
                        openGameLifeFragment(getFragment().getHostContext(),
                                revenue.interactUserId + "",
                                "",
                                revenue.avatarUrl);
                    } else {
                        Bundle bdl = new Bundle();
                        bdl.putInt("intent_type", 4);
                        FragmentNavigator.startFragment(MgrFragment.class, bdl);
                    }
                } else if (revenue.getInt("type") == 2) {
                    Bundle bdl = new Bundle();
                    bdl.putInt("intent_type", 2);
                    FragmentNavigator.startFragment(MgrFragment.class, bdl);
                }
            }
        } else if (msgentity.tag.startsWith("mchat:") || msgentity.tag.startsWith("mixeschat:") || msgentity.tag
                .equals("comments") || msgentity.tag.equals("star")
                || msgentity.tag.equals("tome")) {
            // The event is posted before navigation. Jump type 31 opens the article instead of the
            // chat page.
            MsgCenterEvent msgCenterEvent = new MsgCenterEvent(2, msgentity.tag);
            EventBus.getDefault().post(msgCenterEvent);
            Bundle bundle_chat = new Bundle();
            bundle_chat.putString("msg_tag", msgentity.tag);
            bundle_chat.putBoolean("key_need_fetch_msg", true);
            err = parseJumpType(msgentity);
            if (err == 31) {
                RevenueChatMsgEntity revenueChatEntity = new RevenueChatMsgEntity(msgentity);
                RevenueChatAdapter.openArticleJump(revenueChatEntity);
            } else {
                NavigationUtils.startChatFragment(bundle_chat);
            }
        } else if (TextUtils.equals(msgentity.tag, "comment_push")) {
            ArrayList<MsgEntity> list = new ArrayList<MsgEntity>();
            list.add(msgentity);
            ArrayList<MsgCommentEntity> listResult = CommentCenterPresenter.parseMessages(list, false);
            // No parsed entity ends the dispatch with no report.
            if (listResult == null || listResult.size() < 1) {
                return;
            }
            MsgCommentEntity entity = listResult.get(0);
            // Only jump type 13 opens the comment, but any parsed jump type is reported.
            if (entity.jumpType == 13) {
                CommentUtils.openMsgComment(entity);
            }
            err = entity.jumpType;
        } else if (TextUtils.equals(msgentity.tag, "singer:780333")) {//新专辑推荐
            RevenueChatMsgEntity rcd = new RevenueChatMsgEntity(msgentity);
            // This needs songinfo with a positive album_audio_id. err is set only when the album
            // is played.
            if (rcd.extra != null && rcd.extra.data != null && rcd.extra.data.optJSONObject("songinfo") != null
                    && NumberParser2.parseInt(rcd.extra.data.optJSONObject("songinfo")
                    .optString("album_audio_id")) > 0) {
                err = rcd.getMsgType();
                CommentUtils.playAlbumFromJson(rcd.extra.data.optJSONObject("songinfo"), "新专上线通知栏");
            }
        }

        // The click time is in milliseconds, and err goes into svar4.
        if (needReportAppId) {
            ReportEvent event_app = new ReportEvent(KGCommonApplication.getContext(), StatisticsKeys.PUSH_MSG_CLICK);
            event_app.setIvar1("" + msgentity.msgid);
            event_app.setIvarr2(msgentity.tag);
            event_app.setIvar3("" + System.currentTimeMillis());
            event_app.setIvar4("" + msgentity.addtime);
            event_app.setIvar5("1");
            event_app.setIvar6("" + msgentity.msgtype);
            event_app.setAbsSvar3(appId);
            event_app.setSvar4("" + err);
            String customer = EncodeUtils.encode(DisplayUtils.getManufacturer()).toLowerCase();
            // "plat_other" is set only when appId equals the push app id and the lowercased,
            // encoded manufacturer is not the one listed.
            if (appId.equals(DisplayUtils.getPushAppId()) && !customer.equals("xiaomi")) {
                event_app.setAbsSvar5("plat_other");
            }
            StatisticsReporter.report(event_app);
        }
    }

    /**
     * Network availability is checked first, then online mode. The user id goes into the bundle as
     * a string.
     */
    private void openGameLifeFragment(Context context, String kugouId, String userName, String userAvatar) {
        if (!NetworkUtils.isNetworkAvailable(KGCommonApplication.getContext())) {
            ToastUtils.showMessage(KGCommonApplication.getContext(), com.zaltatro.android.remix.R.string.network_unavailable);
        } else if (!EnvManager.isOnline()) {
            DisplayUtils.showOfflineDialog(context);
        } else {
            AbsFrameworkFragment fragment = MiniAppLauncher.getTopFragment();
            if (fragment != null) {
                Bundle bundle = new Bundle();
                bundle.putString("kugouId", kugouId);
                bundle.putString("userName", userName);
                bundle.putString("userAvatar", userAvatar);
                fragment.startFragment(GameLifeFragment.class, bundle);
            } else {
                // Having no top fragment here is treated as an assertion failure.
                AppUtils.assertFail();
            }
        }
    }

    /**
     * Only notification, "mchat:" and "mixeschat:" tags are read. The message JSON has a "jump"
     * field that is itself a JSON string with an int "type". For example, {"jump":"{\"type\":31}"}
     * gives 31. A missing or malformed value, including a jump with no "type", gives 0. The tag
     * must be non-null, and the callers have already checked it.
     */
    private int parseJumpType(MsgEntity msgentity) {
        boolean isNotification = TextUtils.equals("notification", msgentity.tag);
        int jumpType = 0;
        if (isNotification || msgentity.tag.startsWith("mchat:") || msgentity.tag.startsWith("mixeschat:")) {
            try {
                String jump = new JSONObject(msgentity.message).optString("jump");
                if (!TextUtils.isEmpty(jump)) {
                    jumpType = new JSONObject(jump).getInt("type");
                }
            } catch (JSONException e) {
                // malformed message: no jump type
            }
        }
        return jumpType;
    }

    @Override
    protected void onResume() {
        // The activity state is set before super.onResume runs.
        FragmentNavigator.setActivityState(1);
        // The lifecycle channel is told about the resume only when the channel manager reports it
        // is ready.
        if (ChannelManager.getInstance().isFlutterReady()) {
            com.idlefish.flutterboost.c_2.do__3().byte__2().getLifecycleChannel().appIsResumed();
        }
        super.onResume();
    }

    /**
     * This does nothing outside radio mode. After restoring, 304 is posted so the play bar
     * refreshes.
     */
    private void restoreSpecialRadio() {
        if (!PlaybackServiceUtil.isRadioMode()) {
            return;
        }
        SpecialRadioManager.getInstance().restore(this);
        EventBus.getDefault().post(new PlaybarUpdateEvent(304, null));
    }

    @Override
    public void exit() {
    }

    @Override
    public int getStatusBarActionType() {
        return 0;
    }

    @Override
    public boolean onTrackballEvent(MotionEvent event) {
        // Returning true consumes every trackball event.
        return true;
    }


    /**
     * A weak reference is used so that message-center callbacks do not keep the activity alive.
     */
    private static class MessageCenterListener extends MsgListener2 {
        private WeakReference<MediaActivity> activityRef;

        public MessageCenterListener(MediaActivity activity) {
            this.activityRef = new WeakReference<>(activity);
        }

        @Override
        public int onMsgPreSent(final long msgid, final MsgEntity msgentity, int currentState)
                throws RemoteException {
            if (DebugLog.DEBUG) {
                DebugLog.info("onPushMessage", "发送中-----fakeMsgId=" + msgid + "||onMsgPreSent:" + msgentity
                        .toString());
            }
            // Forwarding to the channel happens on the UI thread.
            ThreadUtils.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    ChannelManager.getInstance().sendMessage(MsgProtoConverter.toMessageInfo(msgentity, msgid));
                }
            });
            return super.onMsgPreSent(msgid, msgentity, currentState);
        }

        @Override
        public int onMsgSent(final long msgid, MsgEntity msgentity, final boolean isSuc, final int errorCode,
                     String errorMsg, int currentState) throws RemoteException {
            if (DebugLog.DEBUG) {
                DebugLog.debug("onPushMessage", "发送后-----isSuc=" + isSuc + "|errorCode=" + errorCode);
            }
            // On failure the entity is replaced with a fresh one that holds only the msgid, send
            // state 3 and the "mixeschat:" tag. The received entity's contents are not forwarded.
            if (!isSuc) {
                msgentity = new MsgEntity();
                msgentity.sendState = 3;
                msgentity.msgid = msgid;
                msgentity.tag = "mixeschat:";
                if (DebugLog.DEBUG) {
                    DebugLog.debug("onPushMessage", "发送失败msgid: " + msgid);
                }
            }
            final MsgEntity entity = msgentity;
            if (DebugLog.DEBUG) {
                DebugLog.debug("onPushMessage",
                        "fakeMsgId=" + msgid + "||onMsgSent:" + entity.toString());
            }

            ThreadUtils.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // Error code 4010 shows the mutual-follow toast before forwarding.
                    if (errorCode == 4010) {
                        ToastUtils.showMessage(KGApplication.getContext(), "需要相互关注才能发私信");
                    }
                    ChannelManager.getInstance().sendMessage(MsgProtoConverter.toMessageInfo(entity, msgid));
                }
            });

            // Always returns 1, unlike onMsgPreSent, which returns whatever the base class
            // returns.
            return 1;
        }

        @Override
        public int onMsgReceived(final MsgEntity[] entities, boolean hasMore, int currentState)
                throws RemoteException {
            // If any entity in the batch has the current user's id, the whole batch is kept from
            // the channel, not just that entity.
            boolean isSent = false;
            long userid = UserPrefs.getValidUserId();
            for (MsgEntity msgEntity : entities) {
                if (msgEntity.uid == userid) {
                    isSent = true;
                    break;
                }
            }
            if (DebugLog.DEBUG) {
                DebugLog.debug("onPushMessage", " 是否本人发送 isSentByMe =  " + isSent);
            }

            if (!isSent) {
                ThreadUtils.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        for (com.zaltatro.android.app.remixflutter.channel.proto.Message.MessageInfo msgInfo
                                : MsgProtoConverter.toMessageInfos(entities)) {
                            ChannelManager.getInstance().sendMessage(msgInfo);
                        }
                    }
                });
            }

            // Forwarding to the channel above runs even after the activity is gone. Only the
            // handler messages need the activity, and 0 is returned when it has been collected.
            MediaActivity activity = activityRef.get();
            if (activity == null) {
                return 0;
            }

            if (entities.length > 0) {
                // arg1 is 0 when checkState(2, currentState) holds, and 1 otherwise.
                int head = checkState(2, currentState) ? 0 : 1;
                // The same array goes out as message 64 and as 66. An empty batch sends neither,
                // but still returns 1.
                Message message = new Message();
                message.what = 64;
                message.obj = entities;
                message.arg1 = head;
                activity.uiHandler.sendMessage(message);
                activity.uiHandler.obtainMessage(66, entities).sendToTarget();
            }
            return 1;
        }

        @Override
        public void onEchoMsg(String[] groupIds)
                throws RemoteException {
            super.onEchoMsg(groupIds);
            // Every group id with an echo message is added to the cache.
            for (String groupId : groupIds) {
                if (DebugLog.DEBUG) {
                    DebugLog.info("tomwu_kuqun", "MediaActivity, Has echo msg in group@" + groupId);
                }
                EchoGroupCache.getInstance().addId(groupId);
            }
        }

        @Override
        public void onMultiListMsg(MsgMultiListEntity msgMultiListEntity)
                throws RemoteException {
            super.onMultiListMsg(msgMultiListEntity);
            MediaActivity activity = activityRef.get();
            if (msgMultiListEntity != null && msgMultiListEntity.entityLists != null && msgMultiListEntity.entityLists
                    .size() > 0) {
                MsgEntity[] entities = new MsgEntity[msgMultiListEntity.entityLists.size()];
                for (int i = 0; i < entities.length; i++) {
                    // Only the first entity of each list is taken.
                    entities[i] = msgMultiListEntity.entityLists.get(i)[0];
                }
            }
        }

    }

    /**
     * Holds the activity weakly. Each FM callback does nothing once the activity is collected.
     */
    private static class FmPlayStateListener extends PlayerEventAdapter {

        private WeakReference<MediaActivity> activityRef;

        public FmPlayStateListener(MediaActivity activity) {
            this.activityRef = new WeakReference<>(activity);
        }

        private void sendUpdateStateMsg(MediaActivity activity, int fmPlayStateCode) {
            if (DebugLog.DEBUG) {
                DebugLog.debug("kelplog KGFmPlayStateListener", "sendUpdateStateMsg --- fmPlayStateCode:"
                        + fmPlayStateCode);
            }
            // Pending -1 messages are dropped first, so only the latest state inside the 10 ms
            // window arrives. For example, buffering and then play within 10 ms delivers only the
            // play code.
            activity.handler.removeMessages(-1);
            activity.handler.sendMessageDelayed(activity.handler
                    .obtainMessage(-1, fmPlayStateCode, 0), 10L);
        }

        @Override
        public void onFmPlay() throws RemoteException {
            MediaActivity activity = activityRef.get();
            if (activity == null) {
                return;
            }
            // The time point is recorded before the state message is queued.
            ApmReporter2.getInstance().recordTimePoint(ApmDataEnum.APM_ENITER_FM_PLAY, -2L);
            sendUpdateStateMsg(activity, 13142);
        }

        @Override
        public void onFmPrepared() throws RemoteException {
            MediaActivity activity = activityRef.get();
            if (activity == null) {
                return;
            }
            sendUpdateStateMsg(activity, 13143);
        }

        @Override
        public void onFmBuffering() throws RemoteException {
            MediaActivity activity = activityRef.get();
            if (activity == null) {
                return;
            }
            sendUpdateStateMsg(activity, 13140);
        }

        @Override
        public void onFmPause() throws RemoteException {
            MediaActivity activity = activityRef.get();
            if (activity == null) {
                return;
            }
            // A pause is reported only when the playback service is not initialized, or when
            // neither kuqun playback nor the audio player is in use. onFmStop uses the same rule.
            if ((!PlaybackServiceUtil.isInitialized()) || ((!PlaybackServiceUtil.isKuqunPlaying()) &&
                    (!PlaybackServiceUtil
                    .isCurrentUseAudioPlayer()))) {
                sendUpdateStateMsg(activity, 13144);
            }
        }

        @Override
        public void onFmProgress(int playtime, int mode) throws RemoteException {
            MediaActivity activity = activityRef.get();
            if (activity == null) {
                return;
            }
            sendUpdateStateMsg(activity, 13145);
        }

        @Override
        public void onFmStop() throws RemoteException {
            MediaActivity activity = activityRef.get();
            if (activity == null) {
                return;
            }
            if ((!PlaybackServiceUtil.isInitialized()) || ((!PlaybackServiceUtil.isKuqunPlaying()) &&
                    (!PlaybackServiceUtil
                    .isCurrentUseAudioPlayer()))) {
                sendUpdateStateMsg(activity, 13141);
            }
        }
    }


    public interface ActionCallback {
        void onDone();
    }

    private class MediaHandler extends SafeHandler {
        /**
         * firstRun starts true.
         */
        private boolean firstRun = true;

        public MediaHandler(Looper looper) {
            super(looper);
        }
    }


}
