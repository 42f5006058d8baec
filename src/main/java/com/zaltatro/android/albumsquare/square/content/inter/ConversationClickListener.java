package com.zaltatro.android.albumsquare.square.content.inter;

/**
 * A click on an item (a topic, a keyword, a song ...) at a position of a list. Adapters call
 * either method; a listener overrides one of them and gets both.
 */
public interface ConversationClickListener<T> {

    default void onItemClick(int position, T item) {
        onConversationClick(position, item);
    }

    default void onConversationClick(int position, T item) {
        onItemClick(position, item);
    }
}
