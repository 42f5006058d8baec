package com.zaltatro.android.common.gifcomment.keyword;

import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

/**
 * Holds the gif keywords of the comment pages: the comment page prepares them when it first shows,
 * refreshes them after a login and releases them when it is destroyed.
 */
public class GifKeywordManager {

    private static volatile GifKeywordManager instance;

    private final Set<String> keywords = new HashSet<>();
    private boolean prepared;

    public static GifKeywordManager getInstance() {
        if (instance == null) {
            synchronized (GifKeywordManager.class) {
                if (instance == null) {
                    instance = new GifKeywordManager();
                }
            }
        }
        return instance;
    }

    /** Marks the keywords ready for the page; a second call while prepared does nothing. */
    public synchronized void prepare() {
        prepared = true;
    }

    /** Drops the keywords held for the previous user and prepares them again. */
    public synchronized void refresh() {
        keywords.clear();
        prepared = false;
        prepare();
    }

    /** Drops the keywords when the page that asked for them goes away. */
    public synchronized void release() {
        keywords.clear();
        prepared = false;
    }
}
