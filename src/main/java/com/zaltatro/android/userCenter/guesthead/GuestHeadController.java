/*
 * Drives the follow and private-chat buttons in the header of another user's profile. init binds
 * the views and creates two handlers. A follow click posts message 1 to WorkerHandler on the
 * looper passed to init. That handler runs doRelationChange, which makes the request, posts
 * event-bus updates and writes the stranger table, then posts message 4 (success) or 3 (failure)
 * to MainThreadHandler on the main looper, which redraws the button and shows a toast.
 * relationState is the shared state: 1 and 3 count as already following, so a click then asks for
 * confirmation in a dialog before the same message is sent.
 */
package com.zaltatro.android.userCenter.guesthead;

import android.content.Context;
import android.os.Bundle;
import android.os.Looper;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.zaltatro.android.common.delegate.DelegateFragment;
import com.zaltatro.android.common.utils.KGSystemUtil;
import com.zaltatro.android.remix.R;
import com.zaltatro.android.userCenter.newest.NewestUserCenterMainFragment;
import com.zaltatro.common.app.KGCommonApplication;
import com.zaltatro.common.base.AbsFrameworkFragment;
import com.zaltatro.common.base.FragmentLauncher;
import com.zaltatro.common.datacollect.DataCollector;
import com.zaltatro.common.dialog8.DialogClickListener;
import com.zaltatro.common.dialog8.DialogOption;
import com.zaltatro.common.dialog8.popdialogs.MessageDialog;
import com.zaltatro.common.environment.UserPrefs;
import com.zaltatro.common.msgcenter.badge.StrangerMsgHelper;
import com.zaltatro.common.msgcenter.badge.UnreadEvent;
import com.zaltatro.common.msgcenter.commonui.MsgChatDependInfo;
import com.zaltatro.common.msgcenter.entity.RelationshipEntity;
import com.zaltatro.common.prefs.PreferenceManager2;
import com.zaltatro.common.service.message.TaskDispatcher;
import com.zaltatro.common.statistics.report.StatisticsReporter;
import com.zaltatro.common.statistics.event.StatEventFactory;
import com.zaltatro.common.statistics.trace.StatisticsKeys;
import com.zaltatro.framework.statistics.easytrace.task.EasyTraceTask;
import com.zaltatro.common.toast.CustomToast;
import com.zaltatro.common.userCenter.ActionRecord;
import com.zaltatro.common.userCenter.FollowResult2;
import com.zaltatro.common.userCenter.IdCountPair;
import com.zaltatro.common.userCenter.UserCenterStatistics;
import com.zaltatro.common.userCenter.UserIdWrapper;
import com.zaltatro.common.userCenter.request.UserFollowManager;
import com.zaltatro.common.userCenter.request.UserRelationFetcher;
import com.zaltatro.common.utils.DebugLog;
import com.zaltatro.common.utils.DisplayUtils;
import com.zaltatro.android.friend.FriendPageRange;
import com.zaltatro.framework.common.utils.stacktrace.SafeHandler;
import com.zaltatro.framework.musicfees.MusicFeeUtils;

import de.greenrobot.event.EventBus;

import java.lang.ref.WeakReference;

/**
 * Serves as the click listener for the chat button, the follow area and the optional message view;
 * every click passes through onClick to onViewClick.
 */
public class GuestHeadController implements View.OnClickListener {
    private long guestUserId;
    //点击私聊时是否直接退出主页
    private boolean finishOnFollow = false;

    /**
     * 关注状态变化监听
     */
    private RelationStatusListener statusListener;
    private TextView messageView;
    private View container;
    private View loginButton;
    private View actionLayout;
    private ImageView actionIcon;
    private TextView actionText;
    private MessageDialog dialog;
    /**
     * Relation currently shown on the button: 1 or 3 mean the guest is already followed, and
     * removing 3 lowers the friend count in doRelationChange; any other value shows the follow
     * action. It goes out as arg2 with each follow message and is replaced only when the
     * main-thread result arrives.
     */
    private int relationState;
    private String nickname;
    private String avatarUrl;
    private MsgChatDependInfo chatInfo;
    /**
     * Activity taken from the fragment in init, used for dialogs, toasts, login and statistics;
     * unlike the fragment it is held strongly.
     */
    private Context context;
    /**
     * Handler on the looper passed to init; message 1 sent here makes doRelationChange run on that
     * looper's thread.
     */
    private WorkerHandler handlerRef;
    /**
     * Held weakly so the controller never keeps a closed fragment alive; getFragment returns null
     * once it is collected.
     */
    private WeakReference<DelegateFragment> fragmentRef;
    /**
     * Results are posted here because doRelationChange runs on the worker looper, while views and
     * toasts must be touched on the main thread.
     */
    private MainThreadHandler mainHandler;
    /**
     * Time in ms of the last follow report; starting at 0 makes the first follow click always
     * report.
     */
    private long lastChatTime = 0;

    private int sourceType;
    private String sourcePage;

    public void setSourcePage(String sourcePage) {
        this.sourcePage = sourcePage;
    }

    /**
     * Must run before the other methods, because updateActionView and the click paths use the
     * views and handlers set here; the container is shown at once and the chat button and follow
     * area get this controller as listener.
     */
    public void init(View view, long guestUserId, int sourceType, DelegateFragment fg, Looper looper) {
        this.fragmentRef = new WeakReference<>(fg);
        this.guestUserId = guestUserId;
        this.sourceType = sourceType;
        context = fg.getActivity();
        handlerRef = new WorkerHandler(looper, this);
        mainHandler = new MainThreadHandler(Looper.getMainLooper(), this);
        container = view.findViewById(R.id.jof);
        container.setVisibility(View.VISIBLE);
        loginButton = container.findViewById(R.id.ign);
        actionLayout = container.findViewById(R.id.igo);
        actionIcon = (ImageView) actionLayout.findViewById(R.id.igp);
        actionText = (TextView) actionLayout.findViewById(R.id.igq);
        loginButton.setOnClickListener(this);
        actionLayout.setOnClickListener(this);
    }


    /**
     * 设置点击私聊时是否直接退出主页
     *
     * @param finishOnFollow
     */
    public void setFinishOnFollow(boolean finishOnFollow) {
        this.finishOnFollow = finishOnFollow;
    }

    public void setStatusListener(RelationStatusListener statusListener) {
        this.statusListener = statusListener;
    }


    public String getNickname() {
        return nickname;
    }

    public void setNickname(String nickname) {
        this.nickname = nickname;
    }

    public String getAvatarUrl() {
        return avatarUrl;
    }

    public void setAvatarUrl(String avatarUrl) {
        this.avatarUrl = avatarUrl;
    }

    /**
     * 设置关系状态
     *
     * @param relation
     */
    public void setRelationState(int relation) {
        this.relationState = relation;
        // The field is stored before redrawing so later clicks and the next follow message carry
        // the new state; this needs init to have run.
        updateActionView(relation, actionText, actionIcon);
    }

    public int getRelationState() {
        return relationState;
    }

    /**
     * Switches the follow area between a 27dp icon-only form for relation 1 or 3 and a 55dp form
     * that shows the text. Example: relation 3 hides actionText and shows icon co3; relation 0
     * shows actionText and hides the icon. The chat button is made visible in both cases.
     */
    private void updateActionView(int relation, TextView actionText, ImageView actionIcon) {
        //已经是粉丝/已经是好友
        if (relation == 1 || relation == 3) {

            // The width is changed in place on the existing layout params, which has no visible
            // effect until requestLayout asks for a new layout pass.
            actionLayout.getLayoutParams().width = DisplayUtils.dipToPx(27f);
            actionLayout.requestLayout();

            actionText.setVisibility(View.GONE);
            actionIcon.setImageResource(R.drawable.co3);
            actionIcon.setVisibility(View.VISIBLE);
            if (messageView != null) {
                messageView.setText(relation == 3 ? "" : "");
            }
        } else {
            //添加关注
            actionLayout.getLayoutParams().width = DisplayUtils.dipToPx(55f);
            actionLayout.requestLayout();

            actionText.setVisibility(View.VISIBLE);
            actionIcon.setImageResource(R.drawable.co1);
            actionIcon.setVisibility(View.GONE);
            if (messageView != null) {
                messageView.setText("");
            }
        }
        loginButton.setVisibility(View.VISIBLE);
    }

    /**
     * 设置container是否可见
     */
    public void setContainerVisible(boolean visible) {
        // Returns quietly when init has not yet found the container.
        if (container == null) {
            return;
        }
        if (visible) {
            container.setVisibility(View.VISIBLE);
        } else {
            container.setVisibility(View.GONE);
        }
    }

    public void onViewClick(View v) {
        int rid = v.getId();
        //私聊按钮
        if (rid == R.id.ign) {
            // When the user is not logged in, any open dialog is closed and the login page opens;
            // the follow branch below does the same.
            if (!UserPrefs.isLogin()) {
                if (dialog != null && dialog.isShowing()) {
                    dialog.dismiss();
                }
                KGSystemUtil.startLoginFragment(context, false, "");
            } else {
                StatisticsReporter.report(new EasyTraceTask(context, StatisticsKeys.GUEST_CHAT_CLICK).setSvar2(guestUserId + ""));
                // With finishOnFollow set, the profile closes instead of opening a chat, and the
                // guest id is posted on the event bus for its subscribers.
                if (finishOnFollow && fragmentRef != null && fragmentRef.get() != null) {
                    fragmentRef.get().finish();
                    EventBus.getDefault().post(new UserIdWrapper(guestUserId));
                } else {
                    // A stored chatInfo takes priority over building a new one from guestUserId
                    // and sourceType.
                    if (chatInfo != null) {
                        openChatWithInfo(chatInfo);
                    } else {
                        openChat(guestUserId, sourceType);
                    }
                }
            }
        } else if (rid == R.id.igo || rid == R.id.bta || rid == R.id.ij2) {
            //关注&收听
            if (MusicFeeUtils.isClickBlocked()) {
                return;
            }

            if (!UserPrefs.isLogin()) {
                if (dialog != null && dialog.isShowing()) {
                    dialog.dismiss();
                }
                KGSystemUtil.startLoginFragment(context, false, "");
                return;
            }
            // Without a network only a toast is shown; with a network but outside online mode only
            // the offline tip is shown, and no request is sent in either case.
            if (!DisplayUtils.isNetworkAvailable(context)) {
                showToastRes(R.string.b2u, -1);
                return;
            } else {
                if (!UserPrefs.isOnlineMode()) {
                    DisplayUtils.showOfflineTip(context);
                } else {
                    //已经关注对方了，再次点击需要弹窗提示
                    if (relationState == 3 || relationState == 1) {
                        showUnfollowDialog();
                    } else {
                        TaskDispatcher.dispatch(new EasyTraceTask(context, StatisticsKeys.GUEST_FOLLOW_CLICK).setSvar2(guestUserId + ""));
                        EasyTraceTask followEvent = new EasyTraceTask(KGCommonApplication.getContext(), StatisticsKeys.FOLLOW_CLICK);
                        followEvent.setSvar1("");
                        StatisticsReporter.post(followEvent);
                        //用户点击关注
                        UserCenterStatistics.onAction("42124");
                        // arg1 is 0, arg2 carries the current relationState and obj the guest id;
                        // WorkerHandler reads arg2 and obj, so the request is decided by the state
                        // at click time.
                        handlerRef.obtainMessage(1, 0, relationState, guestUserId).sendToTarget();
                        //5秒内只上报一次
                        if (System.currentTimeMillis() - lastChatTime > 5 * 1000L) {
                            lastChatTime = System.currentTimeMillis();
                            StatisticsReporter.report(StatEventFactory.createFollowEvent("", getFragment() != null ? getFragment().
                                    getSourcePath() : "", "" + guestUserId));
                        }
                    }
                }
            }
        }
    }

    /**
     * 直接关注
     */
    public void onFollowClick() {
        // Follows without the login check, click blocking or statistics of onViewClick; when
        // already following (1 or 3) it does nothing and shows no dialog.
        if (!DisplayUtils.isNetworkAvailable(context)) {
            showToastRes(R.string.b2u, -1);
            return;
        } else {
            if (!UserPrefs.isOnlineMode()) {
                DisplayUtils.showOfflineTip(context);
            } else {
                if (relationState == 3 || relationState == 1) {

                } else {
                    handlerRef.obtainMessage(1, 0, relationState, guestUserId).sendToTarget();
                }
            }
        }
    }

    /**
     * 设置关注按钮对应的文案view
     *
     * @param messageView
     */
    public void setMessageView(TextView messageView) {
        this.messageView = messageView;
        // The message view becomes another click target for onViewClick, which acts only if its id
        // matches one it checks; setRelationState then fills in its text for the current state.
        if (this.messageView != null) {
            this.messageView.setOnClickListener(this);
            setRelationState(relationState);
        }
    }

    /**
     * 弹取消关注的dialog
     */
    private void showUnfollowDialog() {
        // An earlier dialog is dismissed before the field is replaced, so at most one dialog stays
        // referenced and showing.
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
        dialog = new MessageDialog(context);
        dialog.setTitleVisible(false);
        dialog.setMessage("");
        dialog.setOnDialogClickListener(new DialogClickListener() {
            @Override
            public void onPositiveClick() {
                // Only the positive button acts; the negative and option callbacks do nothing
                // here.
                confirmFollow();
            }

            @Override
            public void onNegativeClick() {

            }

            @Override
            public void onOptionClick(DialogOption option) {

            }
        });
        dialog.show();
    }

    private void confirmFollow() {
        //用户点击取消关注
        UserCenterStatistics.onAction("42124");
        // relationState is 1 or 3 whenever the dialog was shown, so doRelationChange takes its
        // removal branch for this message.
        handlerRef.obtainMessage(1, 0, relationState, guestUserId).sendToTarget();
    }

    /**
     * 打开单聊页面
     */
    private void openChat(long userId, int sourceType) {
        Bundle bundle = new Bundle();
        Fragment fragment = getFragment();
        // The svip and smp types are copied from the host's arguments only when the host's simple
        // class name matches exactly; a missing key reads as 0 from Bundle.getInt.
        if (fragment != null && fragment.getClass().getSimpleName().equals("NewestUserCenterMainFragment")) {
            Bundle fromBundle = fragment.getArguments();
            if (fromBundle != null) {
                bundle.putInt("key_svip_type", fromBundle.getInt("key_svip_type"));
                bundle.putInt("key_smp_type", fromBundle.getInt("key_smp_type"));
            }
        }
        // Built fresh from the own avatar path, the target id and sourceType, plus this
        // controller's nickname and avatar URL, which stay null if their setters were never
        // called.
        MsgChatDependInfo chatInfo = new MsgChatDependInfo(PreferenceManager2.getInstance().getAvatarPath(), userId, sourceType);
        chatInfo.targetAvatarUrl = getAvatarUrl();
        chatInfo.targetNickName = getNickname();
        bundle.putSerializable("chat_depend_info", chatInfo);
        bundle.putString("source_page", sourcePage+"/个人空间/私聊");
        try {
            // ChatFragment is loaded by name; if the class is absent the error is only logged and
            // no page opens.
            Class<?> fragmentClazz = Class.forName("com.zaltatro.android.app.msgchat.ChatFragment");
            FragmentLauncher.startFragment((Class) fragmentClazz, bundle);
        } catch (ClassNotFoundException e) {
            DebugLog.e(e);
        }
    }

    private void openChatWithInfo(MsgChatDependInfo chatInfo) {
        // Unlike openChat, nothing from the host's arguments is added; only the stored chat info
        // and the source page go into the bundle.
        Bundle bundle = new Bundle();
        bundle.putSerializable("chat_depend_info", this.chatInfo);
        bundle.putString("source_page", sourcePage+"/个人空间/私聊");
        try {
            Class<?> fragmentClazz = Class.forName("com.zaltatro.android.app.msgchat.ChatFragment");
            FragmentLauncher.startFragment((Class) fragmentClazz, bundle);
        } catch (Exception e) {
            DebugLog.e(e);
        }
    }



    public boolean updateRelation(long remoteUserId, int relation) {
        // Entry point for WorkerHandler; from is fixed at 0, so onRelationResult always shows its
        // toast for these calls.
        return doRelationChange(remoteUserId, relation, 0);
    }

    /**
     * 修改关注
     */
    public boolean doRelationChange(long remoteUserId, int relation, int from) {
        //关注 取消关注结果
        FollowResult2 result;
        // res tells statusListener what was attempted: 1 for removal (relation 1 or 3), 2 for
        // follow, and 0 after any failure, including a null result.
        int res = 0;
        if (relation == 1 || relation == 3) {
            // For relation 1 or 3 the request goes through UserRelationFetcher.fetchUserRelation,
            // and a successful result is handled as removing the follow.
            UserRelationFetcher follow = new UserRelationFetcher();
            result = follow.fetchUserRelation(sourceType, remoteUserId);
            res = 1;
        } else {
            UserFollowManager follow = new UserFollowManager();
            result = follow.follow(sourceType, remoteUserId);
            res = 2;
        }
        //关注或者取消关注成功
        if (result != null && result.isSuccess()) {
            // On removal, 1 becomes 0 and 3 becomes 2. Example: relation 3 succeeds, so
            // FriendPageRange(0, 0, -1) and IdCountPair(guestUserId, 2, 2) are posted.
            if (relation == 1 || relation == 3) {
                if (relation == 1) {
                    relation = 0;
                } else {
                    relation = 2;
                    //互相关注数减少
                    EventBus.getDefault().post(new FriendPageRange(0, 0, -1));
                }
                EventBus.getDefault().post(
                        new IdCountPair(guestUserId, 2, relation));
            } else {
                // On a follow, followStatus 1 yields 3 and raises the friend count, while any
                // other status yields 1. Example: relation 0 with status 1 posts
                // IdCountPair(guestUserId, 1, 3).
                if (result.getFollowStatus() == 1) {
                    relation = 3;
                    //已经关注了对方，如果对方也关注了自己的话，那么关注数增加
                    EventBus.getDefault().post(new FriendPageRange(0, 0, 1));
                } else {
                    relation = 1;
                }
                EventBus.getDefault().post(
                        new IdCountPair(guestUserId, 1, relation));
            }

            //更新好友表
            RelationshipEntity entity = new RelationshipEntity();
            entity.userId = guestUserId;
            entity.relation = relation;
            StrangerMsgHelper.addStranger(entity);
            //通知关系改变
            EventBus.getDefault().post(new UnreadEvent(true));
        } else {
            res = 0;
        }
        // Statistics receive the result even when it is null.
        UserCenterStatistics.onResult("42124", result);
        if (result != null && result.isSuccess()) {
            EventBus.getDefault().post(new ActionRecord(0, remoteUserId, relation,
                    from));
            // relation now holds the new state; it goes out as arg1, with from as arg2 and the
            // remote id as obj, for onRelationResult.
            mainHandler.obtainMessage(4, relation, from, remoteUserId).sendToTarget();
        } else {
            if (result != null) {
                // On failure relation still holds the value passed in, so showFollowError puts the
                // button back to it; a null result posts nothing and the button keeps its state.
                mainHandler.obtainMessage(3, result.getErrorCode(), relation).sendToTarget();
            }
        }

        // The listener runs on the thread that called this method, which is the worker thread when
        // reached through WorkerHandler, and it receives res rather than the relation.
        if (statusListener != null) {
            statusListener.onRelationChanged(res);
        }
        return result != null && result.isSuccess();
    }


    private DelegateFragment getFragment() {
        // Returns null when the reference was never set or has been collected.
        return fragmentRef != null && fragmentRef.get() != null ? fragmentRef.get() : null;
    }

    private void showToastRes(int res, int iconRes) {
        String toastStr = context.getString(res);
        showToastText(toastStr, iconRes);
    }

    private void showToastText(String toastStr, int iconRes) {
        CustomToast.showCustomIconToast(context, iconRes, toastStr, 0).show();
    }

    public interface RelationStatusListener {
        void onRelationChanged(int relation);
    }

    private void showFollowError(int errNo, int relation) {
        AbsFrameworkFragment fragment = getFragment();
        // Does nothing once the fragment is gone or no longer alive. relation is the state before
        // the failed attempt, so 1 or 3 means a removal failed and any other value means a follow
        // failed; the error code picks the toast text, and every case uses the same icon.
        if (fragment == null || !fragment.isAlive()) {
            return;
        }
        setRelationState(relation);
        //取消关注错误
        if (relation == 1 || relation == 3) {
            if (errNo == 20001) {
                showToastText("", R.drawable.doy);
            } else {
                showToastText("", R.drawable.doy);
            }
        }
        //关注错误
        else {
            switch (errNo) {
                case 31701:
                    showToastText("", R.drawable.doy);
                    break;
                case 31704:
                    showToastText("", R.drawable.doy);
                    break;
                //超过自己关注数限制
                case 31703:
                    showToastText("你关注的用户数已超过上限", R.drawable.doy);
                    break;
                //超过对方粉丝数限制
                case 31712:
                    showToastText("对方的粉丝数已超过上限", R.drawable.doy);
                    break;
                case 20001:
                    showToastText("", R.drawable.doy);
                    break;
                case 31702:
                    showToastText("", R.drawable.doy);
                    break;
                default:
                    showToastText("", R.drawable.doy);
                    break;
            }
        }
    }

    /**
     * 更新关注结果
     *
     * @param remoteUserId
     * @param relation
     */
    private void onRelationResult(long remoteUserId, int relation, int from) {
        DelegateFragment fragment = getFragment();
        // Skips all updates once the fragment is gone or no longer alive.
        if (fragment == null || !fragment.isAlive()) {
            return;
        }

        // The profile fragment receives the old relationState and the new relation, so this call
        // must stay before setRelationState overwrites the field.
        if (fragment instanceof NewestUserCenterMainFragment) {
            ((NewestUserCenterMainFragment) fragment).updateFollowCount(relationState, relation);
        }

        //更新关注按钮状态
        setRelationState(relation);

        // categoryId depends on the controller's sourceType field compared with 41; the local
        // sourceType below shadows that field and is read from the fragment's extra_jump_from
        // argument.
        String categoryId = this.sourceType == 41 ? "" : "";
        int sourceType = fragment.getArguments().getInt("extra_jump_from", 0);
        String source = "";
        // Case 1 keeps both values, case 2 replaces both, and any other value replaces only
        // source.
        switch (sourceType) {
            case 1:
                break;
            case 2:
                source = "";
                categoryId = "";
                break;
            default:
                source = "";
                break;
        }
        String toastStr = null;

        //关注成功
        if (relation == 1 || relation == 3) {
            toastStr = "";
        }
        //取消关注
        else {
            // Only removals are reported here; follows are reported at click time in onViewClick.
            StatisticsReporter.report(StatEventFactory.createUnfollowEvent(categoryId, fragment.getSourcePath() + source, "" +
                    remoteUserId));
            toastStr = "";
        }

        // A from value of 1 suppresses the toast; updateRelation always passes 0.
        if (from != 1) {
            showToastText(toastStr, R.drawable.dp0);
        }
    }

    /**
     * Runs follow requests on the looper given to init; the controller is held weakly, so a
     * message that arrives after it has been collected is dropped.
     */
    private static class WorkerHandler extends SafeHandler {
        private WeakReference<GuestHeadController> handlerRef;

        public WorkerHandler(Looper looper, GuestHeadController handlerRef) {
            super(looper);
            this.handlerRef = new WeakReference<>(handlerRef);
        }

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                //点击关注&收听
                case 1:
                    if (handlerRef != null && handlerRef.get() != null) {
                        // arg2 holds relationState from the click and obj the boxed user id.
                        handlerRef.get().updateRelation((long) msg.obj, msg.arg2);
                    }
                    break;
            }
        }
    }

    /**
     * Delivers results on the main looper: 4 for success, 3 for failure, and 5 for a toast with
     * its text in obj and its icon in arg1; like WorkerHandler, it drops messages once the
     * controller is collected.
     */
    private static class MainThreadHandler extends SafeHandler {
        private WeakReference<GuestHeadController> handlerRef;

        public MainThreadHandler(Looper looper, GuestHeadController handlerRef) {
            super(looper);
            this.handlerRef = new WeakReference<>(handlerRef);
        }

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                //更新用户关系后的结果
                case 4:
                    if (handlerRef != null && handlerRef.get() != null) {
                        handlerRef.get().onRelationResult((long) msg.obj, msg.arg1, msg.arg2);
                    }
                    break;
                case 3:
                    if (handlerRef != null && handlerRef.get() != null) {
                        handlerRef.get().showFollowError(msg.arg1, msg.arg2);
                    }
                    break;
                case 5:
                    if (handlerRef != null && handlerRef.get() != null) {
                        handlerRef.get().showToastText((String) msg.obj, msg.arg1);
                    }
                    break;
            }
        }
    }

    @Override
    public void onClick(View arg0) {
        // Any failure while collecting the click is swallowed, so it never stops onViewClick from
        // running.
        try {
            DataCollector.getInstance().collectClick(arg0);
        } catch (Throwable t) {
        }
        onViewClick(arg0);
    }
}
