package com.zaltatro.android.kuqun.kuqunchat.entities;

/** A kuqun chat of the user's list: the group's id and name. */
public class KuqunChatEntity {
    public int groupId;
    public String name;
}
