/*
 * Process-wide holder for the last hot-word result that had data. setHotWord ignores null or empty
 * input, so a stored result is only replaced by one with data, and hasHotWordData reports whether
 * such a result is held.
 */
package com.zaltatro.android.albumsquare.square.util;

import com.zaltatro.android.albumsquare.square.entity.AlbumContentHotWord;

public class HotWordCache {
    private volatile static HotWordCache instance;
    private volatile static AlbumContentHotWord hotWord;
    private volatile static boolean hasData;

    private HotWordCache() {

    }

    /**
     * Double-checked creation; because instance is volatile, the second check under the lock sees
     * an assignment made by another thread.
     */
    public static HotWordCache getInstance() {
        if(instance == null) {
            synchronized(HotWordCache.class) {
                if(instance == null)
                    instance = new HotWordCache();
            }
        }

        return instance;
    }

    public boolean hasHotWordData() {

        return hasData && hotWord != null && hotWord.getData() != null && hotWord.getData().size()>0;
    }

    public AlbumContentHotWord getHotWord() {
        return hotWord;
    }

    public synchronized void setHotWord(AlbumContentHotWord hotWord) {
        if(hotWord == null || hotWord.getData() == null || hotWord.getData().size() <= 0) {
            return;
        }

        hasData = true;
        HotWordCache.hotWord = hotWord;
    }
}
