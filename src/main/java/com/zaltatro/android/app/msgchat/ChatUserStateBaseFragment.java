package com.zaltatro.android.app.msgchat;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.SparseArray;
import android.view.View;
import android.widget.BaseAdapter;

import com.zaltatro.android.app.msgchat.bean.ItemInfo;
import com.zaltatro.android.common.delegate.DelegateFragment;
import com.zaltatro.common.environment.UserPrefs;
import com.zaltatro.common.msgcenter.commonui.MsgChatDependInfo;
import com.zaltatro.common.msgcenter.entity.MsgTagHelper;
import com.zaltatro.common.utils.NetworkUtils;
import com.zaltatro.common.utils.ToastUtils;
import com.zaltatro.ktv.level.KtvDialogFactory;
import com.zaltatro.ktv.level.KtvModuleManager;

import java.util.ArrayList;

import rx.functions.Action1;

/**
 * Base of the one-to-one chat page: what it knows of the chat's other user (from the opener's
 * {@link MsgChatDependInfo}: the chat's tag, whether the two are friends, the singer behind the
 * account), whether the user may type now, the input bar and its menu, and the messages that
 * wait for the page's first start. T is the page's input bar type.
 */
public abstract class ChatUserStateBaseFragment<T extends ChatInputBar> extends DelegateFragment {

    /** The page's input bar; the page makes it once its views are there. */
    protected ChatInputBar inputBar;
    /** The entries of the input bar's menu. */
    protected final ArrayList<ItemInfo> menuItems = new ArrayList<>();
    /** The tag of the chat's messages, made from the two users' ids. */
    protected String chatTag = "";
    /** A view of the page whose touches the frame's swipe leaves alone. */
    protected View ignoredView;

    private MsgChatDependInfo dependInfo;
    private boolean inputAvailable = true;
    /** The messages held until the page first starts, by their what. */
    private final SparseArray<Message> waitingMessages = new SparseArray<>();

    /** Takes what the opener told of the chat's other user. */
    protected void applyDependInfo(MsgChatDependInfo info) {
        dependInfo = info;
        chatTag = MsgTagHelper.buildChatTag(UserPrefs.getUserId(), info.targetUid, 0);
    }

    /** The two users follow each other, as the opener knew it. */
    public boolean isFriend() {
        return dependInfo != null && dependInfo.isFriend;
    }

    /** The singer id behind the other user's account; 0 for none. */
    public int getSingerId() {
        return dependInfo == null ? 0 : dependInfo.singerId;
    }

    /** The chat's detail page may open: the chat has another user. */
    protected boolean canOpenDetail() {
        return dependInfo != null && dependInfo.targetUid > 0;
    }

    /** A request about the other user may go out: a user is logged in and the network is there. */
    protected boolean canRequest() {
        if (!UserPrefs.isLogin()) {
            return false;
        }
        if (!NetworkUtils.isNetworkAvailable(getContext())) {
            showTip("网络不可用，请稍后重试");
            return false;
        }
        return true;
    }

    /** Shows a short tip; an empty one shows nothing. */
    public void showTip(String tip) {
        if (!TextUtils.isEmpty(tip) && getContext() != null) {
            ToastUtils.show(getContext(), tip);
        }
    }

    /** Whether the user may type to the other user now (not while a dialog asks first). */
    public void setInputAvailable(boolean available) {
        inputAvailable = available;
    }

    public boolean isInputAvailable() {
        return inputAvailable;
    }

    protected void notifyDataSetChanged(BaseAdapter adapter) {
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * Sends the message to its handler once the page has first started; until then it waits (a
     * later message of the same what replaces it).
     */
    public void sendMessageExcuteAfterFirstStart(Handler handler, Message msg) {
        if (isFragmentFirstStartInvoked()) {
            handler.sendMessage(msg);
            return;
        }
        msg.setTarget(handler);
        synchronized (waitingMessages) {
            waitingMessages.put(msg.what, msg);
        }
    }

    /** The waiting message of that what, no longer waiting; null for none. */
    protected Message getAndRemoveWaitingMessage(int what) {
        synchronized (waitingMessages) {
            Message msg = waitingMessages.get(what);
            waitingMessages.remove(what);
            return msg;
        }
    }

    /** Messages wait for the page's first start. */
    protected boolean hasPendingLoad() {
        synchronized (waitingMessages) {
            return waitingMessages.size() > 0;
        }
    }

    @Override
    public void onFragmentFirstStart() {
        super.onFragmentFirstStart();
        SparseArray<Message> waiting;
        synchronized (waitingMessages) {
            waiting = waitingMessages.clone();
            waitingMessages.clear();
        }
        for (int i = 0; i < waiting.size(); i++) {
            Message msg = waiting.valueAt(i);
            if (msg.getTarget() != null) {
                msg.getTarget().sendMessage(msg);
            }
        }
    }

    public void onSoftInputShow() {
        if (ignoredView != null) {
            ignoredView.setVisibility(View.VISIBLE);
        }
    }

    public void onSoftInputHide() {
    }

    public void onInputBarReset() {
    }

    /**
     * The menu's K-song entry: the K-song part's list of the user's works opens; the pick comes
     * back as a SongSelection for this page's container.
     */
    public void onShareKtvClick() {
        showProgressDialog();
        KtvModuleManager.observeModule("ChatUserStateBaseFragment#onShareKtvClick")
                .subscribe(new Action1<KtvDialogFactory>() {
                    @Override
                    public void call(KtvDialogFactory ktv) {
                        dismissProgressDialog();
                        Bundle bundle = new Bundle();
                        bundle.putInt("ChatFragmentID", getContainerId());
                        if (!ktv.getKtvTarget().startFragmentFromRecent("MyOpusListFragment", bundle)) {
                            showTip("请重试");
                        }
                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {
                        dismissProgressDialog();
                        showTip("请重试");
                    }
                });
    }

    /** The page's kind in the frame's statistics: 0 a plain page. */
    protected int getPageType() {
        return 0;
    }

    /** The header shows the other user's state (showHeaderState) or not. */
    public void setHeaderState(boolean showHeaderState) {
    }

    /** The page's menu was opened. */
    public void onMenuShown() {
    }
}
