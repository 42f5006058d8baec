package com.zaltatro.android.userCenter.event;

import com.zaltatro.common.useraccount.entity.UserPrivateInfoResultInfo;

public class UserInfoEvent
{

    private UserPrivateInfoResultInfo info;

    public UserInfoEvent(UserPrivateInfoResultInfo info)
    {
        this.info = info;
    }

    public UserPrivateInfoResultInfo getInfo()
    {
        return info;
    }

}
