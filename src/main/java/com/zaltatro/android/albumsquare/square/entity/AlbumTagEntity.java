package com.zaltatro.android.albumsquare.square.entity;

import java.util.List;

/** A tab of the topic picker and the topics under it. */
public class AlbumTagEntity {
    private String tab_name;
    private List<AlbumNewConversation> conversation_list;

    public String getTab_name() {
        return tab_name;
    }

    public List<AlbumNewConversation> getConversationList() {
        return conversation_list;
    }
}
