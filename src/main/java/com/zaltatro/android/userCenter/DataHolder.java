/*
 * Wraps a UserCenterProfile in a public field typed as Object.
 */
package com.zaltatro.android.userCenter;

import com.zaltatro.common.userCenter.UserCenterProfile;

public class DataHolder {
    public Object data;

    public DataHolder(UserCenterProfile profile) {
        this.data = profile;
    }
}
