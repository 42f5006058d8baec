/*
 * Pairs an index with a guest-head delegate in a holder that cannot be changed after construction,
 * and offers a static helper that builds the set of indexes from 0 up to a bound, with 1 left out.
 */
package com.zaltatro.android.userCenter.newest.entity;

import com.zaltatro.android.userCenter.guesthead.BaseGuestHeadDelegate;

import java.util.HashSet;

/**
 * 个人中心顶部holder
 */
public class GuestHeadHolder {

    private int index;
    private BaseGuestHeadDelegate guestHead;

    /**
     * 返回 0 到 index 的序号集合，不含 1；index 小于 0 时返回 null
     * */
    public static HashSet<Integer> createIndexSetWithoutOne(int index) {
        if (index < 0) {
            return null;
        } else {
            HashSet<Integer> set = new HashSet<>();
            for (int i = 0; i <= index; i++) {
                set.add(i);
            }
            // For example, index 3 gives {0, 2, 3}, while index 0 and index 1 both give {0},
            // because 1 is removed only after the loop has filled the set.
            set.remove(1);
            return set;
        }
    }


    public GuestHeadHolder(int index, BaseGuestHeadDelegate guestHead) {
        this.index = index;
        this.guestHead = guestHead;
    }

    public int getIndex() {
        return index;
    }

    public BaseGuestHeadDelegate getGuestHead() {
        return guestHead;
    }
}
