package com.zaltatro.android.netmusic.discovery.adapter.recommend;

import android.util.SparseArray;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.zaltatro.android.audiobook.entity.AudioBookYuekuRecommendEntity;
import com.zaltatro.android.netmusic.bills.selectedtopics.TopicItem;
import com.zaltatro.android.netmusic.discovery.DiscoveryHomeEntity;

import java.util.ArrayList;

/**
 * The music library's recommend list, in sections. Each row's item is its code: the section type
 * times 256 plus the row's item type (0 hot playlists, 1 theme playlists, 2 a topic, 3 new songs,
 * 8 albums). The entries that a row shows are kept by its position, one map per kind.
 */
public class RecommendAdapter extends BaseAdapter {
    private final ArrayList<Integer> rows = new ArrayList<>();
    private final SparseArray<RecommendSection<DiscoveryHomeEntity.ModuleEntity>> hotSections = new SparseArray<>();
    private final SparseArray<RecommendSection<DiscoveryHomeEntity.SongEntity>> themeSections = new SparseArray<>();
    private final SparseArray<TopicItem> topics = new SparseArray<>();
    private final SparseArray<RecommendSection<AudioBookYuekuRecommendEntity.DataBean.AlbumRecommendBean>> albumSections = new SparseArray<>();

    @Override
    public int getCount() {
        return rows.size();
    }

    /** The row's code (an Integer). */
    @Override
    public Object getItem(int position) {
        return rows.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        return convertView != null ? convertView : new View(parent.getContext());
    }

    public int getSectionType(int code) {
        return code >> 8;
    }

    public int getItemType(int code) {
        return code & 0xff;
    }

    public SparseArray<RecommendSection<DiscoveryHomeEntity.ModuleEntity>> getHotSections() {
        return hotSections;
    }

    public SparseArray<RecommendSection<DiscoveryHomeEntity.SongEntity>> getThemeSections() {
        return themeSections;
    }

    public SparseArray<TopicItem> getTopics() {
        return topics;
    }

    public SparseArray<RecommendSection<AudioBookYuekuRecommendEntity.DataBean.AlbumRecommendBean>> getAlbumSections() {
        return albumSections;
    }
}
