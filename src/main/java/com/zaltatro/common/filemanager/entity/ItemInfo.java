package com.zaltatro.common.filemanager.entity;

/**
 * What FileItemLoader found in a song file that the player keeps (a cache or an encrypted file):
 * whether the file can be streamed to the player, and the source to stream it from.
 */
public class ItemInfo {
    private final String source;
    private final long length;

    public ItemInfo(String source, long length) {
        this.source = source;
        this.length = length;
    }

    /** True when the file holds audio the player can read from the source. */
    public boolean isValid() {
        return source != null && length > 0;
    }

    public String getSource() {
        return source;
    }
}
