/*
 * Keeps a search history through one shared SearchHistoryStore, created once under a fixed key.
 * Each static method passes its Context straight to that store to add, remove, list, count or
 * clear entries.
 */
package com.zaltatro.android.audiobook.search;

import android.content.Context;

import com.zaltatro.android.netmusic.radio.search.SearchHistoryStore;

/**
 * 搜索历史记录
 */
public class SearchHistoryUtil {
	
	private static final SearchHistoryStore history = new SearchHistoryStore("search_program_history_string");

	public static void add(Context context, final String text) {
		history.add(context, text);
	}

	public static void clear(Context context) {
		history.clear(context);
	}

	public static String[] getHistory(Context context) {
		return history.getHistory(context);
	}

	public static void remove(Context context, final String text) {
		history.remove(context, text);
	}

	public static int size(Context context) {
		return history.size(context);
	}
}
