/*
 * A bottom bar for a visitor's view of another user's profile, holding chat, follow and
 * singer-entry buttons, with a second "singer" layout that carries its own chat and follow
 * buttons. Clicks are routed by view id through handleClick, which checks login, network and
 * online mode, then either hands the click to an optional listener or acts itself. Follow,
 * unfollow and blacklist calls are posted to FollowActionHandler on the looper given to
 * newInstance, and their outcomes come back through FollowResultHandler on the main looper, which
 * updates both follow buttons and shows toasts. The bar shares followStatus, userId and popDialog
 * across these paths, and release clears the fragment reference, pending messages and open
 * dialogs.
 */
package com.zaltatro.common.userCenter;

import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zaltatro.android.common.utils.KGSystemUtil;
import com.zaltatro.common.R;
import com.zaltatro.common.base.AbsFrameworkFragment;
import com.zaltatro.common.base.FragmentLauncher;
import com.zaltatro.common.datacollect.DataCollector;
import com.zaltatro.common.dialog8.BaseFragmentDialog;
import com.zaltatro.common.dialog8.DialogClickListener;
import com.zaltatro.common.dialog8.DialogOption;
import com.zaltatro.common.dialog8.popdialogs.MessageDialog;
import com.zaltatro.common.environment.UserPrefs;
import com.zaltatro.common.msgcenter.badge.StrangerMsgHelper;
import com.zaltatro.common.msgcenter.badge.UnreadEvent;
import com.zaltatro.common.msgcenter.commonui.MsgChatDependInfo;
import com.zaltatro.common.apm.core.ApmManager;
import com.zaltatro.common.msgcenter.entity.RelationshipEntity;
import com.zaltatro.common.prefs.PreferenceManager2;
import com.zaltatro.common.service.message.TaskDispatcher;
import com.zaltatro.common.statistics.report.StatisticsReporter;
import com.zaltatro.common.statistics.trace.StatisticsKeys;
import com.zaltatro.framework.statistics.easytrace.task.EasyTraceTask;
import com.zaltatro.common.toast.CustomToast;
import com.zaltatro.common.userCenter.request.UserFollowManager;
import com.zaltatro.common.userCenter.request.UserRelationFetcher;
import com.zaltatro.common.userinfo.cache.BlackListProtocol;
import com.zaltatro.common.utils.DebugLog;
import com.zaltatro.common.utils.DisplayUtils;
import com.zaltatro.framework.common.utils.stacktrace.SafeHandler;

import de.greenrobot.event.EventBus;

import java.lang.ref.WeakReference;

/**
 * 访客页面底部按钮栏：私信、关注、主播入口
 */

public class GuestPageBottomBar extends RelativeLayout implements View.OnClickListener {

    private View chatLayout; // 私信
    private View followLayout; // 关注
    private View normalLayout; // 非主播Header
    private View singerLayout; // 主播Header
    private ImageView followIcon;
    private TextView followText;

    private ImageView singerFollowIcon;
    private TextView singerFollowText;

    // 对方用户id
    private long userId;
    private String nickName;
    private String iconUrl;
    private BaseFragmentDialog dialog;
    /**
     * toggleFollow produces 3 or 1 after a follow and 0 or 2 after an unfollow, so 0, 2 and any
     * other value all count as not followed.
     */
    private int followStatus; // 1已关注，3互相关注，其他为未关注
    private WeakReference<AbsFrameworkFragment> fragmentRef; // fragment的引用
    private MessageDialog popDialog;
    /**
     * Passed to the follow, relation and blacklist calls and to the chat info, and mapped through
     * convertSource for the report page.
     */
    private int fromSource;  // 本次访问的来源
    private FollowActionHandler actionHandler; //执行网络请求
    private FollowResultHandler resultHandler; //处理显示的逻辑
    private KanItemClickListener kanItemListener;
    private FollowClickListener followListener;
    private SingerClickListener singerListener;
    private InviteClickListener inviteListener;
    private MsgChatDependInfo dependInfo;

    /**
     * Only one of the two layouts is visible at a time; setFollowStatus writes to both, so
     * switching layouts never shows a stale follow label.
     */
    public void setSingerViewShow(boolean show) {
        normalLayout.setVisibility(show ? GONE : VISIBLE);
        singerLayout.setVisibility(show ? VISIBLE : GONE);
    }

    private boolean fromChatFragment = false;   //是否来自于ChatFragment

    /**
     * Value 1 sends the extra click and unfollow statistics, value 0 sends only the follow report,
     * and any other value, including the default -1, sends none of them.
     */
    private int biSource = -1; //BI统计来源参数，默认-1

    public void setIsFromChatFragment(boolean isFrom) {
        this.fromChatFragment = isFrom;
    }

    /**
     * The fragment must be non-null because its activity is the view's context; newInstance
     * guarantees this. Follow requests run on the given looper, while results always return on the
     * main looper.
     */
    private GuestPageBottomBar(long userId, int fromSource, AbsFrameworkFragment fragment, Looper looper) {
        super(fragment.getActivity());
        fragmentRef = new WeakReference<AbsFrameworkFragment>(fragment);
        this.userId = userId;
        this.fromSource = fromSource;
        actionHandler = new FollowActionHandler(looper, this);
        resultHandler = new FollowResultHandler(Looper.getMainLooper(), this);
        LayoutInflater.from(getContext()).inflate(R.layout.comm_guest_page_bottom_bar, this);


        normalLayout = findViewById(R.id.userinfo_guest_header_normal_layout);
        chatLayout = findViewById(R.id.kg_user_info_guest_main_header_chat_layout);
        followLayout = findViewById(R.id.kg_user_info_guest_main_header_follow_layout);

        // The normal and singer follow buttons reuse the same child ids, so each lookup is scoped
        // to its parent layout to get the right icon and text.
        followIcon = (ImageView) followLayout.findViewById(R.id.kg_user_info_guest_main_header_follow_icon);
        followText = (TextView) followLayout.findViewById(R.id.kg_user_info_guest_main_header_follow_txt);
        followText.setText("关注");

        singerLayout = findViewById(R.id.userinfo_guest_header_singer_layout);


        View singerFollowMainLayout = findViewById(R.id.kg_userinfo_guest_header_follow_layout_singer);


        View singerChatMainLayout = findViewById(R.id.kg_userinfo_guest_header_chat_layout_singer);
        View followDetailLayout = findViewById(R.id.kg_userinfo_guest_header_singer_layout);

        singerFollowIcon = (ImageView) singerFollowMainLayout.findViewById(R.id.kg_user_info_guest_main_header_follow_icon);
        singerFollowText = (TextView) singerFollowMainLayout.findViewById(R.id.kg_user_info_guest_main_header_follow_txt);
        singerFollowText.setText("关注");

        // All five targets share this listener; the normal and singer chat ids take one branch of
        // handleClick and the two follow ids another.
        chatLayout.setOnClickListener(this);
        followLayout.setOnClickListener(this);
        singerFollowMainLayout.setOnClickListener(this);
        singerChatMainLayout.setOnClickListener(this);
        followDetailLayout.setOnClickListener(this);
    }

    public void setInviteClickListener(InviteClickListener inviteClickListener) {
        this.inviteListener = inviteClickListener;
    }


    public void setKanItemClickListener(KanItemClickListener kanItemClickListener) {
        this.kanItemListener = kanItemClickListener;
    }

    public void setFollowClickListener(FollowClickListener listener) {
        this.followListener = listener;
    }

    public void setSingerClickListener(SingerClickListener listener) {
        this.singerListener = listener;
    }


    public void setmUserid(long userid) {
        this.userId = userid;
    }

    public void setmBISource(int source) {
        this.biSource = source;
    }

    public String getmNickName() {
        return nickName;
    }

    public void setmNickName(String nickName) {
        this.nickName = nickName;
    }

    public String getmIconUrl() {
        return iconUrl;
    }

    public void setmIconUrl(String iconUrl) {
        this.iconUrl = iconUrl;
    }

    /**
     * 设置关注状态
     */
    public void setFollowStatus(final int status) {
        this.followStatus = status;
        // Updates both the normal and the singer button so they stay in sync whichever layout is
        // shown.
        updateFollowView(status, followText, followIcon);
        updateFollowView(status, singerFollowText, singerFollowIcon);
    }

    public int getFollowStatus() {
        return followStatus;
    }

    /**
     * Status 1 shows the followed state, 3 the mutual state, and every other value, such as 0 or
     * 2, shows the plain follow prompt.
     */
    private void updateFollowView(int status, TextView text, ImageView icon) {
        if (status == 1) {
            // 已关注
            text.setText("已关注");
            icon.setImageResource(R.drawable.kg_ic_followed);
        } else if (status == 3) {
            // 互相关注
            text.setText("互相关注");
            icon.setImageResource(R.drawable.kg_ic_follow_each);
        } else {
            text.setText("关注");
            icon.setImageResource(R.drawable.kg_ic_follow_add);
        }
    }


    public void release() {
        // With the reference cleared, getFragment returns null, so any result that still arrives
        // is dropped by the fragment checks in the result handlers.
        fragmentRef = null;
        // Removing pending messages from both handlers stops a queued follow or blacklist request
        // from starting after the page is gone.
        resultHandler.removeCallbacksAndMessages(null);
        actionHandler.removeCallbacksAndMessages(null);
        if (popDialog != null && popDialog.isShowing()) {
            popDialog.dismiss();
        }
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
    }


    /**
     * 处理底部各按钮的点击
     */
    public void handleClick(View view) {
        // Each branch checks its preconditions first and returns early, so a listener or the
        // built-in action runs only once login, network and online mode allow it.
        int viewId = view.getId();
        if (viewId == R.id.kg_user_info_guest_main_header_chat_layout || viewId == R.id.kg_userinfo_guest_header_chat_layout_singer) {//私信
            // 未登录， 登录
            if (!UserPrefs.isLoggedIn()) {
                if (popDialog != null && popDialog.isShowing()) {
                    popDialog.dismiss();
                }
                KGSystemUtil.startLoginFragment(getContext(), false, "私聊");
                return;
            }

            if (biSource == 1) {
                TaskDispatcher.submit(new EasyTraceTask(getContext(), StatisticsKeys.CHAT_CLICK));
            }

            // A set KanItemClickListener takes over the chat action entirely (type 1); the
            // chat-fragment return, the depend info and openChat are then skipped.
            if (kanItemListener != null) {
                kanItemListener.onKanItemClick(1);
                return;
            }

            // When this bar is shown from a chat screen, finishing that fragment and posting the
            // user id returns to the existing chat instead of opening a new one.
            if (fromChatFragment && this.fragmentRef != null && this.fragmentRef.get() != null) {    //如果来自于ChatFragment， 需要finish
                fragmentRef.get().finish();
                EventBus.getDefault().post(new UserIdWrapper(userId));   //需要返回给对方的id
                return;
            }

            // Info set through setDependInfo is used as given; otherwise openChat builds new info
            // from userId, fromSource and the stored nickname and icon.
            if (this.dependInfo != null) {
                openChatWithInfo(this.dependInfo);
            } else {
                openChat(userId, fromSource);
            }

        } else if (viewId == R.id.kg_user_info_guest_main_header_follow_layout || viewId == R.id.kg_userinfo_guest_header_follow_layout_singer) {//关注
            if (!UserPrefs.isLoggedIn()) {
                if (popDialog != null && popDialog.isShowing()) {
                    popDialog.dismiss();
                }
                KGSystemUtil.startLoginFragment(getContext(), false, "关注");
                return;
            }

            // Network is checked before online mode, so with no network the user sees the
            // no-network toast and not the offline tip.
            if (!DisplayUtils.isNetworkAvailable(getContext())) {
                showToastResource(R.string.kg_no_network, -1);
                return;
            }

            if (!UserPrefs.isOnlineMode()) {
                DisplayUtils.showOfflineModeTip(getContext());
                return;
            }

            if (kanItemListener != null) {
                kanItemListener.onKanItemClick(2);
                return;
            }

            // The follow listener may consume the click by returning true; a false return falls
            // through to the built-in follow or unfollow.
            if (followListener != null && followListener.onFollowClick(view)) {
                return;
            }

            // Unfollowing needs confirmation through a dialog, while following is sent at once.
            if (followStatus == 3 || followStatus == 1) {// 已经关注了
                showUnfollowDialog();
            } else {
                if (biSource == 1) {
                    TaskDispatcher.submit(new EasyTraceTask(getContext(), StatisticsKeys.FOLLOW_CLICK));

                    EasyTraceTask event = new EasyTraceTask(getContext(), StatisticsKeys.FOLLOW_USER);
                    event.setSvar1("全网");
                    StatisticsReporter.report(event);
                } else if (biSource == 0) {
                    EasyTraceTask event = new EasyTraceTask(getContext(), StatisticsKeys.FOLLOW_USER);
                    event.setSvar1("全网");
                    StatisticsReporter.report(event);

                }
                startFollowApm();
                // The message carries the status at click time in arg2 and the boxed userId in
                // obj; toggleFollow uses arg2 to decide between follow and unfollow.
                actionHandler.obtainMessage(FollowActionHandler.MSG_FOLLOW, 0, followStatus, userId).sendToTarget();
            }

        } else if (viewId == R.id.kg_userinfo_guest_header_singer_layout) {

            if (!DisplayUtils.isNetworkAvailable(getContext())) {
                showToastResource(R.string.kg_no_network, -1);
                return;
            }

            if (!UserPrefs.isOnlineMode()) {
                DisplayUtils.showOfflineModeTip(getContext());
                return;
            }
            // 进入主播详情页

            if (singerListener != null) {
                singerListener.onSingerClick();
                // The source label depends on biSource, and values other than 0 or 1 leave it
                // empty.
                String source = "";
                if (biSource == 1) {
                    source = "个人客态中心/听";
                } else if (biSource == 0) {
                    source = "个人客态中心";
                }
                TaskDispatcher.submit(new EasyTraceTask(getContext(), StatisticsKeys.SINGER_ENTRY_CLICK).setSource(source));
            }
        }
    }


    private void showUnfollowDialog() {
        // Dismissing any open dialog first keeps popDialog pointing at the only one shown, so
        // release can close it.
        if (popDialog != null && popDialog.isShowing()) {
            popDialog.dismiss();
        }

        popDialog = new MessageDialog(getContext());
        popDialog.setTitleVisible(false);
        popDialog.setMessage("确定对ta取消关注？");
        popDialog.setOnDialogClickListener(new DialogClickListener() {

            @Override
            public void onPositiveClick() {
                // Sends the same message as a direct follow; because followStatus is still 1 or 3
                // here, toggleFollow takes its unfollow branch.
                startFollowApm();
                actionHandler.obtainMessage(FollowActionHandler.MSG_FOLLOW, 0, followStatus, userId).sendToTarget();
            }

            @Override
            public void onOptionClick(DialogOption dialogOption) {

            }

            @Override
            public void onNegativeClick() {

            }
        });

        popDialog.show();
    }

    /** The APM session that times a follow or unfollow, from the click to the server's answer. */
    private static final String FOLLOW_APM_KEY = "42124";

    private static void startFollowApm() {
        ApmManager.getInstance().start(FOLLOW_APM_KEY);
    }

    /** Ends the follow session: state 1 on success, else 0 with the error code (te) when known. */
    private static void endFollowApm(FollowResult2 result) {
        boolean success = result != null && result.isSuccess();
        ApmManager.getInstance().addParam(FOLLOW_APM_KEY, "state", success ? "1" : "0");
        if (!success && result != null) {
            ApmManager.getInstance().addParam(FOLLOW_APM_KEY, "te", String.valueOf(result.getErrorCode()));
        }
        ApmManager.getInstance().end(FOLLOW_APM_KEY);
    }

    // 关注或取消关注
    private void toggleFollow(long userId, int followStatus) {
        // 回调给主播监听器的结果：0失败，1取消关注成功，2关注成功
        int state = 2;
        FollowResult2 result;
        // Runs on the action handler's looper, so the calls below may block without stalling the
        // UI; every view change is sent to resultHandler instead of being made here.
        if (followStatus != 1 && followStatus != 3) {
            // 关注
            UserFollowManager manager = new UserFollowManager();
            result = manager.follow(fromSource, userId);
            if (result != null && result.isSuccess()) {
                // Example: a follow where the server reports relation type 1 becomes 3 (mutual);
                // any other relation type becomes 1.
                followStatus = result.getRelationType() == 1 ? 3 : 1;
                EventBus.getDefault().post(new IdCountPair(this.userId, 2, followStatus));
                //后台改变状态event
                RelationshipEntity addStrangeRe = new RelationshipEntity();
                addStrangeRe.userId = this.userId;
                addStrangeRe.relation = followStatus;
                StrangerMsgHelper.addStranger(addStrangeRe);
                EventBus.getDefault().post(new UnreadEvent(true));
            } else {
                state = 0;
            }
        } else {
            // 取消关注
            UserRelationFetcher rFetcher = new UserRelationFetcher();
            result = rFetcher.fetchUserRelation(fromSource, userId);
            if (result != null && result.isSuccess()) {
                if (this.biSource == 1) {
                    TaskDispatcher.submit(new EasyTraceTask(getContext(), StatisticsKeys.UNFOLLOW_SUCCESS));
                }
                // Example: unfollowing from 1 gives 0, and unfollowing from 3 gives 2, leaving
                // only the other user's follow in place.
                followStatus = followStatus == 1 ? 0 : 2;
                EventBus.getDefault().post(new IdCountPair(this.userId, 1, followStatus));
                //后台改变状态event
                RelationshipEntity addStrangeRe = new RelationshipEntity();
                addStrangeRe.userId = this.userId;
                addStrangeRe.relation = followStatus;
                StrangerMsgHelper.addStranger(addStrangeRe);
                EventBus.getDefault().post(new UnreadEvent(true));
                state = 1;
            } else {
                state = 0;
            }
        }
        // The APM session is closed on every path, including a null result, which ends with state
        // 0 and no error code.
        endFollowApm(result);
        if (result != null && result.isSuccess()) {
            // On success the new status goes to the result handler as MSG_UNFOLLOW, which handles
            // both follow and unfollow successes.
            EventBus.getDefault().post(new FollowStatusEvent(0, userId, followStatus));
            resultHandler.obtainMessage(FollowResultHandler.MSG_UNFOLLOW, 0, followStatus, userId).sendToTarget();
        } else if (result != null) {
            // On failure the unchanged pre-click status is sent back, which lets
            // handleFollowResult tell a failed follow from a failed unfollow; a null result sends
            // no UI message at all.
            resultHandler.obtainMessage(FollowResultHandler.MSG_FOLLOW, result.getErrorCode(), followStatus).sendToTarget();
        }

        // This callback runs on the action handler's thread, not the main thread; state is 2 after
        // a follow, 1 after an unfollow and 0 on failure.
        if (singerListener != null) {
            singerListener.onFollowStateChanged(state);
        }
    }

    /**
     * 进入聊天页面
     */
    private void openChat(long uid, int fromSource) {
        Bundle data = new Bundle();
        // The two type values are copied only when the host fragment has that simple class name; a
        // missing key reads as 0 from the Bundle.
        Fragment fragment = getFragment();
        if (fragment != null && fragment.getClass().getSimpleName().equals("NewestUserCenterMainFragment")) {
            final Bundle bundle = fragment.getArguments();
            if (bundle != null) {
                data.putInt("key_svip_type", bundle.getInt("key_svip_type"));
                data.putInt("key_smp_type", bundle.getInt("key_smp_type"));
            }
        }
        MsgChatDependInfo dependInfo = new MsgChatDependInfo(PreferenceManager2.getInstance().getAvatarPath(), uid, fromSource);

        dependInfo.targetAvatarUrl = this.getmIconUrl();
        dependInfo.targetNickName = this.getmNickName();

        data.putSerializable("chat_depend_info", dependInfo);
        try {
            // The chat fragment class is looked up by name at runtime, and a missing class is only
            // logged, so the click then does nothing.
            FragmentLauncher.startFragment(Class.forName("com.zaltatro.android.app.msgchat.ChatFragment"), data);
        } catch (ClassNotFoundException e) {
            DebugLog.e(e);
        }
    }


    /**
     * 使用已有的依赖信息进入聊天页面
     */
    private void openChatWithInfo(MsgChatDependInfo dependInfo) {
        Bundle data = new Bundle();
        // Uses the dependInfo field, which is the same object handleClick passes in as the
        // argument.
        data.putSerializable("chat_depend_info", this.dependInfo);
        try {
            FragmentLauncher.startFragment(Class.forName("com.zaltatro.android.app.msgchat.ChatFragment"), data);
        } catch (Exception e) {
            DebugLog.e(e);
        }
    }

    /**
     * 举报的activity
     */
    public void openReportPage() {

        // 举报
        if (biSource == 1) {
            TaskDispatcher.submit(new EasyTraceTask(getContext(), StatisticsKeys.REPORT_CLICK));
        }
        //ReportDetailActivity
        if (fragmentRef != null && fragmentRef.get() != null) {
            // Any failure to build or start the report activity is swallowed, so the click has no
            // visible effect in that case.
            try {
                Intent intent = new Intent();
                intent.setClassName(fragmentRef.get().getActivity(), "com.zaltatro.android.app.msgchat.ReportDetailActivity");

                intent.putExtra("guest_user_id", userId);
                intent.putExtra("user_relation", followStatus);
                intent.putExtra("userFrom", convertSource(fromSource));
                fragmentRef.get().startActivity(intent);
            } catch (Exception e) {/*ignore*/}
        }
    }


    /**
     * 在主线程显示关注操作的结果
     */
    private static class FollowResultHandler extends SafeHandler {
        private WeakReference<GuestPageBottomBar> barRef;

        /**
         * The bar is held weakly so queued messages do not keep a released view alive; each case
         * checks the reference before use.
         */
        public FollowResultHandler(Looper looper, GuestPageBottomBar bar) {
            super(looper);
            barRef = new WeakReference<GuestPageBottomBar>(bar);
        }

        @Override
        public void handleMessage(Message msg) {
            // arg2 is always the follow status; for MSG_TOAST, arg1 is the icon resource and obj
            // the text.
            switch (msg.what) {
                case MSG_UNFOLLOW: //关注或取消关注成功   long userId, int newFollowStatus
                    if (barRef != null && barRef.get() != null) {
                        barRef.get().handleUnfollowResult((Long) msg.obj, msg.arg2);
                    }
                    break;
                case MSG_FOLLOW: // 关注或取消关注失败
                    if (barRef != null && barRef.get() != null) {
                        barRef.get().handleFollowResult(msg.arg1, msg.arg2);
                    }

                    break;
                case MSG_TOAST: // 显示toast
                    if (barRef != null && barRef.get() != null) {
                        barRef.get().showToast((String) msg.obj, msg.arg1);
                    }
            }
        }

        private static final int MSG_UNFOLLOW = 4;
        private static final int MSG_FOLLOW = 3;
        private static final int MSG_TOAST = 5;
    }

    /**
     * 进行网络请求的handler
     */
    private static class FollowActionHandler extends SafeHandler {
        private WeakReference<GuestPageBottomBar> barRef;

        public FollowActionHandler(Looper looper, GuestPageBottomBar bar) {
            super(looper);
            barRef = new WeakReference<GuestPageBottomBar>(bar);
        }

        @Override
        public void handleMessage(Message msg) {
            // Runs on the looper passed to the constructor; every case looks up the bar through a
            // weak reference and skips the message once the bar has been collected.
            switch (msg.what) {
                case MSG_BLACKLIST_ADD: // 加入黑名单
                    if (barRef != null && barRef.get() != null) {
                        barRef.get().addToBlacklist();
                    }
                    break;
                case MSG_FOLLOW: // 关注
                    if (barRef != null && barRef.get() != null) {
                        // msg.obj is the boxed userId, and arg2 is the status captured when the
                        // click happened.
                        barRef.get().toggleFollow((Long) msg.obj, msg.arg2);
                    }
                default:
                    break;
            }
        }

        private static final int MSG_FOLLOW = 1;
        private static final int MSG_BLACKLIST_ADD = 2;
    }


    /**
     * 关注或取消关注失败后的提示
     */
    private void handleFollowResult(int errorCode, int newFollowStatus) {
        // A dead or released host fragment drops the result without any view or toast change.
        AbsFrameworkFragment fragment = getFragment();
        if (fragment == null || !fragment.isAlive()) return;

        // The restored pre-click status resets both buttons; a still-followed status (1 or 3)
        // means the failed action was an unfollow.
        setFollowStatus(newFollowStatus);
        if (newFollowStatus == 1
                || newFollowStatus == 3) {
            if (errorCode == 20001) {
                showToast("网络繁忙, 请重试", R.drawable.common_toast_fail);
            } else {
                showToast("取消关注失败", R.drawable.common_toast_fail);
            }
        } else {
            // Each known follow error code gets its own message, and any other code gets the
            // generic follow-failed toast.
            if (errorCode == 31701) {
                showToast("由于对方设置，你无法对ta进行关注", R.drawable.common_toast_fail);
            } else if (errorCode == 31704) {
                showToast("你已经拉黑ta了，无法再关注", R.drawable.common_toast_fail);
            } else if (errorCode == 31703) {
                showToast("你关注的用户数已超过上限", R.drawable.common_toast_fail);
            } else if (errorCode == 31712) {
                showToast("对方的粉丝数已超过上限", R.drawable.common_toast_fail);
            } else if (errorCode == 20001) {
                showToast("网络繁忙, 请重试", R.drawable.common_toast_fail);
            } else {
                showToast("关注失败", R.drawable.common_toast_fail);
            }
        }
    }

    private void handleUnfollowResult(long targetUser, int newFollowStatus) {
        AbsFrameworkFragment fragment = getFragment();
        if (fragment == null || !fragment.isAlive()) return;

        // The status arriving here is the new one, so 1 or 3 means a follow succeeded and anything
        // else means an unfollow succeeded.
        setFollowStatus(newFollowStatus);
        if (newFollowStatus == 1
                || newFollowStatus == 3) {
            showToast("关注成功", R.drawable.common_toast_succeed);
        } else {
            showToast("已取消关注", R.drawable.common_toast_succeed);
        }
    }

    /**
     * 将对方加入黑名单
     */
    private void addToBlacklist() {
        // Runs on the action handler's looper; the toasts go through postToast so they are shown
        // on the main looper.
        BlackListProtocol.BlackListOpResult result = BlackListProtocol.updateBlackList(this.userId + "", fromSource,
                1, 0, "", 0);
        // Status 1 means success; otherwise the error code picks the message, and unknown codes
        // fall to the generic failure toast.
        if (result.status == 1) {
            EventBus.getDefault().post(new UserCount(userId, followStatus));
            postToast("成功加黑名单", R.drawable.common_toast_succeed);
        } else if (result.errorCode == 31704) {
            postToast("已经拉黑", R.drawable.common_toast_fail);
        } else if (result.errorCode == 20001 ||
                result.errorCode == 10403) {
            postToast("网络繁忙, 请重试", R.drawable.common_toast_fail);
        } else {
            postToast("加入黑名单失败", R.drawable.common_toast_fail);
        }
    }

    /**
     * 显示黑名单对话框
     */
    public void showBlacklistDialog() {
        // Checked before the dialog opens and again on confirm, because connectivity or online
        // mode can change while the dialog is open.
        if (!DisplayUtils.isNetworkAvailable(getContext())) {
            showToastResource(R.string.no_network, -1);
            return;
        }

        if (!UserPrefs.isOnlineMode()) {
            DisplayUtils.showOfflineModeTip(getContext());
            return;
        }

        if (popDialog != null && popDialog.isShowing()) {
            popDialog.dismiss();
        }

        popDialog = new MessageDialog(getContext());
        popDialog.setMessage("拉黑后，你将不再收到对方的消息，可在“设置-消息设置-黑名单”中解除。");
        popDialog.setTitle("加入黑名单");
        popDialog.setOnDialogClickListener(new DialogClickListener() {

            @Override
            public void onPositiveClick() {
                if (biSource == 1) {
                    TaskDispatcher.submit(new EasyTraceTask(getContext(), StatisticsKeys.BLACKLIST_CONFIRM));
                }
                if (!DisplayUtils.isNetworkAvailable(getContext())) {
                    showToastResource(R.string.kg_no_network, -1);
                    return;
                }

                if (!UserPrefs.isOnlineMode()) {
                    DisplayUtils.showOfflineModeTip(getContext());
                } else {
                    // The blacklist call is queued on the action handler; the dialog is dismissed
                    // whether it was queued or the offline tip was shown.
                    actionHandler.sendEmptyMessage(FollowActionHandler.MSG_BLACKLIST_ADD);
                }
                popDialog.dismiss();
            }

            @Override
            public void onOptionClick(DialogOption dialogOption) {

            }

            @Override
            public void onNegativeClick() {
                popDialog.dismiss();
            }
        });
        popDialog.show();
    }


    private void postToast(String msg, int resId) {
        // Called from the action thread; the icon resource rides in arg1 and the text in obj, and
        // FollowResultHandler shows the toast on the main looper.
        resultHandler.obtainMessage(FollowResultHandler.MSG_TOAST, resId, 0, msg).sendToTarget();
    }

    private void showToastResource(int msg, int resId) {
        showToast(getContext().getString(msg), resId);
    }

    private void showToast(String msg, int resId) {
        CustomToast.showCustomIconToast(getContext(), resId, msg, 0).show();
    }

    public void setDependInfo(MsgChatDependInfo dependInfo) {
        this.dependInfo = dependInfo;
    }

    /**
     * 获取Fragment对象
     */
    private AbsFrameworkFragment getFragment() {
        // Returns null both after release and once the weakly held fragment has been collected.
        return fragmentRef != null && fragmentRef.get() != null
                ? fragmentRef.get() : null;

    }

    // 将访问来源转换为举报页使用的来源值
    private int convertSource(int fromSource) {
        // Values 0 through 4 pass through unchanged; any other value, such as -1 or 7, becomes 5.
        switch (fromSource) {
            case 0:
                return 0;
            case 1:
                return 1;
            case 2:
                return 2;
            case 3:
                return 3;
            case 4:
                return 4;
            default:
                return 5;
        }
    }

    /**
     * Returns null when the fragment is null, because the constructor needs its activity as the
     * view's context.
     */
    public static GuestPageBottomBar newInstance(long userId, int fromSource, AbsFrameworkFragment fragment, Looper uiLooper) {
        if (fragment != null) {
            return new GuestPageBottomBar(userId, fromSource, fragment, uiLooper);
        }
        return null;
    }

    public void setShowKsong(boolean isShow) {
    }

    @Override
    public void onClick(View view) {
        // Failures in click collection are swallowed so the click is still handled.
        try {
            DataCollector.getInstance().collectClick(view);
        } catch (Throwable e) {
        }
        handleClick(view);
    }

    /**
     * 私信、关注按钮的点击回调，参数1为私信，2为关注
     */
    public interface KanItemClickListener {

        /**
         * Type 1 is a chat click and 2 a follow click; both are reported only after the login
         * check, and follow only after the network and online checks.
         */
        public void onKanItemClick(int type);
    }

    public interface FollowClickListener {

        /**
         * Return true to consume the follow click; false lets the bar follow or ask to unfollow
         * itself.
         */
        public boolean onFollowClick(View view);
    }

    public interface SingerClickListener {

        /**
         * Called after the network and online checks pass, and followed by a singer-entry
         * statistics event.
         */
        public void onSingerClick();

        //0 失败，1 取消关注成功，2 关注成功
        public void onFollowStateChanged(int status);
    }

    public interface InviteClickListener {
    }
}
