/*
 * Wraps one followed group and its member list as a row item spanning 4 columns. The view type
 * stays 0 until setViewType is called, and the position stays 0 until setPosition is called.
 */
package com.zaltatro.android.audiobook.kuqun;

import com.zaltatro.android.kuqun.follow.MiniChildBean2;
import com.zaltatro.android.netmusic.radio.entity.RadioItem;

import java.util.List;

public class KuqunFollowItem implements RadioItem {

    private int viewType;
    private MiniChildBean2 child;
    private List<MiniChildBean2> members;
    private int position;

    public KuqunFollowItem(MiniChildBean2 child, List<MiniChildBean2> members) {
        this.child = child;
        this.members = members;
    }

    public void setViewType(int viewType) {
        this.viewType = viewType;
    }

    @Override
    public int getViewType() {
        return viewType;
    }

    @Override
    public int getSpanSize() {
        return 4;
    }

    public MiniChildBean2 getChild() {
        return child;
    }

    /**
     * Builds groupId:index pairs joined by commas, or returns null for a null or empty list.
     * Members with groupIds 10 and 20 give "10:0,20:1".
     */
    public String joinMemberIds() {
        if (members == null || members.size() <= 0) {
            return null;
        }
        StringBuilder userIds = new StringBuilder();
        for (int i = 0; i < members.size(); i++) {
            userIds.append(members.get(i).groupId).append(':').append(i);
            if (i != members.size() - 1) {
                userIds.append(',');
            }
        }
        return userIds.toString();
    }

    public void setPosition(int position) {
        this.position = position;
    }

    public int getPosition() {
        return position;
    }
}
