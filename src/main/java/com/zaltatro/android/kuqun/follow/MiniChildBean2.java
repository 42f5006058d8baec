package com.zaltatro.android.kuqun.follow;

/**
 * A group (mini room) in a followed or recommended list: its ids, name, cover and avatar, and its
 * live state. status 0 is a room that is not live (KuqunUtils.removeZeroItems drops those);
 * linkStatus is the room's link mode. Two beans of one group are equal, so that lists can drop
 * repeats.
 */
public class MiniChildBean2 {

    public int id;

    public int groupId;

    public String name;

    public String imgUrl;

    public String avatarUrl;

    public int status;

    public int linkStatus;

    @Override
    public boolean equals(Object o) {
        return o instanceof MiniChildBean2 && ((MiniChildBean2) o).groupId == groupId;
    }

    @Override
    public int hashCode() {
        return groupId;
    }
}
