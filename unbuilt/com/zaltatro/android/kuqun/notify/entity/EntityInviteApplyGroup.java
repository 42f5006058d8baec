/*
 * Models a group invitation notice and the user's reply to it. parseContent reads the group, the
 * inviter, any custom text and a stored extraDone marker, and the constructor turns that marker
 * into applyState. getButtons uses applyState to offer reject and join, or a single disabled
 * status button. A click runs PendingTask, whose background joinGroup calls the reply API and,
 * when needed, the detail and join APIs, caching replyResult, groupDetail and joinResult.
 * onPostExecute passes the result code to handleResult, which reads those fields to toast,
 * navigate or update applyState, and saveExtraDone persists the outcome into the message.
 */
package com.zaltatro.android.kuqun.notify.entity;

import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import com.zaltatro.android.app.process.EnvManager;
import com.zaltatro.android.kuqun.KuqunCommonNavUtil;
import com.zaltatro.android.kuqun.detail.DetailJoinApi;
import com.zaltatro.android.kuqun.detail.KuqunBaseDetailEntity;
import com.zaltatro.android.kuqun.kuqunMembers.protocol.GroupDetailLoader;
import com.zaltatro.android.kuqun.kuqunMembers.protocol.InviteReplyApi;
import com.zaltatro.android.kuqun.kuqunchat.entities.GroupMemberInfo;
import com.zaltatro.android.kuqun.kuqunchat.protocol.GroupMemberInfoLoader;
import com.zaltatro.android.kuqun.loading.KuqunLoadingHelper;
import com.zaltatro.common.app.KGCommonApplication;
import com.zaltatro.common.base.AbsFrameworkFragment;
import com.zaltatro.common.environment.UserPrefs;
import com.zaltatro.common.msgcenter.MsgCenterManager;
import com.zaltatro.common.msgcenter.entity.MsgEntity;
import com.zaltatro.common.msgcenter.entity.MsgTagHelper;
import com.zaltatro.common.msgcenter.follow.MsgStore;
import com.zaltatro.common.statistics.report.StatisticsReporter;
import com.zaltatro.common.utils.DisplayUtils;
import com.zaltatro.common.utils.NetworkUtils;
import com.zaltatro.common.utils.CollectionUtils;
import com.zaltatro.framework.router.FragmentRouter;
import com.zaltatro.framework.service.util.PlaybackServiceUtil;
import com.zaltatro.framework.statistics.easytrace.EasyTraceKeys;
import com.zaltatro.framework.statistics.easytrace.task.EasyTraceTask;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * kuqun 邀请进群通知
 */
public class EntityInviteApplyGroup extends KuqunNotifyEntityBase {
    /**
     * Key under which the reply outcome is saved in the message JSON. Its values 1 to 3 are mapped
     * to the matching APPLY_STATE codes in the constructor.
     */
    private static final String KEY_EXTRA_DONE = "extraDone";
    private static final int EXTRA_DONE_ACC = 1;
    private static final int EXTRA_DONE_REJ = 2;
    private static final int EXTRA_DONE_JOINED = 3;

    private static final int APPLY_STATE_UNKNOWN = 0;
    private static final int APPLY_STATE_ACC = 1;
    private static final int APPLY_STATE_REJ = 2;
    private static final int APPLY_STATE_JOINED = 3;

    /**
     * Result codes returned by joinGroup and dispatched by handleResult.
     */
    private static final int RE_DONE = 1;
    private static final int RE_ALREADY_JOINED = 4;
    private static final int RE_NO_NETWORK = 3; // 无网络
    private static final int RE_ONLY_WIFI = 6; // 非在线模式
    private static final int RE_UNKNOWN = 5; // 未知错误
    private static final int RE_REJECT_JOIN = 7; // 拒绝
    private static final int RE_STATUS_FAILED = 8;

    /**
     * Built once by getTexts. Later calls return this array without rebuilding spanRanges.
     */
    private String mTexts[];
    private List<int[]> spanRanges;
    private KuqunBaseDetailEntity groupDetail;

    /**
     * Outcome of the direct join path in joinGroup: 1 on success, otherwise the server sub-status.
     * handleAccepted later passes it to dealErrorCode.
     */
    private int joinResult = 0;
    private String joinMessage = "";

    /**
     * Last reply API result. joinGroup writes it on the background thread, and handleResult,
     * handleAccepted and handleReject read it on the main thread.
     */
    private InviteReplyApi.ReplyResult replyResult;

    // 邀请消息的个性化文字内容
    private String mContent;
    private List<EntitySysCustomTip.PlaceHolder> placeHolders;
    private long mInviterId;

    private int extraDoneState;
    private int applyState = APPLY_STATE_UNKNOWN;
    private int groupId;
    private long mUserId;

    private String mGroupName;
    private String mGroupImg;

    /**
     * With no network it reports RE_NO_NETWORK at once, which handleResult turns into a hidden
     * loader and nothing more. Otherwise the loader is shown and PendingTask sends the reply off
     * the main thread.
     */
    private ActionButton joinButton = new ActionButton("立即加入", true) {
        @Override
        public void onClicked(AbsFrameworkFragment fragment) {
            if (!NetworkUtils.isNetworkAvailable(KGCommonApplication.getContext())) {
                // 网络问题
                handleResult(fragment, true, RE_NO_NETWORK);
            } else {
                // 加载入群
                KuqunLoadingHelper.show(101, KGCommonApplication.getContext());
                new PendingTask(fragment, true).execute();
            }
        }
    };

    /**
     * Rejecting skips the local network check, because joinGroup itself returns RE_NO_NETWORK in
     * that case.
     */
    private ActionButton rejectButton = new ActionButton("拒绝邀请", true) {
        @Override
        public void onClicked(AbsFrameworkFragment fragment) {
            // 拒绝
            KuqunLoadingHelper.show(101, KGCommonApplication.getContext());
            new PendingTask(fragment, false).execute();
        }
    };
    /**
     * These status buttons are built disabled with empty click handlers. getButtons shows one of
     * them once applyState is known.
     */
    private ActionButton agreedButton = new ActionButton("已同意", false) {
        @Override
        public void onClicked(AbsFrameworkFragment fragment) {

        }
    };
    private ActionButton rejectedButton = new ActionButton("已拒绝", false) {
        @Override
        public void onClicked(AbsFrameworkFragment fragment) {

        }
    };
    private ActionButton joinedButton = new ActionButton("已加入", false) {
        @Override
        public void onClicked(AbsFrameworkFragment fragment) {

        }
    };

    /**
     * 异步回复入群邀请
     */
    private class PendingTask extends AsyncTask<Void, Void, Integer> {
        private boolean accept;
        private AbsFrameworkFragment fragment;

        public PendingTask(AbsFrameworkFragment fragment, boolean accept) {
            this.accept = accept;
            this.fragment = fragment;
        }

        /**
         * Runs on the main thread, so the loader shown by the button is hidden before handleResult
         * updates the UI.
         */
        @Override
        protected void onPostExecute(Integer result) {
            super.onPostExecute(result);
            KuqunLoadingHelper.hide();
            handleResult(fragment, accept, result);
        }

        @Override
        protected Integer doInBackground(Void... voids) {
            return joinGroup(accept);
        }
    }

    public EntityInviteApplyGroup(MsgEntity yMsg) {
        super(yMsg);
        // mUserId is the signed-in user, the replier that matchesReply compares against. getUserId
        // returns the inviter instead.
        mUserId = UserPrefs.getValidUserId();
        // Fields set in parseContent have no initializers, so values stored while the superclass
        // constructor runs are kept. applyState's initializer resets it to UNKNOWN before this
        // mapping. For example, an extraDone of 2 makes getButtons show only the rejected button.
        if (extraDoneState == EXTRA_DONE_ACC) {
            applyState = APPLY_STATE_ACC;
        } else if (extraDoneState == EXTRA_DONE_REJ) {
            applyState = APPLY_STATE_REJ;
        } else if (extraDoneState == EXTRA_DONE_JOINED) {
            applyState = APPLY_STATE_JOINED;
        }
    }

    @Override
    public void parseContent(String msgContent) {
        try {
            JSONObject json = new JSONObject(msgContent);
            // optInt yields 0 when no outcome was saved, which matches none of the EXTRA_DONE
            // codes.
            extraDoneState = json.optInt(KEY_EXTRA_DONE);

            mGroupName = json.optString("name");
            groupId = json.optInt("groupid");
            mGroupImg = json.optString("img");
            mContent = json.optString("content");
            mInviterId = json.optLong("inviterid");

            // Each placeholder keeps only its replace text, and entries that are not objects are
            // skipped. Without an array, placeHolders stays null.
            JSONArray array = json.optJSONArray("placeholder");
            if (array != null && array.length() > 0) {
                placeHolders = new ArrayList<EntitySysCustomTip.PlaceHolder>();
                for (int i = 0; i < array.length(); i++) {
                    JSONObject object = array.optJSONObject(i);
                    if (object != null) {
                        EntitySysCustomTip.PlaceHolder placeHolder = new EntitySysCustomTip.PlaceHolder();
                        placeHolder.text = object.optString("replace");
                        placeHolders.add(placeHolder);
                    }
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public String getTitle() {
        // Uses the group name from the message and falls back to the base title when it is empty.
        return TextUtils.isEmpty(mGroupName) ? super.getTitle() : mGroupName;
    }

    @Override
    public String getIconUrl() {
        return TextUtils.isEmpty(mGroupImg) ? getDefaultIcon() : mGroupImg;
    }

    @Override
    public String[] getTexts() {
        // Built once; later calls return the cached array, and spanRanges keeps the ranges from
        // that first build.
        if (CollectionUtils.isNotEmpty(mTexts)) {
            return mTexts;
        }
        String result = "";
        spanRanges = new ArrayList<int[]>();
        if (TextUtils.isEmpty(mContent)) {
            String groupName = getTitle();
            String nick = getUserName();
            // Default text for an invite with no custom content. With the nick Ann, the nickname
            // spans [5, 8], since the prefix is 5 characters. The text before the group name then
            // has 21 characters, so a group named ABC spans [21, 24].
            int spancur = "没你不行！".length();
            int nickStart = spancur, nickEnd = spancur + nick.length();
            StringBuilder builder = new StringBuilder();
            builder.append("没你不行！").append(nick)
                    .append("邀请你加入TA的鱼声鱼团")
                    .append("：");
            spancur = builder.length();
            int spanStart = spancur;
            int spanEnd = spancur + groupName.length();
            builder.append(groupName).append("，一起听歌一起连麦聊天！");
            result = builder.toString();
            // 邀请人昵称与群名两段高亮
            spanRanges.add(new int[]{nickStart, nickEnd, spanStart, spanEnd});
        } else {
            // Custom text: placeholders are substituted into mContent, and the highlight ranges
            // come from the same placeholder list.
            result = EntitySysCustomTip.replaceContent(mContent, placeHolders);
            spanRanges = EntitySysCustomTip.getSpanRange(placeHolders);
        }
        mTexts = new String[1];
        mTexts[0] = result;
        return mTexts;
    }

    @Override
    public List<int[]> getSpanRanges() {
        return spanRanges;
    }

    @Override
    public int getGroupId() {
        return groupId;
    }

    @Override
    public long getUserId() {
        // Returns the inviter, not the current user. joinGroup passes it to the reply API as the
        // inviter id.
        return mInviterId;
    }

    @Override
    public ActionButton[] getButtons() {
        // Until an outcome is known, both action buttons are offered, reject first.
        if (applyState == APPLY_STATE_ACC) {
            return new ActionButton[]{agreedButton};
        } else if (applyState == APPLY_STATE_REJ) {
            return new ActionButton[]{rejectedButton};
        } else if (applyState == APPLY_STATE_JOINED) {
            return new ActionButton[]{joinedButton};
        } else {
            // UNKNOWN
            return new ActionButton[]{rejectButton, joinButton};
        }
    }

    @Override
    public boolean matchesReply(KuqunNotifyEntityBase entityBase) {
        if (entityBase == null) {
            return false;
        }
        boolean accord = false;
        // Only type 162 messages are considered. A reply matches when its group, replier and
        // inviter equal this invite's group, the current user and the inviter. A match sets
        // applyState from attitude, where 1 agrees and any other value, including a missing one,
        // rejects. A missing id throws and leaves the state unchanged.
        if (entityBase.msgtype == 162) {
            // 解析
            String content = entityBase.message;
            try {
                JSONObject json = new JSONObject(content);
                int atti = json.optInt("attitude");
                int groupid = json.getInt("groupid");
                int replierid = json.getInt("replierid");
                int inviterid = json.getInt("inviterid");

                if (groupid == getGroupId() && mUserId == replierid && mInviterId == inviterid) {
                    accord = true;
                    if (atti == 1) {
                        // 同意
                        applyState = APPLY_STATE_ACC;
                    } else {
                        // 拒绝
                        applyState = APPLY_STATE_REJ;
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return accord;
    }

    /**
     * 回复入群邀请
     *
     * @return 处理结果
     */
    private int joinGroup(boolean join) {
        // Runs on the PendingTask background thread. The network and online-mode checks come
        // first, so no request is sent offline.
        if (!NetworkUtils.isNetworkAvailable(KGCommonApplication.getContext())) {
            return RE_NO_NETWORK;
        }
        if (!EnvManager.isOnline()) {
            return RE_ONLY_WIFI;
        }
        long mKgUserId = UserPrefs.getValidUserId();
        // 查询自己在群内的身份
        GroupMemberInfo model = new GroupMemberInfoLoader().fetchMemberInfo(mKgUserId, getGroupId());
        // An admin or owner record counts as already joined. Any other record, or none, sends the
        // reply.
        if (model == null || !(GroupMemberInfo.isAdminRole(model.role) || GroupMemberInfo.isOwnerRole(model.role))) {
            // The reply is sent for both accept and reject, with join carrying the choice.
            InviteReplyApi replyApi = new InviteReplyApi();
            replyResult = replyApi.requestReply(getGroupId(), mKgUserId, getUserId(), UserPrefs.getNickname(), join);
            // When the reply succeeds and join is true, the result is RE_DONE whether or not the
            // group was entered. handleAccepted then decides what to show from replyResult,
            // groupDetail and joinResult.
            if (replyResult != null && replyResult.isSuccess()) {
                if (join) {
                    // If the user is already a member after replying, the agreement is recorded
                    // and no details are loaded.
                    if (replyResult.getMemberStatus().isMember()) {
                        StatisticsReporter.report(new EasyTraceTask(EasyTraceKeys.EVENT_GROUP_JOIN).setSvar1("入团成功"));
                        saveExtraDone(EXTRA_DONE_ACC);
                        return RE_DONE;
                    }
                    // 需要操作入群，拉取群详情
                    GroupDetailLoader detailLoader = new GroupDetailLoader();
                    // Kept in the field for handleAccepted and openVerifyPage.
                    groupDetail = detailLoader.load(getGroupId());
                    // A direct join is tried only for status 1 with checkMode 3. Other modes are
                    // left to handleAccepted, which opens the verify page or shows a toast.
                    if (groupDetail != null && groupDetail.groupId > 0) {
                        // 群状态正常
                        if (groupDetail.status == 1) {
                            // 自由加入模式
                            if (groupDetail.checkMode == 3) {
                                try {
                                    // 直接加入
                                    DetailJoinApi detailApi = new DetailJoinApi();
                                    DetailJoinApi.DetailJoinResult joinResult = detailApi
                                            .join(getGroupId(), groupDetail.checkMode, "", UserPrefs.getNickname());
                                    // A sub-status of 1 is cleared so it cannot be read as
                                    // success. For example, statusCode 0 with subStatus 1 gives
                                    // joinResult 0, while statusCode 0 with subStatus 3012 gives
                                    // 3012, which dealErrorCode reports as a full group.
                                    if (joinResult.subStatus == 1) {
                                        joinResult.subStatus = 0;
                                    }
                                    this.joinResult = joinResult.statusCode == 1 ? 1 : joinResult.subStatus;
                                    joinMessage = joinResult.message;
                                    if (this.joinResult == 1) {
                                        StatisticsReporter
                                                .report(new EasyTraceTask(EasyTraceKeys.EVENT_GROUP_JOIN).setSvar1("入团成功"));
                                        // 标识加入
                                        saveExtraDone(EXTRA_DONE_ACC);
                                    }
                                } catch (Exception e) {
                                    // 异常
                                    e.printStackTrace();
                                }

                            }

                        }
                    }
                    return RE_DONE;
                }
                // Reached only when a reject succeeds. An already-joined reply saves the invite as
                // joined rather than rejected, and RE_REJECT_JOIN is returned either way.
                if (replyResult != null && replyResult.isAlreadyJoined()) {
                    // 拒绝的时候已入群
                    saveExtraDone(EXTRA_DONE_JOINED);
                } else {
                    // 拒绝
                    StatisticsReporter.report(new EasyTraceTask(EasyTraceKeys.EVENT_GROUP_JOIN).setSvar1("拒绝入团"));
                    saveExtraDone(EXTRA_DONE_REJ);
                }
                return RE_REJECT_JOIN;
            }
            // The reply failed. An already-joined response is still saved as joined, and
            // handleResult then reports the error code.
            if (replyResult != null) {
                if (replyResult.isAlreadyJoined()) {
                    saveExtraDone(EXTRA_DONE_JOINED);
                }
                return RE_STATUS_FAILED;
            }
        } else if (model != null) {
            saveExtraDone(EXTRA_DONE_JOINED);
            return RE_ALREADY_JOINED;
        }
        return RE_UNKNOWN;
    }

    /**
     * Shows success or the API error only when a reply was received. With no replyResult it does
     * nothing.
     */
    private void handleReject(AbsFrameworkFragment fragment) {
        if (replyResult != null) {
            if (replyResult.isSuccess()) {
                applyState = APPLY_STATE_REJ;
                showToast("已拒绝");
            } else {
                dealErrorCode(fragment, replyResult.getErrorCode(), false, replyResult.errorMessage);
            }
        }
    }

    /**
     * 接受操作
     *
     * @param fragment
     */
    private void handleAccepted(AbsFrameworkFragment fragment) {
        // Checks follow the order of joinGroup: membership from the reply first, then the status
        // and checkMode that decided whether a direct join was tried. Status 2 shows a frozen
        // toast, and any other status shows nothing.
        if (replyResult != null && replyResult.getMemberStatus().isMember()) {
            // 已在群成员
            applyState = APPLY_STATE_ACC;
            showToast("鱼团加入成功");
            openGroupChat(fragment);
        } else {
            if (groupDetail != null && groupDetail.groupId > 0) {
                // 首先判断是否封禁
                if (groupDetail.status == 1) {
                    // 判定模式
                    if (groupDetail.checkMode == 3) {
                        if (groupDetail.groupId > 0) {
                            if (joinResult == 1) {
                                // 允许加入的成功
                                applyState = APPLY_STATE_ACC;
                                openGroupChat(fragment);
                            } else {
                                dealErrorCode(fragment, joinResult, true, joinMessage);
                            }
                        }
                    } else if (groupDetail.checkMode == 4) {
                        // 直播间不能加入任何人
                        showToast("该直播间不允许任何人加入，暂不能加入");
                    } else {
                        // 需要验证
                        openVerifyPage(fragment);
                    }
                } else if (groupDetail.status == 2) {
                    showToast("该直播间已冻结，不能加入");
                }
            }
        }
    }

    /**
     * Maps a joinGroup code to UI. RE_NO_NETWORK and RE_UNKNOWN only hide the loader and
     * RE_ONLY_WIFI shows the offline dialog; those three return 0, and every other code returns 1.
     */
    private int handleResult(AbsFrameworkFragment absFrameworkFragment, boolean accept, int result) {
        switch (result) {
            case RE_DONE:
                handleAccepted(absFrameworkFragment);
                break;
            case RE_NO_NETWORK:
            case RE_UNKNOWN:
                KuqunLoadingHelper.hide();
                return 0;
            case RE_ALREADY_JOINED:
                showToast(accept ? "您已加入鱼团" : "无法拒绝，您已加入鱼团");
                if (accept) {
                    openGroupChat(absFrameworkFragment);
                }
                // Applies after both accept and reject, so the buttons switch to the joined state
                // either way.
                applyState = APPLY_STATE_JOINED;
                break;
            case RE_ONLY_WIFI:
                DisplayUtils.showOfflineModeDialog(absFrameworkFragment.getActivity());
                return 0;
            case RE_REJECT_JOIN:
                handleReject(absFrameworkFragment);
                break;
            case RE_STATUS_FAILED:
                if (replyResult != null) {
                    // 基础错误码
                    dealErrorCode(absFrameworkFragment, replyResult.getErrorCode(), accept, replyResult.errorMessage);
                }
                break;
            default:
                break;
        }
        return 1;
    }

    private void showToast(String text) {
        KGCommonApplication.showMsg(text);
    }

    private void openVerifyPage(AbsFrameworkFragment frag) {
        // Does nothing until joinGroup has loaded groupDetail.
        if (groupDetail != null) {
            Bundle b = new Bundle();
            b.putInt("grouid", groupDetail.groupId);
            b.putString("groupname", groupDetail.groupName);
            b.putString("groupnimg", groupDetail.groupImg);
            b.putString("kuqun_check_question", groupDetail.checkQuestion);
            b.putInt("kuqun_check_mode", groupDetail.checkMode);
            FragmentRouter.getInstance().open("kugou@moduleTingKuqun@KuqunVeriDetailFragment", b);
            // 如果正在听歌，暂停掉
            if (PlaybackServiceUtil.isSecondPlayerPlaying()) {
                // Voice stops only when the second player is playing and it is not playing a group
                // song.
                if (!PlaybackServiceUtil.isKuqunPlayingSong()) {
                    PlaybackServiceUtil.stopPlayVoice();
                }
            }
        }
    }

    /**
     * 打开群聊
     */
    private void openGroupChat(AbsFrameworkFragment absFrameworkFragment) {
        long mKgUserId = UserPrefs.getValidUserId();
        // Returns without navigating when there is no valid user or group id.
        if (mKgUserId <= 0 || getGroupId() <= 0) {
            return;
        }
        int groupid = getGroupId();
        String groupTag = MsgTagHelper.buildGfmTag(groupid);
        // The unread count for the group's message tag is passed on to the chat page.
        int unreadCount = MsgCenterManager.getUnreadCountWithFlag(groupTag, false);

        Bundle bundle = new Bundle();
        bundle.putInt("grouid", groupid);
        bundle.putLong("memid", mKgUserId);
        bundle.putString("groupname", getTitle());
        bundle.putString("groupnimg", getIconUrl());
        bundle.putBoolean("isfromver", true);
        bundle.putBoolean("flag_new_instance", true);
        bundle.putInt("unreadcount", unreadCount);
        // 增加source
        bundle.putString("source", "/消息中心/酷群通知");
        PlaybackServiceUtil.stopPlayVoice();
        KuqunCommonNavUtil.openFragmentWithBundle(absFrameworkFragment, super.groupId, bundle);
    }

    /**
     * 保存处理状态
     *
     * @param joinType
     */
    private void saveExtraDone(int joinType) {
        // Writes the outcome into the message JSON and stores the new content, so a reloaded
        // entity gets the same applyState from its constructor. If the message is not valid JSON,
        // nothing is saved.
        try {
            JSONObject body = new JSONObject(message);
            body.put(KEY_EXTRA_DONE, joinType);
            this.message = body.toString();
            MsgStore.updateMsgContent(myuid, tag, msgid, this.message);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * 处理错误码
     *
     * @param absFrameworkFragment
     * @param errorCode
     */
    private void dealErrorCode(AbsFrameworkFragment absFrameworkFragment, int errorCode, boolean isJoinAction, String errorMessage) {
        // 3004 means the user has already joined: accept opens the chat and reject shows a toast,
        // and both set the joined state. Code 6 shows the server message only when it is
        // non-empty, and any other code gets a generic network error toast.
        if (errorCode == 3004) {
            if (isJoinAction) {
                showToast("已同意，正在进入直播间");
                openGroupChat(absFrameworkFragment);
            } else {
                showToast("无法拒绝，您已加入鱼团");
            }
            applyState = APPLY_STATE_JOINED;
        } else if (errorCode == 3011) {
            showToast("直播间未能正常使用");
        } else if (errorCode == 3012) {
            StatisticsReporter
                    .report(new EasyTraceTask(EasyTraceKeys.EVENT_GROUP_JOIN).setSvar1("入团失败（成员已满）"));
            showToast("该鱼团已满员，请与主播联系哦");
        } else if (errorCode == 3031) {
            // 有人正在操作 稍后再试
            showToast("当前有其他人正在进行激活操作，请稍后再试");
        } else if (errorCode == 6 && !TextUtils.isEmpty(errorMessage)) {
            showToast(errorMessage);
        } else {
            showToast("网络错误，请稍后重试");
        }
    }

    @Override
    public View.OnClickListener createClickListener(final AbsFrameworkFragment fragment) {
        // Tapping the notice body opens the group when its id is positive. Click-tracking failures
        // are swallowed so they cannot block navigation.
        return new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    com.zaltatro.common.datacollect.DataCollector.getInstance().trackClick(v);
                } catch (Throwable e) {
                    // 忽略采集异常
                }
                openGroupPage(v);
            }

            public void openGroupPage(View v) {
                // 跳转直播间
                if (getGroupId() > 0) {
                    KuqunCommonNavUtil.openFragment(fragment, getGroupId(), "/消息中心/酷群通知");
                }
            }

        };
    }

    @Override
    public boolean isSelf() {
        return true;
    }

    @Override
    public boolean isDismissable() {
        return false;
    }

    @Override
    public String getSummary() {
        return "你有新的入团邀请";
    }


    @Override
    public boolean isHighlighted() {
        return true;
    }
}
