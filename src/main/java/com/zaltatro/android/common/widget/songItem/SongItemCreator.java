package com.zaltatro.android.common.widget.songItem;

import android.content.Context;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import com.zaltatro.android.remix.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Makes the song rows of the lists of an activity's pages, and keeps track of them by page (the
 * key a page passes, its hash code), so that a page lets go of all its rows at once when it goes.
 */
public class SongItemCreator {

    /** A song row, {@link SongItemView.SongItemHolder}. */
    public static final int TYPE_SONG_ITEM = 1;

    private final Context context;
    private final SparseArray<List<SongItemView.SongItemHolder>> holdersByKey = new SparseArray<>();

    public SongItemCreator(Context context) {
        this.context = context;
    }

    /** A new row of the type for the page with the key; only {@link #TYPE_SONG_ITEM} is made. */
    public synchronized SongItemView.SongItemHolder obtainHolder(int key, int type) {
        if (type != TYPE_SONG_ITEM) {
            throw new IllegalArgumentException("no song row of type " + type);
        }
        ViewGroup root = (ViewGroup) LayoutInflater.from(context).inflate(R.layout.a4r, null);
        SongItemView.SongItemHolder holder = new SongItemView.SongItemHolder(root);
        List<SongItemView.SongItemHolder> holders = holdersByKey.get(key);
        if (holders == null) {
            holders = new ArrayList<>();
            holdersByKey.put(key, holders);
        }
        holders.add(holder);
        return holder;
    }

    /** The rows made for the page with the key so far. */
    public synchronized int getHolderCount(int key) {
        List<SongItemView.SongItemHolder> holders = holdersByKey.get(key);
        return holders == null ? 0 : holders.size();
    }

    /** Lets go of the rows of the page with the key. */
    public synchronized void release(int key) {
        holdersByKey.remove(key);
    }
}
