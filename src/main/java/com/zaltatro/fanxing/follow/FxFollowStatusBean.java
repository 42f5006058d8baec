package com.zaltatro.fanxing.follow;

/**
 * The live service's answer to "does the user follow this star": isFollow is 1 when he does and
 * 0 when he does not. The answer's data is read into it by field name.
 */
public class FxFollowStatusBean {

    public int isFollow;

    @Override
    public String toString() {
        return "FxFollowStatusBean{isFollow=" + isFollow + "}";
    }
}
