/*
 * Profile playlist delegate with type 5 and a fixed ft label; a positive total from showTotalCount
 * overrides the base class's total, otherwise the base value is used.
 */
package com.zaltatro.android.userCenter.guesthead;

import com.zaltatro.android.common.delegate.DelegateFragment;

public class PostGuestPlayListDelegate extends AbsGuestPlayListDelegate {

    private int mTotalCount;

    public PostGuestPlayListDelegate(DelegateFragment fragment, long mUserId) {
        super(fragment, mUserId);
    }

    public void showTotalCount(int mTotalCount) {
        this.mTotalCount = mTotalCount;
    }

    @Override
    protected int getTotalCount() {
        if (mTotalCount > 0) {
            return mTotalCount;
        }
        return super.getTotalCount();
    }

    @Override
    protected String getFt() {
        return "个人中心-多期歌单";
    }

    @Override
    protected int getType() {
        return 5;
    }
}
