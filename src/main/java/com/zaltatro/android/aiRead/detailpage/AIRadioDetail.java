package com.zaltatro.android.aiRead.detailpage;

import com.zaltatro.android.common.entity.INotObfuscateEntity;

/**
 * An AI-read radio as its detail page shows it: its name, intro and cover, its author, whether the listener
 * subscribed to it, and its comment count.
 */
public class AIRadioDetail implements INotObfuscateEntity {
    private String radio_id;
    private String name;
    private String intro;
    private String cover_url;
    private long user_id;
    private String nickname;
    private String avatar_url;
    private int is_subscribe;
    private long comment_count;
    private String production_count;

    public String getRadioId() {
        return radio_id;
    }

    public String getName() {
        return name;
    }

    public String getTitle() {
        return name;
    }

    public String getIntro() {
        return intro;
    }

    public String getCoverUrl() {
        return cover_url;
    }

    public String getImageUrl() {
        return cover_url;
    }

    public long getUserId() {
        return user_id;
    }

    public String getNickname() {
        return nickname;
    }

    public String getAvatarUrl() {
        return avatar_url;
    }

    public boolean isSubscribed() {
        return is_subscribe == 1;
    }

    public long getCommentCount() {
        return comment_count;
    }

    public void setCommentCount(long commentCount) {
        this.comment_count = commentCount;
    }

    /** How many works the radio holds; 0 when the answer doesn't tell. */
    public int getProductionCount() {
        try {
            return production_count == null ? 0 : Integer.parseInt(production_count.trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }
}
