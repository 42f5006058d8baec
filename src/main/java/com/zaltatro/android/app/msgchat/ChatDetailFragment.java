/*
 * Shows the settings screen for one chat, keyed by the "tag" argument, and acts on its controls:
 * message notification, pin to top, blacklist, clear history, unfollow, report and profile
 * navigation. onViewCreated fills the views from the arguments. Clicks then go through onClick to
 * handleClick. Network and storage work (blacklist update, star badge lookup, history clearing,
 * unsubscribe) is queued as ChatHandler messages on the work looper, and results reach the UI
 * through runOnUiThread or protocol callbacks. State such as tag, guestUserId, blacklistChanged,
 * muted and the top switch builds up during the visit and is posted over EventBus in
 * onDestroyView. A logout broadcast, or a UserIdWrapper event for the same guest id, closes the
 * screen.
 */
package com.zaltatro.android.app.msgchat;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.zaltatro.android.app.NavigationUtils;
import com.zaltatro.android.app.msgchat.bean.ChatUser;
import com.zaltatro.android.app.msgchat.song.ChatSongInfo;
import com.zaltatro.android.app.process.EnvManager;
import com.zaltatro.android.common.delegate.DelegateFragment;
import com.zaltatro.android.common.widget.KGSlideMenuSkinLayout;
import com.zaltatro.android.msgcenter.model.LabelFlag;
import com.zaltatro.android.msgcenter.model.MsgTag;
import com.zaltatro.android.netmusic.bills.SingerDetailFragment;
import com.zaltatro.android.remix.R;
import com.zaltatro.common.base.AbsFrameworkFragment;
import com.zaltatro.common.base.FragmentId;
import com.zaltatro.common.broadcast.BroadcastHelper;
import com.zaltatro.common.datacollect.DataCollector;
import com.zaltatro.common.dialog8.DialogClickListener;
import com.zaltatro.common.dialog8.DialogOption;
import com.zaltatro.common.dialog8.popdialogs.MessageDialog;
import com.zaltatro.common.environment.UserPrefs;
import com.zaltatro.common.msgcenter.MsgCenterManager;
import com.zaltatro.common.msgcenter.MsgSettingManager;
import com.zaltatro.common.msgcenter.badge.ChatMsgCleaner;
import com.zaltatro.common.msgcenter.badge.MessageCenterUtils;
import com.zaltatro.common.msgcenter.badge.StrangerMsgHelper;
import com.zaltatro.common.msgcenter.badge.TopTagManager;
import com.zaltatro.common.msgcenter.commonui.ChatSourceHelper;
import com.zaltatro.common.msgcenter.entity.MsgEntity;
import com.zaltatro.common.msgcenter.entity.MsgListEntity;
import com.zaltatro.common.msgcenter.follow.MsgSettingDao;
import com.zaltatro.common.msgcenter.protocol.UnSubscribeProtocol;
import com.zaltatro.common.statistics.report.StatisticsReporter;
import com.zaltatro.common.userCenter.UserIdWrapper;
import com.zaltatro.common.userCenter.request.StarVipApi;
import com.zaltatro.common.userinfo.cache.BlackListProtocol;
import com.zaltatro.common.utils.DisplayUtils;
import com.zaltatro.framework.common.utils.stacktrace.SafeHandler;
import com.zaltatro.framework.statistics.easytrace.EasyTraceKeys;
import com.zaltatro.framework.statistics.easytrace.task.EasyTraceTask;

import de.greenrobot.event.EventBus;

import java.lang.ref.WeakReference;
import java.util.List;

import org.json.JSONArray;

/**
 * 聊天详情页
 */
@FragmentId(value = 315111696)
public class ChatDetailFragment extends DelegateFragment implements View.OnClickListener{

    /**
     * Deserialized from the "user" argument and may be null, so every use below checks it first.
     */
    private ChatUser chatUser;
    /**
     * Conversation key used for every setting, statistics and protocol call; its "mchat:" or
     * "singer:" prefix picks the badge style.
     */
    private String tag;
    /**
     * Set to true as soon as a blacklist click passes the network checks, and reported as the
     * looping flag of the ChatSongInfo posted in onDestroyView.
     */
    private boolean blacklistChanged;
    private long guestUserId;

    /**
     * Runs on the work looper, not the main thread, so UI changes made from its messages go
     * through runOnUiThread.
     */
    private ChatHandler uiHandler;

    /**
     * Kept so that onDestroyView can unregister the same receiver that registerLogoutReceiver
     * registered.
     */
    private BroadcastReceiver logoutReceiver = null;

    private KGSlideMenuSkinLayout msgNotifySwitch;
    private KGSlideMenuSkinLayout topSwitch;
    private KGSlideMenuSkinLayout blacklistSwitch;
    //名称文字
    private TextView singerNameView;
    //头像
    private ImageView avatarView;
    //来源信息
    private TextView sourceView;
    //备注信息
    private TextView remarkView;
    //备注名icon
    private ImageView remarkIcon;
    //带v图标
    private ImageView badgeView;
    //歌手主页入口
    private LinearLayout singerEntryLayout;
    //关注和退出关注
    private LinearLayout unfollowLayout;
    //清空聊天记录
    private View clearRecordView;

    /**
     * True when StrangerMsgHelper treats the tag as an mchat target; this switches the layout to
     * unfollow mode and the profile click to the dialog.
     */
    private boolean isMchat;
    /**
     * Becomes true only after a clear-history request actually had a message to clear, and is
     * passed to ChatSongInfo on destroy.
     */
    private boolean muted;
    /**
     * Filled asynchronously by loadRemarkName; showProfileDialog does nothing until it is
     * non-empty.
     */
    private String remarkName;
    /**
     * Created lazily on the first profile click and reused afterwards, so later remark changes do
     * not reach it.
     */
    private ProfileDialog profileDialog;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.a8_, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        // Order matters: the handler must exist before bindData, which can post
        // MSG_LOAD_STAR_SMV_INFO, and initViews must run before bindData writes into the views.
        super.onViewCreated(view, savedInstanceState);
        enableTitleDelegate();
        initDelegates();
        getTitleDelegate().setTitle((CharSequence) "聊天详情");
        getTitleDelegate().setMenuButtonVisible(false);
        getTitleDelegate().setSearchButtonVisible(false);
        uiHandler = new ChatHandler(this.getWorkLooper());
        initViews();
        bindData();
        registerLogoutReceiver();
    }

    private void initViews() {
        msgNotifySwitch = (KGSlideMenuSkinLayout) findViewById(R.id.qi);
        topSwitch = (KGSlideMenuSkinLayout) findViewById(R.id.gv0);
        blacklistSwitch = (KGSlideMenuSkinLayout) findViewById(R.id.qf);

        singerNameView = (TextView) findViewById(R.id.e1t);
        sourceView = (TextView) findViewById(R.id.e0i);
        remarkIcon = (ImageView) findViewById(R.id.guz);
        remarkView = (TextView) findViewById(R.id.e2t);
        avatarView = (ImageView) findViewById(R.id.ayj);
        badgeView = (ImageView) findViewById(R.id.aud);

        singerEntryLayout = (LinearLayout) findViewById(R.id.gv1);
        unfollowLayout = (LinearLayout) findViewById(R.id.gv2);
        clearRecordView = findViewById(R.id.dzk);

        // All clickable rows share this fragment as listener, and handleClick dispatches on the
        // view id.
        msgNotifySwitch.setOnClickListener(this);
        topSwitch.setOnClickListener(this);
        blacklistSwitch.setOnClickListener(this);

        unfollowLayout.setOnClickListener(this);
        clearRecordView.setOnClickListener(this);
        findViewById(R.id.dad).setOnClickListener(this);
        findViewById(R.id.c5h).setOnClickListener(this);

        findViewById(R.id.e28).setSelected(true);
    }

    private void bindData() {
        // Arguments are read without a null check on getArguments(), so the fragment must be
        // started with a bundle holding at least "user" and "tag".
        chatUser = (ChatUser) getArguments().getSerializable("user");
        tag = getArguments().getString("tag");
        boolean isBlack = getArguments().getBoolean("isBlack", false);
        // guest_user_id defaults to 0 when absent, and that 0 would then be sent in blacklist,
        // star and report requests.
        isMchat = StrangerMsgHelper.isMchatTarget(tag);
        guestUserId = getArguments().getLong("guest_user_id");
        if (chatUser != null) {
            singerNameView.setText(chatUser.getName());
            // mchat targets show a remark fetched from the server in sourceView instead of the
            // source text.
            if (isMchat) {
                loadRemarkName();
            } else {
                String source = ChatSourceHelper.getSourceName(chatUser.getSource());
                if (!TextUtils.isEmpty(chatUser.getRemark())) {
                    // A non-empty remark is shown in parentheses unless the source code is 0, 3 or
                    // 4; for example, remark "Bob" with source 2 shows "(Bob)".
                    if (chatUser.getSource() != 0 && chatUser.getSource() != 3 && chatUser.getSource() !=4 ) {
                        remarkView.setText("(" + chatUser.getRemark() +")");
                    }
                } else {
                    // Without a remark, only source 5 falls back to the user's name in
                    // parentheses.
                    if (chatUser.getSource() == 5) {
                        remarkView.setText("(" + chatUser.getName() +")");
                    }
                }
                // With source name X and detail Y the view shows 来自X"Y"; with no detail it shows
                // just 来自X, and with no source name the view keeps its layout visibility.
                if (!TextUtils.isEmpty(source)) {
                    source = "来自" + source;
                    if (!TextUtils.isEmpty(chatUser.getSourceDetail())) {
                        source += "\"" + chatUser.getSourceDetail() + "\"";
                    }
                    sourceView.setText(source);
                    sourceView.setVisibility(View.VISIBLE);
                }
            }
            com.bumptech.glide.Glide.with(this).load(chatUser.getAvatarUrl()).placeholder(R.drawable.eo7).error(R.drawable.eo6).into(avatarView);

            // A positive singer id hides this entry row, while the c5h click still routes such
            // users to SingerDetailFragment.
            if (chatUser.getSingerId() > 0) {
                singerEntryLayout.setVisibility(View.GONE);
            }
        }

        // mchat chats get the unfollow row and lose the singer entry and the clear-history row,
        // and each show of this screen is reported with the tag.
        if (isMchat) {
            unfollowLayout.setVisibility(View.VISIBLE);
            singerEntryLayout.setVisibility(View.GONE);
            clearRecordView.setVisibility(View.GONE);
            StatisticsReporter.report(new EasyTraceTask(EasyTraceKeys.MCHAT_DETAIL_SHOW).setSvar1(tag));
        }

        // The notification switch is on exactly when the stored tag status is 1, matching the 0
        // and 1 values written in handleClick.
        msgNotifySwitch.setChecked(MsgSettingDao.getTagStatus(tag) == 1);
        msgNotifySwitch.setSpecialPagePaletteEnable(true);
        msgNotifySwitch.updateSkin();
        topSwitch.setChecked(TopTagManager.getInstance().isTopTag(tag));
        topSwitch.setSpecialPagePaletteEnable(true);
        topSwitch.updateSkin();
        blacklistSwitch.setChecked(isBlack);
        blacklistSwitch.setSpecialPagePaletteEnable(true);
        blacklistSwitch.updateSkin();

        // mchat badges come from the tag prefix alone; for an mchat tag with neither prefix, no
        // badge is shown.
        if (isMchat) {
            if (!TextUtils.isEmpty(tag) && tag.startsWith("mchat:")) {
                MessageCenterUtils.showUserBadge(getApplicationContext(), badgeView);
            } else if (!TextUtils.isEmpty(tag) && tag.startsWith("singer:")) {
                MessageCenterUtils.showUserBadge(getApplicationContext(), badgeView, true, false, false);
            }
        } else {
            //请求星标信息
            uiHandler.obtainMessage(ChatHandler.MSG_LOAD_STAR_SMV_INFO).sendToTarget();
        }
    }

    private void loadRemarkName() {
        // The callback writes views and fields directly, which assumes the protocol delivers it on
        // the main thread.
        UnSubscribeProtocol.getUnSubscribeInduction(tag, new UnSubscribeProtocol.IntroductionCallback() {
            @Override
            public void onIntroduction(String introudction) {
                if (!TextUtils.isEmpty(introudction)) {
                    remarkName = introudction;
                    sourceView.setText(introudction);//备注名记录到这里，最新的备注名除非重新进入，否则不会更新
                    sourceView.setVisibility(View.VISIBLE);
                    remarkIcon.setVisibility(View.VISIBLE);
                }
            }
        });
    }

    public void handleClick(View v) {
        // Guards against a second tap within 500 ms before any branch below runs.
        DisplayUtils.preventDoubleClick(v, 500);
        switch (v.getId()) {
            case R.id.dad: {
                Intent intent = new Intent(getContext(), ReportDetailActivity.class);
                intent.putExtra("guest_user_id", guestUserId);
                // The report screen always gets the guest id, and gets the source only when a chat
                // user was passed in.
                if (chatUser != null) {
                    intent.putExtra("userFrom", chatUser.getSource());
                }
                startActivity(intent);
            }
            break;
            case R.id.qf: { //黑名单
                onBlacklistClick();
            }
            break;
            case R.id.dzk: {//清空聊天记录
                onClearClick();
            }
            break;
            case R.id.qi: {//消息免打扰
                // Persists the opposite of the current state first, then flips the switch; checked
                // means status 1, so turning it off writes 0 and turning it on writes 1.
                if (msgNotifySwitch.isChecked()) {
                    MsgSettingManager.getInstance().updateMsgSetting(tag, 0);
                } else {
                    MsgSettingManager.getInstance().updateMsgSetting(tag, 1);
                }
                msgNotifySwitch.setChecked(!msgNotifySwitch.isChecked());
                msgNotifySwitch.updateSkin();
            }
            break;
            case R.id.gv0: {//消息置顶
                // The pin state only changes on the switch here; onDestroyView compares it with
                // TopTagManager and posts a LabelFlag only if they differ.
                topSwitch.setChecked(!topSwitch.isChecked());
                topSwitch.updateSkin();
            }
            break;
            case R.id.c5h: {//歌手主页
                // Three destinations: the profile dialog for mchat, the singer page when a singer
                // id is present, and otherwise the user center with the smp and svip types, guest
                // id, source and the ChatFragment flag.
                if (isMchat) {
                    showProfileDialog();
                } else if (chatUser != null && chatUser.getSingerId() > 0) {
                    Bundle bd = new Bundle();
                    bd.putString("singer_search", chatUser.getName());
                    bd.putInt("singer_id_search", chatUser.getSingerId());
                    startFragment(SingerDetailFragment.class, bd);
                } else {
                    Bundle bd = new Bundle();
                    Bundle arg = getArguments();
                    if (arg != null) {
                        bd.putInt("key_smp_type", arg.getInt("key_smp_type"));
                        bd.putInt("key_svip_type", arg.getInt("key_svip_type"));
                    }
                    bd.putLong("guest_user_id", guestUserId);
                    if (chatUser != null) {
                        bd.putInt("source", chatUser.getSource());
                    }
                    bd.putBoolean(ChatFragment.bundleFlagKey, true);
                    NavigationUtils.openUserCenter((AbsFrameworkFragment) this, bd);
                }
            }
            break;
            case R.id.gv2: //不再关注
                onUnfollowClick();
                break;
        }
    }

    private void showProfileDialog() {
        // Returns early when the fragment is detached, because the dialog needs a Context.
        if (getContext() == null) {
            return;
        }
        if (chatUser != null && !TextUtils.isEmpty(remarkName)) {
            if (profileDialog == null) {
                profileDialog = new ProfileDialog(getContext(), chatUser.getName(), remarkName, chatUser.getAvatarUrl(), tag);
            }
            // Skips show() while the cached dialog is already visible, so repeated taps do not
            // stack it.
            if (!profileDialog.isShowing()) {
                profileDialog.show();
            }
        }
    }

    /**
     * 加入或移出黑名单前的网络判断
     */
    private void onBlacklistClick() {
        // No-network shows a toast and being offline shows the offline dialog; in both cases
        // neither the switch nor blacklistChanged changes.
        if (!DisplayUtils.isNetworkAvailable(getApplicationContext())) {
            showToast(R.string.c2a);
            return;
        }
        if (!EnvManager.isOnline()) {
            DisplayUtils.showOfflineDialog(getActivity());
            return;
        }

        // Set before the confirm dialog, so it stays true even if the user then cancels adding to
        // the blacklist.
        blacklistChanged = true;

        // Removing from the blacklist needs no confirmation: the switch flips at once, and the
        // handler reads the new unchecked state as op 2.
        if (blacklistSwitch.isChecked()) {
            blacklistSwitch.setChecked(!blacklistSwitch.isChecked());
            blacklistSwitch.updateSkin();
            // Removing pending updates first collapses quick repeated toggles into one request
            // that uses the latest switch state.
            uiHandler.removeMessages(ChatHandler.MSG_BLACKLIST_UPDATE);
            uiHandler.obtainMessage(ChatHandler.MSG_BLACKLIST_UPDATE).sendToTarget();
        } else {
            MessageDialog dialog = new MessageDialog(getContext());
            dialog.setMessage("拉黑后，你将不再收到对方的消息，" +
                    "可在“设置-消息设置-黑名单”中解除。");
            dialog.setTitle("加入黑名单");
            dialog.setOnDialogClickListener(new DialogClickListener() {
                @Override
                public void onNegativeClick() {
                }

                @Override
                public void onPositiveClick() {
                    // Adding takes effect only on confirm; the switch becomes checked, so the
                    // handler sends op 1.
                    blacklistSwitch.setChecked(!blacklistSwitch.isChecked());
                    blacklistSwitch.updateSkin();
                    uiHandler.removeMessages(ChatHandler.MSG_BLACKLIST_UPDATE);
                    uiHandler.obtainMessage(ChatHandler.MSG_BLACKLIST_UPDATE).sendToTarget();
                }

                @Override
                public void onOptionClick(DialogOption option) {

                }
            });
            dialog.show();
        }
    }

    private void onUnfollowClick() {
        // Each unfollow tap is reported, and each dialog choice is reported again below with its
        // label in svar2.
        StatisticsReporter.report(new EasyTraceTask(EasyTraceKeys.MCHAT_UNFOLLOW_CLICK).setSvar1(tag));
        MessageDialog dialog = new MessageDialog(getContext());
        dialog.setMessage("不再关注同时将删除与其所有历史消息记录");
        dialog.setTitle("不再关注");
        dialog.setPositiveHint("不再关注");
        dialog.setNegativeHint("仍然关注");
        dialog.setPositiveHintColor(getContext().getResources().getColor(com.zaltatro.common.R.color.red));
        dialog.setOnDialogClickListener(new DialogClickListener() {
            @Override
            public void onPositiveClick() {
                // Network, online and login are checked in that order, and the progress dialog
                // appears only after all three pass; cancelSubscribe's callback dismisses it.
                if (!DisplayUtils.isNetworkAvailable(getApplicationContext())) {
                    showToast(R.string.c2a);
                    return;
                }
                if (!EnvManager.isOnline()) {
                    DisplayUtils.showOfflineDialog(getActivity());
                    return;
                }
                if (!UserPrefs.hasValidUser()) {
                    NavigationUtils.startLoginFragment(getContext(), "其他");
                    return;
                }
                showProgressDialog();
                // Deduplicates queued unsubscribe requests, so a repeated confirm sends only one.
                uiHandler.removeMessages(ChatHandler.MSG_CANCEL_SUBSCRIBE);
                uiHandler.obtainMessage(ChatHandler.MSG_CANCEL_SUBSCRIBE).sendToTarget();
                StatisticsReporter.report(new EasyTraceTask(EasyTraceKeys.MCHAT_UNFOLLOW_CONFIRM).setSvar1(tag).setSvar2("不再关注"));
            }

            @Override
            public void onNegativeClick() {
                StatisticsReporter.report(new EasyTraceTask(EasyTraceKeys.MCHAT_UNFOLLOW_CONFIRM).setSvar1(tag).setSvar2("仍然关注"));
            }

            @Override
            public void onOptionClick(DialogOption option) {

            }
        });
        dialog.show();
    }

    private void onClearClick() {
        MessageDialog dialog = new MessageDialog(getContext());
        dialog.setMessage("确定清空该聊天消息?");
        dialog.setTitle("清空消息");
        dialog.setOnDialogClickListener(new DialogClickListener() {
            @Override
            public void onNegativeClick() {
            }

            @Override
            public void onPositiveClick() {
                // Clearing runs on the work looper because it first reads messages from
                // MsgCenterManager.
                uiHandler.removeMessages(ChatHandler.MSG_CLEAR_MSGS);
                uiHandler.sendEmptyMessage(ChatHandler.MSG_CLEAR_MSGS);
            }

            @Override
            public void onOptionClick(DialogOption option) {

            }
        });
        dialog.show();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Posts the changes from this visit to EventBus listeners, with guestUserId as the song
        // id, blacklistChanged as looping and muted as muted.
        ChatSongInfo info = new ChatSongInfo(1);

        info.setLooping(blacklistChanged);
        info.setMuted(muted);

        info.setSongId(guestUserId);
        EventBus.getDefault().post(info);

        if (TopTagManager.getInstance().isTopTag(tag) != topSwitch.isChecked()) {
            EventBus.getDefault().post(new LabelFlag(tag, topSwitch.isChecked()));
        }

        // Pairs with registerLogoutReceiver in onViewCreated, so the receiver lives as long as the
        // view.
        BroadcastHelper.unregisterReceiver(logoutReceiver);
    }

    private void openChat(String tag, long msgid) {
        // Passes the tag and message id on to ChatMsgCleaner along with two true flags and the
        // current activity.
        ChatMsgCleaner.getInstance().clearMessages(getActivity(), tag, msgid, true, true);
    }

    private void updateBlacklist(int op) {
        new com.zaltatro.common.userinfo.cache.BlackListProtocol();
        // Blocking request run on the work looper; the guest id is sent as a string and the source
        // defaults to 0 when there is no chat user.
        BlackListProtocol.BlackListOpResult result = BlackListProtocol.updateBlackList("" + guestUserId, chatUser != null ? chatUser.getSource() : 0, op, 0, "", 0);
        // A null result or any status other than 1 counts as failure and restores the switch: op 2
        // came from unchecking, so it goes back to checked, and op 1 goes back to unchecked.
        if (result == null || result.status != 1) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    blacklistSwitch.setChecked(op == 2 ? true : false);
                    blacklistSwitch.updateSkin();
                    showToast("网络繁忙，请重试");
                }
            });
        }
    }

    private void loadStarInfo() {
        // Blocking call on the work looper; the badge changes only when the guest is a star VIP,
        // and the star, TME star and actor flags pick its look.
        final StarVipApi.StarVipResult starVipResult = new StarVipApi().fetchStarVipStatus(String.valueOf(guestUserId));
        if (starVipResult.isStarVip()) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    MessageCenterUtils.showUserBadge(getApplicationContext(), badgeView, starVipResult.isStar(guestUserId), starVipResult.isTmeStar(guestUserId), starVipResult.isActor(guestUserId));
                }
            });
        }
    }

    private void cancelSubscribe() {
        // Sends a one-element JSONArray with this tag; success posts MsgTag(tag) for listeners,
        // and failure shows a toast.
        UnSubscribeProtocol.setUnSubscribe(new JSONArray().put(tag), true, new UnSubscribeProtocol.UnSubscribeCallback() {
            @Override
            public void onResult(boolean success) {
                dismissProgressDialog();
                if (success) {
                    EventBus.getDefault().post(new MsgTag(tag));

                } else {
                    showToast("取消订阅失败");
                }
            }
        });
    }

    /**
     * Static and holding only a weak reference, so the registered receiver does not keep a
     * destroyed fragment alive.
     */
    static class LogoutReceiver extends BroadcastReceiver {

        private WeakReference<ChatDetailFragment> fragmentRef;

        public LogoutReceiver(ChatDetailFragment fragment) {
            fragmentRef = new WeakReference<ChatDetailFragment>(fragment);
        }

        @Override
        public void onReceive(Context context, Intent intent) {
            ChatDetailFragment fragment = fragmentRef.get();
            // Ignores broadcasts that arrive after the fragment is collected or no longer alive,
            // and finishes only on the logout action.
            if (fragment != null && fragment.isAlive()) {
                if (intent.getAction().equals("com.zaltatro.android.user_logout")) {
                    fragment.finish();
                }
            }
        }
    }

    /**
     * Message codes 1 to 4 map one to one onto the background tasks; every sender removes pending
     * copies or sends a single message.
     */
    private class ChatHandler extends SafeHandler {

        protected static final int MSG_LOAD_STAR_SMV_INFO = 3;

        /**
         * 清空记录
         */
        private static final int MSG_CLEAR_MSGS = 1;

        private static final int MSG_BLACKLIST_UPDATE = 2;

        protected static final int MSG_CANCEL_SUBSCRIBE = 4;

        public ChatHandler(Looper looper) {
            super(looper);
        }

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MSG_LOAD_STAR_SMV_INFO:
                    loadStarInfo();
                    break;
                case MSG_CLEAR_MSGS:
                    // Reads one message from page offset 0 of this tag and passes that message's
                    // id to the cleaner.
                    MsgListEntity log = MsgCenterManager.getMsgListPage(tag, 0L, 1);
                    if (log != null) {
                        List<MsgEntity> logList = log.msgList;
                        // With an empty history nothing is cleared and muted stays false, but the
                        // toast still appears as long as the page itself is non-null.
                        if (logList != null && logList.size() > 0) {
                            openChat(tag, logList.get(0).msgid);
                            muted = true;
                        }
                        showToast("已清空");
                    }
                    break;
                case MSG_BLACKLIST_UPDATE:
                    // The switch is already flipped when this runs: checked sends op 1 and
                    // unchecked sends op 2.
                    updateBlacklist(blacklistSwitch.isChecked() ? 1 : 2);
                    break;
                case MSG_CANCEL_SUBSCRIBE:
                    cancelSubscribe();
                    break;
            }
        }
    }

    private void registerLogoutReceiver() {
        logoutReceiver = new LogoutReceiver(this);
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("com.zaltatro.android.user_logout");
        BroadcastHelper.registerReceiver(logoutReceiver, intentFilter);
    }

    @Override
    public boolean hasMenu() {
        return false;
    }

    @Override
    public boolean hasPlayingBar() {
        return false;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Any exception thrown by EventBus registration is swallowed, so attaching never fails
        // because of it.
        try {
            EventBus.getDefault().register(this);
        } catch (Exception e) {
        }
    }

    @Override
    public void onDetach() {
        // Unregisters in onDetach, matching the registration in onAttach.
        EventBus.getDefault().unregister(this);
        super.onDetach();
    }

    /**
     * Follows the EventBus onEventMainThread convention, so it runs on the main thread, and closes
     * this screen when the event names the same guest user.
     */
    public void onEventMainThread(UserIdWrapper event) {
        if (event.getUserId() == guestUserId) {
            finish();
        }
    }

    @Override
    public void onClick(View v) {
        // Any Throwable from click collection is ignored, so statistics can never stop handleClick
        // from running.
        try {
            DataCollector.getInstance().collectClick(v);
        } catch (Throwable e) {
            
        }
        handleClick(v);
    }
}
