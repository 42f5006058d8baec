/* Stand-in for part of the bundled ad SDK (its request parameters), which is not in the first commit: holds what the app passes with an ad request. The stand-in SDK loads no ads. */
package com.qq.e.comm.constants;

public class LoadAdParams {
    private long uid;
    private LoginType loginType = LoginType.Unknow;
    private String loginAppId;
    private String loginOpenid;
    private boolean hotStart;

    public void setUid(long uid) { this.uid = uid; }
    public void setLoginType(LoginType loginType) { this.loginType = loginType; }
    public void setLoginAppId(String loginAppId) { this.loginAppId = loginAppId; }
    public void setLoginOpenid(String loginOpenid) { this.loginOpenid = loginOpenid; }
    /** Marks a request made when the app comes back to the front rather than at a cold start. */
    public void setHotStart(boolean hotStart) { this.hotStart = hotStart; }
}
