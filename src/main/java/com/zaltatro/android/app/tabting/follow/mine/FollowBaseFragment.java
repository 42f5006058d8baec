/*
 * Runs the shared behaviour of the follow-list screens. A tap on a user row opens a choice menu
 * for remark naming, private chat and follow or unfollow. A follow or unfollow request travels as
 * a message to a handler on the work looper, which calls the network, broadcasts the new relation
 * over EventBus, and passes success or failure to a main-looper handler that dismisses the
 * progress dialog and shows a toast. The handlers exist only between onViewCreated and
 * onDestroyView, so follow calls belong in that window. Keyword highlighting for search results
 * and a remark cache reapplied to reloaded lists are also here.
 */
package com.zaltatro.android.app.tabting.follow.mine;

import android.os.Bundle;
import android.os.Looper;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.AdapterView;

import com.zaltatro.android.common.delegate.DelegateFragment;
import com.zaltatro.android.friend.FriendActionState;
import com.zaltatro.android.friend.InstructionData;
import com.zaltatro.android.friend.FriendRemarkHelper;
import com.zaltatro.android.mymusic.localmusic.LocalMusicHelper;
import com.zaltatro.android.netmusic.musicstore.MusicStoreUtils;
import com.zaltatro.android.remix.R;
import com.zaltatro.android.userCenter.UserInfoUtils;
import com.zaltatro.common.instruction.Instruction;
import com.zaltatro.common.instruction.InstructionHandler;
import com.zaltatro.common.app.KGCommonApplication;
import com.zaltatro.common.base.AbsFrameworkFragment;
import com.zaltatro.common.base.FragmentLauncher;
import com.zaltatro.common.datacollect.DataCollector;
import com.zaltatro.common.dialog8.choice.ChoiceDialog;
import com.zaltatro.common.dialog8.popdialogs.MessageDialog;
import com.zaltatro.common.msgcenter.badge.StrangerMsgHelper;
import com.zaltatro.common.msgcenter.badge.UnreadEvent;
import com.zaltatro.common.msgcenter.commonui.MsgChatDependInfo;
import com.zaltatro.common.msgcenter.entity.RelationshipEntity;
import com.zaltatro.common.prefs.PreferenceManager2;
import com.zaltatro.common.skinpro.color.SkinColorType;
import com.zaltatro.common.skinpro.manager.SkinManager2;
import com.zaltatro.common.statistics.trace.task.StatisticsEvent;
import com.zaltatro.common.statistics.report.StatisticsReporter;
import com.zaltatro.common.toast.CustomToast;
import com.zaltatro.common.userCenter.ActionRecord;
import com.zaltatro.common.userCenter.DisplayUserEntity;
import com.zaltatro.common.userCenter.DynamicItem;
import com.zaltatro.common.userCenter.FollowResult2;
import com.zaltatro.common.userCenter.FriendListResult;
import com.zaltatro.common.userCenter.IdCountPair;
import com.zaltatro.common.userCenter.RoomUser;
import com.zaltatro.common.userCenter.UserCenterStatistics;
import com.zaltatro.common.userCenter.request.UserFollowManager;
import com.zaltatro.common.userCenter.request.UserRelationFetcher;
import com.zaltatro.common.utils.DebugLog;
import com.zaltatro.common.utils.SongNameSplitter;
import com.zaltatro.fanxing.livehall.bean.MobileFollowRoomIdEvent;
import com.zaltatro.framework.common.utils.stacktrace.SafeHandler;
import com.zaltatro.framework.service.util.BackgroundServiceUtil;
import com.zaltatro.framework.statistics.easytrace.EasyTraceEvent;
import com.zaltatro.framework.statistics.easytrace.EasyTraceKeys;
import com.zaltatro.framework.statistics.easytrace.task.EasyTraceTask;
import com.zaltatro.common.utils.CollectionUtils;

import de.greenrobot.event.EventBus;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/**
 * Subclasses must supply getFollowType and onFollowStateChanged, and may override
 * needsInstructionHandler, onInstructionResult, onCardClicked and onViewClicked, whose bodies here
 * are empty or return false.
 */
public abstract class FollowBaseFragment extends DelegateFragment {
    protected boolean pending = false;
    protected final String remarkLabel = "设置备注名";
    protected final String chatLabel = "私信聊天";
    protected final String followLabel = "关注";
    protected final String unfollowLabel = "取消关注";
    /**
     * Bound to the main looper; it receives result messages 2 (failure) and 3 (success) from
     * doFollowOperation. It is nulled in onDestroyView, which is how the worker knows the view is
     * gone.
     */
    private FollowResultHandler resultHandler;
    /**
     * Bound to the looper from getWorkLooper; it runs doFollowOperation off the main thread.
     * onDestroyView quits that looper.
     */
    private FollowOperationHandler operationHandler;
    /**
     * Stays null unless needsInstructionHandler returns true when the view is created.
     */
    private FollowInstructionHandler instructionHandler;
    private MessageDialog popDialog;
    /**
     * When 0, every click through clickListener also sends a FOLLOW_MENU_CLICK trace.
     */
    public int source;
    /**
     * When set, it takes over startFragment and waitForFragmentFirstStart from the superclass.
     */
    protected FragmentNavigator navigator;
    /**
     * Keyed by the user id as a decimal string. Entries are only added, by cacheRemarks, and
     * nothing here removes them.
     */
    private HashMap<String, FollowRemarkInfo> remarkCache = new HashMap();
    protected int followType;
    /**
     * Routes a click by the type of the view's tag: a RoomUser opens the follow menu with that
     * user's fields, and a DynamicItem goes to onCardClicked. Any other tag, or none, does nothing
     * but the optional trace.
     */
    public View.OnClickListener clickListener = new View.OnClickListener() {
        public void onViewClicked(View v) {
            if (v != null && v.getTag() != null && v.getTag() instanceof RoomUser) {
                RoomUser user = (RoomUser) v.getTag();
                FollowBaseFragment.this.showFollowMenu(v, user.getDefaultTitle(), user.getFollowStatus(), user.getUserIdNum(), user.getLevel(), user.getAvatarUrl(), user.getBrief());
            } else if (v != null && v.getTag() != null && v.getTag() instanceof DynamicItem) {
                DynamicItem item = (DynamicItem) v.getTag();
                FollowBaseFragment.this.onCardClicked(v, item);
            }

            // Runs after either branch and also when no tag matched, so with source 0 each click
            // is traced once.
            if (FollowBaseFragment.this.source == 0) {
                StatisticsReporter.report(new EasyTraceTask(EasyTraceKeys.FOLLOW_MENU_CLICK));
            }
        }

        public void onClick(View v) {
            // Click collection runs first and any Throwable from it is swallowed, so a collector
            // failure can never block the click handling below.
            try {
                DataCollector.getInstance().collectClick(v);
            } catch (Throwable var3) {
            }

            this.onViewClicked(v);
        }
    };

    /**
     * This runs before subclass field initializers, so a subclass's getFollowType must not read
     * its own instance fields; it should return a constant.
     */
    public FollowBaseFragment() {
        this.followType = this.getFollowType();
    }

    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Exceptions from registration are swallowed, so the fragment still works without events
        // if registration fails.
        try {
            EventBus.getDefault().register(this);
        } catch (Exception var3) {
        }

        // The result handler is created on the main looper so that toasts and dialog calls from
        // showFollowError and handleFollowResult run on the UI thread.
        this.operationHandler = new FollowOperationHandler(this.getWorkLooper(), this);
        this.resultHandler = new FollowResultHandler(Looper.getMainLooper(), this);
        if (this.needsInstructionHandler()) {
            this.instructionHandler = new FollowInstructionHandler("FollowBaseFragment", this);
        }

    }

    protected boolean needsInstructionHandler() {
        return false;
    }

    /**
     * Only valid when needsInstructionHandler returned true, since otherwise instructionHandler is
     * null. Removing any queued type-1 instruction first means that only the newest one is pending
     * at a time.
     */
    protected void sendInstruction(InstructionData instruction) {
        this.instructionHandler.removeInstructions(1);
        this.instructionHandler.obtainInstruction(1, instruction).send();
    }

    protected void onInstructionResult(InstructionData instruction) {
    }

    public void onDestroyView() {
        super.onDestroyView();
        // Nulling resultHandler signals doFollowOperation, which may still be running on the
        // worker, to skip the UI messages and the onFollowStateChanged callback.
        if (this.resultHandler != null) {
            this.resultHandler.removeCallbacksAndMessages((Object) null);
            this.resultHandler = null;
        }

        if (this.operationHandler != null) {
            this.operationHandler.removeCallbacksAndMessages((Object) null);
            // The work looper belongs to this fragment, so it is quit here. After this, the null
            // operationHandler means followUser and unfollowUser must not be called until the view
            // is created again.
            if (this.operationHandler.getLooper() != null) {
                this.operationHandler.getLooper().quit();
            }

            this.operationHandler = null;
        }

        if (this.instructionHandler != null) {
            // The instruction handler is cleared but kept, so a later sendInstruction still finds
            // it.
            this.instructionHandler.removeCallbacksAndInstructions((Object) null);
        }

        try {
            EventBus.getDefault().unregister(this);
        } catch (Exception var2) {
        }

        if (this.popDialog != null && this.popDialog.isShowing()) {
            this.popDialog.dismiss();
        }

    }

    /**
     * A host that supplied a navigator decides how child fragments open. Without one, the
     * superclass behaviour applies.
     */
    public void startFragment(Class fragment, Bundle bundle) {
        if (this.navigator != null) {
            this.navigator.onStartFragment(fragment, bundle);
        } else {
            super.startFragment(fragment, bundle);
        }

    }

    public void waitForFragmentFirstStart() {
        if (this.navigator != null) {
            this.navigator.onFirstStart();
        } else {
            super.waitForFragmentFirstStart();
        }

    }

    public void onFragmentReady() {
    }

    public abstract void onFollowStateChanged(boolean var1, long var2);

    protected void followUser(FriendActionState state) {
        // The click statistic is sent before the network check, so it counts taps even when
        // offline.
        StatisticsEvent reportEvent = new StatisticsEvent(this.getContext(), EasyTraceEvent.FOLLOW_USER_CLICK);
        reportEvent.setSvar1("全网");
        StatisticsReporter.reportEvent(reportEvent);
        if (MusicStoreUtils.checkNetwork(this.getContext())) {
            this.showProgressDialog();
            // The handler passes the retry count to doFollowOperation as its state argument. A
            // value of 2 is neither 1 nor 3, which forces the follow branch.
            state.setRetryCount(2);
            UserCenterStatistics.report("42124");
            // Message 1 is the only code FollowOperationHandler acts on.
            this.operationHandler.obtainMessage(1, state).sendToTarget();
        }
    }

    /**
     * Only the result code, which becomes followTag, is reset to 0 here. The caller's retry count
     * still selects the branch: 1 or 3 runs the relation request, and any other value would run a
     * follow.
     */
    protected void unfollowUser(FriendActionState state) {
        if (MusicStoreUtils.checkNetwork(this.getContext())) {
            this.showProgressDialog();
            state.setResultCode(0);
            UserCenterStatistics.report("42124");
            this.operationHandler.obtainMessage(1, state).sendToTarget();
        }
    }

    /**
     * Runs on the main looper from message 3, and does nothing unless the current fragment is
     * alive. followType here is the relation after the request, not the field of the same name.
     */
    private void handleFollowResult(long userId, int followType) {
        AbsFrameworkFragment fragment = this.getCurrentFragment();
        if (fragment != null && fragment.isAlive()) {
            this.dismissProgressDialog();
            // ActionRecord carries the field's list type from getFollowType together with the new
            // relation, so listeners can tell which list to update.
            EventBus.getDefault().post(new ActionRecord(this.getFollowType(), userId, followType));
            EventBus.getDefault().post(new MobileFollowRoomIdEvent(0, 0L));
            // 1 and 3 are the relations produced by a successful follow, and 0 and 2 those
            // produced by a successful unfollow. For example, an unfollow from state 3 arrives
            // here as 2 and shows the unfollow-success toast.
            if (followType == 1 || followType == 3) {
                this.showToast("关注成功", R.drawable.dp0);
            } else if (followType == 0 || followType == 2) {
                this.showToast("取消关注成功", R.drawable.dp0);
            }

        }
    }

    /**
     * Runs on the work looper and performs the blocking network call. state is the relation before
     * the call and op is passed through to postFollowEvents. On success both branches update the
     * relation, broadcast an IdCountPair, record the user with StrangerMsgHelper and post an
     * UnreadEvent.
     */
    private void doFollowOperation(long userId, int state, int followTag, int op) {
        boolean result = false;
        FollowResult2 response;
        // states 1 and 3 mean the user is already followed, so the request unfollows
        if (state != 1 && state != 3) {
            response = (new UserFollowManager()).follow(followTag, userId);
            if (response != null && response.isSuccess()) {
                // For example, following a user whose response relation is 1 yields state 3, and
                // any other relation yields 1. Both values make a later call take the unfollow
                // branch.
                state = response.getRelation() == 1 ? 3 : 1;
                EventBus.getDefault().post(new IdCountPair(userId, 2, state));
                RelationshipEntity entity = new RelationshipEntity();
                entity.userId = userId;
                entity.relation = state;
                StrangerMsgHelper.addStranger(entity);
                EventBus.getDefault().post(new UnreadEvent(true));
                result = true;
                // followTag is reused as the success tag for postFollowEvents: 2 after a follow
                // and 1 after an unfollow. A failure reports 0 instead.
                followTag = 2;
            }
        } else {
            response = (new UserRelationFetcher()).fetchUserRelation(0, userId);
            if (response != null && response.isSuccess()) {
                // Maps 1 to 0 and 3 to 2, the same pairing that handleFollowResult uses to choose
                // the unfollow toast.
                state = state == 1 ? 0 : 2;
                EventBus.getDefault().post(new IdCountPair(userId, 1, state));
                RelationshipEntity entity = new RelationshipEntity();
                entity.userId = userId;
                entity.relation = state;
                StrangerMsgHelper.addStranger(entity);
                EventBus.getDefault().post(new UnreadEvent(true));
                result = true;
                followTag = 1;
            }
        }

        UserCenterStatistics.report("42124", response);
        // Read into a local once because onDestroyView can null the field on the main thread while
        // this runs.
        FollowResultHandler handler = this.resultHandler;
        if (handler == null) {
            // With the view gone, the global follow events are still posted so that other screens
            // see the change. Toasts and onFollowStateChanged are skipped.
            UserInfoUtils.postFollowEvents(result ? followTag : 0, op, userId);
        } else {
            if (response != null && response.isSuccess()) {
                // The user id travels as a boxed Long in obj and the new state in arg2, which is
                // how FollowResultHandler unpacks it.
                handler.obtainMessage(3, 0, state, userId).sendToTarget();
            } else if (response != null) {
                // On failure, arg2 carries the unchanged pre-request state, so showFollowError can
                // tell whether a follow or an unfollow failed. A null response sends no message at
                // all.
                handler.obtainMessage(2, response.getErrorCode(), state).sendToTarget();
            }

            UserInfoUtils.postFollowEvents(result ? followTag : 0, op, userId);
            // Called directly on the work looper's thread, not the main thread, and only while
            // resultHandler was non-null.
            this.onFollowStateChanged(true, 0L);
        }

    }

    /**
     * Runs on the main looper from message 2. state is the relation from before the request, so 1
     * or 3 means an unfollow had been attempted.
     */
    private void showFollowError(int errorCode, int state) {
        AbsFrameworkFragment fragment = this.getCurrentFragment();
        if (fragment != null && fragment.isAlive()) {
            this.dismissProgressDialog();
            // A failed follow maps each known error code to its own toast text and falls back to a
            // generic follow-failure toast.
            if (state != 1 && state != 3) {
                if (errorCode == 31701) {
                    this.showToast("由于对方设置，你无法对ta进行关注", R.drawable.doy);
                } else if (errorCode == 31704) {
                    this.showToast("你已经拉黑ta了，无法再关注", R.drawable.doy);
                } else if (errorCode == 31703) {
                    this.showToast("你关注的用户数已超过上限", R.drawable.doy);
                } else if (errorCode == 31712) {
                    this.showToast("对方的粉丝数已超过上限", R.drawable.doy);
                } else if (errorCode == 20001) {
                    this.showToast("网络繁忙, 请重试", R.drawable.doy);
                } else if (errorCode == 31702) {
                    this.showToast("你已经关注ta了", R.drawable.doy);
                } else {
                    this.showToast("关注失败", R.drawable.doy);
                }
            } else if (errorCode == 20001) {
                this.showToast("网络繁忙, 请重试", R.drawable.doy);
            } else {
                this.showToast("取消关注失败", R.drawable.doy);
            }

        }
    }

    protected void onCardClicked(View v, DynamicItem item) {
    }

    protected void showToast(String info, int dpIcon) {
        CustomToast.showCustomIconToast(this.getContext(), dpIcon, info, 0).show();
    }

    protected ChoiceDialog.ChoiceItem createDialogItem(String title, int iconRes, boolean canSelect) {
        return (new ChoiceDialog.ChoiceItem()).setTitle(title).setIconRes(iconRes).setEnabled(canSelect);
    }

    /**
     * Item order depends on followStatus. When it is zero or more the order is remark, chat,
     * unfollow; when negative it is chat, follow. The click handler below decodes positions using
     * that same order, so the two must change together.
     */
    private void showFollowMenu(final View view, final String nickName, final int followStatus, final long userId, final int level, final String avatarUrl, final String brief) {
        final ChoiceDialog dialog = new ChoiceDialog(this.getActivity());
        dialog.initViews();
        dialog.setupContent();
        dialog.setTitle(nickName);
        dialog.setTitleSize(15.0F);
        dialog.setTitleVisible(true);
        ArrayList items = new ArrayList();
        if (followStatus >= 0) {
            items.add(this.createDialogItem("设置备注名", com.zaltatro.common.R.drawable.kg_x_main_page_follow_dialog_remark_name_icon, true));
            items.add(this.createDialogItem("私信聊天", com.zaltatro.common.R.drawable.kg_x_main_page_follow_dialog_chat_icon, true));
            items.add(this.createDialogItem("取消关注", com.zaltatro.common.R.drawable.kg_x_main_page_follow_dialog_cancel_focus_icon, true));
        } else {
            items.add(this.createDialogItem("私信聊天", com.zaltatro.common.R.drawable.kg_x_main_page_follow_dialog_chat_icon, true));
            items.add(this.createDialogItem("关注", com.zaltatro.common.R.drawable.kg_x_main_page_follow_dialog_cancel_focus_icon, true));
        }

        dialog.setItems(items);
        dialog.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemSelected(AdapterView<?> parent, View itemView, int position, long id) {
                dialog.dismiss();
                // The remark item exists only when followStatus is at least 0, at position 0.
                if (followStatus >= 0 && position == 0) {
                    FriendRemarkHelper.openRemarkFragment(FollowBaseFragment.this, userId, brief, nickName);
                    BackgroundServiceUtil.trace(new EasyTraceTask(KGCommonApplication.getContext(), EasyTraceEvent.REMARK_NAME_CLICK));
                } else if ((followStatus < 0 || position != 1) && (followStatus >= 0 || position != 0)) {
                    // The last item, position 2 or 1 depending on the list, is follow or unfollow.
                    // It calls the fragment's onViewClicked hook with the original row view, not
                    // the listener's method of the same name, so a subclass decides what to do.
                    if ((followStatus >= 0 && position == 2) || (followStatus < 0 && position == 1)) {
                        FollowBaseFragment.this.onViewClicked(view);
                    }
                } else {
                    FollowBaseFragment.this.openChat(userId, level, avatarUrl, nickName);
                }

            }

            public void onItemClick(AdapterView parent, View v, int position, long id) {
                try {
                    DataCollector.getInstance().collectItemClick(parent, v, position, id);
                } catch (Throwable var12) {
                }

                this.onItemSelected(parent, v, position, id);
            }
        });
        dialog.show();
    }

    /**
     * The chat screen is loaded by class name through reflection. If that class cannot be found,
     * the error is logged and no screen opens.
     */
    public void openChat(long userId, int level, String avatarUrl, String nickName) {
        Bundle bundle = new Bundle();
        // The own side is given by the logged-in user's avatar path from PreferenceManager2.
        MsgChatDependInfo info = new MsgChatDependInfo(PreferenceManager2.getInstance().getAvatarPath(), userId, level);
        info.targetAvatarUrl = avatarUrl;
        info.targetNickName = nickName;
        bundle.putSerializable("chat_depend_info", info);
        bundle.putString("source_page", "个人空间/好友列表/私聊");

        try {
            Class<?> cls = Class.forName("com.zaltatro.android.app.msgchat.ChatFragment");
            FragmentLauncher.start((Class) cls, bundle);
        } catch (ClassNotFoundException var8) {
            DebugLog.printError(var8);
        }

    }

    public void onViewClicked(View view) {
    }

    /**
     * Users with an empty brief keep whatever prefix and suffix they already had. For the others,
     * the first two pieces returned by SongNameSplitter become the prefix and the suffix.
     */
    public void splitRemarkNames(ArrayList<RoomUser> userlist, boolean split) {
        if (!CollectionUtils.isEmpty(userlist)) {
            Iterator iterator = userlist.iterator();

            while (iterator.hasNext()) {
                RoomUser user = (RoomUser) iterator.next();
                if (!TextUtils.isEmpty(user.getBrief())) {
                    String[] briefs = SongNameSplitter.split(user.getBrief());
                    user.setPrefix(briefs[0]);
                    user.setSuffix(briefs[1]);
                }
            }
        }

    }

    /**
     * Returns the entity with its styled title (bindStyledText) and styled brief (setStyledText)
     * set, or null when nothing matches. The tiers are tried in order: title or brief; then hint
     * or suffix; then subtitle or prefix. Only the first tier that matches is used. An empty title
     * always returns null.
     */
    public DisplayUserEntity highlightKeyword(DisplayUserEntity entity, CharSequence keyword) {
        int highlightColor = SkinManager2.getInstance().getColor(SkinColorType.HEADLINE_TEXT);
        String defaultTitle = entity.getDefaultTitle();
        String defaultSubtitle = entity.getDefaultSubtitle();
        String defaultHint = entity.getDefaultHint();
        // Despite its name, prefix holds the brief, while prefix1 holds the entity's prefix. The
        // tiers below rely on that pairing: brief with suffix, and brief with prefix1.
        String prefix = entity.getBrief();
        String prefix1 = entity.getPrefix();
        String suffix = entity.getSuffix();
        if (TextUtils.isEmpty(defaultTitle)) {
            return null;
        } else {
            SpannableString span = new SpannableString(defaultTitle);
            ForegroundColorSpan colorSpan = new ForegroundColorSpan(highlightColor);
            SpannableString subSpan = !TextUtils.isEmpty(prefix) ? new SpannableString(prefix) : null;
            boolean isTitleChanged = false;
            boolean isPrefix = false;
            if (!defaultTitle.contains(keyword) && (TextUtils.isEmpty(prefix) || !prefix.contains(keyword))) {
                if ((TextUtils.isEmpty(defaultHint) || !defaultHint.contains(keyword)) && (TextUtils.isEmpty(suffix) || !suffix.contains(keyword))) {
                    // The lowest tier: only the subtitle or the stored prefix contains the
                    // keyword.
                    if ((TextUtils.isEmpty(defaultSubtitle) || !defaultSubtitle.contains(keyword)) && (TextUtils.isEmpty(prefix1) || !prefix1.contains(keyword))) {
                        return null;
                    }

                    if (!TextUtils.isEmpty(defaultSubtitle) && defaultSubtitle.contains(keyword)) {
                        // The title's highlight is built from the subtitle match, with false
                        // selecting this tier's mode of LocalMusicHelper.buildHighlight. The
                        // brief's highlight is built the same way from prefix1.
                        span = LocalMusicHelper.buildHighlight(defaultTitle, keyword.toString(), defaultSubtitle, false);
                        entity.bindStyledText(span);
                        isTitleChanged = true;
                    }

                    if (subSpan != null && !TextUtils.isEmpty(prefix) && !TextUtils.isEmpty(prefix1) && prefix1.contains(keyword)) {
                        subSpan = LocalMusicHelper.buildHighlight(prefix, keyword.toString(), prefix1, false);
                        entity.setStyledText(subSpan);
                        isPrefix = true;
                    }

                    // Whichever line did not match has its styled text cleared, so only matching
                    // lines carry a highlight. The same step follows each tier.
                    if (isTitleChanged && !isPrefix) {
                        entity.setStyledText((SpannableString) null);
                    } else if (!isTitleChanged && isPrefix) {
                        entity.bindStyledText((SpannableString) null);
                    }

                    // buildHighlight may return null, so a tier that matched but produced no span
                    // falls through and returns null.
                    if (isTitleChanged && span != null || isPrefix && subSpan != null) {
                        return entity;
                    }
                } else {
                    if (!TextUtils.isEmpty(defaultHint) && defaultHint.contains(keyword)) {
                        // The middle tier: the title's highlight is built from the hint match, and
                        // the brief's from the suffix match, with true as the mode flag.
                        span = LocalMusicHelper.buildHighlight(defaultTitle, keyword.toString(), defaultHint, true);
                        entity.bindStyledText(span);
                        isTitleChanged = true;
                    }

                    if (subSpan != null && !TextUtils.isEmpty(prefix) && !TextUtils.isEmpty(suffix) && suffix.contains(keyword)) {
                        subSpan = LocalMusicHelper.buildHighlight(prefix, keyword.toString(), suffix, true);
                        entity.setStyledText(subSpan);
                        isPrefix = true;
                    }

                    if (isTitleChanged && !isPrefix) {
                        entity.setStyledText((SpannableString) null);
                    } else if (!isTitleChanged && isPrefix) {
                        entity.bindStyledText((SpannableString) null);
                    }

                    if (isTitleChanged && span != null || isPrefix && subSpan != null) {
                        return entity;
                    }
                }

                return null;
            } else {
                // The top tier colours the keyword's first occurrence directly. For example, title
                // "Alice" with keyword "li" gives index 1 and a span over characters 1 to 3.
                int keywordIndex = defaultTitle.indexOf(keyword.toString());
                if (keywordIndex > -1) {
                    // 33 is Spanned.SPAN_EXCLUSIVE_EXCLUSIVE, so text typed at either edge is not
                    // coloured. The same ForegroundColorSpan instance is reused on the brief's
                    // span.
                    span.setSpan(colorSpan, keywordIndex, keyword.length() + keywordIndex, 33);
                    entity.bindStyledText(span);
                    isTitleChanged = true;
                }

                if (subSpan != null && !TextUtils.isEmpty(prefix)) {
                    keywordIndex = prefix.indexOf(keyword.toString());
                    if (keywordIndex > -1) {
                        subSpan.setSpan(colorSpan, keywordIndex, keyword.length() + keywordIndex, 33);
                        entity.setStyledText(subSpan);
                        isPrefix = true;
                    }
                }

                if (isTitleChanged && !isPrefix) {
                    entity.setStyledText((SpannableString) null);
                } else if (!isTitleChanged && isPrefix) {
                    entity.bindStyledText((SpannableString) null);
                }

                // Reaching this tier means the title or the brief contains the keyword, so the
                // entity is always returned here.
                return entity;
            }
        }
    }

    /**
     * Blocks the calling thread for up to 20 seconds on the latch stored under followSourceType.
     * It returns at once when the map is null, has no such key, or maps the key to null. An
     * interrupt is logged and not rethrown, and a timeout returns silently, so callers cannot tell
     * a finished insert from a timeout.
     */
    public void waitForDbInsert(HashMap<Integer, CountDownLatch> dbInsertLatchMap, int followSourceType) {
        if (dbInsertLatchMap != null) {
            if (dbInsertLatchMap.containsKey(followSourceType)) {
                if (DebugLog.enabled) {
                    DebugLog.logDebug("FollowBaseFragment", "waiting db insert...operation mark is " + followSourceType);
                }

                CountDownLatch countDownLatch = dbInsertLatchMap.get(followSourceType);
                if (countDownLatch != null) {
                    try {
                        long timeout = 20L;
                        countDownLatch.await(timeout, TimeUnit.SECONDS);
                    } catch (InterruptedException var5) {
                        DebugLog.printError(var5);
                    }
                }

                if (DebugLog.enabled) {
                    DebugLog.logDebug("FollowBaseFragment", "db insert finish,operation mark is" + followSourceType);
                }

            }
        }
    }

    public abstract int getFollowType();

    /**
     * Saves chat status, remark name and identity only for users who are muted or managers. A
     * repeated id overwrites the earlier entry. result and its user list must be non-null here.
     */
    public void cacheRemarks(FriendListResult result) {
        if (this.remarkCache != null) {
            Iterator iterator = result.getUserList().iterator();

            while (iterator.hasNext()) {
                RoomUser user = (RoomUser) iterator.next();
                if (user.isMuted() || user.isManager()) {
                    this.remarkCache.put(String.valueOf(user.getUserIdNum()), new FollowRemarkInfo(user.getChatStatus(), user.getRemarkName(), user.getIdentity()));
                }
            }
        }

    }

    /**
     * Copies cached values back onto every user with a matching id, in both the user list and the
     * follow list. The user list must be non-null, but a null follow list is skipped.
     */
    public void applyRemarks(FriendListResult result) {
        if (this.remarkCache != null && result != null) {
            Iterator iterator = result.getUserList().iterator();

            while (iterator.hasNext()) {
                RoomUser user = (RoomUser) iterator.next();
                if (this.remarkCache.containsKey(String.valueOf(user.getUserIdNum()))) {
                    FollowRemarkInfo info = this.remarkCache.get(String.valueOf(user.getUserIdNum()));
                    // FollowRemarkInfo stores chat status as relation and identity as state, so
                    // the setters read those fields crosswise from their names.
                    user.setChatStatus(info.relation);
                    user.setRemarkName(info.remark);
                    user.setIdentity(info.state);
                }
            }

            List follows = result.getFollowList();
            if (follows != null) {
                iterator = follows.iterator();

                while (iterator.hasNext()) {
                    RoomUser user = (RoomUser) iterator.next();
                    if (this.remarkCache.containsKey(String.valueOf(user.getUserIdNum()))) {
                        FollowRemarkInfo info = this.remarkCache.get(String.valueOf(user.getUserIdNum()));
                        user.setChatStatus(info.relation);
                        user.setRemarkName(info.remark);
                        user.setIdentity(info.state);
                    }
                }
            }
        }

    }

    /**
     * Lets a host intercept fragment navigation instead of using the superclass, as startFragment
     * and waitForFragmentFirstStart show.
     */
    public interface FragmentNavigator {
        void onStartFragment(Class<? extends Fragment> var1, Bundle var2);

        void onFirstStart();
    }

    /**
     * Runs on the work looper and holds the fragment only weakly, so a queued message does not
     * keep a destroyed fragment alive.
     */
    private static class FollowOperationHandler extends SafeHandler {
        private WeakReference<FollowBaseFragment> fragmentRef;

        public FollowOperationHandler(Looper looper, FollowBaseFragment fragment) {
            super(looper);
            this.fragmentRef = new WeakReference(fragment);
        }

        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    if (this.fragmentRef != null && this.fragmentRef.get() != null && msg.obj != null && msg.obj instanceof FriendActionState) {
                        FriendActionState state = (FriendActionState) msg.obj;
                        // Unpacks the state in a fixed mapping: the retry count becomes the
                        // relation state, the result code becomes followTag, and the action type
                        // becomes op. followUser and unfollowUser set those fields to steer
                        // doFollowOperation.
                        this.fragmentRef.get().doFollowOperation(state.getUserId(), state.getRetryCount(), state.getResultCode(), state.getActionType());
                    }
                // Message 1 falls through into the empty default, which does nothing further.
                default:
            }
        }
    }

    /**
     * Runs on the main looper and forwards results to the UI methods while the fragment is still
     * reachable.
     */
    private static class FollowResultHandler extends SafeHandler {
        private WeakReference<FollowBaseFragment> fragmentRef;

        public FollowResultHandler(Looper looper, FollowBaseFragment fragment) {
            super(looper);
            this.fragmentRef = new WeakReference(fragment);
        }

        public void handleMessage(Message msg) {
            switch (msg.what) {
                // arg1 is the server error code and arg2 the pre-request state.
                case 2:
                    if (this.fragmentRef != null && this.fragmentRef.get() != null) {
                        this.fragmentRef.get().showFollowError(msg.arg1, msg.arg2);
                    }
                    break;
                case 3:
                    if (this.fragmentRef != null && this.fragmentRef.get() != null) {
                        // obj holds the user id boxed as a Long, and arg2 the new relation. arg1,
                        // which is 0, is not used.
                        this.fragmentRef.get().handleFollowResult((Long) msg.obj, msg.arg2);
                    }
            }

        }
    }

    private static class FollowInstructionHandler extends InstructionHandler {
        private WeakReference<FollowBaseFragment> fragmentRef;

        public FollowInstructionHandler(String tag, FollowBaseFragment fragment) {
            super(tag);
            this.fragmentRef = new WeakReference(fragment);
        }

        @Override
        public void handleInstruction(Instruction instruction) {
            // Only type-1 instructions are delivered, matching what sendInstruction posts, and
            // their data is handed to onInstructionResult.
            if (instruction.type == 1 && this.fragmentRef != null && this.fragmentRef.get() != null) {
                this.fragmentRef.get().onInstructionResult((InstructionData) instruction.data);
            }

        }
    }

    /**
     * The value kept per user id in remarkCache. It is an inner, non-static class, so each
     * instance refers to its fragment.
     */
    public class FollowRemarkInfo {
        public int relation;
        public String remark;
        public int state;

        /**
         * The third argument fills state and is read back as the user's identity in applyRemarks.
         */
        public FollowRemarkInfo(int relation, String remark, int statue) {
            this.relation = relation;
            this.remark = remark;
            this.state = statue;
        }
    }
}
