package com.zaltatro.framework.netmusic.entity;

/**
 * An entry of a mixed list (songs, albums, MVs ...) that tells the list which kind of row it is.
 */
public interface ItemType {
    int getItemType();
}
