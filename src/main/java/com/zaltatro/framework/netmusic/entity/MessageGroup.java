package com.zaltatro.framework.netmusic.entity;

import com.zaltatro.common.userCenter.RoomUser;

import java.util.ArrayList;
import java.util.List;

/**
 * One page of a user search: the users found (as result rows), how many there are in all and on
 * this page, the request index and group sequence that the page reports, and the cover flag that
 * tells whether the follow state could be read ("1") or the follow list stands in ("2").
 */
public class MessageGroup implements com.zaltatro.framework.netmusic.data.protocol.LogTarget {
    private int status;
    private int totalCount;
    private int count;
    private int index;
    private int sequence;
    private String cover;
    /** Set once the last page has been loaded. */
    private boolean enabled;
    private ArrayList<MessageItem> messages = new ArrayList<>();

    /** Status 1 is a successful answer. */
    public boolean isSuccess() {
        return status == 1;
    }

    public boolean isEmpty() {
        return messages == null || messages.isEmpty();
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public int getTotalCount() {
        return totalCount;
    }

    public void setTotalCount(int totalCount) {
        this.totalCount = totalCount;
    }

    public int getCount() {
        return count;
    }

    public void setCount(int count) {
        this.count = count;
    }

    public int getIndex() {
        return index;
    }

    public void setIndex(int index) {
        this.index = index;
    }

    public int getSequence() {
        return sequence;
    }

    public void setSequence(int sequence) {
        this.sequence = sequence;
    }

    public String getCover() {
        return cover;
    }

    public void setCover(String cover) {
        this.cover = cover;
    }

    public boolean isEnabled() {
        return enabled;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public ArrayList<MessageItem> getMessages() {
        return messages;
    }

    public void setMessages(ArrayList<MessageItem> messages) {
        this.messages = messages;
    }

    /** Puts the users in place of the rows: one row per user, under the user's id. */
    public void setMessages(List<RoomUser> users) {
        ArrayList<MessageItem> items = new ArrayList<>();
        if (users != null) {
            for (RoomUser user : users) {
                MessageItem item = new MessageItem();
                item.setId(user.getUserIdNum());
                items.add(item);
            }
        }
        this.messages = items;
    }
}
