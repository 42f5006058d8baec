package com.zaltatro.android.share.countersign.helper;

import android.text.TextUtils;

import com.zaltatro.android.app.chat.ChatCCVideoData;
import com.zaltatro.android.app.chat.ChatSegueData;
import com.zaltatro.android.app.msgchat.ChatMsgSender;
import com.zaltatro.android.app.msgchat.bean.ChatMsgInfo;
import com.zaltatro.android.common.entity.KGSong;
import com.zaltatro.common.environment.UserPrefs;
import com.zaltatro.common.prefs.PreferenceManager2;
import com.zaltatro.common.userCenter.RoomUser;
import com.zaltatro.framework.share.entity.ShareList;

import java.util.ArrayList;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

/**
 * Sends a share to several friends at once as private chat messages, the way the chat page sends
 * one: share type 1 a song, 2 a playlist, 4 an album, 6 a segue song and 8 a vertical MV, each as
 * its card; a counter-sign share (form type 1) as the introduction and the counter-sign text. The
 * typed text goes with the song or list card, or as a text message of its own. The callback hears
 * on the main thread once every friend was sent to, or the error that stopped the sending.
 */
public class FriendShareSender {

    public interface Callback {
        void onSuccess();

        void onFail(Throwable throwable);
    }

    private int shareType;
    private int shareFormType;
    private String inputText;
    private String counterSignText;
    private KGSong song;
    private ShareList shareList;
    private ChatCCVideoData ccVideoData;
    private ChatSegueData segueData;
    private Callback callback;

    public FriendShareSender setShareType(int shareType) {
        this.shareType = shareType;
        return this;
    }

    public FriendShareSender setShareFormType(int shareFormType) {
        this.shareFormType = shareFormType;
        return this;
    }

    public FriendShareSender setInputText(String inputText) {
        this.inputText = inputText;
        return this;
    }

    public FriendShareSender setCounterSignText(String counterSignText) {
        this.counterSignText = counterSignText;
        return this;
    }

    public FriendShareSender setSong(KGSong song) {
        this.song = song;
        return this;
    }

    public FriendShareSender setShareList(ShareList shareList) {
        this.shareList = shareList;
        return this;
    }

    public FriendShareSender setCCVideoData(ChatCCVideoData ccVideoData) {
        this.ccVideoData = ccVideoData;
        return this;
    }

    public FriendShareSender setSegueData(ChatSegueData segueData) {
        this.segueData = segueData;
        return this;
    }

    public FriendShareSender setCallback(Callback callback) {
        this.callback = callback;
        return this;
    }

    /** Sends to each friend in turn off the main thread. */
    public void send(ArrayList<RoomUser> friends) {
        final ArrayList<RoomUser> targets = friends == null ? new ArrayList<RoomUser>() : new ArrayList<RoomUser>(friends);
        Observable.just(targets)
                .subscribeOn(Schedulers.io())
                .map(new Func1<ArrayList<RoomUser>, Boolean>() {
                    @Override
                    public Boolean call(ArrayList<RoomUser> users) {
                        for (RoomUser user : users) {
                            sendTo(user);
                        }
                        return Boolean.TRUE;
                    }
                })
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<Boolean>() {
                    @Override
                    public void call(Boolean sent) {
                        if (callback != null) {
                            callback.onSuccess();
                        }
                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {
                        if (callback != null) {
                            callback.onFail(throwable);
                        }
                    }
                });
    }

    private void sendTo(RoomUser user) {
        ChatMsgInfo info = new ChatMsgInfo(UserPrefs.getValidUserId(), user.getUserIdNum(), 0,
                PreferenceManager2.getInstance().getNickName(), 0, false, user.getSingerId(), "", 0);
        if (shareFormType == 1) {
            if (!TextUtils.isEmpty(counterSignText)) {
                ChatMsgSender.sendText(info, "想介绍给你，在乐听搜索下面的数字即可收听。");
                ChatMsgSender.sendText(info, counterSignText);
            }
            sendText(info);
            return;
        }
        switch (shareType) {
            case 1:
                if (song != null) {
                    song.setShareText(inputText);
                }
                ChatMsgSender.sendSong(info, song);
                break;
            case 2:
                if (shareList != null) {
                    shareList.setGenre(inputText);
                    ChatMsgSender.sendShareList(info, shareList);
                }
                break;
            case 4:
                if (shareList != null) {
                    shareList.setGenre(inputText);
                    ChatMsgSender.sendShareCard(info, shareList);
                }
                break;
            case 6:
                ChatMsgSender.sendSegue(info, segueData);
                break;
            case 8:
                ChatMsgSender.sendVideo(info, ccVideoData);
                break;
            default:
                sendText(info);
                break;
        }
    }

    /** The typed text as a message of its own, only when there is some. */
    private void sendText(ChatMsgInfo info) {
        if (!TextUtils.isEmpty(inputText)) {
            ChatMsgSender.sendText(info, inputText);
        }
    }
}
