/*
 * Holds one mini-game session's values: game id, player count, invite mode, a random string, a
 * version, and the inviting and accepting users. It is a plain holder with getters and setters.
 * MiniAppState owns one instance and delegates its game id, version and player calls to it.
 */
package com.zaltatro.android.app.miniapp;

import com.zaltatro.android.app.miniapp.main.page.game.gameover.GameResultEntity;

/**
 * Description 游戏state
 */
public class GameState {
    //游戏id
    private int gameId;
    //游戏正在进行的房间人数
    private int players;
    //游戏邀请模式
    private int gameInviteMode = 1;

    //索引-随机字符串
    private String randomString;
    //版本号
    private int version;
    //邀请的用户信息
    private GameResultEntity.UserInfo invitedUserInfo;
    //接受邀请的用户信息
    private GameResultEntity.UserInfo acceptUserInfo;

    public String getRandomString() {
        return randomString;
    }

    public void setRandomString(String randomString) {
        this.randomString = randomString;
    }

    public int getGameId() {
        return gameId;
    }

    public void setGameId(int gameId) {
        this.gameId = gameId;
    }

    public int getVersion() {
        return version;
    }

    public void setVersion(int version) {
        this.version = version;
    }

    public int getPlayers() {
        return players;
    }

    public void setPlayers(int players) {
        this.players = players;
    }

    /**
     * Returns 1 until setGameInviteMode is called, since the field starts at 1.
     */
    public int getGameInviteMode() {
        return gameInviteMode;
    }

    public void setGameInviteMode(int gameInviteMode) {
        this.gameInviteMode = gameInviteMode;
    }

    /**
     * Null until set. The same holds for the accepting user's info.
     */
    public GameResultEntity.UserInfo getInvitedUserInfo() {
        return invitedUserInfo;
    }

    public void setInvitedUserInfo(GameResultEntity.UserInfo invitedUserInfo) {
        this.invitedUserInfo = invitedUserInfo;
    }

    public GameResultEntity.UserInfo getAcceptUserInfo() {
        return acceptUserInfo;
    }

    public void setAcceptUserInfo(GameResultEntity.UserInfo acceptUserInfo) {
        this.acceptUserInfo = acceptUserInfo;
    }

    @Override
    public String toString() {
        // Prints all seven fields. The user infos are printed through their own toString, or as
        // null.
        return "GameState{" +
                "gameId=" + gameId +
                ", players=" + players +
                ", gameInviteMode=" + gameInviteMode +
                ", randomString='" + randomString + '\'' +
                ", version=" + version +
                ", invitedUserInfo=" + invitedUserInfo +
                ", acceptUserInfo=" + acceptUserInfo +
                '}';
    }
}
