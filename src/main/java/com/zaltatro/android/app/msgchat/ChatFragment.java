/*
 * Runs a one-to-one chat page. It reads the target user and the chat source from its arguments and
 * loads the conversation page by page. It shows pushed and sent messages, and it sends text,
 * songs, lists, images, segue cards and game invites. Work goes through two handlers: MainHandler
 * runs on the looper from getWorkLooper() and does the message-center queries, protocol requests
 * and ChatMsgSender calls, then posts each result as a numbered message to UiHandler, which
 * applies it to the adapter, the list and the relation bar. FetchCallback feeds UiHandler the same
 * way from message-center callbacks, while EventBus events and broadcasts enter through the
 * onEvent methods and ChatReceiver. Shared flags such as isLoading, tipShown, segueQuickReplyAdded
 * and the pending fields tie these paths together, and onDestroyView drops every listener the page
 * registered.
 */
package com.zaltatro.android.app.msgchat;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Looper;
import android.os.Message;
import android.os.RemoteException;
import android.os.SystemClock;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.util.Log;
import android.util.SparseArray;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.zaltatro.common.base.FragmentLauncher;
import com.zaltatro.android.app.NavigationUtils;
import com.zaltatro.android.app.chat.ChatSegueData;
import com.zaltatro.android.app.chat.ChatSegueInnerData;
import com.zaltatro.android.app.common.comment.helper.CommentFollowManager;
import com.zaltatro.android.app.minigame.GameLauncher;
import com.zaltatro.android.app.minigame.entity.AppItem;
import com.zaltatro.android.app.minigame.invite.InviteDialogHelper;
import com.zaltatro.android.app.minigame.invite.adapter.InviteGameAdapter;
import com.zaltatro.android.app.msgchat.adapter.BaseChatMsgAdapter;
import com.zaltatro.android.app.msgchat.adapter.ChatMsgAdapter;
import com.zaltatro.android.app.msgchat.bean.ChatMsgEntityForUI;
import com.zaltatro.android.app.msgchat.bean.ChatMsgInfo;
import com.zaltatro.android.app.msgchat.bean.ChatUser;
import com.zaltatro.android.app.msgchat.bean.ItemInfo;
import com.zaltatro.android.app.msgchat.bean.SourceInfo;
import com.zaltatro.android.app.msgchat.content.GameInviteMsg;
import com.zaltatro.android.app.msgchat.protocol.SourceInfoProtocol;
import com.zaltatro.android.app.msgchat.sharesong.SelectShareSongMainFragment;
import com.zaltatro.android.app.msgchat.sharesong.ShareSongEvent;
import com.zaltatro.android.app.msgchat.sharesong.ShareSongManager;
import com.zaltatro.android.app.msgchat.song.ChatSongInfo;
import com.zaltatro.android.app.msgchat.utils.MsgEntityUtils;
import com.zaltatro.android.app.msgchat.utils.MsgHandlerUtils;
import com.zaltatro.android.app.msgchat.widget.VerifyDialog;
import com.zaltatro.android.app.playbar.PlayBarEvent;
import com.zaltatro.android.common.delegate.TitleDelegate;
import com.zaltatro.android.common.entity.KGSong;
import com.zaltatro.android.common.entity.LocalMusic;
import com.zaltatro.android.common.subscription.SubscriptionManager2;
import com.zaltatro.android.kuqun.kuqunchat.KuqunChatListener;
import com.zaltatro.android.kuqun.kuqunchat.entities.AtUser;
import com.zaltatro.android.kuqun.kuqunchat.model.KuqunChatMsg;
import com.zaltatro.android.kuqun.kuqunchat.model.KuqunChatMsgEvent;
import com.zaltatro.android.netmusic.bills.SingerDetailFragment;
import com.zaltatro.common.apm.core.ApmManager;
import com.zaltatro.common.apm.report.ApmReporter;
import com.zaltatro.common.app.KGCommonApplication;
import com.zaltatro.common.base.AbsFrameworkFragment;
import com.zaltatro.common.base.FragmentId;
import com.zaltatro.common.broadcast.BroadcastHelper;
import com.zaltatro.common.datacollect.DataCollector;
import com.zaltatro.common.dialog8.DialogClickListener;
import com.zaltatro.common.dialog8.DialogOption;
import com.zaltatro.common.environment.UserPrefs;
import com.zaltatro.common.loadinfo.LoadInfo;
import com.zaltatro.common.loadinfo.LoadReporter;
import com.zaltatro.common.msgcenter.MsgCenterManager;
import com.zaltatro.common.msgcenter.commonui.MsgChatDependInfo;
import com.zaltatro.common.msgcenter.commonui.MsgListView;
import com.zaltatro.common.msgcenter.commonui.bean.MsgEntityBaseForUI;
import com.zaltatro.common.msgcenter.db.MsgDao;
import com.zaltatro.common.msgcenter.entity.MsgEntity;
import com.zaltatro.common.msgcenter.entity.MsgListEntity;
import com.zaltatro.common.msgcenter.entity.MsgListener2;
import com.zaltatro.common.msgcenter.entity.MsgTagHelper;
import com.zaltatro.common.msgcenter.entity.RelationshipEntity;
import com.zaltatro.common.msgcenter.protocol.ApplyFriendProtocol;
import com.zaltatro.common.msgcenter.protocol.RelationshipProtocol;
import com.zaltatro.common.msgcenter.utils.MsgHelper;
import com.zaltatro.common.msgcenter.utils.MsgListUtils;
import com.zaltatro.common.msgcenter.badge.UnreadEvent;
import com.zaltatro.common.notify.NotificationHelper;
import com.zaltatro.common.player.base.PlayerEventAdapter;
import com.zaltatro.common.prefs.PreferenceManager2;
import com.zaltatro.common.service.message.TaskDispatcher;
import com.zaltatro.common.statistics.trace.StatisticsKeys;
import com.zaltatro.framework.statistics.easytrace.task.EasyTraceTask;
import com.zaltatro.common.statistics.trace.task.StatisticsEvent;
import com.zaltatro.common.statistics.report.StatisticsReporter;
import com.zaltatro.common.userCenter.ChatMeetTipResult;
import com.zaltatro.common.userCenter.CountTimestamp;
import com.zaltatro.common.userCenter.FollowResult2;
import com.zaltatro.common.userCenter.IdCountPair;
import com.zaltatro.common.userCenter.RoomUser;
import com.zaltatro.common.userCenter.UserCount;
import com.zaltatro.common.userCenter.request.MeetTipApi;
import com.zaltatro.common.userCenter.request.StarVipApi;
import com.zaltatro.common.userCenter.request.UserFollowManager;
import com.zaltatro.common.useraccount.utils.SegueInfoCallback;
import com.zaltatro.common.userinfo.cache.UserInfoCache;
import com.zaltatro.common.utils.BackgroundExecutor;
import com.zaltatro.common.utils.DebugLog;
import com.zaltatro.common.utils.DisplayUtils;
import com.zaltatro.common.utils.NetworkUtils;
import com.zaltatro.common.utils.StringUtils;
import com.zaltatro.common.utils.ThreadUtils;
import com.zaltatro.common.utils.ToastUtils;
import com.zaltatro.common.utils.ViewUtils2;
import com.zaltatro.common.widget.KGLoadFailureCommonView1;
import com.zaltatro.fanxing.ums.util.UmsFilter;
import com.zaltatro.common.utils.CollectionUtils;
import com.zaltatro.framework.common.utils.stacktrace.SafeHandler;
import com.zaltatro.framework.service.ipc.client.msg.MsgServiceState;
import com.zaltatro.framework.service.ipc.core.IpcHelper;
import com.zaltatro.framework.service.util.BackgroundServiceUtil;
import com.zaltatro.framework.service.util.PlaybackServiceUtil;
import com.zaltatro.framework.share.entity.ShareList;
import com.zaltatro.framework.statistics.easytrace.EasyTraceEvent;
import com.zaltatro.framework.statistics.easytrace.EasyTraceKeys;
import com.zaltatro.framework.statistics.easytrace.task.EasyTraceTask;
import com.zaltatro.ktv.android.common.constant.KtvIntent;
import com.zaltatro.ktv.android.model.ExtraHolder;
import com.zaltatro.ktv.android.model.SongSelection;
import com.zaltatro.ktv.android.protocol.segue.SegueProtocol;
import com.zaltatro.ktv.android.song.entity.SongEntity;
import com.zaltatro.ktv.segue.SegueRequest;

import de.greenrobot.event.EventBus;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.UUID;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import org.json.JSONException;
import org.json.JSONObject;

import rx.Observable;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

/**
 * Acts as the input bar's listener for sends and menu actions, and as its own DiscoveryTagHelper;
 * onViewCreated stores this instance in helper.
 */
@FragmentId(id = 242115422)
public class ChatFragment extends ChatUserStateBaseFragment<ChatInputBar> implements View.OnClickListener,
        ChatInputBar.ChatInputListener, DiscoveryTagHelper {

    public static final String TAG = ChatFragment.class.getSimpleName();
    private static final String LOG_TAG = ChatFragment.TAG;

    /**
     * Holds the same key as KEY_FROM_CHAT; openUserCenter puts true under it.
     */
    public static String bundleFlagKey = EaseOutInterpolator.BUNDLE_KEY;
    /** The argument that tells a page it was opened from a chat. */
    public static final String KEY_FROM_CHAT = EaseOutInterpolator.BUNDLE_KEY;

    private DiscoveryTagHelper helper;
    private RelationshipEntity mRelation;
    private TextView mSourceTextView;
    /**
     * Only key 0 is used. It holds the msgid of the own message found with its bw flag set, kept
     * by updateLastMsgIds so that later batches reparse only that message.
     */
    private SparseArray<Long> mLastMsgIds;
    private String sourcePage;//游戏中心来源的页面路径
    private ChatUiHelper mChatUiHelper;
    private ImageView titleIconView;
    private SubscriptionManager2 subscriptionManager;
    /**
     * True while a segue quick-reply tip (msgtype 272) sits in the list. While it is set,
     * addSegueTip inserts no further tip; applyServerMessages and the delete listener clear it.
     */
    private boolean segueQuickReplyAdded;
    /**
     * Set when playSecondSong paused the main player; play() or the second player's completion
     * clears it and starts the main player again.
     */
    private boolean shouldResumePlayback;
    /**
     * Path the second player is playing, null when nothing plays; rows read it through
     * getPlayingPath and isPlaying.
     */
    private String secondPlayingPath;
    /**
     * Msgids already reported by reportTopListExposure, so each toplist card counts once per view.
     */
    private HashSet<Long> toplistMsgIds;
    private KGLoadFailureCommonView1 mLoadFailureView;
    /**
     * Holds the elapsedRealtime of the last resume, despite its name. reportPageDurationWith
     * measures from it, and zero means there is nothing to report.
     */
    private long mLastPauseTime;
    /**
     * UiHandler applies results to the page, and MainHandler, built on getWorkLooper(), runs the
     * blocking work. Both are created in onFragmentInit.
     */
    private UiHandler mUiHandler;
    private MainHandler mMainHandler;
    /**
     * 消息列表
     */
    private MsgListView mMsgListView;
    private Button retryBtn;
    private View contentView;
    private RelationHelper relationHelper;
    private ChatMsgAdapter mAdapter;
    protected FragmentActivity hostActivity = null;
    /**
     * Load state that loadMessageList writes on the work handler and that MainHandler case 2 reads
     * to choose UiHandler 3 (ok) or 4 (failed or need-sign); resetLoadFlags restores these start
     * values.
     */
    private boolean hasMore = true;
    private boolean isErrorState = false;
    private boolean loadFailed = false;
    /**
     * Set by MainHandler case 2 and cleared by UiHandler 3 or 4. A page request that arrives in
     * between is dropped, not queued.
     */
    private boolean isLoading = false;
    /**
     * Last tag and msgid received while this page was not the current resumed fragment;
     * handleResumeEvents marks them read later and clears them.
     */
    private String pendingTag = "";
    private long pendingMsgId = 0L;
    /**
     * While set, only the onFragmentResume path of handleResumeEvents consumes the pending read
     * mark.
     */
    private boolean needsRefresh = false;
    private String chatTitle = "";
    private String nickName = "";
    private String sourceTitle = "";
    private int sourceType = 0;
    /**
     * Source code from the depend info. Values outside 0..34 become 23, and fetchRelationship may
     * reset it to 0.
     */
    private int chatSource = 0;
    private String sessionId = "";
    private long myUserId = 0L;
    private long mTargetUserId = 0L;
    /**
     * Messages sent from this view, where each picture counts as one. onDestroyView reports it
     * when it is above zero.
     */
    private int sentCount = 0;
    /**
     * Count of msgtype 252 rows received while the page was away; reportPendingSendTimes sends it
     * and resets it on resume.
     */
    private int pendingUmsCount = 0;
    /**
     * Relation code. The value 3 lets checkCanSend pass and stops requestLoadIfNeeded.
     */
    private int relationStatus = 0;
    private final int baseValue = 0;
    /**
     * Guards addTipMessage so that a meet tip is added at most once per fragment.
     */
    private boolean tipShown = false;
    private boolean hasExposedTopic = false; // 是否曝光过专题消息
    private boolean hasExposedMiniApp = false; // 是否曝光过小游戏消息
    /**
     * Stays -1 until a follow state is known. subscribeFollowState fills it only while it is still
     * -1; CountTimestamp events and MainHandler case 19 overwrite it; getChatInfo passes it with
     * every send.
     */
    public int followStatus = -1;
    private LoadInfo loadInfo = null;
    /**
     * True until the current LoadInfo has got its succeed or fail, so each registerChatPush round
     * reports only once.
     */
    private boolean loadReportPending = true;

    public CommentFollowManager.FollowCountListener followListener = new CommentFollowManager.FollowCountListener() {
        @Override
        public void onFollowCountChanged(String tag, int status) {
        }
    };

    /**
     * Read from the argument chat_depend_info. If it is still null at resume, onFragmentResume
     * closes the page.
     */
    MsgChatDependInfo mDependInfo = null;

    /**
     * Given to IpcHelper.registerConnectListener in initDependInfo and removed in onDestroyView;
     * it registers mFetchCallback for chatTag with the message center.
     */
    private Runnable registerRunnable = new Runnable() {
        @Override
        public void run() {
            MsgCenterManager.registerListener(chatTag, mFetchCallback);
        }
    };

    /**
     * Handed to ChatUiHelper; files picked there go straight to ChatMsgSender with a fresh chat
     * info.
     */
    private KuqunChatListener kuqunListener = new KuqunChatListener() {
        @Override
        public void onSendFile(int type, String msgText, int msgType) {
            ChatMsgSender.sendFile(getChatInfo(), msgText, msgType);
        }

        @Override
        public void onCancel() {
        }
    };

    /**
     * Asks MainHandler for an older page. With arg1 0, case 2 calls loadMessageList(false), which
     * pages back from the msgid of the first row.
     */
    private MsgListView.LoadMoreListener loadMoreListener = new MsgListView.LoadMoreListener() {
        @Override
        public void onLoadMore() {
            Message m = getUiHandlerMain().obtainMessage(2, 0, 0);
            getUiHandlerMain().sendMessage(m);
        }
    };

    private FetchCallback mFetchCallback = null;
    private VerifyDialog verifyDialog = null;
    private BroadcastReceiver mReceiver = null;

    @Override
    public String getSessionId() {
        return sessionId;
    }

    public String getChatTitle() {
        return chatTitle;
    }

    @Override
    public long getTargetId() {
        return mTargetUserId;
    }

    /**
     * 聊天页的备注，不是用户的昵称
     */
    public String getRemarkName() {
        if (mDependInfo != null) {
            return mDependInfo.remarkName;
        }
        return null;
    }

    /**
     * 聊天页对方头像
     */
    @Override
    public String getAvatarUrl() {
        // Prefers the relation's head url once a relation fetch has succeeded; otherwise uses the
        // url the depend info came with.
        if (mRelation != null && mRelation.isOk()) {
            return mRelation.headUrl;
        }
        if (mDependInfo != null) {
            return mDependInfo.targetAvatarUrl;
        }
        return null;
    }

    @Override
    public String getMyAvatarUrl() {
        if (mDependInfo != null) {
            return mDependInfo.mAvatarUrl;
        }
        return null;
    }

    /**
     * Builds a new snapshot for each send, so every message carries the friend state, singer id,
     * source path and followStatus of that moment.
     */
    private ChatMsgInfo getChatInfo() {
        return new ChatMsgInfo(myUserId, mTargetUserId, chatSource, sessionId,
                sourceType, isFriend(), getSingerId(), getSourcePath(), followStatus);
    }

    public int getChatSource() {
        return chatSource;
    }

    /**
     * Starts a new load measurement for this fragment and cancels the previous one, so only one is
     * open; used at start and before each retry.
     */
    private void registerChatPush() {
        if (this.loadInfo != null) {
            this.loadInfo.cancel();
        }
        this.loadInfo = LoadReporter.newBuilder().setFragment(this).build();
    }

    private void initDependInfo() {
        // Both onFragmentInit and onCreate call this method; the early return keeps the setup,
        // listener registration and first load to a single run. It posts to mMainHandler, which
        // onFragmentInit creates before calling it.
        if (mDependInfo != null) {
            return;
        }
        if (getArguments() == null) {
            return;
        }
        // Without chat_depend_info the setup stops here, and onFragmentResume later closes the
        // page.
        mDependInfo = (MsgChatDependInfo) getArguments().get("chat_depend_info");
        sourcePage = getArguments().getString("source_page");
        if (mDependInfo == null) {
            return;
        }
        applyDependInfo(mDependInfo);

        myUserId = UserPrefs.getUserId();
        sessionId = PreferenceManager2.getInstance().getSessionId();

        mTargetUserId = mDependInfo.targetUid;
        chatSource = mDependInfo.sourceFrom;
        DebugLog.d("chatlog", "chat source " + chatSource);
        // 来源超出范围时按默认来源处理
        if (chatSource < 0 || chatSource > 34) {
            // For example, a sourceFrom of 40 or -1 becomes 23, while 0 and 34 are kept.
            chatSource = 23;
        }
        mDependInfo.myUid = myUserId;
        chatTitle = mDependInfo.targetNickName;
        sourceType = mDependInfo.sourceType;
        sourceTitle = mDependInfo.sourceTitle;
        if (DebugLog.DEBUG) {
            DebugLog.d(TAG, "MsgChatDependInfo:" + mDependInfo.toString());
        }

        // Fills followStatus from the local follow list on an io thread.
        subscribeFollowState();

        mMainHandler.obtainMessage(18).sendToTarget();

        // 注册监听
        mFetchCallback = new FetchCallback(this);
        // onDestroyView removes both this connect listener and the message listener that the
        // runnable registers.
        IpcHelper.registerConnectListener("@2:@manual:MsgManager", registerRunnable);
        registerChatPush();

        // First page: with arg1 1, MainHandler case 2 calls loadMessageList(true) from the newest
        // messages. When hasPendingLoad() holds, the relationship (case 3) and the star-vip status
        // (case 14) are fetched as well.
        mMainHandler.obtainMessage(2, 1, 999).sendToTarget();
        if (hasPendingLoad()) {
            mMainHandler.obtainMessage(3, 0, 999).sendToTarget();
            mMainHandler.obtainMessage(14).sendToTarget();
        }
    }

    @Override
    public void setArguments(Bundle args) {
        super.setArguments(args);
    }

    private void exitPage() {
        showTip("");
        finish();
    }

    @Override
    public void onFragmentInit() {
        super.onFragmentInit();
        // The handlers come first because initDependInfo, called right after, posts to
        // mMainHandler.
        mMainHandler = new MainHandler(getWorkLooper(), this);
        mUiHandler = new UiHandler(this);
        subscriptionManager = SubscriptionManager2.create();
        initDependInfo();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initDependInfo();
        // The menu items must exist before initChatView passes menuItems to the input bar in
        // onViewCreated.
        addDefaultMenuItems();
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        try {
            // A failed registration is swallowed; onDetach unregisters the page.
            EventBus.getDefault().register(this);
        } catch (Exception e) {
        }
    }

    @Override
    public void onDetach() {
        EventBus.getDefault().unregister(this);
        super.onDetach();
    }

    public void onEvent(SongSelection songSelection) {
        // Only selections made for this page's container are taken. MainHandler case 12 sends the
        // song if it is a SongEntity.
        if (songSelection != null && songSelection.song != null && songSelection.position == getContainerId()) {
            MainHandler handler = this.mMainHandler;
            if (handler != null) {
                Message msg = handler.obtainMessage(12, songSelection.song);
                handler.sendMessage(msg);
            }
        }
    }

    public void onEvent(SegueRequest segueRequest) {
        // Only song segues (type 0) and follow segues (type 1) are handled, and only when the
        // request's timestamp equals the chat's target id.
        if (segueRequest.type != 0 && segueRequest.type != 1) {
            return;
        }
        if (segueRequest.getTimestamp() != 0L && segueRequest.getTimestamp() == getTargetId()) {
            ChatSegueData chatSegueData = new ChatSegueData();
            chatSegueData.msgtype = 276;
            StringBuilder builder = new StringBuilder();
            String str;
            if (segueRequest.type == 0) {
                // Names longer than 20 chars are cut to their first 19 plus "...", so a 25-char
                // name becomes 22 chars.
                if (segueRequest.segueInfo.song_name.length() > 20) {
                    segueRequest.segueInfo.song_name = segueRequest.segueInfo.song_name.substring(0, 19) + "...";
                }
                str = builder.append("").append(segueRequest.segueInfo.song_name).append("")
                        .append(segueRequest.segueInfo.singer_name).toString();
            } else {
                str = segueRequest.text;
            }
            chatSegueData.title = str;
            chatSegueData.alert = str;
            chatSegueData.nickname = UserPrefs.getNickname();
            chatSegueData.source = 0;// 聊天页的：1是派对，0是聊天
            if (segueRequest.type == 0) {
                chatSegueData.type = 0;
                // Lyric text and real hash are blanked before the info goes into the message.
                segueRequest.segueInfo.lyric_text = "";
                segueRequest.segueInfo.real_song_hash = "";
                chatSegueData.segue_info = segueRequest.segueInfo;
            } else if (segueRequest.type == 1) {
                chatSegueData.type = 1;
                chatSegueData.fo_info = segueRequest.followSegueInfo;
            }
            // MainHandler case 17 sends it with sendSegue and counts it in sentCount.
            MainHandler handler = this.mMainHandler;
            if (handler != null) {
                Message msg = handler.obtainMessage(17, chatSegueData);
                handler.sendMessage(msg);
            }
        }
    }

    /**
     * 接收 K歌的数据
     *
     * @param segueSendFriendEvent
     */
    public void onEvent(ExtraHolder segueSendFriendEvent) {
        Log.d(LOG_TAG, "onEvent() called with: segueSendFriendEvent = [" + segueSendFriendEvent + "]");
        if (segueSendFriendEvent == null) {
            return;
        }
        // Only data for this chat's target is used. An opusType of 13 maps to type 0 and any other
        // value to 1. The cover is coverChangeUrl, or else the first opus image.
        if (segueSendFriendEvent.getTimestamp() == mTargetUserId) {
            Bundle bundle = segueSendFriendEvent.getExtras();
            ChatSegueInnerData.Builder builder = ChatSegueInnerData.Builder.create()
                    .setOpusUid(segueSendFriendEvent.getTimestamp())
                    .setOpusId(String.valueOf(bundle.getLong("opusid")))
                    .setOpusHash(bundle.getString("opusHash"))
                    .setDescr(bundle.getString(KtvIntent.OPUS_DESCR))
                    .setOpusName(bundle.getString("songName"))
                    .setSongId(bundle.getInt(KtvIntent.SONG_ID))
                    .setType(bundle.getInt("opusType") == 13 ? 0 : 1);

            String coverUrl = bundle.getString("coverChangeUrl");
            ArrayList<String> opusImgUrls = bundle.getStringArrayList("opusImgUrls");
            if (TextUtils.isEmpty(coverUrl)) {
                if (opusImgUrls != null && !opusImgUrls.isEmpty()) {
                    builder.setCoverUrl(opusImgUrls.get(0));
                }
            } else {
                builder.setCoverUrl(coverUrl);
            }
        }
    }

    public void onEvent(KuqunChatMsgEvent action) {
        // Only messages for this page type (1, see getPageType) go on to MainHandler case 9, which
        // sends their content as a location message.
        if (action != null && action.getMsg() != null && action.getMsg().getPageType() == getPageType()) {
            KuqunChatMsg kuqunMsg = action.getMsg();
            Message m = mMainHandler.obtainMessage();
            m.what = 9;
            m.obj = kuqunMsg;
            m.sendToTarget();
        }
    }

    /**
     * 从分享面板返回的分享数据
     *
     * @param e
     */
    public void onEvent(ShareSongEvent e) {
        if (e == null) {
            return;
        }
        if (e.targetUserId != mTargetUserId)
            return;
        // The song comes from the first field that is set among musicItem, song and localMusic. A
        // local track gets "artist - track" as its display name when both parts are present.
        // MainHandler case 6 sends it.
        KGSong song = null;
        if (e.musicItem != null) {
            song = e.musicItem.toKGSong();
        } else if (e.song != null) {
            song = e.song;
        } else if (e.localMusic != null) {
            LocalMusic m = e.localMusic;
            song = m.toKGSong();
            if (!StringUtils.isEmpty(m.getArtistName()) &&
                    !StringUtils.isEmpty(m.getTrackName())) {
                song.setDisplayName(m.getArtistName() + " - " + m.getTrackName());
            }
        }

        getUiHandlerMain().obtainMessage(6, song).sendToTarget();
    }

    public void onEventMainThread(ChatSongInfo songInfo) {
        // The event is matched by comparing getSongId() with the target id. Type 0 sends the song.
        // Type 1 refetches the relation when looping and, when muted, clears the rows and reloads
        // the first page.
        if (songInfo.getSongId() != mTargetUserId)
            return;
        if (songInfo.getType() == 0) {
            KGSong song = songInfo.getSong();
            getUiHandlerMain().obtainMessage(6, song).sendToTarget();
        } else if (songInfo.getType() == 1) {
            if (songInfo.isLooping()) {
                requestLoadMessages();
            }
            if (songInfo.isMuted()) {
                mAdapter.clearData();
                mMsgListView.resetLoadState();
                notifyDataSetChanged(mAdapter);
                mMainHandler.obtainMessage(2, 1, 0).sendToTarget();
            }
        }
    }

    public void onEventMainThread(IdCountPair pair) {
        // For this target only. Index 3 sets relationStatus to 3, which lets checkCanSend pass,
        // and creates a minimal relation if none exists. Any other index refetches the relation
        // through requestLoadMessages.
        if (pair.getUserId() == mTargetUserId) {
            if (pair.getIndex() == 3) {
                if (relationHelper.getRelation() == null) {
                    RelationshipEntity d = new RelationshipEntity();
                    d.userId = pair.getUserId();
                    d.relation = pair.getIndex();
                    relationHelper.setRelation(d);
                }
                this.relationStatus = 3;
                relationHelper.updateRelationType(this.relationStatus);
            } else {
                requestLoadMessages();
            }
        }
    }

    public void onEventMainThread(UserCount pair) {
        if (pair.getUserId() == mTargetUserId) {
            // Any count change for the target refetches the relation.
            requestLoadMessages();
        }
    }

    /**
     * 关注页数据更新 需要更新follow状态
     *
     * @param timestamp
     */
    public void onEventMainThread(CountTimestamp timestamp) {
        if (timestamp != null && timestamp.getTimestamp() == mTargetUserId) {
            // The count carried by the event becomes the follow state that later sends pass on.
            followStatus = timestamp.getCount();
            DebugLog.d("chatlog", "update follow after get follow event " + followStatus);
        }
    }

    private void addDefaultMenuItems() {
        // Menu ids 1, 6 and 7 make up the input bar's extra menu.
        menuItems.add(new ItemInfo(1,
                getString(com.zaltatro.common.R.string.kg_chat_add_song_text),
                com.zaltatro.common.R.drawable.kg_chat_add_song_selector));
        menuItems.add(new ItemInfo(6,
                getString(com.zaltatro.common.R.string.kg_chat_share_ktv_work),
                com.zaltatro.android.remix.R.drawable.a0c));
        menuItems.add(new ItemInfo(7, getString(com.zaltatro.common.R.string.kg_chat_share_game),
                com.zaltatro.android.remix.R.drawable.a0c));
    }

    private void requestLoadMessages() {
        // Despite its name, this queues a relationship refetch: MainHandler case 10 calls
        // fetchRelationAfterOperation and posts a good result to UiHandler 9. Nothing happens
        // while hasPendingLoad() holds, and hasMessages(10) keeps at most one request queued.
        if (hasPendingLoad()) {
            return;
        }
        if (!mMainHandler.hasMessages(10)) {
            Message msg = mMainHandler.obtainMessage(10);
            mMainHandler.sendMessage(msg);
        }
    }

    private void initChatView() {
        View view = getView().findViewById(com.zaltatro.android.remix.R.id.b2c);
        inputBar = new ChatInputBar(this, view, menuItems, false);
        inputBar.setTargetUserId(mTargetUserId);
        // The picked segue becomes a song segue (msgtype 276, type 0) sent through MainHandler
        // case 17, the same path that onEvent(SegueRequest) takes.
        inputBar.setSegueCallback(new SegueInfoCallback<SegueProtocol.SegueInfo>() {
            @Override
            public void onResult(SegueProtocol.SegueInfo segueInfo) {
                ChatSegueData chatSegueData = new ChatSegueData();
                chatSegueData.msgtype = 276;
                chatSegueData.alert = chatSegueData.title = "" + segueInfo.song_name + "" + segueInfo.singer_name;
                chatSegueData.nickname = UserPrefs.getNickname();
                chatSegueData.source = 0;// 聊天页的：1是派对，0是聊天
                chatSegueData.type = 0;
                chatSegueData.segue_info = segueInfo;
                if (mMainHandler != null) {
                    Message msg = mMainHandler.obtainMessage(17, chatSegueData);
                    mMainHandler.sendMessage(msg);
                }
            }
        });
        addIgnoredView(inputBar.getInputView());

        // initInputBar uses inputBar, so it has to run after inputBar is set.
        initInputBar(getView());
    }

    private void handleWaitingMessage(int msgWait) {
        // Runs the held message directly on the calling thread through its target's handleMessage,
        // rather than posting it again.
        Message message = getAndRemoveWaitingMessage(msgWait);
        if (message != null && message.getTarget() != null) {
            message.getTarget().handleMessage(message);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(com.zaltatro.android.remix.R.layout.a8d, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        hostActivity = getActivity();
        helper = this;
        toplistMsgIds = new HashSet<>(10);
        initBaseViews();

        initDelegates();
        getTitleDelegate().setTitle((CharSequence) chatTitle);
        getTitleDelegate().setSearchVisible(false);
        getTitleDelegate().setMenuVisible(false);
        getTitleDelegate().setRightIconType(0);
        titleIconView = getTitleDelegate().getRightIcon();
        // The detail icon shows when canOpenDetail() allows it or when the tag is an mchat tag.
        if (!canOpenDetail() && !MsgTagHelper.isMchatTag(chatTag)) {
            titleIconView.setVisibility(View.GONE);
        } else {
            getTitleDelegate().getRightIcon().setVisibility(View.VISIBLE);
            getTitleDelegate().getRightIcon().setOnClickListener(new View.OnClickListener() {
                public void handleClick(View v) {
                    DisplayUtils.hideSoftInput(hostActivity);
                    openChatDetail();
                }

                @Override
                public void onClick(View v) {
                    // The click goes to DataCollector first; its failures are ignored so that the
                    // click action still runs.
                    try {
                        DataCollector.getInstance().onClick(v);
                    } catch (Throwable e) {
                    }
                    handleClick(v);
                }
            });
        }

        getTitleDelegate().setOnBackClickListener(new TitleDelegate.OnBackClickListener() {

            @Override
            public void onBackClick(View v) {
                DisplayUtils.hideSoftInput(hostActivity);
                finish(true);
            }
        });
        mSourceTextView = (TextView) findViewById(com.zaltatro.android.remix.R.id.q_);

        // The order matters. The views must exist before the adapter and listeners use them, and
        // initChatView builds relationHelper, which later UiHandler results update.
        initMsgViews(view);
        initAdapter();
        initTouchListener();
        initListListeners();
        initChatView();

        registerReceiver();

        hideLoadFailure();

        if (!UserPrefs.isLogin()) {
            DisplayUtils.showLoginPage(getActivity());
        }
        // Messages 3 and 4 that were held before the view existed run now that the list and the
        // adapter are ready.
        handleWaitingMessage(3);
        handleWaitingMessage(4);

        handleArguments();
        getSourcePath();
    }

    private void handleArguments() {
        // At most one kind of content is sent per opening, checked in this order: song, bill or
        // album, counter sign, then h5 text.
        Bundle bundle = getArguments();
        if (bundle == null) {
            return;
        }

        if (bundle.containsKey("song")) {
            KGSong song = (KGSong) bundle.getParcelable("song");
            if (song != null) {
                onInitSoftInputMode();
                getUiHandlerMain().obtainMessage(6, song).sendToTarget();
            }
        } else if (bundle.containsKey("bill") || bundle.containsKey("album")) {
            // A bill gives type 1 (sendShareList) and an album type 2 (sendShareCard); both go
            // through MainHandler case 11.
            int type = 2;
            ShareList shareList = null;
            if (bundle.containsKey("bill")) {
                type = 1;
                shareList = (ShareList) bundle.getParcelable("bill");
            } else if (bundle.containsKey("album")) {
                shareList = (ShareList) bundle.getParcelable("album");
            } else {
                type = 0;
            }
            if (shareList != null) {
                onInitSoftInputMode();
                getUiHandlerMain().obtainMessage(11, type, 0, shareList).sendToTarget();
            }
        } else if (bundle.containsKey("counterSignType")) {
            int type = bundle.getInt("counterSignType");
            String cmsg = "";
            switch (type) {
                case 1:
                    cmsg = "";
                    break;
                case 2:
                    cmsg = "";
                    break;
                case 3:
                    cmsg = "";
                    break;
                case 4:
                    cmsg = "";
                    break;
            }
            // With a counter-sign text, two text messages go out: an intro line first, then the
            // text itself.
            String txt = bundle.getString("counterSignTxt");
            if (!TextUtils.isEmpty(txt)) {
                getUiHandlerMain().obtainMessage(4, 0, 0, "" + cmsg + "想介绍给你，在乐听搜索下面的数字即可收听。").sendToTarget();
                getUiHandlerMain().obtainMessage(4, 0, 0, txt).sendToTarget();
            }

        } else if (bundle.containsKey("chat_msg_from_h5")) {
            String msg = bundle.getString("chat_msg_from_h5");
            // The text is sent only if something is left after removing slash-newline pairs and
            // trimming.
            if (!TextUtils.isEmpty(msg) && !TextUtils.isEmpty(msg.replace("/\n", "").trim())) {
                getUiHandlerMain().obtainMessage(4, msg).sendToTarget();
            }
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == Activity.RESULT_OK) {
            // Request 11 returns a list of images sent together, and sentCount grows by the list's
            // size. Request 12 returns one path, sent as formatted text through MainHandler case
            // 5.
            if (requestCode == 11) {
                List list = (List) data.getSerializableExtra("key_send_multi_images");
                getUiHandlerMain().obtainMessage(13, list).sendToTarget();
            } else if (requestCode == 12) {
                if (DebugLog.DEBUG) {
                    DebugLog.d(TAG, "onActivityResult 图片：" + data.getStringExtra("path"));
                }
                String imgPath = data.getStringExtra("path");
                getUiHandlerMain().obtainMessage(5, imgPath).sendToTarget();
            }
        }
    }

    @Override
    public String getTitleName() {
        return getRemarkName();
    }

    private void initAdapter() {
        // Singer mode follows the depend info; without depend info the adapter is not in singer
        // mode.
        mAdapter = new ChatMsgAdapter<>(this, this, mDependInfo == null ? false : mDependInfo.isSinger);
        mMsgListView.setAdapter(mAdapter);
        sentCount = 0;
    }

    private void initInputBar(View view) {
        // relationHelper and mChatUiHelper are created here, after inputBar exists, on the same
        // b2c view.
        View viewB2c = view.findViewById(com.zaltatro.android.remix.R.id.b2c);
        inputBar.setListener(this);
        relationHelper = new RelationHelper(this, viewB2c, chatSource);
        mChatUiHelper = new ChatUiHelper(this, view, kuqunListener);
        mChatUiHelper.bind(inputBar.getEditText(), 1);
    }

    private void initMsgViews(View view) {
        mLoadFailureView = (KGLoadFailureCommonView1) view.findViewById(com.zaltatro.android.remix.R.id.d5n);
        retryBtn = (Button) view.findViewById(com.zaltatro.android.remix.R.id.ml);
        mLoadFailureView.setOnClickListener(new View.OnClickListener() {
            public void handleClick(View v) {
                // Without network the retry tap only reports a net failure. Otherwise it opens a
                // new load measurement and reloads from the first page.
                if (!NetworkUtils.isNetworkAvailable(getActivity())) {
                    loadInfo.setNetError();
                    loadInfo.fail();
                    return;
                }
                loadReportPending = true;
                registerChatPush();
                reloadMessages();
            }

            @Override
            public void onClick(View v) {
                try {
                    DataCollector.getInstance().onClick(v);
                } catch (Throwable e) {
                }
                handleClick(v);
            }
        });
        contentView = view.findViewById(com.zaltatro.android.remix.R.id.b2e);
        mMsgListView = (MsgListView) view.findViewById(com.zaltatro.android.remix.R.id.b2y);
        ignoredView = view.findViewById(com.zaltatro.android.remix.R.id.aje);

        ViewUtils2.setupListView(mMsgListView);
    }

    private void initListListeners() {
        mMsgListView.setMsgListViewListener(loadMoreListener);
        mMsgListView.setOnScrollListener(new AbsListView.OnScrollListener() {

            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                // A fling pauses Glide image loads, and any other state resumes them. Any scroll
                // that is not idle collapses the input bar.
                if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_FLING) {
                    Glide.with(ChatFragment.this).pauseRequests();
                } else {
                    Glide.with(ChatFragment.this).resumeRequests();
                }

                if (scrollState != AbsListView.OnScrollListener.SCROLL_STATE_IDLE && inputBar != null) {
                    inputBar.collapse();
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // Each scroll reports the toplist cards that are now visible.
                reportTopListExposure(firstVisibleItem, visibleItemCount);
            }
        });

        // 布局变化时统计可见区域内的专题和小游戏消息曝光
        mMsgListView.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
            @Override
            public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int
                    oldRight, int oldBottom) {
                // Walks every row but counts only those between the first and last visible
                // positions. Topic (271) and mini-game (274) exposures are reported once each per
                // fragment, thanks to the two flags.
                int firstVisible = mMsgListView.getFirstVisiblePosition();
                int lastVisible = mMsgListView.getLastVisiblePosition();

                if (mAdapter != null && mAdapter.getDatas() != null) {
                    for (int i = 0; i < mAdapter.getDatas().size(); i++) {
                        ChatMsgEntityForUI chatMsgEntityForUI = (ChatMsgEntityForUI) mAdapter.getDatas().get(i);
                        if (firstVisible <= i && i <= lastVisible && chatMsgEntityForUI != null) {
                            if (chatMsgEntityForUI.msgtype == 271) { // 专题曝光
                                if (!hasExposedTopic) {
                                    StatisticsReporter.report(new EasyTraceTask(
                                            EasyTraceKeys.TOPIC_EXPOSE));
                                    hasExposedTopic = true;
                                }
                            } else if (chatMsgEntityForUI.msgtype == 274) { // 小游戏曝光
                                if (DebugLog.DEBUG) {
                                    DebugLog.d("kg_miniapp", "");
                                }
                                if (!hasExposedMiniApp) {
                                    StatisticsReporter.report(new StatisticsEvent(KGCommonApplication.getContext(),
                                            StatisticsKeys.MINIAPP_CARD_EXPOSE));
                                    hasExposedMiniApp = true;
                                }
                            }
                        }
                    }
                }
            }
        });
    }

    private void initTouchListener() {
        mMsgListView.setOnTouchListener(new View.OnTouchListener() {
            // Returns false so that the list still handles the touch after the input bar
            // collapses.
            public boolean handleTouch(View v, MotionEvent event) {
                if (inputBar != null) {
                    inputBar.collapse();
                }
                return false;
            }

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                try {
                    DataCollector.getInstance().onTouch(v, event);
                } catch (Throwable e) {
                }
                return handleTouch(v, event);
            }
        });
    }

    private void resetLoadFlags() {
        hasMore = true;
        isErrorState = false;
        loadFailed = false;
    }

    /** Loads the conversation again from its latest messages, e.g. after a notification of it was tapped. */
    public void refreshMsgList() {
        reloadMessages();
    }

    private void reloadMessages() {
        // Clears the rows and the load flags, then asks for the first page. The relationship is
        // refetched only when hasPendingLoad() holds and no good relation is known.
        resetLoadFlags();
        mAdapter.clearData();
        mMsgListView.resetLoadState();
        notifyDataSetChanged(mAdapter);
        mMainHandler.obtainMessage(2, 1, 0).sendToTarget();

        if (hasPendingLoad()) {
            if (mRelation == null || !mRelation.isOk()) {
                mMainHandler.obtainMessage(3).sendToTarget();
            }
        }
    }

    private void showLoadFailure() {
        contentView.setVisibility(View.GONE);
        mLoadFailureView.setVisibility(View.VISIBLE);
    }

    private void hideLoadFailure() {
        mLoadFailureView.setVisibility(View.GONE);
        contentView.setVisibility(View.VISIBLE);
    }

    private void fetchRelationship() {
        // Runs from MainHandler case 3 because the protocol requests block. The result reaches
        // UiHandler 8, which updates the title, the relation bar and the source line.
        RelationshipEntity relationshipTogether = new RelationshipProtocol().request(mTargetUserId, chatSource);

        if (relationshipTogether.isOk()) {
            MsgHelper.saveRelation(relationshipTogether);
        }
        // Source 5 also fetches source info. A result with neither title nor nickname, or a failed
        // request, drops chatSource to 0; a no-data answer keeps the source title the page was
        // opened with.
        if (chatSource == 5) {
            SourceInfo fetched = new SourceInfoProtocol().request(mTargetUserId, sourceType);
            if (fetched.isSuccess()) {
                if (TextUtils.isEmpty(fetched.title)
                        && TextUtils.isEmpty(fetched.nickName)) {//内容为空的情况
                    chatSource = 0;
                } else {
                    relationshipTogether.nickname = fetched.nickName;
                    relationshipTogether.sourceTitle = fetched.title;
                }
            } else if (fetched.isNoData()) {
                if (!TextUtils.isEmpty(sourceTitle)) {
                    relationshipTogether.sourceTitle = sourceTitle;
                }
            } else {
                chatSource = 0;
            }
        }
        this.mRelation = relationshipTogether;
        // With no relation and no follow state yet, MainHandler case 19 looks the target up in the
        // server follow list; removeMessages keeps only one lookup queued.
        if (!mRelation.hasRelation() && followStatus == -1) {
            mMainHandler.removeMessages(19);
            mMainHandler.obtainMessage(19).sendToTarget();
        }
        if (DebugLog.DEBUG) {
            DebugLog.d(TAG, "getRelationshipTogether:" + mRelation.toString());
        }

        // Drops any earlier result not yet applied, so only the newest relation reaches the view.
        this.getUiHandler().removeMessages(8);

        this.sendMessageExcuteAfterFirstStart(getUiHandler(), this.getUiHandler().obtainMessage(8,
                this.mRelation));

        if (relationshipTogether.isOk()) {
            // 更新userInfoCache中的信息
            try {
                // Only a successful relation refreshes the cached name and avatar; a failing cache
                // update is logged and ignored.
                UserInfoCache.update(String.valueOf(relationshipTogether.userId),
                        String.valueOf(relationshipTogether.mNickname),
                        relationshipTogether.headUrl, chatSource);
            } catch (Exception e) {
                DebugLog.printStack(e);
            }
        }
    }

    private RelationshipEntity fetchRelationAfterOperation() {
        // Always asks with source 0 and saves the relation only when it is ok. Called from
        // MainHandler case 10.
        RelationshipEntity relationshipTogether = new RelationshipProtocol().request(mTargetUserId, 0);
        if (relationshipTogether.isOk()) {
            MsgHelper.saveRelation(relationshipTogether);
        }
        if (DebugLog.DEBUG) {
            DebugLog.d(TAG, "getRelationTogetherAfterOperation:" + relationshipTogether.toString());
        }
        return relationshipTogether;
    }

    /** The relation that the server answered a refused follow or friend request with. */
    private void applyRelationship(int relation) {
        // Reuses the known relation when there is one, so its other fields stay and only the code
        // changes.
        RelationshipEntity relationship = mRelation != null ? mRelation : new RelationshipEntity();
        relationship.relation = relation;
        this.relationStatus = relation;
        this.relationHelper.updateRelation(relationship);
        this.mRelation = relationship;
    }

    private void applyRelationship(RelationshipEntity relationship) {
        // Failed results are ignored and the old relation stays in place.
        if (relationship.isOk()) {
            this.relationStatus = relationship.relation;
            this.relationHelper.updateRelation(relationship);
            this.mRelation = relationship;
        }
    }

    private List<ChatMsgEntityForUI> loadMessageList(boolean firstPage) {
        // Fails early when there is neither a target id nor a singer id. Along the way it sets
        // loadFailed, isErrorState and hasMore, which MainHandler case 2 reads afterwards.
        if (mTargetUserId <= 0 && mDependInfo.singerId == 0) {
            if (DebugLog.DEBUG) {
                DebugLog.d(TAG, "getMessageList mTargetId is invalid");
            }
            loadFailed = true;
            return null;
        }

        if (DebugLog.DEBUG) {
            DebugLog.d(TAG, "getMessageList isFirst:" + firstPage);
        }

        // -1 asks for the newest page. Older pages start from the msgid of the list's first row,
        // and an empty list then counts as a failure.
        long startMsgid = -1;

        if (!firstPage) {
            MsgEntity dataItem = mAdapter.getDataItem(0);
            if (dataItem == null) {
                if (DebugLog.DEBUG) {
                    DebugLog.d(TAG, "getMessageList first chatMsg is null");
                }
                loadFailed = true;
                return null;
            }
            startMsgid = dataItem.msgid;
        }

        List<ChatMsgEntityForUI> data = null;
        isErrorState = false;
        // Blocking query for up to 10 messages of chatTag.
        MsgListEntity messageList = MsgCenterManager.getMsgListPageWithFlag(chatTag,
                startMsgid, 10, true);
        if (messageList == null && DebugLog.DEBUG) {
            DebugLog.w(TAG, "getMessageList null");
        }
        List<MsgEntity> chatInfoList;
        if (messageList != null && messageList.isSuccess()) {
            chatInfoList = messageList.msgList;
            DebugLog.d(TAG, "getMessageList errCode:" + messageList.errCode
                    + "||size:" + messageList.msgList.size() + "" + messageList.isEnd());
            // An end-of-list page clears hasMore. Otherwise CODE_NEED_SIGN marks the error state
            // even on success, which sends the result to UiHandler 4.
            if (messageList.isEnd()) {
                hasMore = false;
            } else if (messageList.errCode == MsgListEntity.CODE_NEED_SIGN) {
                isErrorState = true;
            }
            loadFailed = false;
        } else {
            loadFailed = true;
            chatInfoList = null;
        }
        chatInfoList = MsgEntityUtils.filterMissingLocalFiles(chatInfoList);

        if (chatInfoList != null && chatInfoList.size() > 0) {
            data = ChatMsgEntityForUI.changeMsgEntitys(chatInfoList);
            // Rows are sorted before use. On the first page, the last sorted row goes to hasMsg,
            // marking the chat read up to it.
            Collections.sort(data);
            updateLastMsgIds(data);

            if (firstPage) {
                ChatMsgEntityForUI lastMsg = data.get(data.size() - 1);
                MsgCenterManager.hasMsg(lastMsg.tag, lastMsg.msgid);
            }
        }
        return data;
    }

    private void updateLastMsgIds(List<ChatMsgEntityForUI> data) {
        if (mLastMsgIds == null) {
            mLastMsgIds = new SparseArray<>();
        }

        // While no id is stored, the first own message with its bw flag set is stored under key 0
        // and the scan stops; own messages without the flag and other senders' messages are
        // skipped. Once an id is stored, only the message with that id is reparsed. For example,
        // with nothing stored, the batch [other A, own B without flag, own C with flag] stores C,
        // and a later batch holding C reparses only C.
        long first = mLastMsgIds.get(0, Long.valueOf(0L)).longValue();
        for (ChatMsgEntityForUI m : data) {
            if (first == 0L && !m.isOtherSender()) {
                m.parseBwFlag();
                if (!m.isBwFlag()) {
                    continue;
                }
                mLastMsgIds.put(0, m.msgid);
            } else {
                if (first != m.msgid) {
                    continue;
                }
                m.parseBwFlag();
            }
            break;
        }
    }

    public DiscoveryTagHelper getHelper() {
        return helper;
    }

    @Override
    public void setNeedsRefresh() {
        // Holds the pending read mark until onFragmentResume.
        needsRefresh = true;
    }

    public void addTipMessage(ChatMsgEntityForUI msg) {
        // Inserts the tip once per fragment, reports the tip's display and redraws.
        if (!tipShown) {
            tipShown = true;
            MsgListUtils.addMessage(
                    mAdapter.getDatas(), msg, false, true);
            StatisticsReporter.report(new EasyTraceTask(EasyTraceKeys.MEET_TIP_SHOW));
            mAdapter.notifyDataSetChanged();
        }
    }

    private boolean checkCanSend() {
        // Sending is allowed for friends, for relation 3 or for a singer chat. Otherwise a tip is
        // shown and false is returned.
        if (isFriend()) {
            return true;
        }
        if (relationStatus == 3) {
            return true;
        }
        if (getSingerId() > 0) {
            return true;
        }
        showTip("\u4e92\u76f8\u5173\u6ce8\u540e\u624d\u80fd\u53d1\u9001");
        return false;
    }

    private void applyRelationshipInfo(RelationshipEntity result) {
        // mRelation is set even for a failed or null result. Title, avatar, status and nickname
        // change only when the result is ok, and the source title only for source 5;
        // relationHelper gets the result in every case.
        mRelation = result;
        if (result != null && result.isOk()) {
            chatTitle = result.mNickname;
            mDependInfo.targetAvatarUrl = result.headUrl;
            getTitleDelegate().setTitle((CharSequence) chatTitle);
            relationStatus = result.relation;
            nickName = result.nickname;
            if (chatSource == 5) {
                sourceTitle = result.sourceTitle;
            }
        }
        relationHelper.updateRelation(result);
    }

    public void onMessagesLoaded(boolean isFirst, List<ChatMsgEntityForUI> data) {
        // Reached from UiHandler 3 when the page reported no more data, and counted as a load
        // success.
        if (loadInfo != null && loadReportPending) {
            this.loadInfo.succeed();
            loadReportPending = false;
        }
        ArrayList delete = new ArrayList<>();
        if (data != null && data.size() > 0) {
            // 先过滤掉已存在的离线消息
            if (mAdapter != null && mAdapter.getDatas() != null && mAdapter.getDatas().size() > 0) {
                // Old rows whose msgid appears in the new batch are removed first, so the fresh
                // copies replace them and nothing shows twice. For example, rows [5, 6] and the
                // batch [6, 7] leave [5] before the batch is appended.
                for (int j = 0; j < mAdapter.getDatas().size(); j++) {
                    ChatMsgEntityForUI msgOld = (ChatMsgEntityForUI) mAdapter.getDatas().get(j);
                    for (int i = 0; i < data.size(); i++) {
                        if (data.get(i).msgid == msgOld.msgid) {
                            delete.add(msgOld);
                        }
                    }
                }
                if (delete.size() > 0) {
                    mAdapter.getDatas().removeAll(delete);
                }
            }

            appendMessages(isFirst, data);
        } else if (isFirst) {
            hideLoadFailure();
        }

        mMsgListView.onLoadFinished();
        notifyDataSetChanged(mAdapter);
    }

    private void loadMoreIfNeeded() {
        // With fewer than 10 rows and more to load, another older page is asked for one second
        // later, so loading repeats until the screen fills or the history ends.
        if (mAdapter.getCount() < 10 && mMsgListView.canLoadMore()) {
            Message m = mMainHandler.obtainMessage(2, 0, 0);
            mMainHandler.sendMessageDelayed(m, 1000L);
        }
    }

    public void appendMessages(boolean isFirst, List<ChatMsgEntityForUI> data) {
        // The first page replaces all rows, after a segue quick reply has been added to it; later
        // pages merge into the existing rows.
        if (isFirst) {
            if (loadInfo != null && loadReportPending) {
                this.loadInfo.succeed();
                loadReportPending = false;
            }
            addSegueTip(data);
            mAdapter.setData((List) data);
            hideLoadFailure();
        } else {
            MsgListUtils.addMessages(
                    mAdapter.getDatas(), data, true, true);
        }

        // Meet tips are checked on a copy of the rows by the work handler (case 16);
        // removeMessages drops an older check that is still queued.
        if (!tipShown) {
            mMainHandler.removeMessages(16);
            ArrayList tmp = new ArrayList<>(mAdapter.getDatas());
            mMainHandler.obtainMessage(16, tmp).sendToTarget();
        }

        notifyDataSetChanged(mAdapter);
        reportSpecialSendTimes(data);
        mMsgListView.setMySelection(data.size());

        loadMoreIfNeeded();
    }

    private void addSegueTip(List<ChatMsgEntityForUI> data) {
        // The tip goes into data itself, so it arrives together with the batch. Its delete
        // listener removes the tip when that segue message is deleted and clears the flag, which
        // allows a new tip.
        if (!segueQuickReplyAdded && data != null && !data.isEmpty()) {
            // 取最后一条非本人发起的segue消息，在其后插入快捷回复
            for (int index = data.size() - 1; index >= 0 && !segueQuickReplyAdded; index--) {
                if (data.get(index).msgtype == 276 && data.get(index).uid != UserPrefs.getUserId()) {
                    final ChatMsgEntityForUI segueMsg = data.get(index);
                    final ChatMsgEntityForUI tip = new ChatMsgEntityForUI();
                    tip.msgtype = 272;
                    tip.addtime = System.currentTimeMillis() / 1000L;
                    tip.setMeetTipData(MeetTipFactory.createSegueTips());
                    tip.setSegueQuickReply(true);
                    data.add(index + 1, tip);
                    segueQuickReplyAdded = true;
                    mAdapter.setDeleteListener(new BaseChatMsgAdapter.DeleteListener() {
                        @Override
                        public void onDeleted(MsgEntityBaseForUI ui) {
                            if (mAdapter != null && ui.msgid == segueMsg.msgid) {
                                mAdapter.deleteItem(tip);
                                mAdapter.notifyDataSetChanged();
                                segueQuickReplyAdded = false;
                            }
                        }
                    });
                }
            }
        }
    }

    public void sendTextMessage(String content) {
        // Queues the text for MainHandler case 4 and reports it together with its content.
        if (content != null && !TextUtils.isEmpty(content)) {
            getUiHandlerMain().obtainMessage(4, content).sendToTarget();
            //发送文本消息
            StatisticsReporter.report(new EasyTraceTask(
                    EasyTraceKeys.SEND_TEXT).setSvar2(content));
        }
    }

    public void loadMeetTips(List<ChatMsgEntityForUI> list) {
        // Runs on the work handler (case 16). A tip is added only when a topic card (271) is
        // present and no other-sender message comes after the last 223 entry. For example, [other,
        // 223, 271] gets a tip, but [223, other, 271] does not.
        if (list != null && list.size() > 0) {
            boolean hasTopic = false;
            boolean hasSender = false;
            for (ChatMsgEntityForUI entity : list) {
                if (entity.isOtherSender()) {
                    hasSender = true;
                }
                // 判断有没有 提示语
                if (entity.msgtype == 223) {
                    hasSender = false;
                }
                if (entity.msgtype == 271) {
                    hasTopic = true;
                }
            }
            // 专题卡片也要展示引导语
            if (hasTopic && !hasSender) {
                // Cached tips are used in shuffled order. Without a cache they are fetched, cached
                // and then shown. Both paths add the tip through UiHandler 18.
                ArrayList<String> meetTips = MeetTipManager.getInstance().getCachedTips();
                final ChatMsgEntityForUI tip = new ChatMsgEntityForUI();
                tip.msgtype = 272;
                tip.addtime = System.currentTimeMillis() / 1000L;
                if (meetTips != null && meetTips.size() > 0) {
                    Collections.shuffle(meetTips);
                    tip.setMeetTipData(meetTips);
                    if (tip.getMeetTipData() != null && tip.getMeetTipData().size() > 0) {
                        mUiHandler.obtainMessage(18, tip).sendToTarget();
                    }
                } else {
                    new MeetTipApi(getContext()).getMeetTips().enqueue(new Callback<ChatMeetTipResult>() {

                        @Override
                        public void onResponse(Call<ChatMeetTipResult> call, Response<ChatMeetTipResult> response) {
                            if (response.body() != null && response.body().getStatus() == 1
                                    && response.body().getData() != null
                                    && response.body().getData().getList() != null) {
                                ArrayList tipList = new ArrayList<>(response.body().getData().getList());
                                MeetTipManager.getInstance().setCachedTips(tipList);
                                tip.setMeetTipData(tipList);
                                if (tip.getMeetTipData() != null && tip.getMeetTipData().size() > 0) {
                                    mUiHandler.obtainMessage(18, tip).sendToTarget();
                                }
                            }
                        }

                        @Override
                        public void onFailure(Call<ChatMeetTipResult> call, Throwable e) {
                            DebugLog.d("ChatFragment", "get meet tip data fail");
                        }
                    });
                }
            }
        }
    }

    public void onOlderMessages(boolean isFirst, List<ChatMsgEntityForUI> data) {
        // Reached from UiHandler 4, the failure or need-sign path. Any rows still merge in. An
        // empty first page reports the failure to LoadInfo and shows the failure view; an empty
        // later page just ends the load.
        if (data != null && data.size() >= 1) {
            if (loadInfo != null && loadReportPending) {
                this.loadInfo.succeed();
                loadReportPending = false;
            }
            MsgListUtils.addMessages(
                    mAdapter.getDatas(), data, true, true);
            notifyDataSetChanged(mAdapter);

            mMsgListView.setMySelection(data.size());
        } else if (isFirst) {
            if (loadInfo != null && loadReportPending) {
                if (isErrorState) {
                    this.loadInfo.setNetError();
                    this.loadInfo.fail();
                }
                if (loadFailed) {
                    this.loadInfo.fail();
                }
                loadReportPending = false;
            }
            showLoadFailure();
        } else {
            mMsgListView.onLoadFinished();
            notifyDataSetChanged(mAdapter);
        }

        loadMoreIfNeeded();
    }

    private boolean isListAtBottom() {
        return mMsgListView.getLastVisiblePosition() == mMsgListView.getCount() - 1;
    }

    private void scrollListToBottom() {
        if (mMsgListView != null) {
            mMsgListView.scrollToBottom();
        }
    }

    private UiHandler getUiHandler() {
        return mUiHandler;
    }

    /**
     * Despite its name, returns the work handler, not UiHandler.
     */
    private MainHandler getUiHandlerMain() {
        return mMainHandler;
    }

    private void fetchUserInfo() {
        // Blocking star-vip lookup run by MainHandler case 14. Only a star-vip result reaches
        // UiHandler 15, which passes it to the adapter.
        StarVipApi.StarVipResult result = new StarVipApi().fetchStarVipStatus(String.valueOf(mTargetUserId));
        if (result.isStarVip()) {
            Message msg = Message.obtain();
            msg.what = 15;
            msg.obj = result;
            mUiHandler.sendMessage(msg);
        }
    }

    private void requestLoadIfNeeded(List<ChatMsgEntityForUI> data) {
        // Once the relation is 3 nothing happens. Otherwise a pushed 223 message triggers a single
        // relationship refetch.
        if (relationStatus == 3) {
            return;
        }

        for (ChatMsgEntityForUI d : data) {
            if (d.msgtype == 223) {
                requestLoadMessages();
                break;
            }
        }
    }

    public int countSpecialMessages(List<ChatMsgEntityForUI> data) {
        // Counts rows of msgtype 252. The count goes to UmsFilter.sendTimes right away, or later
        // through pendingUmsCount while the page is away.
        int count = 0;
        for (ChatMsgEntityForUI entity : data) {
            if (entity.msgtype == 252) {
                count++;
            }
        }
        return count;
    }

    public void reportSpecialSendTimes(List<ChatMsgEntityForUI> data) {
        int times = countSpecialMessages(data);
        UmsFilter.sendTimes(hostActivity, times);
    }

    public void reportPendingSendTimes() {
        // Sends and resets the count saved while the page was away; both resume paths call it.
        UmsFilter.sendTimes(hostActivity, pendingUmsCount);
        pendingUmsCount = 0;
    }

    public void onMessageSent(MsgEntity newMsg) {
        // Only messages whose parsed type is 250 count as chat image sends.
        if (MsgEntityUtils.parseMsgType(newMsg.message) == 250) {
            //聊天图片发送次数
            TaskDispatcher.dispatch(new EasyTraceTask(getContext(), StatisticsKeys.CHAT_IMAGE_SEND));
        }
    }

    private void showServerError(int errCode, String msg) {
        if (errCode == 3202) {
            msg = "";
        } else if (errCode == 3203) {
            msg = "";
        } else if (errCode != 3006 || TextUtils.isEmpty(msg)) {
            msg = "";
        }

        // Only a non-empty message is shown as a tip.
        if (!TextUtils.isEmpty(msg)) {
            showTip(msg);
        }
    }

    private void scrollIfAtBottom() {
        if (isListAtBottom()) {
            scrollListToBottom();
        }
    }

    private void applyServerMessages(List<ChatMsgEntityForUI> data, boolean isGrayPush) {
        // Handles pushed messages (UiHandler 7). The new unread rows are marked read in the
        // database on a background thread.
        final List unreadEntities = MsgListUtils.filterNewMessages(
                mAdapter.getDatas(), data);

        if (unreadEntities != null && unreadEntities.size() > 0) {
            BackgroundExecutor.getInstance().execute(new Runnable() {
                @Override
                public void run() {
                    for (Object item : unreadEntities) {
                        ChatMsgEntityForUI entity = (ChatMsgEntityForUI) item;
                        MsgDao.updateReadState(entity.tag, entity.uid, entity.getFakeId());
                    }
                }
            });
        }

        // 收到他人的segue消息时移除旧的快捷回复
        int deleteIndex = -1;
        // Only the newest incoming segue from someone else counts. The scan over the rows keeps
        // the lowest index of a quick-reply tip, which is then removed so that addSegueTip can put
        // a new tip after the incoming segue.
        for (int index = data.size() - 1; index >= 0; index--) {
            if (data.get(index).msgtype == 276 && data.get(index).uid != UserPrefs.getUserId()) {
                for (int j = mAdapter.getDatas().size() - 1; j >= 0; j--) {
                    Object object = mAdapter.getDatas().get(j);
                    if (object instanceof ChatMsgEntityForUI) {
                        ChatMsgEntityForUI item = (ChatMsgEntityForUI) object;
                        if (item.msgtype == 272 && item.isSegueQuickReply()) {
                            deleteIndex = j;
                        }
                    }
                }
                break;
            }
        }
        if (deleteIndex != -1) {
            segueQuickReplyAdded = false;
            mAdapter.getDatas().remove(deleteIndex);
        }

        addSegueTip(data);

        MsgListUtils.addMessages(mAdapter.getDatas(), data, false, true);
        scrollIfAtBottom();

        // As on a page load, a meet-tip check runs on a copy of the rows until a tip has been
        // shown.
        if (!tipShown && mAdapter != null && mAdapter.getDatas() != null) {
            mMainHandler.removeMessages(16);
            ArrayList tmp = new ArrayList<>(mAdapter.getDatas());
            mMainHandler.obtainMessage(16, tmp).sendToTarget();
        }
        notifyDataSetChanged(mAdapter);
    }

    private void applyLocalMessages(List<ChatMsgEntityForUI> data, boolean loadMore) {
        // Applies a fetch result (UiHandler 13). If the rows cannot be replaced in place, the
        // whole list reloads from the first page. loadMore carries FetchCallback's no-more flag
        // and chooses between ending the load and resetting the list's load state.
        if (!MsgListUtils.replaceMessages(mAdapter.getDatas(), data, true)) {
            reloadMessages();
        } else {
            notifyDataSetChanged(mAdapter);
            scrollIfAtBottom();
        }
        if (loadMore) {
            mMsgListView.onLoadFinished();
        } else {
            mMsgListView.resetLoadState();
        }

        notifyDataSetChanged(mAdapter);
        loadMoreIfNeeded();
    }

    private void refreshAdapter(boolean loadMore) {
        // Redraws the rows after a fetch error or at the end of the list (UiHandler 14).
        notifyDataSetChanged(mAdapter);
    }

    private void appendMsg(MsgEntityBaseForUI msg) {
        // Adds the pre-sent message (UiHandler 5), still under its fake id, and scrolls to the
        // bottom.
        ChatMsgEntityForUI chat = new ChatMsgEntityForUI(msg);
        MsgListUtils.addMessage(mAdapter.getDatas(), chat, false, true);
        notifyDataSetChanged(mAdapter);
        scrollListToBottom();
    }

    private void updateSentMsg(MsgEntityBaseForUI newMsg) {
        if (newMsg != null && mAdapter != null) {
            // 检查重复消息
            List data = mAdapter.getDatas();
            int size = data.size();
            boolean shallUpdate = false;
            boolean shallSkip = false;
            int duplicateIndex = -1;
            // Scans from the newest row. The row still holding the fake id takes the send state
            // and the real id; a row that already holds the real id, such as one added by a push,
            // is the duplicate. The scan stops once both are found.
            for (int i = size - 1; i >= 0; i--) {
                ChatMsgEntityForUI msg = (ChatMsgEntityForUI) data.get(i);
                if (msg.msgid == newMsg.getFakeId()) {
                    msg.setSendState(newMsg.getSendState());
                    msg.msgid = newMsg.msgid;
                    shallUpdate = true;
                } else if (msg.msgid == newMsg.msgid) {
                    duplicateIndex = i;
                    shallSkip = true;
                }

                if (shallUpdate && shallSkip) {
                    break;
                }
            }

            // Send state 2 is reported as success.
            ChatMsgSender.reportSendResult("40121", newMsg.getSendState() == 2);

            // A duplicate without a fake row changes nothing. With both present, the duplicate is
            // removed so the message shows once. For example, with fake 900 at index 4 and real 55
            // at index 5, index 4 becomes 55 and index 5 is removed.
            if (!shallUpdate && shallSkip) {
                return;
            }
            if (duplicateIndex >= 0 && duplicateIndex < data.size()) {
                data.remove(duplicateIndex);
            }

            notifyDataSetChanged(mAdapter);
            scrollListToBottom();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        if (inputBar != null) {
            inputBar.collapse();
        }
        // Collapses the input bar and reports the time since resume.
        reportPageDuration();
    }

    private void reportPageDuration() {
        // Reports the time since the last resume in two cases, one chosen by sourcePage and one by
        // a fixed target id, each with its own page label. For any other chat the start time is
        // only cleared.
        if ("".equals(sourcePage)) {
            this.reportPageDurationWith("\u6e38\u620f\u4e2d\u5fc3\u6e38\u620f\u52a9\u624b");
        } else if (1356336959L == getTargetId()) {
            this.reportPageDurationWith("\u6d88\u606f\u4e2d\u5fc3\u6e38\u620f\u52a9\u624b");
        } else {
            mLastPauseTime = 0L;
        }
    }

    private void reportPageDurationWith(final String page) {
        // A zero start time means the time was already reported or never started. onPause and
        // onFragmentPause both call this, and only the first of them reports.
        if (mLastPauseTime == 0L) {
            return;
        }
        long duration = SystemClock.elapsedRealtime() - mLastPauseTime;
        mLastPauseTime = 0L;
        StatisticsReporter.report(new StatisticsEvent(KGCommonApplication.getContext(),
                StatisticsKeys.PAGE_DURATION).setSpt("" + duration).setSvar1(page));
        if (DebugLog.DEBUG) {
            DebugLog.d("kg_miniapp", "页面时长统计: " + page + " ==> " + duration);
        }
    }

    @Override
    public void onFragmentResume() {
        super.onFragmentResume();
        // Without depend info the page has no target and closes itself.
        if (mDependInfo == null) {
            exitPage();
            return;
        }
        // Puts the current push state and version on the receive record.
        addFollowListener(MsgServiceState.getState(), String.valueOf(MsgServiceState.getVersion()));
        handleResumeEvents(true);
        if (ignoredView != null) {
            addIgnoredView(ignoredView);
        }
        reportPendingSendTimes();
        notifyDataSetChanged(mAdapter);
        // Restarts the page-duration clock.
        mLastPauseTime = SystemClock.elapsedRealtime();
    }

    @Override
    public void onResume() {
        super.onResume();
        Log.d(LOG_TAG, "onResume() called");
        handleResumeEvents(false);
        reportPendingSendTimes();
        notifyDataSetChanged(mAdapter);
        mLastPauseTime = SystemClock.elapsedRealtime();
    }

    private void handleResumeEvents(boolean onFragmentResume) {
        // Clears this chat's notifications. When this page is current and a message arrived while
        // it was away, it marks that message read, posts UnreadEvent and clears the pending
        // fields; while needsRefresh is set, only the onFragmentResume path does this.
        NotificationHelper.getInstance().cancelByTag(1000, chatTag);
        if (getCurrentFragment() instanceof ChatFragment && !TextUtils.isEmpty(pendingTag)) {
            if (!needsRefresh || onFragmentResume) {
                MsgCenterManager.hasMsg(pendingTag, pendingMsgId);
                EventBus.getDefault().post(new UnreadEvent(true));
                pendingTag = "";
                pendingMsgId = 0L;
                needsRefresh = false;
            }
        }
    }

    @Override
    public void onFragmentPause() {
        super.onFragmentPause();
        if (this.inputBar != null) {
            this.inputBar.collapse();
            this.inputBar.hidePopup();
        }
        if (ignoredView != null) {
            removeIgnoredView(ignoredView);
        }
        // Leaving the page stops a song playing in the second player and redraws the rows.
        if (!TextUtils.isEmpty(secondPlayingPath)) {
            PlaybackServiceUtil.stopKGSecondPlayer();
            secondPlayingPath = null;
            mAdapter.notifyDataSetChanged();
        }
        reportPageDuration();
    }

    public void playSecondSong(String path) {
        // Pauses the main player first and remembers to resume it. Calling again with the path
        // that is playing stops it, while another path starts playing. Completion clears the path
        // and starts the main player again; an error only clears the path. The listener's
        // callbacks switch to the UI thread before touching the adapter.
        if (PlaybackServiceUtil.isPlaying()) {
            PlaybackServiceUtil.pause();
            shouldResumePlayback = true;
        }
        PlaybackServiceUtil.stopKGSecondPlayer();
        PlaybackServiceUtil.setKGSecondPlayerListener(new PlayerEventAdapter() {
            @Override
            public void onPrepared() throws RemoteException {
                super.onPrepared();
                DebugLog.d(LOG_TAG, "onPrepared() called");
            }

            @Override
            public void onCompletion() throws RemoteException {
                super.onCompletion();
                DebugLog.d(LOG_TAG, "onCompletion() called");
                ThreadUtils.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        secondPlayingPath = null;
                        mAdapter.notifyDataSetChanged();
                        if (shouldResumePlayback) {
                            shouldResumePlayback = false;
                            PlaybackServiceUtil.play();
                        }
                    }
                });
            }

            @Override
            public void onError(int what, int extra) throws RemoteException {
                super.onError(what, extra);
                DebugLog.d(LOG_TAG, "onError() called with: what = [" + what + "], extra = [" + extra + "]");
                ThreadUtils.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        secondPlayingPath = null;
                        mAdapter.notifyDataSetChanged();
                    }
                });
            }
        });

        if (!TextUtils.equals(path, secondPlayingPath)) {
            PlaybackServiceUtil.setKGSecondPlayerDataSourceWithPath(path);
            PlaybackServiceUtil.startKGSecondPlayer();
            secondPlayingPath = path;
        } else {
            secondPlayingPath = null;
        }
        mAdapter.notifyDataSetChanged();
    }

    public String getPlayingPath() {
        return secondPlayingPath;
    }

    /** The message menu of the list closed; nothing on the page waits for it (as for onMenuShown). */
    public void dismissMenu() {
    }

    /** Whether a song of the chat plays in the second player. */
    public boolean isPlaying() {
        return secondPlayingPath != null;
    }

    /** How many rows the chat's list holds. */
    public int getCount() {
        return mAdapter == null ? 0 : mAdapter.getCount();
    }

    /** Plays the main player again when a song of the chat paused it. */
    public void play() {
        if (shouldResumePlayback) {
            shouldResumePlayback = false;
            PlaybackServiceUtil.play();
        }
    }

    /** Shows the chat's list again as it now is (with no rows, the empty chat). */
    public void showEmpty() {
        if (mAdapter != null) {
            mAdapter.notifyDataSetChanged();
        }
    }

    /** Closes the input bar's menu. */
    public void hideMenu() {
        if (inputBar != null) {
            inputBar.hidePopup();
        }
    }

    /** The kind of playlist that lists shared in the chat open as: the user's cloud lists (2). */
    public int getPlaylistType() {
        return 2;
    }

    /** New rows are taken while the page lives. */
    public boolean canAddItem() {
        return isAlive();
    }

    @Override
    public void onDestroyView() {
        // The listeners are removed first, so no message-center callback reaches the page while it
        // tears down.
        IpcHelper.unregisterConnectListener("@2:@manual:MsgManager", registerRunnable);
        MsgCenterManager.unregisterListener(chatTag, this.mFetchCallback);
        if (this.inputBar != null) {
            this.inputBar.hideInputMethod();
        }

        // 在列表adapter销毁之前取消数据监听回调，避免回调到已销毁的页面
        if (mAdapter != null) {
            mAdapter.clearSubscriptions();
        }
        BroadcastHelper.unregisterReceiver(this.mReceiver);

        // The sent count is reported twice: once through the background service and once right
        // away.
        if (this.sentCount > 0) {
            EasyTraceTask task = new EasyTraceTask(this.getContext(), EasyTraceEvent.CHAT_SEND_COUNT);
            task.setCount(this.sentCount);
            BackgroundServiceUtil.trace(task);
            EasyTraceTask task2 = new EasyTraceTask(this.getContext(), EasyTraceEvent.CHAT_SEND_COUNT_V2);
            task2.setCount(this.sentCount);
            task2.setSvar1("");
            StatisticsReporter.reportNow(task2);
        }

        super.onDestroyView();

        // Cancels the follow-state subscription and any open load measurement after the base
        // teardown.
        if (subscriptionManager != null) {
            subscriptionManager.unsubscribeAll();
        }
        if (loadInfo != null) {
            loadInfo.cancel();
        }
    }

    @Override
    public void finish() {
        super.finish();
        if (this.inputBar != null) {
            this.inputBar.collapse();
        }
    }

    @Override
    public boolean hasPlayingBar() {
        // Posts PlayBarEvent(false) every time it is asked, and reports that there is no play bar.
        EventBus.getDefault().post(new PlayBarEvent(false));
        return false;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The input bar gets the key first, so back closes its panels before it leaves the page.
        if (inputBar != null && inputBar.handleBack()) {
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    public void openChatDetail() {
        // Passes the smp and svip types from the arguments, the target as a ChatUser, the tag and
        // the uid; relation 5 or 6 adds isBlack.
        final Bundle data = new Bundle();
        Bundle arguments = getArguments();
        if (arguments != null) {
            data.putInt("key_smp_type", arguments.getInt("key_smp_type"));
            data.putInt("key_svip_type", arguments.getInt("key_svip_type"));
        }
        ChatUser chatUser = new ChatUser();
        chatUser.setAvatarUrl(mDependInfo.targetAvatarUrl);
        chatUser.setName(chatTitle);
        chatUser.setSourceTitle(sourceTitle);
        chatUser.setNickName(nickName);
        chatUser.setSource(chatSource);
        chatUser.setSingerId(mDependInfo.singerId);
        data.putSerializable("user", chatUser);
        data.putString("tag", chatTag);
        data.putLong("guest_user_id", mDependInfo.targetUid);

        if (mRelation != null && (mRelation.relation == 5 || mRelation.relation == 6)) {
            data.putBoolean("isBlack", true);
        }
        startFragment(ChatDetailFragment.class, data);
        StatisticsReporter.report(new EasyTraceTask(
                EasyTraceKeys.OPEN_CHAT_DETAIL).setSvar1(chatTag));
    }

    @Override
    public void openUserCenter() {
        final Bundle data = new Bundle();
        // Passes the source, the target uid and the from-chat flag to the user center.
        data.putInt("source", this.chatSource);
        data.putLong("guest_user_id", this.mTargetUserId);
        data.putBoolean(bundleFlagKey, true);
        NavigationUtils.openUserCenter((AbsFrameworkFragment) this, data);
    }

    @Override
    public void openSingerDetail() {
        Bundle data = new Bundle();
        data.putString("singer_search", mDependInfo.targetNickName);
        data.putInt("singer_id_search", mDependInfo.singerId);
        startFragment(SingerDetailFragment.class, data);
    }

    @Override
    public void openReport() {
        Intent intent = new Intent(getContext(), ReportDetailActivity.class);
        intent.putExtra("guest_user_id", mTargetUserId);
        intent.putExtra("userFrom", chatSource);
        startActivity(intent);
    }

    @Override
    public void openHelp() {
        String url = "";
        FragmentLauncher.openPage((AbsFrameworkFragment) this, url);
    }

    public boolean requestFollowResult() {
        // Works only when canRequest() allows it. MainHandler case 7 follows the target and
        // UiHandler 10 applies the result; an earlier request still queued is dropped. Returns
        // whether a request was queued.
        if (canRequest()) {
            mMainHandler.removeMessages(7);
            mMainHandler.obtainMessage(7).sendToTarget();
            return true;
        }
        return false;
    }

    public boolean requestApplyFriend(String msg) {
        // Same as requestFollowResult, but for a friend request with msg as its remark, through
        // MainHandler case 8 and UiHandler 11.
        if (canRequest()) {
            mMainHandler.removeMessages(8);
            mMainHandler.obtainMessage(8, msg).sendToTarget();
            return true;
        }
        return false;
    }

    // 显示申请好友对话框
    public void showVerifyDialog() {
        // Input is disabled while the dialog shows and restored when it closes. The dialog is
        // built once and reused, and confirming sends its text as the friend request remark.
        if (inputBar != null) {
            inputBar.closeInput();
            inputBar.setInputEnabled(false);
            setInputAvailable(false);
        }
        if (verifyDialog == null) {
            verifyDialog = new VerifyDialog(getContext());
            verifyDialog.setTitle("");
            verifyDialog.setMessage("你需发送验证申请，等对方通过。");
            verifyDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialog) {
                    if (inputBar != null) {
                        setInputAvailable(true);
                        inputBar.setInputEnabled(true);
                        inputBar.collapse();
                    }
                }
            });
            verifyDialog.setOnDialogClickListener(new DialogClickListener() {

                @Override
                public void onPositiveClick() {
                    String text = verifyDialog.getInputText();
                    requestApplyFriend(text); // 发送好友申请请求
                }

                @Override
                public void onNegativeClick() {
                }

                @Override
                public void onOptionClick(DialogOption option) {
                }
            });
        }
        verifyDialog.show();
    }

    public FollowResult2 getFollowResult() {
        // Blocking call made from MainHandler case 7. Source 0, which fetchRelationship sets after
        // bad source info, is sent as 23.
        int tmp = chatSource;
        if (tmp == 0) {
            tmp = 23;
        }
        return new UserFollowManager().follow(tmp, mTargetUserId);
    }

    public ApplyFriendProtocol.ApplyFriendResponse getApplyFriendResponse(String remark) {
        // Blocking call made from MainHandler case 8. As in getFollowResult, source 0 is sent as
        // 23, together with the source title.
        int tmp = chatSource;
        if (tmp == 0) {
            tmp = 23;
        }
        return new ApplyFriendProtocol().applyFriend(mTargetUserId, tmp, remark, sourceTitle);
    }

    public void onFollowResult(FollowResult2 result) {
        // Success updates the relation bar and posts IdCountPair with 3 as its last argument if
        // the relation was 2, else 1; this page receives that event too, through
        // onEventMainThread(IdCountPair). Failure applies the relation the server returned.
        if (result.isSuccess()) {
            showTip("");
            relationHelper.onRelationApplied();
            if (mRelation != null) {
                if (mRelation.relation == 2) {
                    EventBus.getDefault().post(new IdCountPair(mTargetUserId, 1, 3));
                } else {
                    EventBus.getDefault().post(new IdCountPair(mTargetUserId, 1, 1));
                }
            }
        } else {
            applyRelationship(result.getRelation());
        }
    }

    public void onApplyFriendResult(ApplyFriendProtocol.ApplyFriendResponse response) {
        // Success reports the request and marks the relation as applied; failure applies the
        // relation the server returned.
        if (response.isSuccess()) {
            EasyTraceTask event = new EasyTraceTask(getContext(),
                    StatisticsKeys.APPLY_FRIEND);
            event.setSvar1("");
            StatisticsReporter.reportNow(event);
            showTip("\u5df2\u53d1\u9001\u597d\u53cb\u7533\u8bf7\uff0c\u7b49\u5f85\u5bf9\u65b9\u9a8c\u8bc1");
            relationHelper.onRelationApplied();
        } else {
            applyRelationship(response.getRelation());
        }
    }

    private void showSourceTitle() {
        // Uses the relation nickname when it is known, else the chat title. An empty built title
        // hides the source line.
        String nameTemp = TextUtils.isEmpty(nickName) ? chatTitle : nickName;
        String sourceTitleCache = SourceTitleHelper.buildTitle(chatSource, nameTemp, sourceTitle);
        if (DebugLog.DEBUG) {
            DebugLog.w(TAG, "showSourceTitle:" + sourceTitleCache);
        }
        if (!TextUtils.isEmpty(sourceTitleCache)) {
            mSourceTextView.setVisibility(View.VISIBLE);
            mSourceTextView.setText(sourceTitleCache);
        } else {
            mSourceTextView.setVisibility(View.GONE);
        }
    }

    private void registerReceiver() {
        // Play meta and play state changes redraw the rows, and logout closes the page;
        // onDestroyView unregisters the receiver.
        mReceiver = new ChatReceiver(this);
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.zaltatro.android.music.metachanged");
        filter.addAction("com.zaltatro.android.music.playstatechanged");
        filter.addAction("com.zaltatro.android.user_logout");

        BroadcastHelper.registerReceiver(mReceiver, filter);
    }

    /**
     * 新版输入法之后，聊天页应该是 可以发送文本信息
     *
     * @param content
     */
    @Override
    public void onSendText(String content, ArrayList<AtUser> atArray) {
        // Blank input, after removing slash-newline pairs and trimming, is refused and cleared. A
        // logged-out user is refused and the input is kept.
        if (TextUtils.isEmpty(content) || TextUtils.isEmpty(content.replace("/\n", "").trim())) {
            ToastUtils.show(getContext(), "不能发送空白消息。");

            if (inputBar != null) {
                inputBar.clearInput();
            }
            return;
        } else {
            if (!UserPrefs.isLogin()) {
                ToastUtils.show(getContext(), "请登录后发送消息");
                return;
            }

            ChatMsgSender.reportSendPara("40121", "1");
            if (TextUtils.isEmpty(content)) {
                //若发送内容为空，认为失败
                ChatMsgSender.reportSendStat("40121", "", "1001", "01");
                ChatMsgSender.reportSendResult("40121", false);
                return;
            }
            // Marks the send start on record 40121; updateSentMsg later reports the result under
            // the same key.
            ApmManager.getInstance().markTime("40121", "delay_start");
            getUiHandlerMain().obtainMessage(4, content).sendToTarget();
            if (inputBar != null)
                inputBar.clearInput();
        }
    }

    @Override
    public void onShareSongClick() {
        // Registers this chat and its target with ShareSongManager before opening the picker;
        // onEvent(ShareSongEvent) accepts only events whose targetUserId matches.
        ShareSongManager.getInstance().setTarget(ChatFragment.class, mTargetUserId);

        Bundle data = new Bundle();
        data.putString("from_where", "chat");
        startFragment(SelectShareSongMainFragment.class, data);
    }

    @Override
    public void onSoftInputShow() {
        super.onSoftInputShow();
    }

    @Override
    public void onSoftInputHide() {
        super.onSoftInputHide();
    }

    @Override
    public boolean canSend() {
        return checkCanSend();
    }

    @Override
    public void showPlayerFragment(boolean add) {
        // Closes the input before the player page is shown.
        if (inputBar != null) {
            inputBar.closeInput();
        }
        super.showPlayerFragment(add);
    }

    @Override
    public void showPlayerFragment(boolean add, Bundle args) {
        if (inputBar != null) {
            inputBar.closeInput();
        }
        super.showPlayerFragment(add, args);
    }

    @Override
    public void onInputBarReset() {
        super.onInputBarReset();
    }

    @Override
    public void openMiniGameInvite() {
        if (DebugLog.DEBUG) {
            DebugLog.d("kg_miniapp", "统计： 点击小游戏按钮的人次");
        }
        StatisticsReporter.report(new StatisticsEvent(KGCommonApplication.getContext(),
                StatisticsKeys.MINIAPP_BUTTON_CLICK));

        // The chosen game becomes an invite that is sent on an io thread; the main thread then
        // opens the game as accepted. The invite id is a random UUID with its dashes removed, 32
        // hex chars. Any exception yields null, and then nothing opens.
        InviteDialogHelper.show(getContext(), new InviteGameAdapter.ItemClickListener() {
            @Override
            public void onItemClick(AppItem item) {
                if (DebugLog.DEBUG) {
                    DebugLog.d("kg_miniapp", "统计： 私聊-用户在游戏选择面板点击任意一个游戏时上报 ");
                }
                StatisticsReporter.report(new StatisticsEvent(KGCommonApplication.getContext(),
                        StatisticsKeys.MINIAPP_GAME_CLICK));

                // 耗时 需要放子线程
                Observable.just(item).subscribeOn(Schedulers.io()).map(new Func1<AppItem, GameInviteMsg>() {
                    @Override
                    public GameInviteMsg call(AppItem appItem) {
                        try {
                            ChatMsgInfo info = getChatInfo();
                            GameInviteMsg msg = new GameInviteMsg(
                                    new GameInviteMsg.GameInviteInfo(
                                            appItem.appClassify, appItem.gameId, appItem.players,
                                            myUserId, sessionId, UserPrefs.getUserAvatar(),
                                            4, mTargetUserId,
                                            appItem.route,
                                            appItem.iconUrl,
                                            appItem.label,
                                            appItem.desc,
                                            appItem.company,
                                            appItem.appVersion,
                                            UUID.randomUUID().toString().replaceAll("-", "")
                                    ), info.type, info.title, info.count, info.extra);
                            ChatMsgSender.sendRawMessage(info, msg.buildJson());
                            return msg;
                        } catch (Exception e) {
                            e.printStackTrace();
                            return null;
                        }
                    }
                }).observeOn(AndroidSchedulers.mainThread()).subscribe(new Action1<GameInviteMsg>() {
                    @Override
                    public void call(GameInviteMsg msg) {
                        if (msg != null) {
                            GameLauncher.acceptInvite(getContext(), System.currentTimeMillis(), msg);
                        }
                    }
                });
            }
        });
    }

    @Override
    public String getSourcePath() {
        // Prefixes sourcePage when it is set; otherwise the base path is returned.
        String result = super.getSourcePath();

        if (sourcePage != null && !TextUtils.isEmpty(sourcePage)) {
            DebugLog.d("chatlog ", sourcePage + result);
            result = sourcePage + result;
        } else {
            result = super.getSourcePath();
        }

        return result;
    }

    @Override
    protected void onSkinAllChanged() {
        super.onSkinAllChanged();
        mChatUiHelper.updateSkin();
    }

    @Override
    public void onSlideCallback(boolean toLeft) {
        DebugLog.log("onSlideCallback toLeft:" + toLeft);
        // Sliding left hides the keyboard.
        if (toLeft) {
            inputBar.hideInputMethod();
        }
    }

    private void subscribeFollowState() {
        // Scans the local follow list for the target on an io thread. followStatus is set only
        // while it is still -1, so a value already set by an event or the server lookup is kept.
        // onDestroyView cancels the subscription.
        Subscription subscribe = Observable.just((Object) null).observeOn(Schedulers.io()).map(new Func1<Object, Object>() {
            @Override
            public Object call(Object obj) {
                for (RoomUser user : CommentFollowManager.buildLocalFollowList().getFollowList()) {
                    if (user.getUserId() != mDependInfo.targetUid) {
                        continue;
                    }
                    if (followStatus == -1) {
                        followStatus = user.getFollowStatus();
                        DebugLog.d("chatlog", "update follow after init getLocalFollowResult " + followStatus);
                    }
                    break;
                }
                return null;
            }
        }).observeOn(AndroidSchedulers.mainThread()).subscribe(new Action1<Object>() {
            @Override
            public void call(Object r) {
            }
        }, new Action1<Throwable>() {
            @Override
            public void call(Throwable throwable) {
                throwable.printStackTrace();
            }
        });
        subscriptionManager.add(subscribe);
    }

    /**
     * The message service's realtime push changed (or the page came back): its socket state and
     * channel go on the page's message-receive record (40122), which a message's arrival ends.
     */
    private void addFollowListener(int state, String version) {
        DebugLog.d("chatlog", "push state " + state + ", version " + version);
        ApmReporter.getInstance().put("40122", "push_state", String.valueOf(state));
        ApmReporter.getInstance().put("40122", "push_version", version);
    }

    /**
     * 上报专题卡片曝光
     */
    private void reportTopListExposure(int startPosition, int visibleCount) {
        // For each visible row with an mchat: tag, parses the message as JSON and then its extras
        // string as JSON too; toplist_type 1 reports one exposure per msgid. A JSON error ends the
        // scan for the remaining visible rows.
        try {
            if (mAdapter == null || mAdapter.getDatas() == null) {
                return;
            }
            for (int i = startPosition; i < startPosition + visibleCount; i++) {
                if (i < mAdapter.getCount()) {
                    ChatMsgEntityForUI chatMsgEntityForUI =
                            (ChatMsgEntityForUI) mAdapter.getDatas().get(i);
                    if (chatMsgEntityForUI != null) {
                        long msgId = chatMsgEntityForUI.msgid;
                        if (!toplistMsgIds.contains(msgId) && !TextUtils.isEmpty(chatMsgEntityForUI.tag) && chatMsgEntityForUI.tag.startsWith("mchat:")) {
                            String message = chatMsgEntityForUI.message;
                            JSONObject jsonObject = new JSONObject(message);
                            String extras = jsonObject.optString("extras");
                            if (!TextUtils.isEmpty(extras)) {
                                JSONObject jsonExtras = new JSONObject(extras);
                                int toplistType = jsonExtras.optInt("toplist_type");
                                boolean isTopList = (toplistType == 1);
                                if (isTopList) {
                                    toplistMsgIds.add(msgId);
                                    final EasyTraceTask etTask = new EasyTraceTask(
                                            EasyTraceKeys.TOPLIST_EXPOSE);
                                    etTask.setFo(getSourcePath() + "");
                                    StatisticsReporter.report(etTask);
                                }
                            }
                        }
                    }
                }
            }
        } catch (JSONException e) {
            DebugLog.printStack(e);
        }
    }

    @Override
    public void onMenuShown() {
    }

    @Override
    protected int getPageType() {
        return 1;
    }

    @Override
    public void setHeaderState(boolean showHeaderState) {
    }

    @Override
    public boolean hasMenu() {
        return false;
    }

    @Override
    public void onClick(View v) {
    }

    /**
     * Holds the fragment through a weak reference, so the registered receiver does not keep the
     * page reachable. Broadcasts for a dead page are ignored, and removeMessages merges repeated
     * UiHandler 12 refreshes into one.
     */
    static class ChatReceiver extends BroadcastReceiver {
        private WeakReference<ChatFragment> ref;

        public ChatReceiver(ChatFragment fragment) {
            ref = new WeakReference<ChatFragment>(fragment);
        }

        @Override
        public void onReceive(Context context, Intent intent) {
            ChatFragment fragment = ref.get();
            if (fragment != null && fragment.isAlive()) {
                String action = intent.getAction();
                if (action.equals("com.zaltatro.android.music.metachanged")
                        || action.equals("com.zaltatro.android.music.playstatechanged")) {
                    fragment.mUiHandler.removeMessages(12);
                    fragment.mUiHandler.sendEmptyMessage(12);
                } else if (action.equals("com.zaltatro.android.user_logout")) {
                    fragment.finish();
                }
            }
        }
    }

    /**
     * Message-center listener for chatTag. It holds the page through a weak reference and moves
     * each result onto UiHandler.
     */
    private static class FetchCallback extends MsgListener2 {

        private WeakReference<ChatFragment> ref;

        public FetchCallback(ChatFragment fragment) {
            ref = new WeakReference<ChatFragment>(fragment);
        }

        @Override
        public void onMsgDeleted(MsgEntity[] msgs) throws RemoteException {
            // Any deletion reloads the list from the first page.
            final ChatFragment fragment = ref.get();
            if (fragment != null && fragment.isAlive()) {
                fragment.postToUiThread(new Runnable() {
                    @Override
                    public void run() {
                        fragment.reloadMessages();
                    }
                });
            }
        }

        @Override
        public void onAsyncFetchResult(MsgListEntity msgListEntity) throws RemoteException {
            super.onAsyncFetchResult(msgListEntity);
            if (DebugLog.DEBUG) {
                DebugLog.d(TAG, "onAsyncFetchResult start invoked.");
            }
            // On success the rows are sorted and their flag ids refreshed. The last row is marked
            // read now if the page is current and resumed, or saved as pending otherwise. The rows
            // reach UiHandler 13 with the no-more flag in arg1, and an error or the end of the
            // list also sends UiHandler 14.
            ChatFragment fragment = ref.get();
            if (fragment == null) {
                return;
            }
            boolean needSign;
            boolean isNoMore;
            boolean getDataErr;
            if (msgListEntity != null && msgListEntity.isSuccess()) {
                isNoMore = msgListEntity.hasNoMore(true);
                if (CollectionUtils.isNotEmpty(msgListEntity.msgList)) {
                    Collections.sort(msgListEntity.msgList);
                    List<ChatMsgEntityForUI> data = ChatMsgEntityForUI.changeMsgEntitys(msgListEntity.msgList);
                    fragment.updateLastMsgIds(data);
                    ChatMsgEntityForUI lastMsg = data.get(data.size() - 1);
                    if (DebugLog.DEBUG) {
                        DebugLog.d(TAG, "onAsyncFetchResult Data:" + data.size());
                    }
                    if (fragment.getCurrentFragment() instanceof ChatFragment && fragment.isResumed()) {
                        MsgCenterManager.hasMsg(lastMsg.tag, lastMsg.msgid);
                        fragment.reportSpecialSendTimes(data);
                    } else {
                        fragment.pendingTag = lastMsg.tag;
                        fragment.pendingMsgId = lastMsg.msgid;
                        fragment.pendingUmsCount = fragment.countSpecialMessages(data);
                    }
                    Message msg = new Message();
                    msg.what = 13;
                    msg.obj = data;
                    msg.arg1 = isNoMore ? 1 : 0;
                    fragment.sendMessageExcuteAfterFirstStart(fragment.getUiHandler(), msg);
                } else if (DebugLog.DEBUG) {
                    DebugLog.d(TAG, "onAsyncFetchResult no Data.");
                }
                getDataErr = false;
                needSign = false;
            } else {
                // Need-sign is read from the error code only when the fetch failed.
                needSign = msgListEntity != null && msgListEntity.errCode == MsgListEntity.CODE_NEED_SIGN;
                if (DebugLog.DEBUG) {
                    DebugLog.d(TAG, "onAsyncFetchResult getData Err.");
                }
                getDataErr = true;
                isNoMore = false;
            }

            if (DebugLog.DEBUG) {
                DebugLog.d(TAG, "onAsyncFetchResult over isNoMore:" + isNoMore);
            }
            if (getDataErr || isNoMore) {
                Message msg = new Message();
                msg.what = 14;
                msg.arg1 = isNoMore ? 1 : 0;
                msg.arg2 = (getDataErr && !needSign) ? 1 : 0;
                fragment.sendMessageExcuteAfterFirstStart(fragment.getUiHandler(), msg);
            }
        }

        @Override
        public void onPushState(boolean isDisable, String reason) throws RemoteException {
            super.onPushState(isDisable, reason);
            final ChatFragment fragment = ref.get();
            if (fragment != null && fragment.isAlive()) {
                fragment.postToUiThread(new Runnable() {
                    @Override
                    public void run() {
                        fragment.addFollowListener(MsgServiceState.getState(),
                                String.valueOf(MsgServiceState.getVersion()));
                    }
                });
            }
        }

        @Override
        public int onNewMsgs(MsgEntity[] msgs, boolean isGrayPush, int code) throws RemoteException {
            // Push path: sorts the batch, refreshes the flag ids, may refetch the relation, and
            // ends the receive timing record 40122.
            ChatFragment fragment = ref.get();
            if (fragment != null && fragment.isAlive()) {
                List<ChatMsgEntityForUI> data = ChatMsgEntityForUI.changeMsgEntitys(msgs);
                Collections.sort(data);
                fragment.updateLastMsgIds(data);
                fragment.requestLoadIfNeeded(data);

                long myId = UserPrefs.getUserId();
                Iterator<ChatMsgEntityForUI> iterator = data.iterator();
                boolean haSended;
                // haSended turns true as soon as one pushed message comes from the current user.
                while (true) {
                    if (!iterator.hasNext()) {
                        haSended = false;
                        break;
                    }
                    if (iterator.next().uid == myId) {
                        haSended = true;
                        break;
                    }
                }

                ApmReporter.getInstance().mark("40122", "delay_end");
                ApmReporter.getInstance().put("40122", "state", "1");
                ApmReporter.getInstance().end("40122");

                // 自己发送的消息延迟刷新
                Message msg = fragment.getUiHandler().obtainMessage(7, isGrayPush ? 1 : 0, 0, data);
                // A batch holding the user's own message reaches UiHandler 7 one second later,
                // after any send result that updateSentMsg applies within that second.
                if (!haSended) {
                    msg.sendToTarget();
                } else {
                    fragment.getUiHandler().sendMessageDelayed(msg, 1000L);
                }

                ChatMsgEntityForUI lastMsg = data.get(data.size() - 1);
                if (fragment.getCurrentFragment() instanceof ChatFragment && fragment.isResumed()) {
                    MsgCenterManager.hasMsg(lastMsg.tag, lastMsg.msgid);
                    fragment.reportSpecialSendTimes(data);
                    EventBus.getDefault().post(new UnreadEvent(true));
                } else {
                    fragment.pendingTag = lastMsg.tag;
                    fragment.pendingMsgId = lastMsg.msgid;
                    fragment.pendingUmsCount = fragment.countSpecialMessages(data);
                }
                // Returns 3 when the page is current and resumed, 1 when it is alive but away, and
                // 0 when it is gone.
                if (fragment.getCurrentFragment() instanceof ChatFragment && fragment.isResumed()) {
                    return 3;
                }
                return 1;
            }
            return 0;
        }

        @Override
        public int onMsgPreSent(long clientmsgid, MsgEntity msgEntity, int code) throws RemoteException {
            // Shows the message before the server confirms it: UiHandler 5 appends it under the
            // client's fake id. Returns 1 if the page took it, else 0.
            if (DebugLog.DEBUG) {
                DebugLog.i(TAG, "fakeMsgId=" + clientmsgid + ""
                        + msgEntity.toString());
            }
            ChatFragment fragment = ref.get();
            if (fragment != null && fragment.isAlive()) {
                MsgEntityBaseForUI baseUI = new MsgEntityBaseForUI(msgEntity);
                baseUI.setFakeId(clientmsgid);
                fragment.getUiHandler().obtainMessage(5, baseUI).sendToTarget();
                return 1;
            }
            return 0;
        }

        @Override
        public int onMsgSent(long oldMsgId, MsgEntity newMsgEntity, boolean isSuc,
                             int errCode, String errInfo, int code) throws RemoteException {
            if (DebugLog.DEBUG) {
                DebugLog.i(TAG, "" + isSuc + "|errorCode=" + errCode);
            }
            // On failure an entity with send state 3 and the old id is built, so updateSentMsg
            // marks the fake row as failed without changing its id.
            if (!isSuc) {
                newMsgEntity = new MsgEntity();
                newMsgEntity.sendState = 3;
                newMsgEntity.msgid = oldMsgId;
            }
            if (DebugLog.DEBUG) {
                DebugLog.i(TAG, "fakeMsgId=" + oldMsgId + "||onMsgSent:"
                        + newMsgEntity.toString());
            }
            ChatFragment fragment = ref.get();
            if (fragment != null && fragment.isAlive()) {
                fragment.onMessageSent(newMsgEntity);
                fragment.showServerError(errCode, errInfo);
                MsgEntityBaseForUI baseUI = new MsgEntityBaseForUI(newMsgEntity);
                baseUI.setFakeId(oldMsgId);
                fragment.getUiHandler().obtainMessage(6, baseUI).sendToTarget();
                return 1;
            }
            return 0;
        }
    }

    /**
     * Runs on the looper from getWorkLooper(). Each case does blocking work (queries, requests,
     * sends) and posts its result to UiHandler.
     */
    private static class MainHandler extends SafeHandler {
        private WeakReference<ChatFragment> ref;

        public MainHandler(Looper looper, ChatFragment fragment) {
            super(looper);
            ref = new WeakReference<ChatFragment>(fragment);
        }

        @Override
        public void handleMessage(Message msg) {
            ChatFragment fragment = ref.get();
            // && binds before ||, so the switch runs when the page is alive or when
            // isAlwaysHandled accepts the message.
            if (fragment != null && fragment.isAlive() || MsgHandlerUtils.isAlwaysHandled(msg)) {
                switch (msg.what) {
                    case 2: {
                        // arg1 1 means the first page, and loadMessageList takes it as its
                        // firstPage flag. Requests that arrive while isLoading is set are dropped.
                        boolean loadMore = msg.arg1 == 1;
                        if (!fragment.isLoading) {
                            fragment.isLoading = true;
                            List<ChatMsgEntityForUI> data = fragment.loadMessageList(loadMore);

                            Message m = new Message();
                            // Success goes to UiHandler 3 with hasMore in arg2; a failure or
                            // need-sign goes to UiHandler 4.
                            if (!fragment.loadFailed && !fragment.isErrorState) {
                                m.what = 3;
                                m.arg2 = fragment.hasMore ? 1 : 0;
                            } else {
                                m.what = 4;
                            }
                            m.arg1 = loadMore ? 1 : 0;
                            m.obj = data;

                            fragment.sendMessageExcuteAfterFirstStart(fragment.getUiHandler(), m);
                        }
                        break;
                    }
                    case 3:
                        fragment.fetchRelationship();
                        break;
                    case 4: { // 发送文本消息
                        String msgText = String.valueOf(msg.obj);
                        ChatMsgSender.sendText(fragment.getChatInfo(), msgText);
                        fragment.sentCount++;
                        break;
                    }
                    case 5: {
                        // Paths picked from images (request 12) are sent as formatted text.
                        String imgText = String.valueOf(msg.obj);
                        ChatMsgSender.sendFormattedText(fragment.getChatInfo(), imgText);
                        fragment.sentCount++;
                        break;
                    }
                    case 6: {
                        KGSong songInfo = (KGSong) msg.obj;
                        ChatMsgSender.sendSong(fragment.getChatInfo(), songInfo);
                        fragment.sentCount++;
                        break;
                    }
                    case 7: {
                        FollowResult2 followResult = fragment.getFollowResult();
                        fragment.getUiHandler().obtainMessage(10, followResult).sendToTarget();
                        break;
                    }
                    case 8: {
                        ApplyFriendProtocol.ApplyFriendResponse response = fragment.getApplyFriendResponse((String) msg.obj);
                        fragment.getUiHandler().obtainMessage(11, response).sendToTarget();
                        break;
                    }
                    case 9: {
                        KuqunChatMsg kuqunMsg = (KuqunChatMsg) msg.obj;
                        if (kuqunMsg != null && kuqunMsg.getContent() != null) {
                            ChatMsgSender.sendLocation(fragment.getChatInfo(), kuqunMsg.getContent());
                            fragment.sentCount++;
                            break;
                        }
                        return;
                    }
                    case 10: {
                        RelationshipEntity relation = fragment.fetchRelationAfterOperation();
                        if (relation.isOk()) {
                            fragment.getUiHandler().obtainMessage(9, relation).sendToTarget();
                        }
                        break;
                    }
                    case 11: {
                        // Type 1 sends a list and type 2 a card; any other type sends nothing.
                        int type = msg.arg1;
                        ShareList shareList = (ShareList) msg.obj;
                        if (shareList != null) {
                            if (type == 1) {
                                ChatMsgSender.sendShareList(fragment.getChatInfo(), shareList);
                                fragment.sentCount++;
                                break;
                            }
                            if (type == 2) {
                                ChatMsgSender.sendShareCard(fragment.getChatInfo(), shareList);
                                fragment.sentCount++;
                            }
                        }
                        break;
                    }
                    case 12: // 发送ktv 歌曲
                        if (msg.obj != null && msg.obj instanceof SongEntity) {
                            SongEntity songEntity = (SongEntity) msg.obj;
                            ChatMsgSender.sendKtvSong(fragment.getChatInfo(), songEntity);
                            fragment.sentCount++;
                        }
                        break;
                    case 13: { // 发送图片
                        List pictureList = (List) msg.obj;
                        ChatMsgSender.sendImages(fragment.getChatInfo(), pictureList);
                        // Each picture counts as one sent message.
                        fragment.sentCount = fragment.sentCount + pictureList.size();
                        break;
                    }
                    case 14:
                        fragment.fetchUserInfo();
                        break;
                    case 16:
                        fragment.loadMeetTips((ArrayList) msg.obj);
                        break;
                    case 17:
                        if (msg.obj != null && msg.obj instanceof ChatSegueData) {
                            ChatMsgSender.sendSegue(fragment.getChatInfo(), (ChatSegueData) msg.obj);
                            fragment.sentCount++;
                        }
                        break;
                    case 19: {
                        // Looks the target up in the server follow list. If the target is not
                        // found, followStatus stays as it was.
                        Iterator<RoomUser> iterator = CommentFollowManager.fetchFollowListFromServer().getFollowList().iterator();
                        RoomUser user;
                        do {
                            if (!iterator.hasNext()) {
                                return;
                            }
                            user = iterator.next();
                        } while (user.getUserId() != fragment.mDependInfo.targetUid);
                        fragment.followStatus = user.getFollowStatus();
                        DebugLog.d("chatlog", "update follow after get relation getNetFollowResult " + fragment.followStatus);
                        break;
                    }
                    default:
                        break;
                }
            }
        }
    }

    /**
     * Applies results from MainHandler and FetchCallback to the page. pendingUi, pendingList and
     * flagHandled keep the payload of the last message handled. Messages for a dead page are
     * ignored.
     */
    private static class UiHandler extends SafeHandler {
        private MsgEntityBaseForUI pendingUi;
        private List<ChatMsgEntityForUI> pendingList;
        boolean flagHandled = false;
        private WeakReference<ChatFragment> ref;

        public UiHandler(ChatFragment fragment) {
            ref = new WeakReference<ChatFragment>(fragment);
        }

        @Override
        public void handleMessage(Message msg) {
            ChatFragment fragment = ref.get();
            if (fragment != null && fragment.isAlive()) {
                switch (msg.what) {
                    case 1:
                        break;
                    case 3:
                        pendingList = (List<ChatMsgEntityForUI>) msg.obj;
                        // arg1 is the first-page flag. When arg2 is 1 (more to load), a non-empty
                        // batch is appended; otherwise onMessagesLoaded handles it, even when
                        // empty. Both paths clear isLoading.
                        flagHandled = msg.arg1 == 1;
                        if (msg.arg2 == 1) {
                            if (pendingList != null && pendingList.size() > 0) {
                                fragment.appendMessages(flagHandled, pendingList);
                            }
                        } else {
                            fragment.onMessagesLoaded(flagHandled, pendingList);
                        }
                        fragment.isLoading = false;
                        break;
                    case 4:
                        pendingList = (List<ChatMsgEntityForUI>) msg.obj;
                        flagHandled = msg.arg1 == 1;
                        // Failure or need-sign result: onOlderMessages decides between merging
                        // rows and showing the failure view.
                        fragment.onOlderMessages(flagHandled, pendingList);
                        fragment.isLoading = false;
                        break;
                    case 5:
                        pendingUi = (MsgEntityBaseForUI) msg.obj;
                        fragment.appendMsg(pendingUi);
                        break;
                    case 6:
                        pendingUi = (MsgEntityBaseForUI) msg.obj;
                        fragment.updateSentMsg(pendingUi);
                        break;
                    case 7:
                        pendingList = (List<ChatMsgEntityForUI>) msg.obj;
                        fragment.applyServerMessages(pendingList, msg.arg1 == 1);
                        break;
                    case 8:
                        // Shows the fetched relation, then the source line that depends on it.
                        fragment.applyRelationshipInfo((RelationshipEntity) msg.obj);
                        fragment.showSourceTitle();
                        break;
                    case 9:
                        fragment.applyRelationship((RelationshipEntity) msg.obj);
                        break;
                    case 10:
                        fragment.onFollowResult((FollowResult2) msg.obj);
                        break;
                    case 11:
                        fragment.onApplyFriendResult((ApplyFriendProtocol.ApplyFriendResponse) msg.obj);
                        break;
                    case 12:
                        // Redraws the rows after a play change announced by ChatReceiver.
                        fragment.mAdapter.refresh();
                        break;
                    case 13:
                        pendingList = (List<ChatMsgEntityForUI>) msg.obj;
                        fragment.applyLocalMessages(pendingList, msg.arg1 == 1);
                        break;
                    case 14:
                        fragment.refreshAdapter(msg.arg1 == 1);
                        break;
                    case 15: {
                        StarVipApi.StarVipResult starVipResult = (StarVipApi.StarVipResult) msg.obj;
                        fragment.mAdapter.setUserCenterCallback(starVipResult);
                        fragment.mAdapter.notifyDataSetChanged();
                        break;
                    }
                    case 18:
                        // Adds the meet tip that loadMeetTips prepared.
                        fragment.addTipMessage((ChatMsgEntityForUI) msg.obj);
                        break;
                    default:
                        break;
                }
            }
        }
    }
}
