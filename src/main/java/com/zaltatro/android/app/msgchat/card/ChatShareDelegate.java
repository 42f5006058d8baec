package com.zaltatro.android.app.msgchat.card;

import android.view.View;

import com.zaltatro.android.app.msgchat.adapter.BaseChatMsgAdapter;
import com.zaltatro.android.app.msgchat.content.SharePlaylistMsg;
import com.zaltatro.android.common.delegate.DelegateFragment;
import com.zaltatro.common.msgcenter.commonui.bean.MsgEntityBaseForUI;
import com.zaltatro.framework.share.entity.ShareList;

import java.util.ArrayList;

/**
 * The card of a shared list (msgtype 254 for a playlist, share type 2; 255 for a song list, share
 * type 4): the list's line in the bubble; a tap hands the shared list, with its author's and its
 * own id, to the callback, which opens it.
 */
public class ChatShareDelegate extends ChatDefaultDelegate {

    /** Hears a tap on a shared list: the list, whether it is a song list, its author's and its ids. */
    public interface ShareCallback {
        void onShare(ShareList shareList, boolean isSongList, ArrayList<Integer> userIds, ArrayList<Integer> listIds);
    }

    private final int shareType;
    private final ShareCallback callback;

    public ChatShareDelegate(DelegateFragment fragment, BaseChatMsgAdapter adapter, int shareType, ShareCallback callback) {
        super(fragment.getContext(), adapter);
        this.shareType = shareType;
        this.callback = callback;
    }

    @Override
    protected void onCardClick(View view, MsgEntityBaseForUI data) {
        ShareList shareList = new SharePlaylistMsg(data.message).getShareList();
        if (callback == null || shareList == null) {
            return;
        }
        ArrayList<Integer> userIds = new ArrayList<>();
        userIds.add((int) shareList.getStartTime());
        ArrayList<Integer> listIds = new ArrayList<>();
        listIds.add(shareList.getListType());
        callback.onShare(shareList, shareType == 4, userIds, listIds);
    }
}
