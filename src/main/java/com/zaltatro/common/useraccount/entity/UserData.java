package com.zaltatro.common.useraccount.entity;

/**
 * The account data that a sign-in returns, which UserPrefs saves into the session keys (see
 * UserPrefs.saveUserData, saveFullUserData and savePartialUserData).
 */
public class UserData implements java.io.Serializable {
    private long userId;
    private String userName;
    private String nickname;
    private String boundPhone;
    private String token;
    /** The account's password as the sign-in answer gives it; empty when the account has none set. */
    private String password;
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
    // the profile that UserDataStore keeps
    private String loveUsername;
    private String trueName;
    private String loveLoginNickName;
    private String accountName;
    private int sex;
    private int score;
    private int localVipType;
    private int yearVomType;
    private String vipBeginTime;
    private String vipClearDay;
    private String province;
    private String city;
    private String memo;
    private String tags;
    private String birthday;
    private String securityEmail;
    private String bindMail;
    private int questionId;
    private String serverTime;
    private int mIsOld;
    private String musicBeginTime;
    private int roamType;
    private String roamBeginTime;
    private String roamEndTime;
    private String loveSign;
    private int svipType;
    private String svipEndTime;
    private int svipLevel;
    private int svipScore;
    // what a sign-in answer adds (LoginResponseParser)
    private int status;
    private int errorCode;
    private String errorMessage;
    private String resultData;
    private String jumpUrl;
    private int registerState;
    private String nativeToken;
    private String serverExtra;
    private String loginKey;
    private int loginAttr;
    private String loginExtra;
    private String regTime;
    private String signature;
    private int musicPackType;
    private boolean verifyFinished;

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

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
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

    /** The end of the super-VIP term, as the account server sends it in svip_end_time. */
    public String getSvipEndTime() {
        return svipEndTime;
    }

    public void setSvipEndTime(String svipEndTime) {
        this.svipEndTime = svipEndTime;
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

    /** The user id as an int, as the login statistics take it. */
    public int getUserIdInt() {
        return (int) userId;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public int getErrorCode() {
        return errorCode;
    }

    public void setErrorCode(int errorCode) {
        this.errorCode = errorCode;
    }

    public String getResultData() {
        return resultData;
    }

    public void setResultData(String resultData) {
        this.resultData = resultData;
    }

    public String getJumpUrl() {
        return jumpUrl;
    }

    public void setJumpUrl(String jumpUrl) {
        this.jumpUrl = jumpUrl;
    }

    public int getRegisterState() {
        return registerState;
    }

    public void setRegisterState(int registerState) {
        this.registerState = registerState;
    }

    public String getNativeToken() {
        return nativeToken;
    }

    public void setNativeToken(String nativeToken) {
        this.nativeToken = nativeToken;
    }

    public String getServerExtra() {
        return serverExtra;
    }

    public void setServerExtra(String serverExtra) {
        this.serverExtra = serverExtra;
    }

    public String getLoginKey() {
        return loginKey;
    }

    public void setLoginKey(String loginKey) {
        this.loginKey = loginKey;
    }

    public int getLoginAttr() {
        return loginAttr;
    }

    public void setLoginAttr(int loginAttr) {
        this.loginAttr = loginAttr;
    }

    public String getLoginExtra() {
        return loginExtra;
    }

    public void setLoginExtra(String loginExtra) {
        this.loginExtra = loginExtra;
    }

    public String getRegTime() {
        return regTime;
    }

    public void setRegTime(String regTime) {
        this.regTime = regTime;
    }

    public String getSignature() {
        return signature;
    }

    public void setSignature(String signature) {
        this.signature = signature;
    }

    public int getMusicPackType() {
        return musicPackType;
    }

    public void setMusicPackType(int musicPackType) {
        this.musicPackType = musicPackType;
    }

    /** Whether the real-name check that the sign-in waited on was finished (or cancelled) before it failed. */
    public boolean isVerifyFinished() {
        return verifyFinished;
    }

    public void setVerifyFinished(boolean verifyFinished) {
        this.verifyFinished = verifyFinished;
    }

    public String getLoveUsername() {
        return loveUsername;
    }

    public void setLoveUsername(String loveUsername) {
        this.loveUsername = loveUsername;
    }

    public String getTrueName() {
        return trueName;
    }

    public void setTrueName(String trueName) {
        this.trueName = trueName;
    }

    public String getLoveLoginNickName() {
        return loveLoginNickName;
    }

    public void setLoveLoginNickName(String loveLoginNickName) {
        this.loveLoginNickName = loveLoginNickName;
    }

    public String getAccountName() {
        return accountName;
    }

    public void setAccountName(String accountName) {
        this.accountName = accountName;
    }

    public int getSex() {
        return sex;
    }

    public void setSex(int sex) {
        this.sex = sex;
    }

    public int getScore() {
        return score;
    }

    public void setScore(int score) {
        this.score = score;
    }

    public int getLocalVipType() {
        return localVipType;
    }

    public void setLocalVipType(int localVipType) {
        this.localVipType = localVipType;
    }

    public int getYearVomType() {
        return yearVomType;
    }

    public void setYearVomType(int yearVomType) {
        this.yearVomType = yearVomType;
    }

    public String getVipBeginTime() {
        return vipBeginTime;
    }

    public void setVipBeginTime(String vipBeginTime) {
        this.vipBeginTime = vipBeginTime;
    }

    public String getVipClearDay() {
        return vipClearDay;
    }

    public void setVipClearDay(String vipClearDay) {
        this.vipClearDay = vipClearDay;
    }

    public String getProvince() {
        return province;
    }

    public void setProvince(String province) {
        this.province = province;
    }

    public String getCity() {
        return city;
    }

    public void setCity(String city) {
        this.city = city;
    }

    public String getMemo() {
        return memo;
    }

    public void setMemo(String memo) {
        this.memo = memo;
    }

    public String getTags() {
        return tags;
    }

    public void setTags(String tags) {
        this.tags = tags;
    }

    public String getBirthday() {
        return birthday;
    }

    public void setBirthday(String birthday) {
        this.birthday = birthday;
    }

    public String getSecurityEmail() {
        return securityEmail;
    }

    public void setSecurityEmail(String securityEmail) {
        this.securityEmail = securityEmail;
    }

    public String getBindMail() {
        return bindMail;
    }

    public void setBindMail(String bindMail) {
        this.bindMail = bindMail;
    }

    public int getQuestionId() {
        return questionId;
    }

    public void setQuestionId(int questionId) {
        this.questionId = questionId;
    }

    public String getServerTime() {
        return serverTime;
    }

    public void setServerTime(String serverTime) {
        this.serverTime = serverTime;
    }

    public int getMIsOld() {
        return mIsOld;
    }

    public void setMIsOld(int mIsOld) {
        this.mIsOld = mIsOld;
    }

    public String getMusicBeginTime() {
        return musicBeginTime;
    }

    public void setMusicBeginTime(String musicBeginTime) {
        this.musicBeginTime = musicBeginTime;
    }

    public int getRoamType() {
        return roamType;
    }

    public void setRoamType(int roamType) {
        this.roamType = roamType;
    }

    public String getRoamBeginTime() {
        return roamBeginTime;
    }

    public void setRoamBeginTime(String roamBeginTime) {
        this.roamBeginTime = roamBeginTime;
    }

    public String getRoamEndTime() {
        return roamEndTime;
    }

    public void setRoamEndTime(String roamEndTime) {
        this.roamEndTime = roamEndTime;
    }

    public String getLoveSign() {
        return loveSign;
    }

    public void setLoveSign(String loveSign) {
        this.loveSign = loveSign;
    }

    public int getSvipType() {
        return svipType;
    }

    public void setSvipType(int svipType) {
        this.svipType = svipType;
    }

    public int getSvipLevel() {
        return svipLevel;
    }

    public void setSvipLevel(int svipLevel) {
        this.svipLevel = svipLevel;
    }

    public int getSvipScore() {
        return svipScore;
    }

    public void setSvipScore(int svipScore) {
        this.svipScore = svipScore;
    }

    /** The server's message for a refused sign-in. */
    public String getErrorMessage() {
        return errorMessage;
    }

    public void setErrorMessage(String errorMessage) {
        this.errorMessage = errorMessage;
    }
}
