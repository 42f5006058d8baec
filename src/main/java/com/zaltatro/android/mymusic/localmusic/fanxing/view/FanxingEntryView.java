package com.zaltatro.android.mymusic.localmusic.fanxing.view;

import android.content.Context;

import com.zaltatro.android.mymusic.localmusic.adapter.LocalMusicListAdapter;

import java.util.ArrayList;

/** The page that shows the live entry of a local song list: the live entry loader refreshes its lists and traces under its path. */
public interface FanxingEntryView {
    Context getContext();

    /** The song lists that show the entry; they are refreshed when the entry changes. */
    ArrayList<LocalMusicListAdapter> getItems();

    /** The page's source path for the statistics. */
    String getPagePath();
}
