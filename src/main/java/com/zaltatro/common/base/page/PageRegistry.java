package com.zaltatro.common.base.page;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The statistics page ids of web pages, by address: a web page that the app opens counts under the id
 * registered for its address (its query and anchor left aside), and a page with no registered id keeps
 * the id of the page that showed it.
 */
public class PageRegistry {

    private static final PageRegistry INSTANCE = new PageRegistry();

    private final Map<String, Integer> pageIds = new ConcurrentHashMap<>();

    public static PageRegistry getInstance() {
        return INSTANCE;
    }

    public void register(String url, int pageId) {
        if (url != null) {
            pageIds.put(key(url), pageId);
        }
    }

    /** The id registered for the address, or null when it has none. */
    public Integer getPageId(String url) {
        return url == null ? null : pageIds.get(key(url));
    }

    private static String key(String url) {
        int end = url.length();
        int query = url.indexOf('?');
        int anchor = url.indexOf('#');
        if (query >= 0) {
            end = query;
        }
        if (anchor >= 0 && anchor < end) {
            end = anchor;
        }
        return url.substring(0, end);
    }
}
