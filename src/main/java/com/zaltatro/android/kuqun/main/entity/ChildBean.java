package com.zaltatro.android.kuqun.main.entity;

import java.util.ArrayList;

/**
 * One chat group as a user's page or a singer's page lists it: its id, name, picture, state and
 * counts, as the group info request returns them.
 */
public class ChildBean {
    public int status;
    public int memberStatus;
    public int verifyStatus;
    public int auditStatus;
    public int role;
    public int djOnline;
    public int liveStatus;
    public int liveMode = -1;
    public String liveLabel;
    public int vGroup;
    public int playStatus;
    public int groupId;
    public String groupType;
    public String name;
    public String intro;
    public String introVoice;
    /** The group's voice introduction; the same link as introVoice. */
    public String voiceUrl;
    public String song;
    public int onlineCount;
    public int allCount;
    public long heat;
    public int capacity;
    public long cyclePlay;
    public String extraInfo;
    /** The group's labels; tags is the same list. */
    public final ArrayList<String> labels = new ArrayList<String>();
    public final ArrayList<String> tags = labels;
    private String imageUrl;

    public void setImage(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public String getGroupName() {
        return name;
    }

    public String getExtraInfo() {
        return extraInfo;
    }
}
