package com.zaltatro.framework.netmusic;

import android.text.TextUtils;

import com.zaltatro.common.utils.BackgroundExecutor;
import com.zaltatro.framework.database.SearchHistoryDb;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * In-memory copy of the music search history, newest first, backed by SearchHistoryDb.
 */
public class SearchHistoryCache {

    public static final List<String> historyList = new CopyOnWriteArrayList<>();

    /** Reloads the list from the database; runs on the caller's thread. */
    public static void load() {
        List<String> stored = SearchHistoryDb.queryAll();
        historyList.clear();
        historyList.addAll(stored);
    }

    /** Moves the keyword to the front of the history and stores it in the background. */
    public static void add(final String keyword) {
        if (TextUtils.isEmpty(keyword)) {
            return;
        }
        historyList.remove(keyword);
        historyList.add(0, keyword);
        BackgroundExecutor.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                SearchHistoryDb.insert(keyword);
            }
        });
    }

    /** Drops the keyword from the history and from the database in the background. */
    public static void remove(final String keyword) {
        if (TextUtils.isEmpty(keyword)) {
            return;
        }
        historyList.remove(keyword);
        BackgroundExecutor.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                SearchHistoryDb.deleteHistory(keyword);
            }
        });
    }

    /** Replaces the in-memory list with the given keywords, newest first. */
    public static void replaceAll(String[] keywords) {
        historyList.clear();
        if (keywords == null) {
            return;
        }
        for (String keyword : keywords) {
            if (!TextUtils.isEmpty(keyword) && !historyList.contains(keyword)) {
                historyList.add(keyword);
            }
        }
    }
}
