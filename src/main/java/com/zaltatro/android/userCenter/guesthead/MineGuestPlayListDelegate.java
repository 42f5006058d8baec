/*
 * Keeps the base playlist section behaviour unchanged, supplying only the string returned by getFt
 * and the type value 3.
 */
package com.zaltatro.android.userCenter.guesthead;

import com.zaltatro.android.common.delegate.DelegateFragment;

public class MineGuestPlayListDelegate extends AbsGuestPlayListDelegate {

    public MineGuestPlayListDelegate(DelegateFragment fragment, long userId) {
        super(fragment, userId);
    }

    @Override
    protected String getFt() {
        return "个人中心-自建歌单";
    }

    @Override
    protected int getType() {

        return 3;
    }

}
