package com.zaltatro.android.app.miniapp.main.page.game.gameover.msg;

import com.zaltatro.android.app.miniapp.engine.entity.INoProguard;
import com.zaltatro.android.app.minigame.entity.AppItem;

/**
 * The body of a game invite chat message (sent and read as JSON): the invite flag (1 invite,
 * 2 rejected, 3 and 4 the later steps of the invite), the game it is for, and the random string
 * that ties the replies to the invite.
 */
public class InviteInfoEntity implements INoProguard {

    private int inviteFlag;
    private AppItem appItem;
    private String randomString;

    public int getInviteFlag() {
        return inviteFlag;
    }

    public void setInviteFlag(int inviteFlag) {
        this.inviteFlag = inviteFlag;
    }

    public AppItem getAppItem() {
        return appItem;
    }

    public void setAppItem(AppItem appItem) {
        this.appItem = appItem;
    }

    public String getRandomString() {
        return randomString;
    }

    public void setRandomString(String randomString) {
        this.randomString = randomString;
    }
}
