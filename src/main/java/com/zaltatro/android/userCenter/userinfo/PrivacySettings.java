/*
 * Mutable result of privacy reads and writes; isSuccess needs status 1 and errorCode 0, and the
 * flags start at -1.
 */
package com.zaltatro.android.userCenter.userinfo;

public class PrivacySettings {
    public int status;
    public int errorCode = 0;
    public int infoVisible = -1;
    public int commentVisible = -1;
    public int studentVisible = -1;
    public int followVisible = -1;

    public boolean isSuccess() {
        return this.status == 1 && this.errorCode == 0;
    }
}
