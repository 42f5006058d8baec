/*
 * Immutable carrier of one AlbumNewConversation, set once in the constructor and read through
 * getConversation.
 */
package com.zaltatro.android.albumsquare.square.event;

import com.zaltatro.android.albumsquare.square.entity.AlbumNewConversation;

public class AlbumConversationEvent {

    private AlbumNewConversation conversation;

    public AlbumConversationEvent(AlbumNewConversation conversation) {
        this.conversation = conversation;
    }

    public AlbumNewConversation getConversation() {
        return conversation;
    }
}
