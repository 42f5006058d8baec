package com.zaltatro.android.app.minigame.home.tab.msglist.chat.msg;

import com.zaltatro.android.app.minigame.entity.AppItem;

import java.util.ArrayList;
import java.util.List;

/**
 * A game invite of a chat: the chat message it arrives in, with the invite's id, game, state and
 * the games it offers. appList starts as an empty list rather than null, inviteState as 0 and
 * accepted as false.
 */
public class ChatInviteInfo extends ChatMsgEntity {

    private String inviteId;
    private String gameName;
    private int inviteState;
    private boolean accepted;
    private List<AppItem> appList = new ArrayList<>();

    public String getInviteId() {
        return inviteId;
    }

    public void setInviteId(String inviteId) {
        this.inviteId = inviteId;
    }

    public String getGameName() {
        return gameName;
    }

    public void setGameName(String gameName) {
        this.gameName = gameName;
    }

    public int getInviteState() {
        return inviteState;
    }

    public void setInviteState(int inviteState) {
        this.inviteState = inviteState;
    }

    public boolean isAccepted() {
        return accepted;
    }

    public void setAccepted(boolean accepted) {
        this.accepted = accepted;
    }

    public List<AppItem> getAppList() {
        return appList;
    }

    /**
     * Stores the given list itself. Passing null makes getAppList return null.
     */
    public void setAppList(List<AppItem> appList) {
        this.appList = appList;
    }
}
