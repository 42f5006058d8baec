package com.zaltatro.android.kuqun.kuqunchat.entities;

/**
 * A user's membership of a group, as the member-info request answers it: status 1 is a good
 * answer, else errcode tells why (3003: not a member). role 1 is the group's owner, 2 an
 * administrator and 3 an ordinary member (the role of a missing or failed answer).
 */
public class GroupMemberInfo {

    public static final int ROLE_OWNER = 1;
    public static final int ROLE_ADMIN = 2;
    public static final int ROLE_MEMBER = 3;

    public long memberId;
    public int status;
    public int errcode;
    public int role = ROLE_MEMBER;
    public int profile;
    public int active;
    public String addtime;
    public String nickName;
    public int memberActiveLimit;
    public int activeTopLimit;
    public int isDj;
    private int power;

    public int getPower() {
        return power;
    }

    public void setPower(int power) {
        this.power = power;
    }

    public static boolean isOwnerRole(int role) {
        return role == ROLE_OWNER;
    }

    public static boolean isAdminRole(int role) {
        return role == ROLE_ADMIN;
    }

    /** The owner and the administrators manage the group. */
    public static boolean isManager(int role) {
        return isOwnerRole(role) || isAdminRole(role);
    }
}
