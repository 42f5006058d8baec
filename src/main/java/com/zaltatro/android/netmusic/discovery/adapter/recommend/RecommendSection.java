package com.zaltatro.android.netmusic.discovery.adapter.recommend;

import java.util.ArrayList;
import java.util.List;

/** One row of the recommend list that shows a section's entries (a row of playlists or albums). */
public class RecommendSection<T> {
    public List<T> items = new ArrayList<>();
}
