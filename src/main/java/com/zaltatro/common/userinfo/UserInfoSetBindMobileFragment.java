package com.zaltatro.common.userinfo;

/**
 * The phone-binding step that follows setting a password. What other pages hand it: a sticky
 * BindMobileEvent while a group (kuqun) is being created, so that binding returns there.
 */
public class UserInfoSetBindMobileFragment {

    /** Posted sticky while a group is being created and a phone is to be bound first. */
    public static class BindMobileEvent {
    }
}
