package com.zaltatro.android.app.miniapp.main.page.game.gameover.msg;

import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.zaltatro.android.app.minigame.home.tab.msglist.chat.ChatMsgListManager;
import com.zaltatro.android.app.minigame.home.tab.msglist.chat.msg.ChatMsgEntity;
import com.zaltatro.android.app.minigame.home.tab.msglist.event.MsgListRefreshEvent;
import com.zaltatro.common.app.KGCommonApplication;
import com.zaltatro.common.utils.ToastUtils;

import de.greenrobot.event.EventBus;

/**
 * The game chat sessions as the game messages change them: a notice is shown to the user, an invite
 * from the open chat's partner reaches that chat's page, and each changed message makes the
 * message lists reload.
 */
public class ChatSessionManager {
    private static final ChatSessionManager INSTANCE = new ChatSessionManager();

    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    public static ChatSessionManager getInstance() {
        return INSTANCE;
    }

    /** A notice of the game service: its text is shown as a toast. */
    public void handleNoticeMsg(final String message) {
        if (TextUtils.isEmpty(message)) {
            return;
        }
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                ToastUtils.show(KGCommonApplication.getContext(), message);
            }
        });
    }

    /** An invite from targetUid (or sent by the user, isMine) arrived. */
    public void onReceiveInvite(long targetUid, boolean isMine, InviteInfoEntity invite) {
        if (!isMine && targetUid == ChatMsgListManager.getInstance().getTargetUid()) {
            ChatMsgListManager.getInstance().notifyInvite(invite);
        }
        EventBus.getDefault().post(new MsgListRefreshEvent());
    }

    /** A message of a session changed: the message lists reload. */
    public void updateMsg(ChatMsgEntity msg) {
        EventBus.getDefault().post(new MsgListRefreshEvent());
    }
}
