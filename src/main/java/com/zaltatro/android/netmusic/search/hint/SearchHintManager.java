package com.zaltatro.android.netmusic.search.hint;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.zaltatro.android.netmusic.search.hintword.HintWordCache;
import com.zaltatro.android.netmusic.search.hintword.HintWordRepository;
import com.zaltatro.android.netmusic.search.hintword.HintWordResult;

/**
 * Fetches the hint words of the search box shortly after start, so that the search page shows
 * them at once: the answer is kept in the in-memory {@link HintWordCache}. A failed request
 * leaves the words kept before.
 */
public class SearchHintManager {

    /** Runs the request where it is called: call it off the main thread. */
    public static void fetch() {
        HintWordResult result = HintWordRepository.requestHintWords(new JsonArray());
        if (result != null) {
            HintWordCache.getInstance().setCachedJson(new Gson().toJson(result));
        }
    }
}
