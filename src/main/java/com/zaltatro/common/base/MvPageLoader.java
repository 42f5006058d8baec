package com.zaltatro.common.base;

/**
 * A page that the frame keeps for reuse (with its view) instead of destroying it when it closes.
 */
public interface MvPageLoader {

    /** The page closed: it lets go of what it shows, keeping itself for the next open. */
    void releasePage();
}
