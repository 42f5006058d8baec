/*
 * Settings page for a one-to-one game chat: it shows the peer's name and avatar and lets the user
 * toggle do-not-disturb, toggle the blacklist, clear the conversation, report the peer or open the
 * peer's profile. Fragment arguments supply the message entity, the starting blacklist flag and
 * the peer id, and bindData copies these into fields and switch states. Clicks pass through
 * onClick into handleClick. Clearing and blacklist sync are queued as messages 1 and 2 on
 * ChatMessageHandler, which runs the provider updates or the blacklist call and posts view work
 * back with runOnUiThread. A logout broadcast, or an EventBus UserIdWrapper event for the peer's
 * id, closes the page, and each registration is undone in onDestroyView or onDetach.
 */
package com.zaltatro.android.app.minigame.home.tab.msglist.chat;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Looper;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.zaltatro.android.app.miniapp.utils.UserProfileOpener;
import com.zaltatro.android.app.minigame.utils.PageStayTimer;
import com.zaltatro.android.app.minigame.home.tab.msglist.chat.event.ItemClickEvent;
import com.zaltatro.android.app.minigame.home.tab.msglist.entity.MsgEntity;
import com.zaltatro.android.app.msgchat.ChatFragment;
import com.zaltatro.android.app.msgchat.ReportDetailActivity;
import com.zaltatro.android.app.process.EnvManager;
import com.zaltatro.android.common.delegate.DelegateFragment;
import com.zaltatro.android.common.widget.KGSlideMenuSkinLayout;
import com.zaltatro.android.remix.R;
import com.zaltatro.common.base.FragmentId;
import com.zaltatro.common.base.PageTitle;
import com.zaltatro.common.broadcast.BroadcastHelper;
import com.zaltatro.common.database.game.GameProvider;
import com.zaltatro.common.datacollect.DataCollector;
import com.zaltatro.common.dialog8.DialogClickListener;
import com.zaltatro.common.dialog8.DialogOption;
import com.zaltatro.common.dialog8.popdialogs.MessageDialog;
import com.zaltatro.common.environment.UserPrefs;
import com.zaltatro.common.skinpro.manager.SkinManager;
import com.zaltatro.common.skinpro.manager.SkinManager2;
import com.zaltatro.common.userCenter.UserIdWrapper;
import com.zaltatro.common.userinfo.cache.BlackListProtocol;
import com.zaltatro.common.utils.DisplayUtils;
import com.zaltatro.framework.common.utils.stacktrace.SafeHandler;

import de.greenrobot.event.EventBus;

import java.lang.ref.WeakReference;

/**
 * 小游戏聊天-设置页
 */
@PageTitle(title = "游戏私聊设置页")
@FragmentId(id = 117381554)
public class GameChatSetFragment extends DelegateFragment implements View.OnClickListener {

    private ImageView avatarView;
    private TextView nameView;
    private KGSlideMenuSkinLayout muteSwitch;
    private KGSlideMenuSkinLayout blacklistSwitch;
    /**
     * Created in onViewCreated on getWorkLooper(). Clearing (what 1) and blacklist sync (what 2)
     * run in its handleMessage, not in the click handlers.
     */
    private ChatMessageHandler messageHandler;
    private MsgEntity msgEntity;
    /**
     * Peer id from the "guest_user_id" argument, 0 when absent. Reporting, profile, clearing and
     * blacklist sync use it, while the mute toggle uses msgEntity's uid instead.
     */
    private long guestUserId;
    /**
     * Both resume callbacks start it and both pause callbacks stop it, so the page's stay time is
     * tracked whichever path the host uses.
     */
    private PageStayTimer pageTracker = new PageStayTimer(getClass());
    /**
     * Set by registerLogoutReceiver and unregistered in onDestroyView.
     */
    private BroadcastReceiver logoutReceiver = null;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        LayoutInflater absinflater = SkinManager.getLayoutInflater(container.getContext());
        return absinflater.inflate(R.layout.bxn, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        enableTitleDelegate();
        initDelegates();
        getTitleDelegate().setTitle((CharSequence) "聊天详情");
        getTitleDelegate().setMenuButtonVisible(false);
        getTitleDelegate().setRightButtonVisible(false);
        getTitleDelegate().setBackgroundColor(Color.WHITE);
        Bitmap backBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.fm8);
        getTitleDelegate().getBackIcon().setImageBitmap(backBitmap);
        getTitleDelegate().getBackIcon().getDrawable().setColorFilter(SkinManager2.getSkinColor(getResources().getColor(R.color.az)));
        getTitleDelegate().setTitleColor(Color.BLACK);
        // The handler is built before initViews attaches click listeners, so any click that queues
        // a message finds it set.
        messageHandler = new ChatMessageHandler(getWorkLooper());
        initViews();
        // bindData writes into nameView, avatarView and both switches, so it must follow
        // initViews.
        bindData();
        registerLogoutReceiver();
    }

    @Override
    public void onResume() {
        super.onResume();
        pageTracker.start();
    }

    @Override
    public void onPause() {
        super.onPause();
        pageTracker.stop();
    }

    @Override
    public void onFragmentResume() {
        super.onFragmentResume();
        pageTracker.start();
    }

    @Override
    public void onFragmentPause() {
        super.onFragmentPause();
        pageTracker.stop();
    }

    private void initViews() {
        muteSwitch = (KGSlideMenuSkinLayout) findViewById(R.id.qi);
        blacklistSwitch = (KGSlideMenuSkinLayout) findViewById(R.id.qf);
        muteSwitch.setSkinEnable(false);
        blacklistSwitch.setSkinEnable(false);
        Bitmap btmMain = BitmapFactory.decodeResource(getResources(), R.drawable.ems);
        muteSwitch.setNormalDb(new BitmapDrawable(getResources(), btmMain));
        blacklistSwitch.setNormalDb(new BitmapDrawable(getResources(), btmMain));
        muteSwitch.updateSkin();
        blacklistSwitch.updateSkin();
        nameView = (TextView) findViewById(R.id.e1t);
        avatarView = (ImageView) findViewById(R.id.ayj);
        muteSwitch.setOnClickListener(this);
        blacklistSwitch.setOnClickListener(this);
        findViewById(R.id.dzk).setOnClickListener(this);
        findViewById(R.id.dad).setOnClickListener(this);
        findViewById(R.id.c5h).setOnClickListener(this);
        findViewById(R.id.e28).setSelected(true);
    }

    private void bindData() {
        // getArguments() must be non-null here. A missing "user" entry leaves msgEntity null: no
        // name or avatar is shown, the mute switch starts and stays off, and the report intent
        // omits userFrom.
        msgEntity = (MsgEntity) getArguments().getSerializable("user");
        boolean isBlack = getArguments().getBoolean("isBlack", false);
        guestUserId = getArguments().getLong("guest_user_id");
        if (msgEntity != null){
            nameView.setText(msgEntity.gettUserName());
            Glide.with(this)
                    .load(msgEntity.gettAvatarUrl())
                    .placeholder(R.drawable.eo7)
                    .error(R.drawable.eo6)
                    .into(avatarView);
        }
        muteSwitch.setChecked(msgEntity != null && msgEntity.isDisturb());
        muteSwitch.setSpecialPagePaletteEnable(true);
        muteSwitch.updateSkin();
        blacklistSwitch.setChecked(isBlack);
        blacklistSwitch.setSpecialPagePaletteEnable(true);
        blacklistSwitch.updateSkin();
    }

    public void handleClick(View v) {
        // Blocks repeat taps on the same view for 500 ms, then dispatches by view id.
        DisplayUtils.throttleClick(v, 500);
        switch (v.getId()) {
            case R.id.dad:
                Intent intent = new Intent(getContext(), ReportDetailActivity.class);
                intent.putExtra("guest_user_id", guestUserId);
                // The userFrom extra of 4 is added only when an entity was passed, while
                // guestUserId is sent either way, even when it is 0.
                if(msgEntity!=null) {
                    intent.putExtra("userFrom", 4);
                }
                startActivity(intent);
                break;
            case R.id.qi:  //消息免打扰
                // Without an entity there is no uid to update, so the tap is ignored and the
                // switch keeps its state.
                if (msgEntity == null) {
                    return;
                }
                String userId = Long.toString(msgEntity.gettUid());
                // The stored setting is changed first, based on the switch's current state, and
                // the switch is flipped afterwards; for example, a checked switch calls
                // disableDoNotDisturb and ends unchecked.
                if (muteSwitch.isChecked()) {
                    ChatMsgDao.disableDoNotDisturb(userId);
                } else {
                    ChatMsgDao.enableDoNotDisturb(userId);
                }
                muteSwitch.setChecked(!muteSwitch.isChecked());
                muteSwitch.updateSkin();
                break;
            case R.id.qf:  //黑名单
                toggleBlacklist();
                break;
            case R.id.dzk:
                showClearChatDialog();
                break;
            case R.id.c5h:
                //查看游戏对方资料
                UserProfileOpener.open(String.valueOf(guestUserId), msgEntity != null ? msgEntity.gettUserName() : null,
                        msgEntity != null ? msgEntity.gettAvatarUrl() : null);
                break;
        }
    }

    private void toggleBlacklist() {
        // Two gates run in order: no network shows a toast, then an offline EnvManager state shows
        // the no-network dialog. Either way the switch is left untouched.
        if (!DisplayUtils.isNetworkAvailable(getApplicationContext())) {
            showToast(R.string.c2a);
            return;
        }
        if (!EnvManager.isOnline()) {
            DisplayUtils.showNoNetworkDialog(getActivity());
            return;
        }
        // Removing from the blacklist needs no confirmation: the switch is turned off at once and
        // a sync is queued. Because handleMessage reads the switch when it runs, the sync sends
        // the new state.
        if (blacklistSwitch.isChecked()) {
            blacklistSwitch.setChecked(!blacklistSwitch.isChecked());
            blacklistSwitch.updateSkin();
            // Dropping any still-queued message 2 before sending a new one leaves a single pending
            // sync, and that sync carries the switch's latest state.
            messageHandler.removeMessages(2);
            messageHandler.obtainMessage(2).sendToTarget();
        } else {
            // Adding to the blacklist waits for confirmation. Only the positive button turns the
            // switch on and queues the sync; the negative button changes nothing.
            MessageDialog messageDialog = new MessageDialog(getContext());
            messageDialog.setMessage("拉黑后，你将不再收到对方的消息，可在“设置-消息设置-黑名单”中解除。");
            messageDialog.setTitle("加入黑名单");
            messageDialog.setAllowDismissAndIcon(false, R.drawable.lb);
            messageDialog.setOnDialogClickListener(new DialogClickListener() {
                @Override
                public void onPositiveClick() {
                    blacklistSwitch.setChecked(!blacklistSwitch.isChecked());
                    blacklistSwitch.updateSkin();
                    messageHandler.removeMessages(2);
                    messageHandler.obtainMessage(2).sendToTarget();
                }

                @Override
                public void onNegativeClick() {

                }

                @Override
                public void onOptionClick(DialogOption option) {

                }
            });
            messageDialog.show();
        }
    }

    private void showClearChatDialog() {
        MessageDialog messageDialog = new MessageDialog(getContext());
        messageDialog.setMessage("确定清空该聊天消息?");
        messageDialog.setTitle("清空消息");
        messageDialog.setAllowDismissAndIcon(false, R.drawable.lb);
        messageDialog.setOnDialogClickListener(new DialogClickListener() {
            @Override
            public void onPositiveClick() {
                // A pending clear is dropped before sending, so repeated confirmations queue only
                // one clear.
                messageHandler.removeMessages(1);
                messageHandler.sendEmptyMessage(1);

            }

            @Override
            public void onNegativeClick() {

            }

            @Override
            public void onOptionClick(DialogOption option) {

            }
        });
        messageDialog.show();
    }

    @Override
    public void onClick(View v) {
        try {
            // Tracking failures are caught and ignored so that handleClick still runs.
            DataCollector.getInstance().trackClick(v);
        } catch (Throwable e) {
        }
        handleClick(v);
    }

    /**
     * Runs on the looper it is given. Its cases do the provider updates and the blacklist call
     * there, and wrap view changes and toasts in runOnUiThread.
     */
    private class ChatMessageHandler extends SafeHandler {

        public ChatMessageHandler(Looper looper) {
            super(looper);
        }

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    // Clearing is keyed on guestUserId, not on msgEntity's uid, so it runs even
                    // when no entity was passed.
                    String userId = Long.toString(guestUserId);
                    // Messages are only flagged msg_delete = 1 for this peer, not removed. Both
                    // updates match only the rows of the signed-in user.
                    ContentValues clearFlagValues = new ContentValues(1);
                    clearFlagValues.put("msg_delete", 1);
                    getContext().getContentResolver().update(GameProvider.URI_MSGLIST, clearFlagValues, "tuid=? AND my_uid=?", new String[]{userId, String.valueOf(UserPrefs.getValidUserId())});
                    ContentValues unreadValues = new ContentValues();
                    // The peer's unread count is reset to 0 in the state table, so cleared
                    // messages no longer count as unread.
                    unreadValues.put("unread", 0);
                    getContext().getContentResolver().update(GameProvider.URI_MSGLIST_STATE, unreadValues, "tuid=? AND my_uid=?", new String[]{userId, String.valueOf(UserPrefs.getValidUserId())});
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // After the rows are flagged, the in-memory message list is emptied
                            // and ItemClickEvent(1) goes out on EventBus before the confirmation
                            // toast.
                            ChatMsgListManager.getInstance().clearMsgList();
                            EventBus.getDefault().post(new ItemClickEvent(1));
                            showToast("已清空");
                        }
                    });
                    break;
                case 2:
                    // The state is read from the switch when the message is handled: checked sends
                    // 1 and unchecked sends 2.
                    syncBlacklist(blacklistSwitch.isChecked() ? 1 : 2);
                    break;
                default:
                    break;
            }
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Pairs with registerLogoutReceiver, which onViewCreated calls.
        BroadcastHelper.unregisterReceiver(logoutReceiver);
    }

    private void syncBlacklist(final int state) {
        // Runs on the handler's looper. Only a non-null result with status 1 counts as success and
        // posts ItemClickEvent(2); any other outcome rolls the switch back on the UI thread.
        final BlackListProtocol.BlackListOpResult result = BlackListProtocol.updateBlackList(guestUserId + "", 39, state, 0, "", 0);
        if (result != null && result.status == 1) {
            EventBus.getDefault().post(new ItemClickEvent(2));
        } else {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // Restores the state from before the tap. A failed request with state 2
                    // (switch just turned off) turns it back on, while state 1 turns it back off.
                    blacklistSwitch.setChecked(state == 2);
                    blacklistSwitch.updateSkin();
                    showToast("网络繁忙，请重试");
                }
            });
        }
    }

    static class LogoutReceiver extends BroadcastReceiver {
        /**
         * The weak reference keeps the registered receiver from holding the fragment. If the
         * reference is cleared or the fragment is no longer alive, the broadcast does nothing.
         */
        private WeakReference<GameChatSetFragment> fragmentRef;

        public LogoutReceiver(GameChatSetFragment fragment) {
            fragmentRef = new WeakReference<>(fragment);
        }

        @Override
        public void onReceive(Context context, Intent intent) {
            GameChatSetFragment activity = fragmentRef.get();
            if (activity != null && activity.isAlive()) {
                // The filter registers only this action, and the action is still checked before
                // the page is finished.
                if (intent.getAction().equals("com.zaltatro.android.user_logout")) {
                    activity.finish();
                }

            }
        }
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        try {
            // Any exception from register is caught and ignored, so attaching carries on.
            EventBus.getDefault().register(this);
        } catch (Exception e) {
        }
    }

    @Override
    public void onDetach() {
        // Pairs with the onAttach registration, so events stop reaching the page once it is
        // detached.
        EventBus.getDefault().unregister(this);
        super.onDetach();
    }

    /**
     * Under EventBus naming this handler is delivered on the main thread. The page closes only
     * when the event's user id equals guestUserId.
     */
    public void onEventMainThread(UserIdWrapper event) {
        if (event.getUserId() == guestUserId) {
            finish();
        }
    }

    /**
     * Called last in onViewCreated, so the receiver lives from view creation until onDestroyView.
     */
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
    public int getStatusBarActionType() {
        return 1;
    }
}
