package com.zaltatro.android.app.msgchat.source;

/**
 * Where a chat's messages belong: the key they are stored under, and whether they are cached and
 * synced.
 */
public interface ChatSource {

    String getKey();

    boolean isCacheable();

    boolean isSyncable();
}
