package com.zaltatro.android.app.flexowebview;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Follows the addresses that a web page goes through: the pages it visits, those it finishes
 * loading, and which address each redirect came from. It keeps the last 20 of each.
 */
public class UrlHistoryTracker {
    private static final int MAX = 20;
    private final List<String> visited = new ArrayList<>();
    private final List<String> finished = new ArrayList<>();
    private final Map<String, String> redirectSources = new LinkedHashMap<>();

    public void onRedirect(String sourceUrl, String redirectUrl) {
        if (redirectUrl == null) {
            return;
        }
        redirectSources.remove(redirectUrl);
        if (redirectSources.size() >= MAX) {
            redirectSources.remove(redirectSources.keySet().iterator().next());
        }
        redirectSources.put(redirectUrl, sourceUrl);
    }

    /** view is the page's web view; a reload is not a new visit. */
    public void onVisitedHistory(Object view, String url, boolean isReload) {
        if (!isReload) {
            add(visited, url);
        }
    }

    public void onPageFinished(Object view, String url) {
        add(finished, url);
    }

    private static void add(List<String> list, String url) {
        if (url == null) {
            return;
        }
        list.add(url);
        if (list.size() > MAX) {
            list.remove(0);
        }
    }
}
