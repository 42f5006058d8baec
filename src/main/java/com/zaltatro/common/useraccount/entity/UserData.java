package com.zaltatro.common.useraccount.entity;

/**
 * The account data that a sign-in returns, which UserPrefs saves into the session keys (see
 * UserPrefs.saveUserData, saveFullUserData and savePartialUserData).
 */
public class UserData {
    private long userId;
    private String userName;
    private String nickname;
    private String boundPhone;
    private String token;
    private int vipType;
    private int vipPackageType;
    private String avatarUrl;
    private String avatarLargeUrl;
    private String authExpireTime;
    private String lastLoginTime;
    private int userLevel;
    private String key30Value;
    private int musicVipType;
    private String vipEndTime;
    private String musicVipEndTime;
    private int key118Value;
    private int key119Value;
    private int key120Value;
    private int lastLaunchType;

    /** An empty record, which a parser fills. */
    public static UserData newInstance() {
        return new UserData();
    }

    public long getUserId() {
        return userId;
    }

    public void setUserId(long userId) {
        this.userId = userId;
    }

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public String getNickname() {
        return nickname;
    }

    public void setNickname(String nickname) {
        this.nickname = nickname;
    }

    public String getBoundPhone() {
        return boundPhone;
    }

    public void setBoundPhone(String boundPhone) {
        this.boundPhone = boundPhone;
    }

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public int getVipType() {
        return vipType;
    }

    public void setVipType(int vipType) {
        this.vipType = vipType;
    }

    public int getVipPackageType() {
        return vipPackageType;
    }

    public void setVipPackageType(int vipPackageType) {
        this.vipPackageType = vipPackageType;
    }

    public String getAvatarUrl() {
        return avatarUrl;
    }

    public void setAvatarUrl(String avatarUrl) {
        this.avatarUrl = avatarUrl;
    }

    public String getAvatarLargeUrl() {
        return avatarLargeUrl;
    }

    public void setAvatarLargeUrl(String avatarLargeUrl) {
        this.avatarLargeUrl = avatarLargeUrl;
    }

    public String getAuthExpireTime() {
        return authExpireTime;
    }

    public void setAuthExpireTime(String authExpireTime) {
        this.authExpireTime = authExpireTime;
    }

    public String getLastLoginTime() {
        return lastLoginTime;
    }

    public void setLastLoginTime(String lastLoginTime) {
        this.lastLoginTime = lastLoginTime;
    }

    public int getUserLevel() {
        return userLevel;
    }

    public void setUserLevel(int userLevel) {
        this.userLevel = userLevel;
    }

    public String getKey30Value() {
        return key30Value;
    }

    public void setKey30Value(String key30Value) {
        this.key30Value = key30Value;
    }

    public int getMusicVipType() {
        return musicVipType;
    }

    public void setMusicVipType(int musicVipType) {
        this.musicVipType = musicVipType;
    }

    public String getVipEndTime() {
        return vipEndTime;
    }

    public void setVipEndTime(String vipEndTime) {
        this.vipEndTime = vipEndTime;
    }

    public String getMusicVipEndTime() {
        return musicVipEndTime;
    }

    public void setMusicVipEndTime(String musicVipEndTime) {
        this.musicVipEndTime = musicVipEndTime;
    }

    public int getKey118Value() {
        return key118Value;
    }

    public void setKey118Value(int key118Value) {
        this.key118Value = key118Value;
    }

    public int getKey119Value() {
        return key119Value;
    }

    public void setKey119Value(int key119Value) {
        this.key119Value = key119Value;
    }

    public int getKey120Value() {
        return key120Value;
    }

    public void setKey120Value(int key120Value) {
        this.key120Value = key120Value;
    }

    public int getLastLaunchType() {
        return lastLaunchType;
    }

    public void setLastLaunchType(int lastLaunchType) {
        this.lastLaunchType = lastLaunchType;
    }
}
