package com.zaltatro.framework.netmusic.entity;

import java.util.ArrayList;

/**
 * A user or singer found by a search: the user's id, the id of the result entry that the
 * exposure reports name, and the works of the user that the row shows.
 */
public class MessageItem implements ItemType {
    private long id;
    private String messageId;
    private ArrayList<PageResponse.FeedItem> items = new ArrayList<>();

    private String nickname;
    private String avatar;

    /** The user's name as the search found it. */
    public String getNickname() {
        return nickname;
    }

    public void setNickname(String nickname) {
        this.nickname = nickname;
    }

    /** The address of the user's picture. */
    public String getAvatar() {
        return avatar;
    }

    public void setAvatar(String avatar) {
        this.avatar = avatar;
    }

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public String getMessageId() {
        return messageId;
    }

    public void setMessageId(String messageId) {
        this.messageId = messageId;
    }

    public ArrayList<PageResponse.FeedItem> getItems() {
        return items;
    }

    public void setItems(ArrayList<PageResponse.FeedItem> items) {
        this.items = items != null ? items : new ArrayList<PageResponse.FeedItem>();
    }

    /**
     * Builds, for the search words, the highlighted names of the user's works that the row shows
     * (cached in UserCenterCache under the work's id); color and weight 0 take the defaults.
     */
    public void enqueueDownloads(String keyword, int color, float weight) {
        for (PageResponse.FeedItem item : items) {
            String key = com.zaltatro.common.userCenter.LyricHighlightTask.buildKey(item.opusId, 0);
            if (keyword != null && item.opusName != null
                    && !com.zaltatro.common.userCenter.UserCenterCache.getInstance().getTaskMap().containsKey(key)) {
                new com.zaltatro.common.userCenter.LyricHighlightTask(key, item.opusName, keyword, color, weight).build();
            }
        }
    }

    /** The kind of row in the mixed search list: 8, the row of a user. */
    @Override
    public int getItemType() {
        return 8;
    }
}
